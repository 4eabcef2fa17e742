/*
 * Defines the two leaf nodes of the trees, which copy the current pixel coordinates from the IEAS
 * problem passed to eval into the shared DoubleData. Their value depends only on the pixel that
 * RenderImage is visiting.
 */
package ec.app.COSC5P71_Proj;

import ec.EvolutionState;
import ec.Problem;
import ec.gp.ADFStack;
import ec.gp.GPData;
import ec.gp.GPIndividual;
import ec.gp.GPNode;

public abstract class Func_Terminal extends GPNode {

	public int expectedChildren() { return 0; }

	// The position of the pixel being rendered, in [-1, 1)
	public static class X extends Func_Terminal {
		@Override
		public String toString() { return "X"; }

		public void eval(final EvolutionState state,
				final int thread,
				final GPData input,
				final ADFStack stack,
				final GPIndividual individual,
				final Problem problem) {
			((DoubleData) input).x = ((IEAS) problem).Current_Pos_X;
		}
	}

	/**
	 * Reads the vertical coordinate, which RenderImage sets once per row; with size 128 the first
	 * row gives -1.0 and the last gives 0.984375.
	 */
	public static class Y extends Func_Terminal {
		@Override
		public String toString() { return "Y"; }

		public void eval(final EvolutionState state,
				final int thread,
				final GPData input,
				final ADFStack stack,
				final GPIndividual individual,
				final Problem problem) {
			((DoubleData) input).x = ((IEAS) problem).Current_Pos_Y;
		}
	}
}
