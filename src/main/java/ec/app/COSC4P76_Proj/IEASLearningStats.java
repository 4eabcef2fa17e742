package ec.app.COSC4P76_Proj;

import ec.EvolutionState;
import ec.Statistics;
import ec.util.Output;
import ec.util.Parameter;

import java.io.File;
import java.io.IOException;

/**
 * Based on {@link ec.simple.SimpleStatistics}
 */
public class IEASLearningStats extends Statistics {
    /** log file parameter */
    public static final String P_STATISTICS_FILE = "file";

    /** The statistics' log. */
    public int statisticslog = 0; // stdout by default

    /** Sets up the statistics by creating a log for it.
     *
     */
    @Override
    public void setup(final EvolutionState state, final Parameter base) {
        super.setup(state, base);

        // set up the log
        final File statisticsFile = state.parameters.getFile(
        		base.push(P_STATISTICS_FILE), null);

        // silentFile suppresses output. Without a file, statisticslog stays 0, which is stdout.
        if (silentFile) statisticslog = Output.NO_LOGS;
        else if (statisticsFile != null) try {
            statisticslog = state.output.addLog(statisticsFile, true, false); // don't compress
        } catch (final IOException i) {
            state.output.fatal("An IOException occurred while trying to create the log " +
                "" + statisticsFile + ":\n" + i);
        }
        else {
            state.output.warning("No statistics file specified, printing to stdout at end.", 
            		base.push(P_STATISTICS_FILE));
        }
    }

    
    // All other methods are derived from super class
    
    @Override
    public void postInitializationStatistics(final EvolutionState state) {
        super.postInitializationStatistics(state);
        
        // We don't print anything on this iteration since there's no best.
    }
    
    /** Logs the learning system's evaluation results for the generation. */
    @Override
    public void postEvaluationStatistics(final EvolutionState state) {
        super.postEvaluationStatistics(state);

        // Each row starts with the generation index, followed by comma-separated values.
        int gen = state.generation; 	// Generation index
        // This cast requires the problem to be IEASLearning and throws otherwise.
        IEASLearning prob = (IEASLearning) state.evaluator.p_problem;
        LearningSystem learnSys = prob.Learner;
        
        // Print generation index
        state.output.print("" + gen, statisticslog);
        
        // Do we have a learning system?
        if (!(learnSys.Evaluation_ANN == null || learnSys.Evaluation_Tree == null)) {
            // Can evaluate individual?
			state.output.print(", " + (prob.isUserDeferringRating() ? 0 : 1), statisticslog);
        	
			
			// Evaluation_Tree
			// number of correct values / number of incorrect values / number of unclassified values
			state.output.print(", " + learnSys.Evaluation_Tree.pctCorrect(), statisticslog);
			state.output.print(", " + learnSys.Evaluation_Tree.pctIncorrect(), statisticslog);
			state.output.print(", " + learnSys.Evaluation_Tree.pctUnclassified(), statisticslog);
			
			// [x,y] AKA Actual \\ Predicted
			double[][] confusion_tree = learnSys.Evaluation_Tree.confusionMatrix();
	        // The matrix is flattened row by row, actual class by predicted class, so k classes
	        // add k*k columns. The column count therefore depends on the number of classes.
	        for (int i = 0; i < confusion_tree.length; i++) {
	        	for (int j = 0; j < confusion_tree[i].length; j++) {
	        		state.output.print(", " + confusion_tree[i][j], statisticslog);
	        	}
	        }
	        
			// Evaluation_ANN
			// number of correct values / number of incorrect values / number of unclassified values
			state.output.print(", " + learnSys.Evaluation_ANN.pctCorrect(), statisticslog);
			state.output.print(", " + learnSys.Evaluation_ANN.pctIncorrect(), statisticslog);
			state.output.print(", " + learnSys.Evaluation_ANN.pctUnclassified(), statisticslog);
			
			// [x,y] AKA Actual \\ Predicted
			double[][] confusion_ann = learnSys.Evaluation_ANN.confusionMatrix();
	        for (int i = 0; i < confusion_ann.length; i++) {
	        	for (int j = 0; j < confusion_ann[i].length; j++) {
	        		state.output.print(", " + confusion_ann[i][j], statisticslog);
	        	}
	        }
        }

        // new line
        state.output.println("", statisticslog);
    }
    
    /** Runs the base final statistics. */
    protected void bypassFinalStatistics(final EvolutionState state, final int result) {
        // Calls the base version directly, skipping any override of finalStatistics in this class
        // or its subclasses.
        super.finalStatistics(state, result);
    }
    
    @Override public void finalStatistics(final EvolutionState state, final int result) {
        super.finalStatistics(state, result);
        
        // No final states are needed.
    }
}
