package ec.app.COSC4P76_Proj;

import ec.EvolutionState;
import ec.Individual;
import ec.gp.koza.KozaFitness;
import ec.util.Parameter;

@SuppressWarnings("serial")
public class IEASSimpleAutomaticFitness {
	
	//Parameters
	public int Defer_For = 0;
	public int Defer_After = 0;
	public int Fitness_Scheme = 0;
	public boolean Show_Final_Gen = false;
	
	public void setup(final EvolutionState state, final Parameter base) {
		
		//Register all the parameters
		Fitness_Scheme = state.parameters.getIntWithDefault(base.push("scheme"), null, 0);
		Defer_For = state.parameters.getIntWithDefault(base.push("defer_for"), null, 0);
		Defer_After = state.parameters.getIntWithDefault(base.push("defer_after"), null, 0);
		Show_Final_Gen = state.parameters.getBoolean(base.push("showfinal"), null, false);
		
	}
	
	/**
	 * The individual must be an IEASAnalyzedIndividual with a KozaFitness, otherwise the casts
	 * throw ClassCastException.
	 */
	public void SetFitness(EvolutionState state, Individual ind) {
		IEASAnalyzedIndividual analyzedInd = (IEASAnalyzedIndividual)ind;
		int hits = GetRating(state, analyzedInd);
		KozaFitness f = (KozaFitness)ind.fitness;
		f.hits = hits;
		// Maps a rating of 1..5 onto 0..1, and KozaFitness treats a lower standardized fitness as
		// better. For example, 5 hits gives 1.0 and a standardized 0.0 (best), 3 hits gives 0.5
		// and 0.5, and 1 hit gives 0.0 and 1.0 (worst). A rating outside 1..5 would leave the 0..1
		// range.
		final double fitness = ((double)hits - 1.0) / 4.0;
        f.setStandardizedFitness(state, 1.0 - fitness);
	}
	
	//Automated fitness strategies
	//Returns the rating of this individual from 1 to 5
	public int GetRating(EvolutionState state, IEASAnalyzedIndividual ind) {		
		// Any other scheme, including the default 0, rates every individual 1, which gives
		// standardized fitness 1.0.
		switch (Fitness_Scheme) {
			case 1:	return GetRating_1(state, ind);
			case 2:	return GetRating_2(state, ind);
			case 3:	return GetRating_3(state, ind);
		}
		
		//Default fitness score of 1
		return 1;
	}
	
	//Target Mean Hue (TMH) Rating
	//This strategy tries to get the program to search for a target colour
	//The target colour is defined as:
	protected int GetRating_1(EvolutionState state, IEASAnalyzedIndividual ind) {
		//Run the Mean Hue algorithm
		final double full_hue = ind.GetFeature(FeatureRegionType.Full, FeatureType.Colour_H_Mean);
		
		//=======================================================
		final double hue_target = 0.0;
		//=======================================================
		
		//Compute distance to target colour
		//The difference will range between [0..0.5]
		double dist = Math.abs(hue_target - full_hue);
		// Hue wraps around, so distances over 0.5 are measured the short way. For example, a mean
		// hue of 0.9 gives 0.9, which becomes 0.1, and the rating becomes 5 - 0.8 = 4.2, rounded
		// to 4.
		if (dist > 0.5) dist = 1.0 - dist;
		
		//Set rating based on mean hue distance from the target, the closer the higher
		//The difference will now range from [1..5]
		dist = 5.0 - dist*8.0;
		
		//Return the rating when rounded
		return (int)Math.round(dist);
	}
	
	protected int GetRating_2(EvolutionState state, IEASAnalyzedIndividual ind) {
		//TODO
		return 1;
	}
	
	protected int GetRating_3(EvolutionState state, IEASAnalyzedIndividual ind) {
		//TODO
		return 1;
	}
	
	//Manage non-deferrable generations, so that automatic fitness is not applied at all times
	
	//Whether or not we're in a new deferral state
	protected boolean Deferring_State = false;
	protected int GenerationsDeferred = 0;
	protected int GenerationsSinceDeferral = 0;
	
	//Returns true if deferring
	public boolean IsDeferal(){
		return Deferring_State;
	}
	
	//Updates the deferral state from one generation to the next
	public void NextGeneration(){
		if (Deferring_State) {
			//If we're already deferring, then increment this
			GenerationsDeferred++;
			if (GenerationsDeferred >= Defer_For) {
				//If the required number of deferrals has been reached, then turn off deferring
				GenerationsDeferred = 0;
				GenerationsSinceDeferral = 0;
				// With Defer_After at 0 the state never turns back off, so deferring continues
				// indefinitely once started.
				if (Defer_After > 0) {
					Deferring_State = false;
				}
			}
		} else {
			//If not, start the deferral counter
			GenerationsSinceDeferral++;
			if (GenerationsSinceDeferral >= Defer_After) {
				//Start the deferral
				GenerationsDeferred = 0;
				GenerationsSinceDeferral = 0;
				// With Defer_For at 0 deferral never starts.
				if (Defer_For > 0) {
					Deferring_State = true;
				}
			}
		}
	}
	
	//Test
	public static void main(String[] args) {
		IEASSimpleAutomaticFitness AutoFitness = new IEASSimpleAutomaticFitness();
		// Prints a repeating cycle of one Active generation followed by two Deferral generations.
		AutoFitness.Defer_For = 2;
		AutoFitness.Defer_After = 1;
		
		for (int i = 0; i < 50; i++){
			System.out.println("Gen " + i + ": " + (AutoFitness.IsDeferal() ? "Deferral" : "Active"));
			AutoFitness.NextGeneration();
		}
	}
}
