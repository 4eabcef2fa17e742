package ec.app.IEAS;

import ec.EvolutionState;
import ec.Individual;
import ec.gp.GPProblem;
import ec.gp.koza.KozaFitness;

import java.awt.image.BufferedImage;

import javax.swing.SwingUtilities;

/**
 * The problem: each individual's trees are rendered as an image,
 * and the user's rating of that image is its fitness.
 */
@SuppressWarnings("serial")
public class IEAS extends GPProblem implements IEASProblemForm
{
	/** Size of the images shown to the user for rating. */
	protected static final int Default_Image_Size = 128;

	/** The position of the pixel being rendered, mapped to [-1, 1). */
	public double Current_Pos_X;
	public double Current_Pos_Y;

	/**
	 * Renders an individual and gives it the unrated fitness.
	 */
	@Override
	public void evaluate(final EvolutionState state, final Individual ind, final int subpopulation, final int threadnum)
	{
		if (ind.evaluated) return;

		final IEASIndividual indv = (IEASIndividual) ind;
		indv.Rendering = RenderImage(state, indv, subpopulation, threadnum, Default_Image_Size);

		// Unrated until the user rates it
		KozaFitness f = (KozaFitness) ind.fitness;
		f.hits = 0;
		f.setStandardizedFitness(state, 1.0);

		ind.evaluated = true;
	}

	@Override
	public void describe(final EvolutionState state, final Individual ind, final int subpopulation, final int threadnum, final int log)
	{
	}

	/**
	 * Converts a value ranged 0 to 1 into an 8-bit channel depth.
	 */
	private int FitToChannelRange(double v)
	{
		v = Math.min(Math.max(0, v), 1);
		return (int) Math.ceil(v * 255);
	}

	/**
	 * Evaluates one tree at the current pixel.
	 * @return The channel value.
	 */
	private int EvalTree(final EvolutionState state, final IEASIndividual ind, final int tree, final int threadnum)
	{
		ind.trees[tree].child.eval(state, threadnum, input, stack, ind, this);
		return FitToChannelRange(((MultiData) input).GetD());
	}

	/**
	 * Renders the image for one individual: three or more trees give R, G and B,
	 * fewer give one grey value.
	 * @param size The width and height in pixels.
	 * @return The resultant image.
	 */
	public BufferedImage RenderImage(final EvolutionState state, final IEASIndividual ind, final int subpop, final int threadnum, final int size)
	{
		final double step = 2.0 / size;
		final BufferedImage outImage = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < size; y++)
			for (int x = 0; x < size; x++)
			{
				Current_Pos_X = -1 + step * x;
				Current_Pos_Y = -1 + step * y;

				int r, g, b;
				if (ind.trees.length < 3)
					r = g = b = EvalTree(state, ind, 0, threadnum);
				else
				{
					r = EvalTree(state, ind, 0, threadnum);
					g = EvalTree(state, ind, 1, threadnum);
					b = EvalTree(state, ind, 2, threadnum);
				}
				outImage.setRGB(x, y, (r << 16) + (g << 8) + b);
			}
		return outImage;
	}

	/**
	 * Runs a change to the window on Swing's event thread and waits for it.
	 * Laid out from ECJ's thread, the window deadlocks with the event thread.
	 */
	public static void OnEventThread(final Runnable change)
	{
		try {
			SwingUtilities.invokeAndWait(change);

		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Binds the state and shows the window. */
	@Override
	public void prepareToUserEvaluate(final EvolutionState state)
	{
		OnEventThread(() -> {
			IEASWindow.Instance().BindEvolutionState(state);
			IEASWindow.Instance().setVisible(true);
		});
	}

	/** Shows the generation's images and blocks until the user finishes. */
	@Override
	public void userEvaluate(final EvolutionState state)
	{
		OnEventThread(IEASWindow.Instance()::RefreshIndividuals);
		IEASWindow.Instance().WaitForUser();
	}

	@Override
	public void userEvaluationFinished(final EvolutionState state)
	{
	}

	@Override
	public boolean userExited()
	{
		return IEASWindow.hasUserExited();
	}
}
