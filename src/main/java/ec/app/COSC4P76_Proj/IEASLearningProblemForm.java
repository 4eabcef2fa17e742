/*
 * Adds a learner-driven rating step and a flag for whether the user deferred rating.
 */
package ec.app.COSC4P76_Proj;

import ec.EvolutionState;
import ec.app.IEAS.IEASProblemForm;

public interface IEASLearningProblemForm extends IEASProblemForm {
	/* Learning */
	public void learnerEvaluate(final EvolutionState state);
	
	/* Status */
	public boolean isUserDeferringRating();
}
