/*
 * Turns analyzed individuals into Weka rows and learns to predict their 1 to 5 rating from them.
 * Each row holds one numeric attribute per region and feature pair, in enum order, followed by a
 * nominal class attribute. Train optionally adds the new rows to a running dataset, then
 * normalizes the data, optionally keeps only the top-ranked attributes, and fits both a neural
 * network and a J48 tree. Classify runs a row through the same attribute filter and predicts with
 * whichever model scored more correct answers on its own training data. Call setup first, and
 * Train before Classify, because Train is what creates both Evaluation objects.
 */
package ec.app.COSC4P76_Proj;

import ec.EvolutionState;
import ec.util.Parameter;

import java.util.ArrayList;
import java.util.List;

import weka.attributeSelection.InfoGainAttributeEval;
import weka.attributeSelection.Ranker;
import weka.classifiers.evaluation.Evaluation;
import weka.classifiers.functions.MultilayerPerceptron;
import weka.classifiers.trees.J48;
import weka.core.Attribute;
import weka.core.DenseInstance;
import weka.core.Instance;
import weka.core.Instances;
import weka.filters.Filter;
import weka.filters.supervised.attribute.AttributeSelection;
import weka.filters.unsupervised.attribute.Normalize;

public class LearningSystem {
	//The classification attribute, a nominal attribute with the values 1 to 5
	public Attribute ClassAttribute;	
	/**
	 * These three objects exist only when pca_features is above zero. Otherwise AttributeFilter
	 * stays null, and both ReduceDimension and Classify skip attribute selection. Attributes are
	 * ranked by information gain.
	 */
	public InfoGainAttributeEval AttributeEval;
	public Ranker AttributeRanker;
	public AttributeSelection AttributeFilter;

	//Learners
	public J48 Learner_Tree = null;
	public MultilayerPerceptron Learner_ANN = null;
	
	//Evaluations
	public Evaluation Evaluation_Tree = null;
	/**
	 * Both stay null until Train runs. Classify compares their correct() counts to choose a
	 * learner.
	 */
	public Evaluation Evaluation_ANN = null;
	
	//Normalize filter
	public Normalize Filter_Normalize;
	
	//Parameters
	public boolean isNormalizing;
	/**
	 * When true, each Train call appends its rows to Dataset_Cumulative and trains on every row
	 * gathered so far.
	 */
	public boolean isDatasetCumulative;
	
	//==============================================
	public Instances Dataset_Cumulative = null;
	//==============================================
	
	public void setup(EvolutionState state, Parameter base) {
		//Number of attributes, including the class attribute
		final int attrCount = FeatureRegionType.values().length*FeatureType.values().length + 1;
		
		//Create class attribute
		final List<String> classifications = new ArrayList<String>();
		// Class values are the strings "1" to "5", so value index i stands for rating i+1. For
		// example, rating 3 is stored as index 2.
		for (int i = 1; i <= 5; i++) classifications.add("" + i);
		// Index attrCount-1 puts the class last, after all feature attributes. This matches the
		// order used by IndividualToInstance and GetFullAttributeList.
		ClassAttribute = new Attribute("Hits", classifications, attrCount - 1);
		
		//Get parameters
		isNormalizing = state.parameters.getBoolean(base.push("do_normalize"), null, true);
		isDatasetCumulative = state.parameters.getBoolean(base.push("keepolddataset"), null, false);
		
		//Create the filters
		int PCA_Features = state.parameters.getIntWithDefault(base.push("pca_features"), null, 0);
		if (PCA_Features > 0){
			AttributeEval = new InfoGainAttributeEval();
			AttributeRanker = new Ranker();
			AttributeRanker.setNumToSelect(PCA_Features);
			AttributeFilter = new AttributeSelection();
			AttributeFilter.setEvaluator(AttributeEval);
			AttributeFilter.setSearch(AttributeRanker);
		}
		
		//Tree Parameters		
		//Register all the parameters
        Parameter p_tree = base.push("tree");
        // These are read under the tree sub-parameter; the literals are the defaults used when a
        // key is absent.
        double tree_confidence = state.parameters.getDoubleWithDefault(p_tree.push("confidence"), null, 0.25);
        int tree_minnumobj = state.parameters.getIntWithDefault(p_tree.push("minnumobj"), null, 2);
        int tree_numfolds = state.parameters.getIntWithDefault(p_tree.push("numfolds"), null, 3);
        boolean tree_reducederrorpruning = state.parameters.getBoolean(p_tree.push("reducederrorpruning"), null, false);
        boolean tree_saveinstancedata = state.parameters.getBoolean(p_tree.push("saveinstancedata"), null, false);
        boolean tree_subtreeraising = state.parameters.getBoolean(p_tree.push("subtreeraising"), null, true);
        int tree_seed = state.parameters.getIntWithDefault(p_tree.push("seed"), null, 1);
        
        //Create and set tree parameters
        Learner_Tree = new J48();
        Learner_Tree.setConfidenceFactor((float)tree_confidence);
        Learner_Tree.setMinNumObj(tree_minnumobj);
        Learner_Tree.setNumFolds(tree_numfolds);
        Learner_Tree.setReducedErrorPruning(tree_reducederrorpruning);
        Learner_Tree.setSaveInstanceData(tree_saveinstancedata);
        Learner_Tree.setSubtreeRaising(tree_subtreeraising);
        Learner_Tree.setSeed(tree_seed);
        
        //ANN Parameters
        //Register all the parameters
        Parameter p_ann = base.push("ann");
        // This is a Weka layer string: "10" means one hidden layer of 10 nodes.
        String ann_hiddenlayers = state.parameters.getStringWithDefault(p_ann.push("hiddenlayers"), null, "10");
        double ann_learningrate = state.parameters.getDoubleWithDefault(p_ann.push("learningrate"), null, 0.3);
        double ann_momentumrate = state.parameters.getDoubleWithDefault(p_ann.push("momentumrate"), null, 0.2);
        int ann_epochs = state.parameters.getIntWithDefault(p_ann.push("epochs"), null, 500);
        
        //Create and set learning parameters
        Learner_ANN = new MultilayerPerceptron();
        Learner_ANN.setHiddenLayers(ann_hiddenlayers);
        Learner_ANN.setLearningRate(ann_learningrate);
        Learner_ANN.setMomentum(ann_momentumrate);
        Learner_ANN.setTrainingTime(ann_epochs);
        Learner_ANN.setAutoBuild(true);
        //Do not change the other parameters
	}
	
	public Instance IndividualToInstance(IEASAnalyzedIndividual ind) {
		// A fitClass of 0 skips the class assignment, so the class keeps the missing value that a
		// new DenseInstance starts with.
		return IndividualToInstance(ind, 0);
	}
	
	public Instance IndividualToInstance(IEASAnalyzedIndividual ind, int fitClass){
		//Create instance
		final int attrCount = FeatureRegionType.values().length*FeatureType.values().length + 1;
		DenseInstance instance = new DenseInstance(attrCount);
		
		//Populate instance based on attributes
		int idx = 0;
		for (FeatureRegionType region : FeatureRegionType.values()){
			for (FeatureType feature : FeatureType.values()){
				double val = ind.GetFeature(region, feature);
				// NaN and infinite features become 0 so that the filters and learners only receive
				// finite numbers.
				if (Double.isNaN(val) || Double.isInfinite(val)) {
					val = 0.0;
				}
				instance.setValue(idx, val);
				idx++;
			}
		}
		
		//Set class
		if (fitClass > 0) {
			// This stores the position of the nominal value, not the rating itself. For example,
			// fitClass 5 maps to "5", which is index 4.
			int fitClassInd = ClassAttribute.indexOfValue(String.valueOf(fitClass));
			instance.setValue(idx, fitClassInd);
		}
		
		return instance;
	}
	
	public Instances Normalize(Instances insts){
		Instances insts_filtered = insts;
		if (!isNormalizing) return insts_filtered;
		
		//Filter dataset
		try {
			// Normalize takes its ranges from the first batch after it is created and reuses them
			// afterwards. Train sets the field to null so that each training run rescales with its
			// own data. If filtering throws, the unfiltered data is returned.
			if (Filter_Normalize == null) {
				Filter_Normalize = new Normalize();
				Filter_Normalize.setInputFormat(insts);
			}
			
			insts_filtered = Filter.useFilter(insts, Filter_Normalize);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		
		return insts_filtered;
	}
	
	public Instances ReduceDimension(Instances insts){
		Instances insts_filtered = insts;
		
		if (AttributeFilter != null){
			try {
				// Setting the input format again on each call refits the selection to this
				// dataset. The filter then keeps the top-ranked attributes plus the class.
				AttributeFilter.setInputFormat(insts);
				insts_filtered = Filter.useFilter(insts, AttributeFilter);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return insts_filtered;
	}
	
	//Classify one instance using the best known classifier
	public void Classify(Instance inst){
		// A tie goes to the neural network. Both counts come from evaluating each model on the
		// data it was trained on.
		final boolean useLearner_ANN = (Evaluation_ANN.correct() >= Evaluation_Tree.correct());
		
		//The instance is classified with the training attribute filter applied
		Instance inst_filtered = inst;
				
		double res = 0.0;
		try {			
			if (AttributeFilter != null) {
				// Pushing a single row through input and output applies the selection fitted in
				// Train, so the row has the same attributes the models saw.
				AttributeFilter.input(inst);
				inst_filtered = AttributeFilter.output();
			}
			
			if (useLearner_ANN) {
				res = Learner_ANN.classifyInstance(inst_filtered);
			} else {
				res = Learner_Tree.classifyInstance(inst_filtered);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		//Set the result instance prediction
		inst.setValue(ClassAttribute.index(), (int)Math.round(res));
	}
	
	//Given some dataset, train a model with the data
	public void Train(Instances insts) {
		//Set class attribute index
		insts.setClassIndex(ClassAttribute.index());
		
		//Accumulate dataset
		if (isDatasetCumulative) {
			if (Dataset_Cumulative == null) {
				// The first batch is copied, and each later batch is appended to that copy, so the
				// cumulative set only grows.
				Dataset_Cumulative = new Instances(insts);
			} else {
				Dataset_Cumulative.addAll(insts);
			}
			insts = Dataset_Cumulative;
		}
		
		//Do any preprocessing steps, normalizing with the ranges of this dataset
		Filter_Normalize = null;
		insts = Normalize(insts);
		insts = ReduceDimension(insts);
		
		//Build the artificial neural network (ANN)
		try {
			// Each learner is built and evaluated in its own try block. If one fails, the other
			// still trains, but the failed learner's Evaluation keeps its previous value, or null.
			Learner_ANN.buildClassifier(insts);
			Evaluation_ANN = new Evaluation(insts);
			Evaluation_ANN.evaluateModel(Learner_ANN, insts);
			System.out.println(Evaluation_ANN.toSummaryString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		//Try doing a tree now.
		try {
			Learner_Tree.buildClassifier(insts);
			Evaluation_Tree = new Evaluation(insts);
			Evaluation_Tree.evaluateModel(Learner_Tree, insts);
			System.out.println(Evaluation_Tree.toSummaryString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	//Get the fitness of the individual from this instance
	//Return 1 to 5
	public int GetFitness(Instance inst){
		// The class value is a value index. For example, index 2 maps to "3", which is parsed to
		// the rating 3.
		int hitsIndex = (int)Math.round(inst.classValue());
		int hits = Integer.parseInt(ClassAttribute.value(hitsIndex));
		return hits;
	}

	public ArrayList<Attribute> GetFullAttributeList(){
		ArrayList<Attribute> attrList = new ArrayList<Attribute>();
		
		//Create one attribute per region and feature
		int idx = 0;
		for (FeatureRegionType region : FeatureRegionType.values()){
			for (FeatureType feature : FeatureType.values()){
				// Names are built as region_feature from the enum names, in the same nested order
				// as IndividualToInstance fills values.
				String featureName = region.toString() + "_" + feature.toString();
				Attribute attr = new Attribute(featureName, idx);
				
				//Add to the attributes list
				attrList.add(attr);
				
				idx++;
			}
		}
		
		//Add the class attribute
		attrList.add(ClassAttribute);
		
		return attrList;
	}
}
