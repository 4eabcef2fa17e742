package ec.app.COSC4P76_Proj;

import ec.EvolutionState;
import ec.Individual;
import ec.Subpopulation;
import ec.app.IEAS.IEAS;
import ec.app.IEAS.MultiData;
import ec.gp.koza.KozaFitness;
import ec.util.Parameter;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import weka.core.Instance;
import weka.core.Instances;

public class IEASLearning extends IEAS implements IEASLearningProblemForm {
	/* Vars */
	LearningSystem Learner;
	IEASSimpleAutomaticFitness AutoFitness = null;
	
	
	/* Initalization */
	@Override
    public void setup(final EvolutionState state, final Parameter base) {
        super.setup(state, base);

        // Validate input
        if (!(input instanceof MultiData))
            state.output.fatal("GPData class must subclass from " + MultiData.class, base.push(P_DATA), null);
        
        // LearningSystem
        final Parameter p_learn = base.push("learning");
        
        Learner = new LearningSystem();
        Learner.setup(state, p_learn);
        
        final Parameter p_auto = base.push("autofitness");
        if (state.parameters.exists(p_auto, null)) {
        	// This is optional. When it is absent, AutoFitness stays null and every generation
        	// goes to the user window.
        	AutoFitness = (IEASSimpleAutomaticFitness) state.parameters.getInstanceForParameterEq(
                    p_auto, null, IEASSimpleAutomaticFitness.class);
        	AutoFitness.setup(state, p_auto);
        }
        
        
        // Log
        state.output.systemMessage("Problem initialized.");
    }
	
	/* Render Image */
	/**
	 * Evaluate individual
	 */
	@Override
    public void evaluate(final EvolutionState state, final Individual ind, final int subpopulation, final int threadnum) {
        // already evaluated?  I suppose in theory it could have been placed on the beginning of the pipeline,
        // but it's more likely that somehow it got last into a new subpopulation somehow and was evaluated again,
        // by accident.
    	
        if (ind.evaluated) return; 
        
        // Validate Individual
        if (!(ind instanceof IEASAnalyzedIndividual)) // uh oh!
            state.output.fatal("GPIndividual class must subclass from " + IEASAnalyzedIndividual.class);
        
        final IEASAnalyzedIndividual indv = (IEASAnalyzedIndividual)ind;
        
        // Render
        indv.Rendering = RenderImage(state, indv, subpopulation, threadnum, Default_Image_Size);
        indv.Analyze();
        
        /* Assign bad fitness value */
        KozaFitness f = ((KozaFitness)ind.fitness);
        // This is the worst-fitness placeholder: 0 hits and standardized 1.0, the same value a
        // learner rating of 1 gives. It stays unless AutoFitness or learnerEvaluate overwrites it.
        f.hits = 0;
        f.setStandardizedFitness(state, 1.0);
        
        //Automated Fitness
        if (AutoFitness != null) {
        	AutoFitness.SetFitness(state, ind);
        }
        
        ind.evaluated = true;
    } // end of evaluate( , )
	
	
	/* Image Rendering */
	/**
	 * Convert ranged 0 to 1 value into a 8-bit valued channel depth
	 * <p>0 is mapped to 0, and 1 is mapped to 255
	 */
	private int FitToChannelRange(double v) {
		v = Math.min(Math.max(0, v), 1);
		// ceil rounds up, so 0.5 maps to 128 and any positive v gives at least 1. NaN survives the
		// clamp and becomes 0 through the int cast.
		return (int) Math.ceil(v * 255);
	}
	/**
	 * Render the image for one individual
	 * @param subpop The individual's subpopulation  
	 * @param threadnum
	 * @return	Resultant image
	 */
	public BufferedImage RenderImage(final EvolutionState state, final IEASAnalyzedIndividual ind, final int subpop, final int threadnum, final int size) {
		/* Setting */
		final int Image_Size_X = size;
		final int Image_Size_Y = size;
		// A step of 2/size maps pixels onto [-1, 1). With size 4, x = 0..3 gives -1, -0.5, 0, 0.5,
		// so +1 is never reached.
		final double Image_Step_X = 2.0 / Image_Size_X;
		final double Image_Step_Y = 2.0 / Image_Size_Y;
		
		MultiData input = (MultiData) this.input;
		
		/* Render */
		final BufferedImage outImage = new BufferedImage(Image_Size_X, Image_Size_Y, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < Image_Size_Y; y++) {
			for (int x = 0; x < Image_Size_X; x++) {
				int rgb = 0;
				// each of the GP trees is evaluated with x' and y'
				Current_Pos_X = -1 + (Image_Step_X) * (x);
            	Current_Pos_Y = -1 + (Image_Step_Y) * (y);
            	
            	int r, g, b;
            	// With one or two trees only tree 0 is used, as grayscale. With three or more,
            	// trees beyond the third are ignored. At least one tree is required.
            	if (ind.trees.length < 3) {
            		ind.trees[0].child.eval(state, threadnum, input, stack, ind, this);
            		r = g = b = FitToChannelRange(input.GetD());
            	}
            	else {
            		ind.trees[0].child.eval(state, threadnum, input, stack, ind, this);
            		r = FitToChannelRange(input.GetD());
            		
            		ind.trees[1].child.eval(state, threadnum, input, stack, ind, this);
            		g = FitToChannelRange(input.GetD());
            		
                	ind.trees[2].child.eval(state, threadnum, input, stack, ind, this);
                	b = FitToChannelRange(input.GetD());
            	}
				
            	// Each channel is 0..255, so addition cannot carry between fields. The result is
            	// packed as 0xRRGGBB.
            	rgb = (r << 16) + (g << 8) + b;
				outImage.setRGB(x, y, rgb);
			} // end of for
		} // end of for
		
		return outImage;
	} // end of RenderImage( ,)	
	
	
	/* Rendering Systems */
	//Main interactive system
	@Override
	public void prepareToUserEvaluate(final EvolutionState state) {
		// Automatic Fitness Activated?
		if (AutoFitness != null) {
			// With automatic fitness the window opens only on the last generation, and only if
			// Show_Final_Gen is set.
			if (state.generation != state.numGenerations - 1 || !AutoFitness.Show_Final_Gen)
				return;
		}
		
		
		// Open window (does not block)
		OnEventThread(() -> {
			IEASLearningWindow.Instance().BindEvolutionState(state);
			IEASLearningWindow.Instance().setVisible(true);
		});

	} // end of prepareToUserEvaluate( , )
	
	@Override
	public void userEvaluate(final EvolutionState state) {
		// Delegate fitness value if enabled
		if (AutoFitness != null) {
			// AutoFitness sets the deferral flag every generation, so it decides whether
			// learnerEvaluate rates this one.
			IEASLearningWindow.setUserDeferred(AutoFitness.IsDeferal());
			AutoFitness.NextGeneration();
			
			// Let window know to only open window on final generation?
			if (state.generation != state.numGenerations - 1 || !AutoFitness.Show_Final_Gen) 
				return;
		}
		
		// Send Information (blocking until user finishes)
		OnEventThread(IEASLearningWindow.Instance()::RefreshIndividuals);
		// This blocks until Continue, Automatic Evaluation or a confirmed close. It must not run
		// on the event thread, because the buttons that release it run there.
		IEASLearningWindow.Instance().WaitForUser();
		
	} // end of userEvaluate( , )

	@Override
	public void userEvaluationFinished(final EvolutionState state) {
		/* Learning System */
	    if (isUserDeferringRating()) return;
		
		
		// sample group
		List<Instance> instance_collection = new ArrayList<>();
		
        for(Subpopulation subpop : state.population.subpops) {
            for(Individual ind : subpop.individuals) {
            	final IEASAnalyzedIndividual indv = (IEASAnalyzedIndividual)ind;
            	final KozaFitness f = ((KozaFitness)ind.fitness);
            	
            	// The user's rating is taken from hits and becomes the class value for training.
            	Instance inst = Learner.IndividualToInstance(indv, f.hits);
            	instance_collection.add(inst);
            }
        }
		
		// setup dataset
        Instances insts = new Instances("", Learner.GetFullAttributeList(), instance_collection.size());
        for (Instance inst : instance_collection) {
        	insts.add(inst);
        }
        
        // training
        Learner.Train(insts);
	} // end of userEvaluationFinished( , )

	/**
	 * Allow the learning system to evaluate the generation
	 */
	@Override
	public void learnerEvaluate(final EvolutionState state) {
		if (!isUserDeferringRating()) return;
		
		
		List<Instance> instance_collection = new ArrayList<>();
		int idx = 0;
        for (Subpopulation subpop : state.population.subpops) {
            for (Individual ind : subpop.individuals) {
            	final IEASAnalyzedIndividual indv = (IEASAnalyzedIndividual)ind;
            	Instance inst = Learner.IndividualToInstance(indv);
            	instance_collection.add(idx, inst);
            	idx++;
            }
        }
		
		// setup dataset
        Instances insts = new Instances("", Learner.GetFullAttributeList(), instance_collection.size());
        for (int i = 0; i < idx; i++) {
        	insts.add(i, instance_collection.get(i));
        }
        // The class attribute is marked before normalizing and classifying.
        insts.setClassIndex(Learner.ClassAttribute.index());
        // normalize data
        insts = Learner.Normalize(insts);
        
        // evaluating
        idx = 0;
        for (Subpopulation subpop : state.population.subpops) {
            for (Individual ind : subpop.individuals) {
            	// Both loops walk subpops and individuals in the same order, so index idx matches
            	// this individual. Normalize must keep the instance count and order.
            	Instance inst = insts.get(idx);
            	Learner.Classify(inst);
            	
            	int hits = Learner.GetFitness(inst);
            	// Hits 1..5 map to 0..1, so standardized fitness goes from 1.0 for hits 1 to 0.0
            	// for hits 5 (lower is better). For example, hits 3 gives 0.5.
            	double fitness = (double)(hits-1) / 4;
            	KozaFitness f = ((KozaFitness)ind.fitness);
            	f.hits = hits;
            	f.setStandardizedFitness(state, 1-fitness);
            	
            	idx ++;
            }
        }
	} // end of learnerEvaluate( , )
	
	/* Flags */
	@Override
	public boolean isUserDeferringRating() {
		return IEASLearningWindow.hasUserDeferred();
	}

	@Override
	public boolean userExited() {
		return IEASLearningWindow.hasUserExited();
	}
}
