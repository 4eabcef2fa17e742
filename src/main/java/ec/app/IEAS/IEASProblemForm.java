package ec.app.IEAS;

import ec.EvolutionState;
import ec.simple.SimpleProblemForm;

/**
 * Basically just a Simple problem, but the extra distinct class
 * allows specification along the whole run.
 *
 */
@SuppressWarnings("serial")
public interface IEASProblemForm extends SimpleProblemForm
{
	/**
	 * Used during the individual population's evaluation stage. Listens to user input.
	 * @param state The current state of the evolutionary run.
	 */
	public void userEvaluate(EvolutionState state);
	
	/**
	 * Used to prepare for the user evaluation event. Usually enables GUI elements.
	 * @param state The current state of the evolutionary run.
	 */
	public void prepareToUserEvaluate(EvolutionState state);
	
	/**
	 * Used to clean up after the user evaluation. Usually disables GUI elements.
	 * @param state The current state of the evolutionary run.
	 */
	public void userEvaluationFinished(EvolutionState state);
	
	/**
	 * Reports whether the user has requested the early termination of the evolutionary run.
	 * @return true if the user has requested termination.
	 */
	public boolean userExited();
}
