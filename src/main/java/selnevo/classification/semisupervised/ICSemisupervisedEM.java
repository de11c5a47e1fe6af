package selnevo.classification.semisupervised;

import selnevo.classification.ICClassifier;
import selnevo.core.ICData;
import selnevo.core.ICInstance;
import selnevo.distributions.ICBNet;
import selnevo.exceptions.ICParameterException;

import java.util.ArrayList;
import java.util.Random;

/**
* Class providing unidimensional expectation-maximization to train a classifier from a partially unlabelled data set
*/
public class ICSemisupervisedEM implements ICClassifier {
	//data set that has been added the synthetic instances for each unlabelled instance
	ICData 		_data;
	// it contains a list of synthetic instances for each unlabelled instance from the original dataset
	ArrayList<ArrayList<ICInstance>> _unlabelledInstances;
	//index of the class attribute
	int 		_classIndex;
	//cardinality of the class node
	int 		_classCardinality;
	//list of classifiers obtained at the end of each iteration
	ArrayList<ICClassifier> _allModels;
	//classifier used by the algorithm
	ICClassifier		_model;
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
	public ICSemisupervisedEM(ICClassifier model, double threshold, long maxIt, int init) {
		_model            = model;
		_allModels			= new ArrayList<>();
		_maxIt				= maxIt;
        _init               = init;
		_threshold			= threshold;
	}

	/**
	* Computes the class distribution for an instance using the classifier already trained
    * @param instance instance to be classified; missing values are considered to be the class attributes
    * @return probabilities of belonging to each of the classes
    * @throws ICParameterException
	*/
	@Override
	public double[] classDistribution(ICInstance instance) throws ICParameterException {
		if(instance.getClassIndexes()==null)
			throw new ICParameterException("No class index defined");
		return _model.classDistribution(instance);
	}

	/**
	* Classifies an instance using the classifier already trained
    * @param instance instance to be classified; missing values are considered to be the class attribute
    * @return the most probable class (predicted class)
    * @throws ICParameterException
	*/
	@Override
	public double classify(ICInstance instance) throws ICParameterException {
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
	* Trains a classifier with a partially unlabelled dataset with a unique class variable
    * @param dataset partially unlabelled data set
    * @throws ICParameterException
	*/
	@Override
	public void learn(ICData dataset) throws ICParameterException {
		if(dataset.getClassIndexes()==null)
			throw new ICParameterException("No class index defined");
		// Only a single class attribute is accepted; multi-dimensional data is rejected.
		if(dataset.getClassIndexes().size()>1)
			throw new ICParameterException("This is the uni-dimensional EM algorithm. For more than one class variable try the multi-dimensional version");
		
		// 1-Initial estimation with labelled data
		if(initialization(dataset)){
			// Initial model from labelled data plus synthetic copies carrying their initial
			// weights.
			_model.learn(_data);
			// Position 0 holds the initial model; step s adds at position s+1. A network is
			// stored as a copy, so each entry keeps its own step's parameters.
			_allModels.add(0, _model instanceof ICBNet ? (ICClassifier) ((ICBNet) _model).clone() : _model);
			//main loop
			int step = 0;
			// number of unlabeled instances
			int numUnlInst = _unlabelledInstances.size();
			//parameter set obtained from the last classifier learnt
			double [][][] lastParameterSet 	= null;
			boolean converged	= false;
			// converged() always returns false, so the loop runs exactly _maxIt steps.
			while(step<_maxIt && !converged){
				converged = true;
				// 2-Expectation: expected values of labels are computed for all the unlabelled instances
				for(int i=0; i<numUnlInst; i++){
					// A copy is classified so the stored synthetic instance keeps its weight and
					// values.
					ICInstance cInst = new ICInstance(_unlabelledInstances.get(i).get(0));
					// Entry c of the distribution becomes the weight of the copy whose class value
					// is c.
					double[] classDistribution	= normalize(_model.classDistribution(cInst));
					//the weights of the synthetic instances are updated
					for(int c=0; c<_classCardinality; c++)
						_unlabelledInstances.get(i).get(c).setWeight(classDistribution[c]);
				}
				// 3-Maximization: the model is learnt again
				_model.learn(_data);
				_allModels.add(step+1, _model instanceof ICBNet ? (ICClassifier) ((ICBNet) _model).clone() : _model);
				// 4-Check for convergence
				converged	= converged(lastParameterSet);
				step++;
			}
		}else{
			_model.learn(_data);
			_allModels.add(0, _model);
		}
	}
	
	/**
	* Retrieves the model used by the algorithm
    * @return the base classifier at its final stage
	*/
	public ICClassifier getModel(){
		return _model;
	}
    
    /**
	* Retrieves a list of classifiers used by the algorithm at every iteration
    * @return list of classifiers, the one at the position 0 is the initial one
	*/
    public ArrayList<ICClassifier> getAllModels(){
        return _allModels;
    }
	
	/**
	* Prepares the dataset for training: the values for missing class labels are cloned for each class possible
    * @param dataset partially unlabelled data set
    * @return true if there are unlabelled instances in the dataset, false otherwise
    * @throws ICParameterException
	*/
	private boolean initialization(ICData dataset) throws ICParameterException{
		_data 		= new ICData(dataset);
		// Only the first class index is used; learn() has already rejected more than one.
		_classIndex = dataset.getClassIndexes().get(0);
		_classCardinality	= dataset.attribute(_classIndex).getAttCardinality();
		_unlabelledInstances 	= new ArrayList<>();
		//list of indexes of unlabelled instances
		ArrayList<Integer> indexes		= new ArrayList<>();
		// The loop bound comes from the unfiltered copy, so it equals the original instance count.
		for(int i=0; i<_data.numInstances(); i++){
			ICInstance cInst = dataset.instance(i);
			if(cInst.isMissing(_classIndex)){				
				ArrayList<ICInstance> newSetOfInst = new ArrayList<>();
				double [] instanceWeights = initialWeights(_init);
				for(int c=0; c<_classCardinality; c++){					
					// Built from the attribute list and raw values with weight 0; the real weight
					// is set just below.
					ICInstance newInst = new ICInstance(dataset.getAttList(),dataset.getClassIndexes(),cInst.getInstanceValues(),cInst.getId(),0.0);
					// Copy c gets class value c, which matches entry c of the distributions used
					// later.
					newInst.setAttValue(_classIndex, c);
					newInst.setWeight(instanceWeights[c]);
					newSetOfInst.add(newInst);
				}
				// Positions are collected first and removed together after the loop.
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
	
	// Generates a vector of weights using different approaches	
	private double [] initialWeights(int type){
		// Type 1 gives a uniform 1/card (for example 0.5 each for 2 classes). Type 2 gives
		// normalized random weights. Other types give zeros, so the copies add nothing at first.
		double [] weights = new double[_classCardinality];
		switch(type){
            //all the values are equally set to 1/(classCardinality)
			case 1:
				for(int c=0; c<weights.length; c++)
					weights[c] = 1.0/(_classCardinality);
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
    * Currently a fixed number of iterations is being used instead
    * @param lastParameterSet parameter set obtained from the last classifier learnt
    * @return true if there is convergence, false otherwise
	*/
	private boolean converged(double [][][] lastParameterSet){
        // Always false, so termination depends only on _maxIt.
        return false;
	}
	
	/**
	* Normalizes a vector to make it a probability distribution 
    * @param vector vector of numbers
    * @return normalized vector
	*/
	private double [] normalize(double [] vector){
		// Scales the entries so they add up to 1.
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
