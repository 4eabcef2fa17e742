package ec.app.IEAS;

import ec.EvolutionState;
import ec.simple.SimpleEvaluator;
import ec.util.Parameter;

/**
 * Evaluator which renders a generation and lets the user rate it.
 */
@SuppressWarnings("serial")
public class IEASEvaluator extends SimpleEvaluator
{
	/** The run ends when the user has asked to exit. */
	@Override
	public boolean runComplete(final EvolutionState state)
	{
		return ((IEASProblemForm) p_problem).userExited();
	}

	@Override
	public void setup(final EvolutionState state, final Parameter base)
	{
		super.setup(state, base);

		if (!(p_problem instanceof IEASProblemForm))
			state.output.fatal(getClass() + " used, but the Problem is not of IEASProblemForm", base.push("problem"));
	}

	@Override
	public void evaluatePopulation(final EvolutionState state)
	{
		IEASProblemForm prob = (IEASProblemForm) p_problem;
		prob.prepareToUserEvaluate(state);

		SimpleEvaluator_EvaluatePopulation(state);

		// Blocking until the user finishes.
		prob.userEvaluate(state);
		prob.userEvaluationFinished(state);

		System.gc();
	}

	/**
	 * Renders the individuals, as SimpleEvaluator evaluates them.
	 * @param state The current state of the evolutionary run.
	 */
	protected void SimpleEvaluator_EvaluatePopulation(final EvolutionState state)
	{
		super.evaluatePopulation(state);
	}
}
