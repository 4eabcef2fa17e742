/*
 * Edits one subpopulation's breeding settings: a percentage spinner for each source of the
 * species' pipeline prototype, plus a spinner for the breeder's elite count. initialize reads the
 * current values and keeps each source's spinner in PipeProbControls, keyed by that source.
 * Confirm writes the spinner values back and reruns setupProbabilities. Both methods cast the
 * breeder to SimpleBreeder, so it must be one.
 */
package ec.app.IEAS;

import ec.BreedingSource;
import ec.EvolutionState;
import ec.gp.GPSpecies;
import ec.simple.SimpleBreeder;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Dictionary;
import java.util.Hashtable;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

public class IEASPopSettingComponent extends JPanel {

    protected int BoundSubpopNumber;
    protected GPSpecies BoundSpecies;
    protected EvolutionState BoundState;

    protected JSpinner ControlElitism;

    public IEASPopSettingComponent(GPSpecies species, int subpopNum, EvolutionState state) {
        BoundSpecies = species;
        BoundState = state;
        BoundSubpopNumber = subpopNum;
        initialize();
    }

    /**
     * Maps each pipeline source to its spinner, so Confirm can find the value for the same source
     * object.
     */
    protected Dictionary<BreedingSource, JComponent> PipeProbControls = new Hashtable<BreedingSource, JComponent>();

    protected void initialize() {
        setLayout(new GridBagLayout());

        // Row counter. Each row puts a label in column 0 (lc) and its control in column 1 (cc).
        int cur_grid_y = -1;

        GridBagConstraints lc = new GridBagConstraints();
        lc.gridx = 0;
        lc.anchor = GridBagConstraints.LINE_START;
        lc.insets = new Insets(3,3,3,3);
        lc.fill = GridBagConstraints.HORIZONTAL;

        GridBagConstraints cc = new GridBagConstraints();
        cc.gridx = 1;
        cc.anchor = GridBagConstraints.LINE_START;
        cc.insets = new Insets(3,3,3,3);
        cc.fill = GridBagConstraints.HORIZONTAL;

        JLabel l = new JLabel("Population [" + String.valueOf(BoundSubpopNumber) + "] :");
        cc.gridy = ++cur_grid_y;
        lc.gridy = cur_grid_y;
        add(l, lc);
        add(new JLabel(""), cc); //Padding

        String pipeName;
        int pipeProb;
        JComponent pipeCont;
        double PreviousNormalizedProbPoint = 0.0;
        for(BreedingSource bs : BoundSpecies.pipe_prototype.sources) {
            pipeName = bs.defaultBase().toString();

            // Stored probabilities are read as cumulative points, so each source's share is its
            // point minus the previous one. For example, points 0.3, 0.8 and 1.0 show as 30, 50
            // and 20 percent.
            pipeProb = (int)Math.round((bs.probability - PreviousNormalizedProbPoint) * 100.0);
            PreviousNormalizedProbPoint = bs.probability;

            pipeCont = new JSpinner(new SpinnerNumberModel(pipeProb, 0, 100, 1));

            l = new JLabel("% " + pipeName);
            cc.gridy = ++cur_grid_y;
            lc.gridy = cur_grid_y;
            add(l, lc);
            add(pipeCont, cc);

            PipeProbControls.put(bs, pipeCont);
        }

        l = new JLabel("Elitism");
        cc.gridy = ++cur_grid_y;
        lc.gridy = cur_grid_y;
        // Starts at the breeder's current elite count for this subpopulation and is capped at that
        // subpopulation's size.
        ControlElitism = new JSpinner(new SpinnerNumberModel(
                ((SimpleBreeder)BoundState.breeder).elite[BoundSubpopNumber],
                0,
                BoundState.population.subpops[BoundSubpopNumber].individuals.length,
                1
        ));
        add(l, lc);
        add(ControlElitism, cc);
    }

    public void Confirm() {
        JSpinner cont;
        for(BreedingSource bs : BoundSpecies.pipe_prototype.sources) {
            cont = (JSpinner)PipeProbControls.get(bs);
            int val = (Integer) cont.getValue();
            // Writes raw fractions back; for example, 50 becomes 0.5. setupProbabilities is then
            // run over the sources so they hold cumulative points again, as initialize reads them.
            bs.probability = val / 100.0;
        }
        BreedingSource.setupProbabilities(BoundSpecies.pipe_prototype.sources);

        ((SimpleBreeder)BoundState.breeder).elite[BoundSubpopNumber] = (Integer) this.ControlElitism.getValue();
    }
}
