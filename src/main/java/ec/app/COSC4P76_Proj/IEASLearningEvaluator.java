package ec.app.COSC4P76_Proj;

import ec.EvolutionState;
import ec.app.IEAS.IEASEvaluator;
import ec.app.IEAS.IEASProblemForm;
import ec.util.Parameter;

/**
 * Evaluator which lets either the user or the learning system rate a generation.
 * <p>based on {@link IEASEvaluator}
 */
public class IEASLearningEvaluator extends IEASEvaluator {
	

    /** The evaluator should be terminated. */
    @Override
    public boolean runComplete(final EvolutionState state) {
        // The run ends once the user has confirmed closing the window.
        return ((IEASProblemForm) p_problem).userExited();
    }

	@Override
    public void setup(final EvolutionState state, final Parameter base) {
        super.setup(state, base);

        // Validate Problem form
        if (!(p_problem instanceof IEASLearningProblemForm)) {
            // This check guarantees the cast in evaluatePopulation.
            state.output.fatal(getClass() + " used, but the Problem is not of IEASProblemForm",
                    base.push("problem"));
        }
    }
	
	
	@Override
	public void evaluatePopulation(final EvolutionState state) {
		final IEASLearningProblemForm prob = (IEASLearningProblemForm) p_problem;
		
		// Open windows, reset stuff, and update flags
		prob.prepareToUserEvaluate(state);
		
		// The window is bound before rendering, and the user rates before the learner, so
		// userEvaluationFinished trains on ratings the user has just given.
		SimpleEvaluator_EvaluatePopulation(state);
		
		// Display images and get ratings for individual
		// Blocking until the user finishes.
		prob.userEvaluate(state);
		// Update closed generation's fitness before calling the learning system
		prob.userEvaluationFinished(state);
		
		// By this point we can get the user flag to know whether to continue on to the learning system.
		boolean isEvaluationAutomated = prob.isUserDeferringRating();
		
		// Get the learning system to rate our stuff
		if (isEvaluationAutomated) prob.learnerEvaluate(state);
		
		// At this point we are done Evaluating Individuals. Run GC.
        System.gc();
	}

}
