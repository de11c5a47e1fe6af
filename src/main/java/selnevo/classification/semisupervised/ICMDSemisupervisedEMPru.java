package selnevo.classification.semisupervised;

import selnevo.classification.ICMDClassifier;
import selnevo.core.ICData;
import selnevo.core.ICInstance;
import selnevo.distributions.ICBNet;
import selnevo.exceptions.ICParameterException;
import selnevo.utils.ICDataUtils;

import java.util.ArrayList;
import java.util.Random;

/**
 * learn fits the model once, on the labelled instances plus the weighted completions of the
 * unlabelled ones, and keeps it in _allModels.
 */
public class ICMDSemisupervisedEMPru implements ICMDClassifier {

	/**
	 * data set used in the learning process
	 */
	ICData _data;
	ArrayList<ArrayList<ICInstance>> _unlabelledInstances;
	int[] _classIndexes;
	int _classesCardinality;
	ICMDClassifier _model;
	long _maxIt;
	int _init;
	double _threshold;
	/** tracked models*/
	ArrayList<ICBNet> _allModels;

	/**
	 * Constructor for the class, creates an empty model.
	 * 
	 * @param model
	 *            : model to be used
	 * @param threshold
	 *            : used to define convergence
	 * @param maxIt
	 *            : max number of iterations
	 * @param init
	 *            : initialization method, 1: uniform distribution, 2: random, otherwise all 0
	 */
	public ICMDSemisupervisedEMPru(ICMDClassifier model, double threshold,
			long maxIt, int init) {
		_model = model;
		_maxIt = maxIt;
		_init = init;
		_threshold = threshold;
		_allModels=new ArrayList<ICBNet>();
	}

	/**
	 * This method, provided with a cleaned instance (fully-complete
	 * attributes), returns the distribution of class attributes underlying the
	 * model
	 */
	public double[] jointClassDistribution(ICInstance instance)
			throws ICParameterException {
		if (instance.getClassIndexes() == null)
			throw new ICParameterException("No class index defined");
		return _model.jointClassDistribution(instance);
	}

	/**
	 * This method, provided with a new instance, returns the classification
	 * given by the model
	 */
	public double[] classify(ICInstance instance) throws ICParameterException {
		if (instance.getClassIndexes() == null)
			throw new ICParameterException("No class index defined");
		return _model.classify(instance);
	}

	/**
	 * The method will classify all the instances in the given dataset, class
	 * index should be previously setup.
	 */
	public void classify(ICData dataset) throws ICParameterException {
		if (dataset.getClassIndexes() == null)
			throw new ICParameterException("No class index defined");
		_model.classify(dataset);
	}

	/**
	 * Checks that the dataset defines several class variables, then learns the model
	 */
	public void learn(ICData dataset) throws ICParameterException {

		if (dataset.getClassIndexes() == null)
			throw new ICParameterException("No class indexes defined");
		// Needs at least two class variables.
		if (dataset.getClassIndexes().size() < 2)
			throw new ICParameterException(
					"This is the multi-dimensional EM algorithm. For one class variable try the uni-dimensional version");
		initialization(dataset);
		_model.learn(_data);
		_allModels.add((ICBNet) _model);
	}
	

	
	public ICMDClassifier getModel(){
		return _model;
	}
	
	public ArrayList<ICBNet> getAllModels(){
		return _allModels;
	}
	

	/*Initialization function, to define the internal variables and initialize some values. It should make some basic tests before performing any other action, it cannot be
	 * run to compute dependent models*/
	private boolean initialization(ICData dataset) throws ICParameterException {
		
		_data = new ICData(dataset);
		ArrayList<Integer> auxList = dataset.getClassIndexes();
		_classIndexes = new int[auxList.size()];
		for(int i=0; i<auxList.size();i++)_classIndexes[i]=auxList.get(i);
		int classesCardinality=1;
		for (int i=0;i<dataset.getClassIndexes().size();i++) classesCardinality*=(dataset.attribute(dataset.getClassIndexes().get(i)).getAttCardinality());
		_classesCardinality=classesCardinality;

		_unlabelledInstances = new ArrayList<ArrayList<ICInstance>>();
		ArrayList<Integer> indexes = new ArrayList<Integer>();
		ICInstance cInst;
		boolean lostClasses;

		for(int i=0;i<_data.numInstances();i++){
			cInst=dataset.instance(i);
			lostClasses=true;

			// Checking if the instance lost all its class variables
			for (int c=0;c<_classIndexes.length;c++){
			if (!cInst.isMissing(_classIndexes[c])) lostClasses = false;
			}
			if (lostClasses) {
				ArrayList<ICInstance> newSetOfInst = new ArrayList<ICInstance>();	// new set of Fully Completed Instances
				double[] instanceWeights = initialWeights(_init);						// initializing the new instances with the selected method
				
				// Creating a new set of Fully Completed Instances
				ICInstance newInst; double[] classValues;
				
				for (int c=0;c<classesCardinality;c++){
					// Copies cInst, which is assumed to carry its own attribute list and class
					// indexes, then overwrites every class variable with the combination for c.
					newInst = new ICInstance(cInst);
					classValues = ICDataUtils.decomposeJointIndex(_classIndexes,dataset.getAttList(),c);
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
		for (int i=0;i<vector.length;i++)newVector[i] = vector[i]/sum;
		
		return newVector;
	}

	public void learnSeparate(ICData dataset, ICData otherDataset) throws ICParameterException {
		throw new UnsupportedOperationException("Not supported yet.");
	}

}
