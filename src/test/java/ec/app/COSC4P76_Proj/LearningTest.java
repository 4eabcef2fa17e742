/*
 * Tests image features, the learning system and the automatic fitness without starting a run.
 * Analyzed paints a BufferedImage pixel by pixel from an (x, y) to RGB function and then analyzes
 * it. State builds a bare EvolutionState from key/value pairs placed under "learning.". Image,
 * RatedImages and Generation build sets of blue images rated 5 and red images rated 1. Each check
 * compares a feature or rating against a worked number.
 */
package ec.app.COSC4P76_Proj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import ec.EvolutionState;
import ec.gp.koza.KozaFitness;
import ec.util.Output;
import ec.util.Parameter;
import ec.util.ParameterDatabase;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

import weka.core.Instance;
import weka.core.Instances;

/** Image features, the learning system and the automatic fitness. */
public class LearningTest {
	static IEASAnalyzedIndividual Analyzed(int size, java.util.function.IntBinaryOperator rgb) {
		IEASAnalyzedIndividual ind = new IEASAnalyzedIndividual();
		ind.Rendering = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < size; y++)
			for (int x = 0; x < size; x++)
				ind.Rendering.setRGB(x, y, rgb.applyAsInt(x, y));
		// Features are computed from Rendering when Analyze is called, so the image is fully
		// painted before the call.
		ind.Analyze();
		return ind;
	}

	static EvolutionState State(String... settings) {
		EvolutionState state = new EvolutionState();
		state.parameters = new ParameterDatabase();
		// Settings come in pairs of key then value, so the loop steps by 2 and expects an even
		// count.
		for (int i = 0; i < settings.length; i += 2)
			state.parameters.set(new Parameter("learning." + settings[i]), settings[i + 1]);
		state.output = new Output(true);
		return state;
	}

	@Test
	public void FeaturesOfTheImageAndOfEachQuarter() {
		// Upper half red, lower left blue, lower right green
		IEASAnalyzedIndividual ind = Analyzed(64, (x, y) -> y < 32 ? 0xff0000 : x < 32 ? 0x0000ff : 0x00ff00);
		// Hue is on a 0 to 1 scale. Red (0) covers half the image, and blue (2/3) and green (1/3)
		// cover a quarter each, so the mean is 0.5·0 + 0.25·2/3 + 0.25·1/3 = 0.25.
		assertEquals(0.25, ind.GetFeature(FeatureRegionType.Full, FeatureType.Colour_H_Mean), 1e-6);
		assertEquals(0.0, ind.GetFeature(FeatureRegionType.UpperLeft, FeatureType.Colour_H_Mean), 1e-6);
		assertEquals(0.0, ind.GetFeature(FeatureRegionType.UpperRight, FeatureType.Colour_H_Mean), 1e-6);
		assertEquals(1 / 3.0, ind.GetFeature(FeatureRegionType.BottomRight, FeatureType.Colour_H_Mean), 1e-6);
		assertEquals(2 / 3.0, ind.GetFeature(FeatureRegionType.BottomLeft, FeatureType.Colour_H_Mean), 1e-6);
		// The center straddles both halves evenly: half red, and a quarter each of blue and green,
		// so its mean is again 0.25.
		assertEquals(0.25, ind.GetFeature(FeatureRegionType.Center, FeatureType.Colour_H_Mean), 1e-6);
		assertEquals(1.0, ind.GetFeature(FeatureRegionType.Full, FeatureType.Colour_S_Mean), 1e-6);
		// That quarter is uniformly blue, so its brightness has no spread.
		assertEquals(0.0, ind.GetFeature(FeatureRegionType.BottomLeft, FeatureType.Colour_V_StdDev), 1e-6);
		// Entropy of the hues: half, quarter, quarter
		assertEquals(1.5 * Math.log(2), ind.GetFeature(FeatureRegionType.Full, FeatureType.Complexity_H), 1e-9);
		// The upper left quarter has a single hue, so its entropy is 0.
		assertEquals(0.0, ind.GetFeature(FeatureRegionType.UpperLeft, FeatureType.Complexity_H), 1e-9);
	}

	@Test
	public void TextureSkewAndLumaComplexity() {
		// Brighter row by row: each inner pixel has its three lower neighbours brighter, 0b00000111
		IEASAnalyzedIndividual rows = Analyzed(16, (x, y) -> 0x111111 * y);
		// The Center region averages exactly 7, the bit pattern 0b111 given by the comment above.
		assertEquals(7, rows.GetFeature(FeatureRegionType.Center, FeatureType.LBP_Bin1_Mean), 1e-9);
		// 16 luma levels, as many pixels each
		assertEquals(Math.log(16), rows.GetFeature(FeatureRegionType.Full, FeatureType.Complexity_Y709), 1e-9);
		// A white quarter on black: values 1 at a rate of 1/4, skewness (1 - 2 / 4) / sqrt(1 / 4 * 3 / 4)
		IEASAnalyzedIndividual quarter = Analyzed(8, (x, y) -> x < 4 && y < 4 ? 0xffffff : 0);
		// (1 − 2/4) / sqrt(3/16) = 0.5 / (√3/4) = 2/√3.
		assertEquals(2 / Math.sqrt(3), quarter.GetFeature(FeatureRegionType.Full, FeatureType.Colour_V_Skew), 1e-9);
	}

	@Test
	public void AnalyzingABredCopyLeavesItsParentsFeatures() {
		IEASAnalyzedIndividual parent = Analyzed(8, (x, y) -> 0xff0000);
		parent.trees = new ec.gp.GPTree[0];
		parent.fitness = new KozaFitness();
		// The child starts as a copy of the parent. Giving it a blue rendering and analyzing it
		// must leave the parent's red hue of 0 unchanged.
		IEASAnalyzedIndividual child = (IEASAnalyzedIndividual) parent.clone();
		child.Rendering = Analyzed(8, (x, y) -> 0x0000ff).Rendering;
		child.Analyze();
		assertEquals(0.0, parent.GetFeature(FeatureRegionType.Full, FeatureType.Colour_H_Mean), 1e-6);
		assertEquals(2 / 3.0, child.GetFeature(FeatureRegionType.Full, FeatureType.Colour_H_Mean), 1e-6);
	}

	/** Odd ones blue, even ones red, with a little texture each. */
	static IEASAnalyzedIndividual Image(int i) {
		// i % 2 picks blue or red, and (x·y + 20i) & 0x7f puts a value from 0 to 127 into green.
		// For example, i = 3 at x = y = 1 gives 61 = 0x3d, so the pixel is 0x003dff.
		return Analyzed(16, (x, y) -> (i % 2 == 1 ? 0x0000ff : 0xff0000) | (((x * y + 20 * i) & 0x7f) << 8));
	}

	/** Blue images rated 5, red ones 1. */
	static Instances RatedImages(LearningSystem learner, int count) {
		Instances insts = new Instances("", learner.GetFullAttributeList(), count);
		for (int i = 0; i < count; i++)
			insts.add(learner.IndividualToInstance(Image(i), i % 2 == 1 ? 5 : 1));
		return insts;
	}

	@Test
	public void LearnerTrainsOnRatingsAndClassifies() {
		LearningSystem learner = new LearningSystem();
		learner.setup(State(), new Parameter("learning"));
		learner.Train(RatedImages(learner, 12));
		// The twelve images separate cleanly by colour, so the tree's evaluation scores 100
		// percent.
		assertEquals(100.0, learner.Evaluation_Tree.pctCorrect(), 1e-9);

		Instances unrated = new Instances("", learner.GetFullAttributeList(), 2);
		unrated.add(learner.IndividualToInstance(Image(3)));
		unrated.add(learner.IndividualToInstance(Image(4)));
		// The unrated instances are normalized by the same learner before Classify sees them.
		unrated = learner.Normalize(unrated);
		Instance blue = unrated.get(0), red = unrated.get(1);
		learner.Classify(blue);
		learner.Classify(red);
		// Image 3 is blue and image 4 is red, so the learner gives them 5 and 1.
		assertEquals(5, learner.GetFitness(blue));
		assertEquals(1, learner.GetFitness(red));
	}

	@Test
	public void LearningSettings() {
		LearningSystem defaults = new LearningSystem();
		defaults.setup(State(), new Parameter("learning"));
		// Without pca_features no attribute filter is built.
		assertNull(defaults.AttributeFilter);

		LearningSystem learner = new LearningSystem();
		learner.setup(State("do_normalize", "false", "keepolddataset", "true", "pca_features", "4",
				"tree.minnumobj", "3", "ann.epochs", "50"), new Parameter("learning"));
		assertEquals(3, learner.Learner_Tree.getMinNumObj());
		assertEquals(50, learner.Learner_ANN.getTrainingTime());
		Instances insts = RatedImages(learner, 6);
		// With do_normalize false, Normalize returns the very same Instances object.
		assertSame(insts, learner.Normalize(insts));
		learner.Train(insts);
		learner.Train(RatedImages(learner, 6));
		// The old ratings are kept, and the learners see the 4 most informative features and the class
		assertEquals(12, learner.Dataset_Cumulative.numInstances());
		assertEquals(12, (int) learner.Evaluation_Tree.numInstances());
		// Four reduced features plus the class attribute make 5 attributes.
		assertEquals(5, learner.ReduceDimension(learner.Dataset_Cumulative).numAttributes());
	}

	/** One subpopulation of the images first to first + count - 1, rated by the rule of RatedImages when rated. */
	static void Generation(EvolutionState state, int first, int count, boolean rated) {
		state.population = new ec.Population();
		state.population.subpops = new ec.Subpopulation[] {new ec.Subpopulation()};
		state.population.subpops[0].individuals = new ec.Individual[count];
		for (int i = 0; i < count; i++) {
			IEASAnalyzedIndividual ind = Image(first + i);
			KozaFitness f = new KozaFitness();
			// Unrated individuals carry hits 0.
			f.hits = rated ? ((first + i) % 2 == 1 ? 5 : 1) : 0;
			ind.fitness = f;
			state.population.subpops[0].individuals[i] = ind;
		}
	}

	@Test
	public void LearnerRatesAGenerationUnderEachSetting() {
		// Each setting is applied on its own, and the learner must still train and rate correctly.
		String[][] settings = {{"do_normalize", "false"}, {"pca_features", "5"}, {"tree.reducederrorpruning", "true"}};
		for (String[] setting : settings) {
			EvolutionState state = State(setting);
			IEASLearning problem = new IEASLearning();
			problem.Learner = new LearningSystem();
			problem.Learner.setup(state, new Parameter("learning"));

			Generation(state, 0, 12, true);
			IEASLearningWindow.setUserDeferred(false);
			// With the user not deferred, finishing the generation trains the learner, which sets
			// Evaluation_Tree.
			problem.userEvaluationFinished(state);
			assertNotNull(setting[0], problem.Learner.Evaluation_Tree);

			// Images 20 to 25 are new and unrated: even ones are red and odd ones blue, so the
			// learner must give 1 and 5 in turn.
			Generation(state, 20, 6, false);
			IEASLearningWindow.setUserDeferred(true);
			problem.learnerEvaluate(state);
			for (int i = 0; i < 6; i++)
				assertEquals(setting[0], i % 2 == 1 ? 5 : 1, ((KozaFitness) state.population.subpops[0].individuals[i].fitness).hits);
		}
		// The static flag is cleared so that later tests start undeferred.
		IEASLearningWindow.setUserDeferred(false);
	}

	@Test
	public void SchemeOneRatesByTheMeanHue() {
		IEASSimpleAutomaticFitness auto = new IEASSimpleAutomaticFitness();
		auto.Fitness_Scheme = 1;
		IEASAnalyzedIndividual red = Analyzed(8, (x, y) -> 0xff0000);
		IEASAnalyzedIndividual chartreuse = Analyzed(8, (x, y) -> Color.HSBtoRGB(0.25f, 1, 1));
		assertEquals(5, auto.GetRating(null, red));
		// The rating falls with hue distance from red: hue 0 gives 5 and hue 0.25 gives 3. Hues
		// 0.125 and 0.875, each an eighth of the circle from red, both give 4.
		assertEquals(3, auto.GetRating(null, chartreuse));
		// As close to red from either side of the hue circle
		assertEquals(4, auto.GetRating(null, Analyzed(8, (x, y) -> Color.HSBtoRGB(0.125f, 1, 1))));
		assertEquals(4, auto.GetRating(null, Analyzed(8, (x, y) -> Color.HSBtoRGB(0.875f, 1, 1))));

		chartreuse.fitness = new KozaFitness();
		auto.SetFitness(State(), chartreuse);
		assertEquals(3, ((KozaFitness) chartreuse.fitness).hits);
		// Rating 3 gives standardized fitness 1 − (3 − 1) / 4 = 0.5.
		assertEquals(0.5, ((KozaFitness) chartreuse.fitness).standardizedFitness(), 1e-9);
	}

	@Test
	public void DeferralSchedule() {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Standard output is captured, and the finally block restores it even if main throws.
		System.setOut(new PrintStream(printed));
		try {
			IEASSimpleAutomaticFitness.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		String[] lines = printed.toString().split("\\R");
		// main prints one line for each of 50 generations.
		assertEquals(50, lines.length);
		// Defer for 2 after 1: Active, Deferral, Deferral, ...
		for (int i = 0; i < 50; i++)
			assertEquals("Gen " + i + ": " + (i % 3 == 0 ? "Active" : "Deferral"), lines[i]);

		IEASSimpleAutomaticFitness never = new IEASSimpleAutomaticFitness();
		// With Defer_After set to 1, no generation is deferred in five steps.
		never.Defer_After = 1;
		for (int i = 0; i < 5; i++, never.NextGeneration())
			assertEquals(false, never.IsDeferal());
	}
}
