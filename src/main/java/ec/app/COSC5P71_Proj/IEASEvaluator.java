/*
 * Evaluator that wraps the standard population evaluation in the problem's user-rating hooks, and
 * ends the run once the problem reports that the user has exited.
 */
package ec.app.COSC5P71_Proj;

import ec.EvolutionState;
import ec.simple.SimpleEvaluator;
import ec.util.Parameter;

public class IEASEvaluator extends SimpleEvaluator {
	public boolean runComplete(EvolutionState state) {
        return ((IEASProblemForm)p_problem).userExited();
    }
    
    public void setup(final EvolutionState state, final Parameter base) {
        super.setup(state, base);
        // The casts in runComplete and evaluatePopulation depend on this check having passed.
        if (!(p_problem instanceof IEASProblemForm)) {
            state.output.fatal(getClass() + " used, but the Problem is not of IEASProblemForm", base.push("problem"));
        }
    }
    
    public void evaluatePopulation(EvolutionState state) {
    	IEASProblemForm prob = ((IEASProblemForm)p_problem);
		prob.prepareToUserEvaluate(state);

    	// Runs after the prepare hook and before the user-rating hooks, so the problem sees these
    	// steps in that order each generation.
    	super.evaluatePopulation(state);

		prob.userEvaluate(state);
		prob.userEvaluationFinished(state);

		System.gc();
    }
}
