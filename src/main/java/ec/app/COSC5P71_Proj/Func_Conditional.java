/*
 * Supplies a GP conditional node: IfGT evaluates its first two children into the shared data
 * object and compares their values. It then evaluates only one of its last two children, leaving
 * that branch's result in the data.
 */
package ec.app.COSC5P71_Proj;

import ec.EvolutionState;
import ec.Problem;
import ec.gp.ADFStack;
import ec.gp.GPData;
import ec.gp.GPIndividual;
import ec.gp.GPNode;

public abstract class Func_Conditional extends GPNode {
	
	public static class IfGT extends Func_Conditional {
		@Override
		public String toString() { return "IfGT"; }

		public int expectedChildren() { return 4; }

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
			double c2 = rd.x;
			// Ties and NaN go to child 3; e.g. c1=2.0, c2=2.0 runs child 3, while c1=3.0, c2=2.0
			// runs child 2.
			children[c1 > c2 ? 2 : 3].eval(state,thread,input,stack,individual,problem);
		}
	}
}
