/*
 * Pairs one individual's stored Rendering with a vertical rating slider from 1 to 5 inside a
 * panel. Clicking the image opens the detail window for that individual. Confirm turns the slider
 * value into the individual's KozaFitness, so it should run once rating is finished. The
 * individual's Rendering must be set before construction, since the sizing reads its width and
 * height.
 */
package ec.app.IEAS;

import ec.EvolutionState;
import ec.gp.koza.KozaFitness;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;

/**
 * @details Bundles an individual's image and rating slider inside a JPanel.
 */
public class IEASImageRatingComponent extends JPanel {

    /**
     * Shared by all instances and filled on first use, so every slider shows the same label
     * components.
     */
    protected static Hashtable<Integer, JComponent> RatingLabels = null;

    protected EvolutionState BoundState;
    protected IEASIndividual BoundIndividual;

    public JLabel ImageLabel;
    public JSlider RatingSlider;

    public IEASImageRatingComponent(IEASIndividual indv, EvolutionState state) {
        BoundIndividual = indv;
        BoundState = state;
        initialize();
    }

    protected void initialize() {
        // The extra 50 px of width leaves room for the slider beside the image.
        Dimension sizing = new Dimension(BoundIndividual.Rendering.getWidth() + 50, BoundIndividual.Rendering.getHeight());

        //Controls
        setLayout(new GridBagLayout());
        setMinimumSize(sizing);
        setMaximumSize(sizing);
        setPreferredSize(sizing);
        setBackground(Color.WHITE);

        GridBagConstraints c = null;

        Dimension picSizing = new Dimension(BoundIndividual.Rendering.getWidth(), BoundIndividual.Rendering.getHeight());
        ImageLabel = new JLabel(new ImageIcon(BoundIndividual.Rendering));
        ImageLabel.setBorder(BorderFactory.createLineBorder(Color.BLACK, 1));
        ImageLabel.setMinimumSize(picSizing);
        ImageLabel.setMaximumSize(picSizing);
        ImageLabel.setPreferredSize(picSizing);
        c = new GridBagConstraints();
        c.anchor = GridBagConstraints.FIRST_LINE_START;
        c.fill = GridBagConstraints.NONE;
        c.gridx = 0;
        c.gridy = 0;
        c.weightx = 0;
        c.weighty = 0;
        add(ImageLabel, c);

        initializeRatingLabels();

        // The range runs from 1 to 5 and starts at the middle value 3, matching the five keys of
        // RatingLabels.
        RatingSlider = new JSlider(JSlider.VERTICAL, 1, 5, 3);
        RatingSlider.setLabelTable(RatingLabels);
        RatingSlider.setMajorTickSpacing(1);
        RatingSlider.setPaintLabels(true);
        RatingSlider.setPaintTicks(true);
        RatingSlider.setPaintTrack(false);
        RatingSlider.setBackground(Color.WHITE);
        c = new GridBagConstraints();
        c.anchor = GridBagConstraints.CENTER;
        c.fill = GridBagConstraints.VERTICAL;
        c.gridx = 1;
        c.gridy = 0;
        c.weightx = 1;
        c.weighty = 1;
        add(RatingSlider, c);

        //Open the detail window when the image is clicked
        ImageLabel.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                IEASImageDetailWindow wind = IEASImageDetailWindow.GetWindow(BoundIndividual, BoundState);
                wind.setVisible(true);
            }
        });
    }

    public void Confirm() {
        int hits = RatingSlider.getValue();
        // Maps the rating onto 0 to 1: 1 gives 0.0, 3 gives 0.5 and 5 gives 1.0. The standardized
        // fitness set below is 1 minus this value, so the top rating yields 0.0, the best
        // standardized value in Koza fitness. The raw rating is also kept as hits.
        double fitness = ((double)(hits-1)) / 4.0;

        KozaFitness f = (KozaFitness)this.BoundIndividual.fitness;
        f.hits = hits;
        f.setStandardizedFitness(BoundState, 1.0-fitness);
    }

    protected void initializeRatingLabels() {
        if(RatingLabels != null) return;

        RatingLabels = new Hashtable<Integer, JComponent>();
        RatingLabels.put(5, new JLabel("++"));
        RatingLabels.put(4, new JLabel("+"));
        RatingLabels.put(3, new JLabel("o"));
        RatingLabels.put(2, new JLabel("-"));
        RatingLabels.put(1, new JLabel("--"));
    }
}
