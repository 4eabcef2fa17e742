/*
 * Provides the X and Y leaf nodes for trees evaluated by this package's IEAS problem. Each node
 * copies one of that problem's current pixel coordinates into the MultiData passed down. Because
 * MultiData extends DoubleData, the Func_Math nodes can combine these values, and EvalTree reads
 * the final result through GetD.
 */
package ec.app.IEAS;

import ec.EvolutionState;
import ec.Problem;
import ec.gp.ADFStack;
import ec.gp.GPData;
import ec.gp.GPIndividual;
import ec.gp.GPNode;

/**
 * The terminals: the position of the pixel being rendered, in [-1, 1).
 */
@SuppressWarnings("serial")
public abstract class Func_Terminal extends GPNode
{
	@Override
	public int expectedChildren() { return 0; }

	/** The pixel's horizontal position. */
	public static class X extends Func_Terminal
	{
		@Override
		public String toString() { return "X"; }

		/**
		 * The casts need the input to be a MultiData and the problem to be this package's IEAS;
		 * any other classes fail here with a ClassCastException.
		 */
		@Override
		public void eval(final EvolutionState state, final int thread, final GPData input, final ADFStack stack, final GPIndividual individual, final Problem problem)
		{
			((MultiData) input).x = ((IEAS) problem).Current_Pos_X;
		}
	}

	/** The pixel's vertical position. */
	public static class Y extends Func_Terminal
	{
		@Override
		public String toString() { return "Y"; }

		@Override
		public void eval(final EvolutionState state, final int thread, final GPData input, final ADFStack stack, final GPIndividual individual, final Problem problem)
		{
			((MultiData) input).x = ((IEAS) problem).Current_Pos_Y;
		}
	}
}
