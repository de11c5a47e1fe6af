package selnevo.classification.semisupervised;

import selnevo.classification.ICMDClassifier;
import selnevo.classification.supervised.multidimensional.ICMDBNC;
import selnevo.core.ICData;
import selnevo.core.ICInstance;
import selnevo.exceptions.ICParameterException;
import selnevo.utils.ICDataUtils;

import java.util.ArrayList;
import java.util.Random;

/**
 * Multi-dimensional EM for a base classifier over two or more class attributes. Each unlabelled
 * instance is replaced by one weighted copy per joint class configuration.
 */
public class ICMDSemisupervisedEMant implements ICMDClassifier {
	//data set that has been added the synthetic instances for each unlabelled instance
	ICData 		_data;
	// it contains a list of synthetic instances for each unlabelled instance from the original dataset
	ArrayList<ArrayList<ICInstance>> _unlabelledInstances;
	//indexes of class attributes
	int 		_classIndexes[];
	//cardinality of the joint class configuration
	int 		_classesCardinality;
	//classifier used by the algorithm
	ICMDClassifier		_model;
	//maximum number of iterations allowed
	long 		_maxIt;
	//initialization method used to decide the initial weights
    int         _init;
	//percentage change allowed to consider convergence
	double		_threshold;
    
	/**
	* Constructor that specifies the base classifier, the maximum number of iterations and the convergence criterion
	* @param model base classifier used with the future data sets
    * @param threshold percentage of change on the parameters to consider convergence
    * @param maxIt maximum number of iterations allowed
    * @param init method used to generate initial weights
	*/
	public ICMDSemisupervisedEMant(ICMDClassifier model, double threshold, long maxIt, int init) {
		_model           	= model;
		_maxIt				= maxIt;
        _init               = init;
		_threshold 			= threshold;
	}

	/**
	* Computes the joint class distribution for an instance using the classifier already trained
    * @param instance instance to be classified; missing values are considered to be the class attributes
    * @return joint class distribution
    * @throws ICParameterException
	*/
	@Override
	public double[] jointClassDistribution(ICInstance instance) throws ICParameterException {
		if(instance.getClassIndexes()==null)
			throw new ICParameterException("No class index defined");
		return _model.jointClassDistribution(instance);
	}

	/**
	* Classifies an instance using the classifier already trained
    * @param instance instance to be classified; missing values are considered to be the class attributes
    * @return result of the base classifier for the instance
    * @throws ICParameterException
	*/
	@Override
	public double[] classify(ICInstance instance) throws ICParameterException {
		if(instance.getClassIndexes()==null)
			throw new ICParameterException("No class index defined");
		
		return _model.classify(instance);
	}

	/**
	* Classifies each instance from the data set using the classifier already trained
    * @param dataset dataset to be classified, class attributes are considered missing values
    * @throws ICParameterException
	*/
	@Override
	public void classify(ICData dataset) throws ICParameterException {
		if(dataset.getClassIndexes()==null)
			throw new ICParameterException("No class index defined");
		
		_model.classify(dataset);
	}

	/**
	* Trains a classifier with a partially unlabelled dataset with several class variables
    * @param dataset partially unlabelled data set
    * @throws ICParameterException
	*/
	@Override
	public void learn(ICData dataset) throws ICParameterException {
		if(dataset.getClassIndexes()==null)
			throw new ICParameterException("No class indexes defined");
		if(dataset.getClassIndexes().size()<2)
			throw new ICParameterException("This is the multi-dimensional EM algorithm. For one class variable try the uni-dimensional version");
		
		// 1-Initial estimation with labelled data
		if(initialization(dataset)){
			// Initial model is learnt on labelled instances plus synthetic copies carrying their
			// initial weights; with the default init those weights are 0.
			_model.learn(_data);
			
			boolean converged	= false;
			// number of unlabeled instances
			int numUnlInst = _unlabelledInstances.size();
			//parameter set obtained from the last classifier learnt
			double [][][] lastParameterSet 	= null;
			// main loop
			for(int step=0; step<_maxIt && !converged; step++){
				// Reset each step; the value actually used is the one returned by converged()
				// below.
				converged = true;
				// 2-Expectation: expected values of labels are computed for all the unlabelled instances
				for(int i=0; i<numUnlInst; i++){
					// A copy of the first synthetic instance is passed, so the model call cannot
					// alter the weighted instance stored in _data.
					ICInstance cInst = new ICInstance(_unlabelledInstances.get(i).get(0));
					// Entry c of the joint distribution must follow the same joint index order
					// that decomposeJointIndex used to build synthetic instance c.
					double[] classDistribution	= normalize(_model.jointClassDistribution(cInst));
					//the weights of the synthetic instances are updated
					for(int c=0; c<_classesCardinality; c++)
						_unlabelledInstances.get(i).get(c).setWeight(classDistribution[c]);
				}
				// 3-Maximization: the model is learnt again
				_model.learn(_data);
				// 4-Check for convergence
				converged	= lastParameterSet!=null && converged(lastParameterSet);
				
				// Stored after the check, so each step compares the new CPD with the previous
				// step's. This cast requires _model to be an ICMDBNC.
				lastParameterSet = ((ICMDBNC)_model).getCPD();
			}	
		}else
			_model.learn(_data);
	}
	
	@Override
	public void learnSeparate(ICData dataset, ICData dataset2) throws ICParameterException {
		// Separate labelled and unlabelled training is not available in this class and always
		// throws.
		throw new UnsupportedOperationException("Not supported yet.");
	}
	
	/**
	* Retrieves the model used by the algorithm
    * @return the base classifier at its final stage
	*/
	public ICMDClassifier getModel(){
		return _model;
	}
	
	/**
	* Prepares the dataset for training: the values for missing class labels are cloned for each class possible
    * @param dataset partially unlabelled data set
    * @return true if there are unlabelled instances in the dataset, false otherwise
    * @throws ICParameterException
	*/
	private boolean initialization(ICData dataset) throws ICParameterException{
		// Works on a copy so filtering and appending never touch the caller's dataset.
		_data 		= new ICData(dataset);
		ArrayList<Integer> auxList = dataset.getClassIndexes();
		_classIndexes = new int[auxList.size()];
		for(int i=0; i<auxList.size(); i++)
			_classIndexes[i] = auxList.get(i);
		
		// Product of class cardinalities. For example, class attributes with 2 and 3 values give 6
		// joint configurations, hence 6 synthetic instances per unlabelled one.
		int classesCardinality = 1;
		for(int i=0; i<dataset.getClassIndexes().size(); i++)
			classesCardinality *= dataset.attribute(dataset.getClassIndexes().get(i)).getAttCardinality();

		_classesCardinality	= classesCardinality;
				
		_unlabelledInstances = new ArrayList<>();
		
		//list of indexes of unlabelled instances
		ArrayList<Integer> indexes		= new ArrayList<>();
		// The copy still has the original instance count here, so i indexes the original dataset.
		for(int i=0; i<_data.numInstances(); i++){
			ICInstance cInst = dataset.instance(i);
			// An instance counts as unlabelled only if all its class attributes are missing.
			// Partially labelled instances stay as they are.
			boolean lostClasses			= true;
			for(int c=0; c<_classIndexes.length; c++){
				if(!cInst.isMissing(_classIndexes[c]))
					lostClasses = false;
			}	
				
			if(lostClasses){
				ArrayList<ICInstance> newSetOfInst = new ArrayList<>();
				double [] instanceWeights = initialWeights(_init);
				for(int c=0; c<classesCardinality; c++){					
					ICInstance newInst = new ICInstance(cInst);
					// Maps joint index c to one value per class attribute, in the order of
					// _classIndexes.
					double[] classValues = ICDataUtils.decomposeJointIndex(_classIndexes, dataset.getAttList(),c);
					for(int numClass=0; numClass<_classIndexes.length; numClass++){
						newInst.setAttValue(_classIndexes[numClass], classValues[numClass]);
					}
					newInst.setWeight(instanceWeights[c]);
					newSetOfInst.add(newInst);					
				}
				
				// Original positions are collected first and removed in one call after the loop,
				// so removal never shifts indexes still being read.
				indexes.add(i);
				_unlabelledInstances.add(newSetOfInst);
			}
		}
		//there is no unlabelled instances
		if(_unlabelledInstances.size()<1)
			return false;

		//remove unlabelled instances from the dataset
		_data.filterInstances(indexes, true);
		
		//append the synthetic unlabelled instances to the rest of data
		for(int i=0; i<_unlabelledInstances.size(); i++){
			_data.addInstances(_unlabelledInstances.get(i));
		}
		
		return true;
	}
	
	/**
	* Generates a vector of weights using different approaches
    * @param type predefined initialization method
    * @return vector of weights
	*/
	private double [] initialWeights(int type){
		// Type 1 gives 1/card each (for example 0.25 each for 4 configurations). Type 2 gives
		// random weights normalized to sum 1. Any other type gives all zeros.
		double [] weights = new double[_classesCardinality];
		switch(type){
            //all the values are equally set to 1/(classCardinality)
			case 1:
				for(int c=0; c<weights.length; c++)
					weights[c] = 1.0/(_classesCardinality);
				break;
            //weights are set as a random vector
			case 2:
				Random generator = new Random();
				for(int c=0; c<weights.length; c++)
					weights[c] = generator.nextDouble();
				weights = normalize(weights);
				break;
            //weights are set to zero
			default:
				for(int c=0; c<weights.length; c++)
					weights[c] = 0;
				break;
		}
			
		return weights;
	}
	
	/**
	* Decides wheter the algorithm has converged
    * @param lastParameterSet parameter set obtained from the last classifier learnt
    * @return true if there is convergence, false otherwise
	*/
	private boolean converged(double [][][] lastParameterSet){
		// With no previous CPD (null) this returns true. Otherwise it is false as soon as any
		// entry rises by more than _threshold over its previous value.
		boolean convergence							= true;
		//current list of parent
		int [][] parents 		= ((ICMDBNC)_model).getParentList();
		//current cpd
		double [][][] parameters	= ((ICMDBNC)_model).getCPD();
		//the algorithm ends with the last set of parameters and those obtained from the last iteration
		if(lastParameterSet!=null){
			//for each attribute
			for(int att=0; att<_data.numAttributes(); att++){
				//cardinality parent
				int cardParent = 1;
				// Parent configuration count is the product of the parent cardinalities, for
				// example parents with 2 and 3 values give 6 rows.
				for(int f=0; parents[att]!=null && f<parents[att].length; f++)
					cardParent *= ((ICMDBNC)_model).getAttList().get(parents[att][f]).getAttCardinality();
				//for each combination of values in the parents of att
				for(int k=0; k<cardParent; k++){
					//for each value of att
					for(int l=0; l<((ICMDBNC)_model).getAttList().get(att).getAttCardinality(); l++){
						//if the change in the parameters exceeds the threshold
						if((parameters[att][k][l] - lastParameterSet[att][k][l]) > _threshold)
							convergence = false;
					}
				}
			}
		}
		return convergence;
	}
	
	/**
	* Normalizes a vector to make it a probability distribution 
    * @param vector vector of numbers
    * @return normalized vector
	*/
	private double [] normalize(double [] vector){
		// Each entry is divided by the sum so the result adds up to 1.
		double sum = 0;
		for(int i=0; i<vector.length; i++){
			sum += vector[i];
		}
		
		double [] newVector = new double[vector.length];
		for(int i=0; i<vector.length; i++){
			newVector[i] = vector[i]/sum;
		}
		
		return newVector;
	}


}
