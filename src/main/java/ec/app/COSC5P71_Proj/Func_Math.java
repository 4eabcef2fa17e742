/*
 * Defines the four two-child arithmetic nodes of the GP function set. Each node evaluates its left
 * child and saves the result from the shared DoubleData. It then evaluates its right child into
 * the same object and writes the combined value back, so a parent reads its result from the input
 * it passed down.
 */
package ec.app.COSC5P71_Proj;

import ec.EvolutionState;
import ec.Problem;
import ec.gp.ADFStack;
import ec.gp.GPData;
import ec.gp.GPIndividual;
import ec.gp.GPNode;

public abstract class Func_Math extends GPNode {

	/**
	 * ECJ checks tree arity against this, so each subclass here takes exactly two children.
	 */
	public int expectedChildren() { return 2; }

	public static class Add extends Func_Math {
		@Override
		public String toString() { return "Add"; }

		public void eval(final EvolutionState state,
				final int thread,
				final GPData input,
				final ADFStack stack,
				final GPIndividual individual,
				final Problem problem) {
			DoubleData rd = (DoubleData) input;

			children[0].eval(state,thread,input,stack,individual,problem);
			// Both children write into the same input object, so the left result has to be saved
			// here before the right child overwrites x.
			double c1 = rd.x;
			children[1].eval(state,thread,input,stack,individual,problem);

			rd.x = c1 + rd.x;
		}
	}

	public static class Sub extends Func_Math {
		@Override
		public String toString() { return "Sub"; }

		public void eval(final EvolutionState state,
				final int thread,
				final GPData input,
				final ADFStack stack,
				final GPIndividual individual,
				final Problem problem) {
			DoubleData rd = (DoubleData) input;

			children[0].eval(state,thread,input,stack,individual,problem);
			double c1 = rd.x;
			children[1].eval(state,thread,input,stack,individual,problem);

			// The left child is the minuend: Sub(X, Y) at X = 0.5, Y = 0.25 gives 0.25, and
			// swapping the children gives -0.25.
			rd.x = c1 - rd.x;
		}
	}

	public static class Mul extends Func_Math {
		@Override
		public String toString() { return "Mul"; }

		public void eval(final EvolutionState state,
				final int thread,
				final GPData input,
				final ADFStack stack,
				final GPIndividual individual,
				final Problem problem) {
			DoubleData rd = (DoubleData) input;

			children[0].eval(state,thread,input,stack,individual,problem);
			double c1 = rd.x;
			children[1].eval(state,thread,input,stack,individual,problem);

			rd.x = c1 * rd.x;
		}
	}

	// Protected division: a zero divisor gives 1
	public static class Div extends Func_Math {
		@Override
		public String toString() { return "Div"; }

		public void eval(final EvolutionState state,
				final int thread,
				final GPData input,
				final ADFStack stack,
				final GPIndividual individual,
				final Problem problem) {
			DoubleData rd = (DoubleData) input;

			children[0].eval(state,thread,input,stack,individual,problem);
			double c1 = rd.x;
			children[1].eval(state,thread,input,stack,individual,problem);

			// Only an exact 0.0 divisor is caught: Div(X, Y) at X = 0.5, Y = 0 gives 1.0, while a
			// tiny nonzero Y still gives a very large quotient.
			rd.x = rd.x == 0.0 ? 1.0 : c1 / rd.x;
		}
	}
}
