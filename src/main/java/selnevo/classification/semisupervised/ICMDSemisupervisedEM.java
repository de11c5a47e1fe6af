package selnevo.classification.semisupervised;

import selnevo.classification.ICMDClassifier;
import selnevo.core.ICData;
import selnevo.core.ICInstance;
import selnevo.exceptions.ICParameterException;
import selnevo.utils.ICDataUtils;

import java.util.ArrayList;
import java.util.Random;

/** ********************************************************************************
 * FILE: ICMDSemisupervisedEM.java
 * 
 * Class for semi-supervised classification algorithms using the Expectation Maximization method
 * combined with different classifiers.
 * 
 * ********************************************************************************/

public class ICMDSemisupervisedEM implements ICMDClassifier{

	/** data set used in the learning process*/
	ICData _data;
	/**
	 * One list per instance that has all its class variables missing, each holding
	 * _classesCardinality weighted completions in joint-index order.
	 */
	ArrayList<ArrayList<ICInstance>> _unlabelledInstances;
	int[] _classIndexes;
	/**
	 * Product of the class cardinalities. For example, class variables with 2 and 3 values give 6
	 * joint combinations.
	 */
	int _classesCardinality;
	ICMDClassifier _model;
	long _maxIt;
	int _init;
	double _threshold;

	/** 
	 * Constructor for the class, creates an empty model.
	 * @param model : model to be used
	 * @param threshold : used to define convergence
	 * @param maxIt : max number of iterations 
	 * @param init : initialization method, 1: uniform distribution, 2: random, otherwise all 0*/
	public ICMDSemisupervisedEM (ICMDClassifier model, double threshold, long maxIt, int init){
		_model=model;
		_maxIt=maxIt;
		_init=init;
		_threshold=threshold;
	}
	
	/**This method, provided with a cleaned instance (fully-complete attributes), returns the distribution of class attributes underlying the model
	*/
	public double[] jointClassDistribution(ICInstance instance) throws ICParameterException {
		if(instance.getClassIndexes()==null)throw new ICParameterException("No class index defined");
		return _model.jointClassDistribution(instance);
	}

	/**This method, provided with a new instance, returns the classification given by the model
	*/
	public double[] classify(ICInstance instance) throws ICParameterException {
		if(instance.getClassIndexes()==null)throw new ICParameterException("No class index defined");
		return _model.classify(instance);
	}

	/** The method will classify all the instances in the given dataset, class index should be
	 *previously setup.
	*/
	public void classify(ICData dataset) throws ICParameterException {
		if(dataset.getClassIndexes()==null)throw new ICParameterException("No class index defined");
		_model.classify(dataset);
	}

	/** The method will learn from a dataset with multiple labeled and unlabeled information
	 */
	public void learn(ICData dataset) throws ICParameterException {
		
		if(dataset.getClassIndexes()==null)throw new ICParameterException("No class indexes defined");
		if(dataset.getClassIndexes().size()<2)throw new ICParameterException("This is the multi-dimensional EM algorithm. For one class variable try the uni-dimensional version");

		// initialization returns false when no instance has all its class variables missing, and
		// then a single learn on the copied data is done.
		if(initialization(dataset)){
			_model.learn(_data);

			int step = 0; 
			
			int numUnlInst = _unlabelledInstances.size();
			ICInstance cInst;
			double[] classDistribution;
			
			boolean converged = false;
			double[][][] lastParameterSet = null;
			// Prints the step number on each iteration. The converged method always returns false,
			// so the loop runs for the full _maxIt steps.
			while(step<_maxIt && !converged){ 
				System.out.println(step);
				converged = true; 	// converged has to be implemented
				
				// Complete the unlabeled data using the current model 
				for (int i=0;i<numUnlInst;i++){
					// Only the first completion is copied; its class values are overwritten by the
					// model's inference.
					cInst = new ICInstance(_unlabelledInstances.get(i).get(0));
					// Renormalized so the weights of the combinations sum to one. An all-zero
					// distribution gives NaN weights.
					classDistribution=normalize(_model.jointClassDistribution(cInst));
					for (int c=0;c<_classesCardinality;c++){
						// Changing the weights in place affects _data directly, because those same
						// instances were added to it at initialization.
						_unlabelledInstances.get(i).get(c).setWeight(classDistribution[c]);						
					}
				}
				
			// M-Step : Relearn the model using the complete data images (weighted)
			_model.learn(_data);		
			converged = converged(lastParameterSet);
			step++;
			}
		}
		else _model.learn(_data);
	}
	

	
	public ICMDClassifier getModel(){
		return _model;
	}
	

	/*Initialization function, to define the internal variables and initialize some values. It should make some basic tests before performing any other action, it cannot be
	 * run to compute dependent models*/
	private boolean initialization(ICData dataset) throws ICParameterException {
		
		_data = new ICData(dataset);
		ArrayList<Integer> auxList = dataset.getClassIndexes();
		_classIndexes = new int[auxList.size()];
		for(int i=0; i<auxList.size();i++)_classIndexes[i]=auxList.get(i);
		int classesCardinality=1;
		// Overflows int if the product of cardinalities is large.
		for (int i=0;i<dataset.getClassIndexes().size();i++) classesCardinality*=(dataset.attribute(dataset.getClassIndexes().get(i)).getAttCardinality());
		_classesCardinality=classesCardinality;

		_unlabelledInstances = new ArrayList<ArrayList<ICInstance>>();
		ArrayList<Integer> indexes = new ArrayList<Integer>();
		ICInstance cInst;
		boolean lostClasses;

		// The loop bound is _data, which still equals dataset in size before filtering, and rows
		// are read from dataset itself.
		for(int i=0;i<_data.numInstances();i++){
			cInst=dataset.instance(i);
			lostClasses=true;

			// Checking if the instance lost all its class variables
			for (int c=0;c<_classIndexes.length;c++){
			// Instances with only some class variables missing stay in _data unchanged and get no
			// completions.
			if (!cInst.isMissing(_classIndexes[c])) lostClasses = false;
			}
			if (lostClasses) {
				ArrayList<ICInstance> newSetOfInst = new ArrayList<ICInstance>();	// new set of Fully Completed Instances
				// With the default type every weight is 0, so these rows contribute nothing to the
				// first learn until the first E-step.
				double[] instanceWeights = initialWeights(_init);						// initializing the new instances with the selected method
				
				// Creating a new set of Fully Completed Instances
				for (int c=0;c<classesCardinality;c++){
					ICInstance newInst = new ICInstance(dataset.getAttList(),dataset.getClassIndexes(),cInst.getInstanceValues(),cInst.getId(),0.0);
					// Maps joint index c to one value per class variable, in _classIndexes order.
					double[] classValues = ICDataUtils.decomposeJointIndex(_classIndexes,dataset.getAttList(),c);
					for (int numClass=0;numClass<_classIndexes.length;numClass++){
						newInst.setAttValue(_classIndexes[numClass],classValues[numClass]);										// adding the class values to the new instance
					}
					newInst.setWeight(instanceWeights[c]);
					newSetOfInst.add(newInst);				
				}
				indexes.add(i);								//removing these instances from the dataset (we will later add the fully complete (weighted instances)	
			_unlabelledInstances.add(newSetOfInst);
			}
		}

		// check if there are unlabeled instances or not.
		if (_unlabelledInstances.size()<1) return false;

		// The originals are removed before their completions are appended, so each unlabelled
		// instance appears only through its weighted copies.
		_data.filterInstances(indexes, true);
		for(int i=0;i<_unlabelledInstances.size();i++){
			_data.addInstances(_unlabelledInstances.get(i)); 	//complete weight instances are added
		}
		return true;
	}


	/*Method to initialize a reference distribution for a set of instances with missing class variable*/
	private double[] initialWeights(int type) {
		
		double[] weights = new double[_classesCardinality];
		switch(type)
		{
		case 1: // uniform
			for (int c = 0; c<weights.length;c++){
				weights[c]=1.0/(_classesCardinality);	
			}
			break;
		case 2: // random
			Random generator = new Random();
			for (int c=0;c<weights.length;c++){
				weights[c]= generator.nextDouble();
			}
			// Normalization is needed because the random draws are in the range [0, 1) and do not
			// sum to one.
			weights = normalize(weights);
			break;
		default: // all 0
			for (int c = 0; c<weights.length;c++){
				weights[c]=0;	
			}
		}
		return weights;
	}

	private boolean converged(double[][][] lastParameterSet) {
		boolean convergence = false;
		
		return convergence;
	}

	/*Normalize a vector so that the sum is one*/
	private double[] normalize(double[] vector) {
		double sum = 0;
		for (int i=0;i<vector.length;i++) sum += vector[i];
		
		double[] newVector = new double[vector.length];
		// A zero sum yields NaN or infinite entries. The input array is left unchanged.
		for (int i=0;i<vector.length;i++)newVector[i] = vector[i]/sum;
		
		return newVector;
	}

	public void learnSeparate(ICData dataset, ICData otherDataset) throws ICParameterException {
		throw new UnsupportedOperationException("Not supported yet.");
	}

}
