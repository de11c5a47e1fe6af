package selnevo.classification.crowds;

import selnevo.classification.ICMDClassifier;
import selnevo.classification.supervised.multidimensional.ICLocalSearchMDBNC;
import selnevo.classification.supervised.multidimensional.ICMDBNC;
import selnevo.core.ICAnnotator;
import selnevo.core.ICData;
import selnevo.core.ICDataCrowds;
import selnevo.core.ICInstance;
import selnevo.core.ICInstanceCrowds;
import selnevo.exceptions.ICParameterException;
import selnevo.utils.ICDataUtils;

import java.util.ArrayList;

/**
 * Class implementing the EM algorithm for Crowds-Based Multidimensional
 * Bayesian Network Classifiers and its certainties for the consensus
 */
//It may be wise to create a generic ICEMCrowds Class, and extend it for
//MD Crowds classifiers and US Crowds classifiers
public class ICEMCrowdsMD implements ICMDClassifier{
    
    /**
     * Different methods in order to impute true labels to the element of
     * unlabeled data
     */
    public enum ICEMImputation{
        /**
         * Imputates a probability for each possible combination of values.
         */
        joint,
        /**
         * Imputates just a value for every class value through the mode (maximum probability)
         */
        max
    }
    /**
     * Internal data set to learn
     */
    protected ICData _data;
    
    /**
     * Saved dataCrowds to access annotations
     */
    protected ICDataCrowds _dataCrowds;
 
    /**
     * Set of class indexes
     */
    protected ArrayList<Integer> _classIndexes;
    
    /**
     * Class cardinalities
     */
    protected ArrayList<Integer> _classCardinalities;
        
    /**
     * Final trained model
     */
    protected ICMDBNC _model;
    /**
     * Maximum structural iterations
     */
    protected int _maxIt;
    /**
     * Maximum parametric iterations
     */
    protected int _maxParamIt;
    /**
     * Threshold
     */
    protected double _threshold;
    
    /**
     * Last likelihood value
     */
    protected double _lastLikelihood;
    /**
     * Last structure
     */
    protected int[][] _lastStructure;
    
    /**
     * Last parameter set
     */
    protected double[][][] _lastParamSet;
    /**
     * Saves the weights used for consensusing the true labels by annotators
     */
    protected double[][] _weights;
        
    /******************************
     * Saves the unsupervised counts for compensating the consensus
     * Dimensions are:
     * . Instances
     * . Classes
     * . Class values
     */
    protected double[][][] _counts;
   
    /**
     * Joint class cardinality
     */
    protected int _cardJointClass;

    
    /**
     * Saves the imputation method to use
     */
    protected ICEMImputation _imputation;
    /**
     * Direction of correction for consensus
     */
    protected boolean _compensateConsensus;
    
    /*Values to balance between learning certainties and consensus*/
    protected double _alpha, _beta;
    
    /**
     * Initialization of the models needed to run a classifier
     * @param model model to be learned. This model is used for the initialization and during
     * the learning process it will represent the final model
     * @param imputation method to use in order to impute true labels from data
     * @param threshold relative likelihood change below which the parametric learning is considered converged
     * @param maxIt maximum number of iterations
     * @param maxParamIt maximum number of iterations of the parametric learning
     */
    public ICEMCrowdsMD(ICMDBNC model, 
            ICEMImputation imputation, double threshold, int maxIt, int maxParamIt){
        _model = model;
        _maxIt = maxIt;
        _maxParamIt = maxParamIt;
        _threshold = threshold;
        _imputation = imputation;
        _compensateConsensus = false;
    }
    
    /**
     * Alpha and beta are normalised to sum to one; for example, 1 and 3 give 0.25 and 0.75. When
     * both are zero the result is NaN.
     */
    public void setCompensateConsensus(boolean compConsensus, double alpha, double beta){
        _compensateConsensus = compConsensus;
        _alpha = alpha/(alpha+beta);
        _beta = beta/(alpha+beta); 
    }
    
    public void setCompensateConsensus(boolean compConsensus){
        setCompensateConsensus(compConsensus, 0.5,0.5);
    }
    
    public double[] jointClassDistribution(ICInstance instance) throws ICParameterException{
        if(instance.getClassIndexes() == null){
            throw new ICParameterException("No class index defined");
        }
        return _model.jointClassDistribution(instance);
    }
    
    public double[] classify(ICInstance instance) throws ICParameterException{
        if(instance.getClassIndexes() == null){
            throw new ICParameterException("No class index defined");
        }
        return _model.classify(instance);
    }
    
    public void classify(ICData dataset) throws ICParameterException{
        if(dataset.getClassIndexes() == null){
            throw new ICParameterException("No class index defined");
        }
        _model.classify(dataset);
    }

    /**
     * EM runs as a nested loop. The inner loop refits the parameters and re-imputes labels until
     * the relative likelihood change drops below the threshold. The outer loop then does one
     * structure step, and repeats until the structure no longer changes or _maxIt is reached.
     */
    public void learn(ICData dataset) throws ICParameterException {
        if(dataset.getClassIndexes() == null){
            throw new ICParameterException("No class index defined");
        }
        if(initialization(dataset)){
            boolean structConverged = false;
            for(
                int structStep = 0;
                structStep < _maxIt && !structConverged;
                structStep++
            ){
                boolean paramConverged = false;
                for(
                    int paramStep = 0;
                    paramStep < _maxParamIt && !paramConverged;
                    paramStep++
                ){
                    //Parametric improvement of the model
                 	parametricImprovement();
                 	imputarValores();
                 	paramConverged = parametricConvergence();
                }
                        
                //Structural improvement of the model
                structuralImprovement();
                imputarValores();
                structConverged = structuralConvergence();
            }
        }
    }
    
    /**
     * Placeholder for updating the weights from the annotations; does nothing
     */
    protected void actualizarPonderaciones(){
    	return;
    }

    /**
     * Relearns the parameters of the model from the current data
     * @throws ICParameterException 
     */
    protected void parametricImprovement() throws ICParameterException{
        _model.parametricLearning(_data);
    }
    
    /**
     * When no local-search engine is returned, the model is fully relearned instead.
     */
    protected void structuralImprovement() throws ICParameterException{
        ICLocalSearchMDBNC lsEngine = _model.initializeLocalSearch(_data);
        if(lsEngine != null){
            _model = lsEngine.getBestLocalNet();
        }else{
            _model.learn(_data);
        }
    }
    
    protected boolean parametricConvergence() throws ICParameterException{
        return converged();
    }

    /**
     * The current structure is stored for the next comparison. The step counts as converged when
     * compareStructure returns zero or more.
     */
    protected boolean structuralConvergence() throws ICParameterException{
        int res = _model.compareStructure(_lastStructure);
        _lastStructure = _model.getParentList();
        return res >= 0;
    }
    
    /**
     * This is a relative change, so it divides by zero when the previous log-likelihood is zero.
     * The stored likelihood is updated on every call.
     */
    protected boolean converged() throws ICParameterException{
        double currentLikelihood = likelihood(_model);
        boolean converged = 
        		Math.abs((currentLikelihood-_lastLikelihood)/_lastLikelihood) < _threshold;
        _lastLikelihood = currentLikelihood;
        return converged;
    }
    
    public double likelihood(ICMDBNC model)  throws ICParameterException{
        double res = 0.0;
        ArrayList<ICInstance> instances = _data.getInstances();
        for(int  i = 0; i < instances.size(); i++){
            res += model.getLogProbability(instances.get(i));
        }
        return res;
    }

    /**
     * Compares the weights with the last iterations of EM Algorithm
     * @return true if the sum of squared differences of the weights is below the threshold
     */
    public boolean weightConvergence(){
    	return diffWeights() < _threshold;
    }
    
    /**
     * Sum of squared differences between the stored weights and the current
     * annotator weights; the current weights are stored afterwards
     */
    public double diffWeights(){
    	double res = 0.0;
    	int ci = _classIndexes.size();
    	int nann = _dataCrowds.numAnnotators();
    	double[][] we = new double[nann][ci];
    	for(int i = 0; i < nann; i++){
    		double[] cur = ((ICDataCrowds)_data).getAnnotators().get(i).getWeights();
    		System.arraycopy(cur, 0, we[i], 0, ci);
    			for(int j = 0; j < ci; j++)
        			res += (_weights[i][j]-we[i][j])*(_weights[i][j]-we[i][j]);
    	}
    	_weights = we;
    	return res;
    }
    
    /**
     * Annotator weights start as agreement rates. For each instance and class, an annotator earns
     * the share of annotators that gave the same label. For example, with 3 annotators where 2
     * agree, the two who agree each earn 2/3 and the third earns 1/3. These shares are then
     * averaged over the instances.
     */
    protected boolean initialization(ICData dataset) throws ICParameterException{
    	/*Saves the class indexes*/
    	_classIndexes = dataset.getClassIndexes();
    	
    	/*Saves the class cardinalities*/
        _classCardinalities = new ArrayList<Integer>();
        for(int i = 0; i < _classIndexes.size(); i++){
        	_classCardinalities.add(dataset.attribute(_classIndexes.get(i)).getAttCardinality());
        }
        
        _cardJointClass = 1;
        for(int c = 0; c < _classCardinalities.size(); c++){
        	_cardJointClass = _cardJointClass * _classCardinalities.get(c);
        }
        
    	/*Saves the data (be careful, share annotators!!!)*/
    	_data = new ICDataCrowds((ICDataCrowds)dataset);
    	/*Save instances for instance processing!!!*/
    	_dataCrowds = (ICDataCrowds)dataset;
    	
    	/* Initializes the weights of the annotators*/
        ArrayList<ICAnnotator> annList = _dataCrowds.getAnnotators();
        int ninst = _dataCrowds.numInstances();
        int nclass = _classIndexes.size();
        int nann = annList.size();
        _weights = new double[nann][_classIndexes.size()];
        _counts = new double[ninst][nclass][];
        //based on the counts
        for(int i = 0; i < ninst; i++){
        	double[][] annotations = _dataCrowds.instance(i).annotations();
        	for(int c = 0; c < nclass; c++){
        		_counts[i][c] = new double[_classCardinalities.get(c)]; 
        		// Annotation values are used directly as array indexes, so they must lie in the
        		// range [0, cardinality).
        		for(int a = 0; a < nann; a++) _counts[i][c][(int)annotations[a][c]] += 1.0;
        		for(int a = 0; a < nann; a++) 
        			_weights[a][c] += _counts[i][c][(int)annotations[a][c]]/nann;
        	}
        }
        for(int a = 0; a < nann; a++){
        	for(int c = 0; c < nclass; c++) _weights[a][c] /= (double)(ninst);
        	annList.get(a).setWeights(_weights[a]);
        }
        
        /* Initializes data and models*/
    	_model.learn(_data);
        imputarValores();
        _lastLikelihood = likelihood(_model);
        _lastStructure = _model.getParentList();
        _lastParamSet = _model.getCPD();
        return true;
    }
    
    /**
     * Uses labeled engine to impute true labels       
     */
    protected void imputarValores() throws ICParameterException{
    	if(_imputation == ICEMImputation.max){
            imputarValoresMaxProb();
    	}else{
    		imputarValoresJointProb();
    	}
    }
    
    /**
     * Imputes over maximum probability 
     * @throws ICParameterException
     */
    protected void imputarValoresMaxProb() throws ICParameterException{
    	_model.classify(_data);
        int ninst = _dataCrowds.numInstances();
        int nann = _dataCrowds.numAnnotators();
        int nclass = _classIndexes.size();
    	double[][] we = new double[nann][nclass];
    	for(int i = 0; i < ninst; i++){
    		double[][] annotations = _dataCrowds.instance(i).annotations();
    		double[] imputedValues = _data.getClassLabels(i);
    		for(int c = 0; c < nclass; c++){
    			double[] counts = new double[_classCardinalities.get(c)];
    			counts[(int)imputedValues[c]] = 1.0;
    			for(int a = 0; a < nann; a++){
    				double aport = counts[(int)annotations[a][c]];
    				// With compensation turned on, the score is mixed with the share of the other
    				// annotators who agree: counts minus this annotator's own vote, divided by
    				// nann-1. This divides by zero when there is only one annotator.
    				if(_compensateConsensus){
    					aport *= _alpha;
    					aport += (_beta * (_counts[i][c][(int)annotations[a][c]]-1.0))/(nann-1);
    				}
    				we[a][c] += aport;
    			}	
    		}
    	}
    	for(int i = 0; i < nann; i++){
    		for(int j = 0; j < nclass; j++) we[i][j] /= (double)ninst;
    		((ICDataCrowds)_data).getAnnotators().get(i).setWeights(we[i]);
    	}
    	
    }
    
    /**
     * Imputes over the full joint probability distribution
     * @throws ICParameterException 
     */
    public void imputarValoresJointProb() throws ICParameterException{
    	int ninst = _dataCrowds.numInstances();
        int nann = _dataCrowds.numAnnotators();
        int nClass = _classIndexes.size();
    	double[][] we = new double[nann][nClass];
    	int[] classInds = new int[nClass];
    	for(int i = 0; i < nClass; i++) classInds[i] = _classIndexes.get(i);
    	for(int i = 0; i < ninst; i++){
    		ICInstanceCrowds instance = (ICInstanceCrowds)_data.instance(i);
    		/* Computing the marginal distribution of each class
    		 * (the last position holds the total mass)*/
    		/* Initialise the marginal distribution */
    		double[][] M = new double[nClass][];
    		for(int c = 0; c < nClass; c++)
    			M[c] = new double[_classCardinalities.get(c)+1];
    		/* Add each value combination */
    		double[] jo = _model.jointClassDistribution(instance);
    		for(int cv = 0; cv < _cardJointClass; cv++){
    			double[] values = 
    					ICDataUtils.decomposeJointIndex(
    							classInds, _dataCrowds.getAttList(), cv);
    			for(int c = 0; c < nClass; c++){
    				M[c][(int)values[c]] += jo[cv];
    				// The extra last slot collects the total mass, so dividing by it normalises
    				// the marginal even when jo does not sum to one.
    				M[c][M[c].length-1] += jo[cv];
    			}
    		}
    		
    		for(int a = 0; a < nann; a++){
    			
    			for(int c = 0; c < nClass; c++){
    				double aport = M[c][(int)instance.annotation(a)[c]]/M[c][M[c].length-1];
    				if(_compensateConsensus){
    					aport *= _alpha;
    					aport += (_beta * (_counts[i][c][(int)instance.annotation(a)[c]]-1.0))/(nann-1);
    				}
        			we[a][c] += aport;
    			}
    		}	
    	}
    	for(int a = 0; a < nann; a++){
    		for(int c = 0; c < nClass; c++) we[a][c] /= (double)ninst;
    		((ICDataCrowds)_data).getAnnotators().get(a).setWeights(we[a]);
    	}
    }
    
    /**
     * @return underlying model 
     */
    public ICMDClassifier getModel(){
        return _model;
    }
    
    /**
     * @return data used to train
     */
    public ICData getData(){
    	return _data;
    }

    public void learnSeparate(ICData train, ICData test) throws ICParameterException {
        throw new UnsupportedOperationException("Not supported yet.");
    }
    
    /**
     * 
     * @return the vector of annotators for further study
     */
    public ArrayList<ICAnnotator> getAnnotators(){
    	return ((ICDataCrowds)_data).getAnnotators();
    }
    
}
