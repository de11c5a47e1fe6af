package selnevo.classification.semisupervised;

import selnevo.classification.ICClassifier;
import selnevo.core.ICAttribute;
import selnevo.core.ICData;
import selnevo.core.ICInstance;
import selnevo.distributions.ICBNet;
import selnevo.estimation.dag.ICDAGStructureLearner;
import selnevo.exceptions.ICParameterException;

/** ********************************************************************************
 * FILE: ICBNCEM.java
 * 
 * Class for semi-supervised classification algorithms using the Expectation Maximization method
 * combined with Bayesian Network Classifiers.
 * 
 * ********************************************************************************/

public class ICBNCEM implements ICClassifier {
	
	/** index of the class attribute*/
	int _classIndex;
	/** model learned using the EM algorithm*/
	ICBNet _model;
	/** max number of iterations for the learning algorithm*/
	int _maxIt;
	/** initialization method*/
	int _init;
	/** convergence threshold*/
	double _threshold;
	/** flag to keep track of the generated models*/
	boolean _track;
	
	/** 
	 * Constructor for the class, creates an empty model.
	 * @param strLearner : DAG structure learner to be used in the classifier*/
	public ICBNCEM(ICDAGStructureLearner strLearner){
		_model=new ICBNet(strLearner);
		_maxIt=500;
		_init=0;
		_threshold=0.01;
		_track=false;
	}

	/** 
	 * Constructor for the class, creates an empty model.
	 * @param strLearner : DAG structure learner to be used in the classifier
	 * @param track : flag to keep track of the generated models*/
	public ICBNCEM(ICDAGStructureLearner strLearner,boolean track){
		_model=new ICBNet(strLearner);
		_maxIt=500;
		_init=0;
		_threshold=0.01;
		_track=track;
	}
	
	/** 
	 * Constructor for the class, creates an empty model.
	 * @param strLearner : DAG structure learner to be used in the classifier
	 * @param maxIt : max number of iterations for the EM algorithm
	 * @param init : initialization method
	 * @param threshold : convergence threshold
	 * @param track : flag to keep track of the generated models*/
	public ICBNCEM(ICDAGStructureLearner strLearner,int maxIt,int init, double threshold ,boolean track){
		_model=new ICBNet(strLearner);
		_maxIt=maxIt;
		_init=init;
		_threshold=threshold;
		_track=track;
	}
	
	/** 
	 * Constructor for the class, creates an empty model.
	 * @param strLearner : DAG structure learner to be used in the classifier
	 * @param maxIt : max number of iterations for the EM algorithm
	 * @param init : initialization method
	 * @param threshold : convergence threshold*/
	public ICBNCEM(ICDAGStructureLearner strLearner,int maxIt,int init, double threshold){
		_model=new ICBNet(strLearner);
		_maxIt=maxIt;
		_init=init;
		_threshold=threshold;
		_track=false;
	}
	
	/** Obtains a vector of values. Each of one represents the probability of that value of the
	 * class to happen.
	 * @param instance : instance to be classified.*/
	public double[] classDistribution(ICInstance instance) throws ICParameterException {
		
		// The length is the class cardinality taken from the model's attribute list at
		// _classIndex, while the class to set comes from the instance.
		double[] classDistrib=new double[_model.getAttList().get(_classIndex).getAttCardinality()];
		double minLogProb=0;
		double maxLogProb=0;
		int classIndex=instance.getClassIndexes().get(0);
		for (int c=0;c<classDistrib.length;c++){
			ICInstance i=new ICInstance(instance);
			i.setAttValue(classIndex,c);
			classDistrib[c]=_model.getLogProbability(i);
			// The c==0 check seeds both extremes with the first value, so negative
			// log-probabilities are tracked correctly.
			if(c==0 || classDistrib[c]>maxLogProb)maxLogProb=classDistrib[c];
			if(c==0 || classDistrib[c]<minLogProb)minLogProb=classDistrib[c];
		}
		
		// shift the log-probabilities so the largest is zero before exponentiating
		double cte=maxLogProb;
		
		double sum=0;			

		for (int i=0;i<classDistrib.length;i++){
			classDistrib[i]-=cte;
			// Base 10 undoes getLogProbability, assuming it uses base-10 logarithms.
			classDistrib[i]=Math.pow(10,classDistrib[i]);
			sum+=classDistrib[i];
		}
		
		for (int i=0;i<classDistrib.length;i++){
			classDistrib[i]/=sum;
		}
		
		return classDistrib;
	}

	/**Returns the value corresponding to the maximum of the class probability vector.*/
	public double classify(ICInstance instance) throws ICParameterException {
		int classValue=0;
		double[] distribution=classDistribution(instance);
		for (int i=0;i<distribution.length;i++){
			// Strict comparison, so ties go to the lowest class value.
			if(distribution[i]>distribution[classValue])classValue=i;
		}
		return classValue;
		
	}

	/**Classify all the instances in the dataset, storing the predicted value in the
	 *class attribute of each instance.*/
	public void classify(ICData dataset) throws ICParameterException {
		int numInst=dataset.numInstances();
		for (int i=0;i<numInst;i++){
			// Writes at this object's _classIndex, which must match the dataset's class column.
			dataset.instance(i).setAttValue(_classIndex,classify(dataset.instance(i)));
		}

		
	}

	public void learn(ICData dataset) throws ICParameterException {
		
	}

}
