/*
 * Acts as the ECJ problem for interactive evolution. evaluate renders each unevaluated individual
 * into a 128-pixel square image and gives it a placeholder fitness, and the user-evaluation hooks
 * hand the generation to IEASWindow. During rendering the Current_Pos fields carry the pixel
 * coordinates to the X and Y terminals, so they are set before every tree evaluation. Window work
 * runs on the Swing event thread through the other package's OnEventThread.
 */
package ec.app.COSC5P71_Proj;

import ec.EvolutionState;
import ec.Individual;
import ec.gp.GPProblem;
import ec.gp.koza.KozaFitness;

import java.awt.image.BufferedImage;

public class IEAS extends GPProblem implements IEASProblemForm {
	protected static final int Default_Image_Size = 128;

	// The position of the pixel being rendered, mapped to [-1, 1)
	public double Current_Pos_X;
	public double Current_Pos_Y;

	public void evaluate(final EvolutionState state, final Individual ind, final int subpopulation, final int threadnum) {
		// Skipping already evaluated individuals avoids re-rendering them and resetting their
		// fitness.
		if (ind.evaluated)
			return;

		IEASIndividual indv = (IEASIndividual) ind;
		indv.Rendering = RenderImage(state, indv, subpopulation, threadnum, Default_Image_Size);

		// Unrated until the user rates it
		KozaFitness f = (KozaFitness) ind.fitness;
		f.hits = 0;
		f.setStandardizedFitness(state, 1.0);

		ind.evaluated = true;
	}

	public void describe(final EvolutionState state, final Individual ind, final int subpopulation, final int threadnum, final int log) {
	}

	// Maps [0, 1] to 0..255
	private int FitToChannelRange(double v) {
		v = Math.min(Math.max(0, v), 1);
		// Values are clamped first, then rounded up: 0.5 gives ceil(127.5) = 128, -3 gives 0 and 2
		// gives 255.
		return (int) Math.ceil(v * 255);
	}

	private int EvalTree(final EvolutionState state, final IEASIndividual ind, final int tree, final int threadnum) {
		// Uses the problem's shared input and stack; the terminals read Current_Pos through the
		// this argument, and the tree's result ends up in input.x.
		ind.trees[tree].child.eval(state, threadnum, input, stack, ind, this);
		return FitToChannelRange(((DoubleData) input).x);
	}

	// Three or more trees give R, G and B; fewer give one grey value
	public BufferedImage RenderImage(final EvolutionState state, final IEASIndividual ind, final int subpop, final int threadnum, final int size) {
		final double step = 2.0 / size;
		final BufferedImage outImage = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < size; y++)
			for (int x = 0; x < size; x++) {
				// With size 128 the step is 0.015625, so the coordinate runs from -1 at index 0 to
				// 0.984375 at index 127 and never reaches 1.
				Current_Pos_X = -1 + step * x;
				Current_Pos_Y = -1 + step * y;

				int r, g, b;
				if (ind.trees.length < 3) {
					r = g = b = EvalTree(state, ind, 0, threadnum);
				} else {
					r = EvalTree(state, ind, 0, threadnum);
					g = EvalTree(state, ind, 1, threadnum);
					b = EvalTree(state, ind, 2, threadnum);
				}
				// Each channel is already in 0..255, so the shifts put r, g and b in separate
				// bytes of the RGB int without overlap.
				outImage.setRGB(x, y, (r << 16) + (g << 8) + b);
			}
		return outImage;
	}

	public void prepareToUserEvaluate(final EvolutionState state) {
		ec.app.IEAS.IEAS.OnEventThread(() -> {
			// invokeAndWait returns only once the window is bound and shown.
			IEASWindow.Instance().BindEvolutionState(state);
			IEASWindow.Instance().setVisible(true);
		});
	}

	public void userEvaluate(final EvolutionState state) {
		ec.app.IEAS.IEAS.OnEventThread(IEASWindow.Instance()::RefreshIndividuals);
		// This runs on the calling thread after the refresh has finished on the event thread, so
		// waiting here does not hold up the event thread.
		IEASWindow.Instance().WaitForUser();
	}

	public void userEvaluationFinished(final EvolutionState state) {
	}

	public boolean userExited() {
		return IEASWindow.hasUserExited();
	}
}
