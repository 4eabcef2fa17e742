/*
 * Extends the simple problem form with hooks for a user-driven evaluation step and an exit check.
 */
package ec.app.COSC5P71_Proj;

import ec.EvolutionState;
import ec.simple.SimpleProblemForm;

public interface IEASProblemForm extends SimpleProblemForm {

	public void userEvaluate(EvolutionState state);
	public void prepareToUserEvaluate(EvolutionState state);
	public void userEvaluationFinished(EvolutionState state);
	public boolean userExited();
}
