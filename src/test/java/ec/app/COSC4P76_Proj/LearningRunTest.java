/*
 * Drives learning.params through IEASLearningWindow while the run goes on in its own thread. Start
 * builds the state and waits until the run blocks for the user. Press clicks a button and waits
 * for the next block or for the end. Finish keeps pressing Continue, so that no test leaves a run
 * waiting. The tests then read the learner's evaluations, the fitness values, the statistics file
 * and the breeding settings.
 */
package ec.app.COSC4P76_Proj;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import ec.BreedingSource;
import ec.EvolutionState;
import ec.Individual;
import ec.app.IEAS.IEASImageDetailWindow;
import ec.app.Ui;
import ec.gp.GPSpecies;
import ec.gp.koza.KozaFitness;
import ec.simple.SimpleBreeder;

import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JSlider;
import javax.swing.JSpinner;

import org.junit.After;
import org.junit.Test;

/** Jobs 3.1, 3.2 and 3.6: learning.params, worked through IEASLearningWindow. */
public class LearningRunTest {
	EvolutionState State;
	/**
	 * Stays null until Start, which lets Finish skip tests that never began a run.
	 */
	Thread Run;

	/** Starts a run of eight individuals and waits for the window. */
	JFrame Start(String generations) throws Exception {
		State = Ui.Initialize("learning.params", IEASLearning.class, generations, "pop.subpop.0.size=8", "stat.file=$target/learning-test.stat");
		Run = Ui.Start(State);
		// Fails at once if the run ended before it first waited for the user.
		assertTrue(Ui.AwaitUser(Run));
		return IEASLearningWindow.Instance();
	}

	/** @return true once the run waits for the user again, false once it has ended. */
	boolean Press(String button) throws Exception {
		Ui.Release(Run, Ui.Button(IEASLearningWindow.Instance(), button));
		return Ui.AwaitUser(Run);
	}

	@After
	public void Finish() throws Exception {
		// This loops because each Continue can lead to another generation that waits again. It
		// stops once AwaitUser reports that the run is over.
		while (Run != null && Ui.AwaitUser(Run))
			Press("Continue");
	}

	/** Rates the images 5, 1, 5, 1, ... */
	void RateAlternately(JFrame window) throws Exception {
		List<JSlider> sliders = Ui.All(window, JSlider.class);
		Ui.OnEdt(() -> {
			for (int i = 0; i < sliders.size(); i++)
				sliders.get(i).setValue(i % 2 == 0 ? 5 : 1);
		});
	}

	LearningSystem Learner() {
		// The learner sits in the problem held by the evaluator, so this returns the same learner
		// the run trained.
		return ((IEASLearning) State.evaluator.p_problem).Learner;
	}

	@Test
	public void RatedGenerationTrainsTheLearners() throws Exception {
		RateAlternately(Start("generations=1"));
		// With generations=1 the first Continue ends the run, so Press returns false.
		assertFalse(Press("Continue"));

		// Actual classes 1 and 5, four each
		double[][] confusion = Learner().Evaluation_Tree.confusionMatrix();
		// Rows of the confusion matrix are the actual classes: row 0 is rating 1 and row 4 is
		// rating 5, with four images each from the alternating ratings.
		assertEquals(4, Arrays.stream(confusion[0]).sum(), 1e-9);
		assertEquals(4, Arrays.stream(confusion[4]).sum(), 1e-9);
		assertEquals(8, Learner().Evaluation_ANN.numInstances(), 1e-9);
	}

	@Test
	public void AutomaticEvaluationLetsTheLearnerRate() throws Exception {
		JFrame window = Start("generations=2");
		RateAlternately(window);
		// After generation 0 is rated, the run waits again for generation 1.
		assertTrue(Press("Continue"));
		// Ratings the learner never saw: they give way to its own
		for (JSlider slider : Ui.All(window, JSlider.class))
			Ui.OnEdt(() -> slider.setValue(2));
		// Generation 1 is handed to the learner, and the run then ends because it was the last
		// generation.
		assertFalse(Press("Automatic Evaluation"));

		for (Individual ind : State.population.subpops[0].individuals) {
			KozaFitness f = (KozaFitness) ind.fitness;
			// The learner was only trained on ratings 1 and 5, so it gives one of those and
			// overrides the 2s set on the sliders.
			assertTrue(f.hits == 1 || f.hits == 5);
			// Standardized fitness is 1 − (hits − 1) / 4, so hits 5 gives 0.0 and hits 1 gives
			// 1.0.
			assertEquals(1.0 - (f.hits - 1) / 4.0, f.standardizedFitness(), 1e-9);
		}
		State.output.flush();
		List<String> lines = Files.readAllLines(Path.of("target/learning-test.stat"));
		// The second field records who rated the generation: 1 for the user in generation 0, 0 for
		// the learner in generation 1.
		assertTrue(lines.get(0).startsWith("0, 1, "));
		assertTrue(lines.get(1).startsWith("1, 0, "));
	}

	@Test
	public void DetailViewAndSidePanelFromTheLearningWindow() throws Exception {
		JFrame window = Start("generations=2");
		BufferedImage shown = Ui.Shown(Ui.OpenDetail(window, IEASImageDetailWindow.class));
		IEASAnalyzedIndividual first = (IEASAnalyzedIndividual) State.population.subpops[0].individuals[0];
		// The detail view is rendered 800 pixels wide, yet its corner pixel matches the
		// individual's own rendering.
		assertEquals(800, shown.getWidth());
		assertEquals(first.Rendering.getRGB(0, 0), shown.getRGB(0, 0));

		List<JSpinner> spinners = Ui.All(window, JSpinner.class);
		// The first three spinners are the breeding percentages and the fourth is the elite count.
		// They are set here to 0, 100, 0 and 0.
		Ui.OnEdt(() -> {
			spinners.get(0).setValue(0);
			spinners.get(1).setValue(100);
			spinners.get(2).setValue(0);
			spinners.get(3).setValue(0);
		});
		assertTrue(Press("Continue"));
		BreedingSource[] sources = ((GPSpecies) State.population.subpops[0].species).pipe_prototype.sources;
		// The sources store cumulative probabilities, so 0, 100 and 0 percent become 0.0, 1.0 and
		// 1.0, and the elite count is 0.
		assertArrayEquals(new double[] {0.0, 1.0, 1.0}, Arrays.stream(sources).mapToDouble(s -> s.probability).toArray(), 1e-9);
		assertEquals(0, ((SimpleBreeder) State.breeder).elite[0]);
	}
}
