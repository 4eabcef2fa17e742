/*
 * Runs autofitness.params once for all tests in this class: five generations of ten individuals,
 * with the statistics written to a file under target. It then checks the finished state and that
 * file line by line. Each statistics line splits on ", " into the generation, a rater flag, and
 * two blocks of 28 numbers, the first for the tree and the second for the net.
 */
package ec.app.COSC4P76_Proj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import ec.EvolutionState;
import ec.Individual;
import ec.app.Ui;
import ec.gp.koza.KozaFitness;

import java.awt.Frame;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/** Jobs 3.3 and 3.4: a run of autofitness.params, to its end without a window. */
public class AutomaticFitnessTest {
	static EvolutionState State;
	static List<String> Lines;

	@BeforeClass
	public static void Run() throws Exception {
		// The overrides shrink the run, and the stat.file setting names the same file that
		// readAllLines reads below.
		State = Ui.Initialize("autofitness.params", IEASLearning.class, "generations=5", "pop.subpop.0.size=10", "stat.file=$target/autofitness-test.stat");
		State.run(EvolutionState.C_STARTED_FRESH);
		// The output is flushed before the file is read, so that every generation's line is
		// present.
		State.output.flush();
		Lines = Files.readAllLines(Path.of("target/autofitness-test.stat"));
	}

	@Test
	public void SchemeAndLearnerTakeTurnsWithoutAWindow() {
		// Generations count from 0, so a five-generation run ends at generation 4.
		assertEquals(4, State.generation);
		for (Frame frame : Frame.getFrames())
			assertFalse(frame.isVisible());
		// Rated by the scheme after each one rated by it, then by the learner for two
		for (int gen = 0; gen < 5; gen++)
			assertEquals(gen % 3 == 0 ? "1" : "0", Lines.get(gen).split(", ")[1]);
		// After the run, each individual's hits holds a rating from 1 to 5, whether the scheme or
		// the learner gave it.
		for (Individual ind : State.population.subpops[0].individuals)
			assertFalse(((KozaFitness) ind.fitness).hits < 1 || ((KozaFitness) ind.fitness).hits > 5);
	}

	@Test
	public void OneStatisticsLinePerGeneration() {
		assertEquals(5, Lines.size());
		for (int gen = 0; gen < 5; gen++) {
			String[] fields = Lines.get(gen).split(", ");
			// Each block has three percentages and 25 matrix cells, so 2 + 2 × 28 = 58 fields.
			assertEquals(2 + 2 * (3 + 25), fields.length);
			assertEquals(gen, Integer.parseInt(fields[0]));
			// The tree, then the net: % correct, % incorrect, % unclassified, and the 5 x 5 confusion matrix
			for (int at = 2; at < fields.length; at += 28) {
				double correct = 0, all = 0;
				for (int i = 0; i < 25; i++) {
					double count = Double.parseDouble(fields[at + 3 + i]);
					all += count;
					// In a row-major 5 × 5 matrix the diagonal is at indices 0, 6, 12, 18 and 24,
					// which are exactly the multiples of 6 below 25.
					correct += i % 6 == 0 ? count : 0;
				}
				// Every block classifies all ten individuals, so its cells add up to 10.
				assertEquals(10, all, 1e-9);
				assertEquals(100 * correct / all, Double.parseDouble(fields[at]), 1e-9);
				// The correct, incorrect and unclassified percentages cover every case, so they
				// add up to 100.
				assertEquals(100, Double.parseDouble(fields[at]) + Double.parseDouble(fields[at + 1]) + Double.parseDouble(fields[at + 2]), 1e-9);
			}
		}
	}
}
