package selnevo.classification;

import selnevo.core.ICData;
import selnevo.core.ICInstance;
import selnevo.exceptions.ICParameterException;

/**
 * Interface for Multidimensional Bayesian Classifiers. Must be implemented
 * by all multidimensional classifiers.
 */
public interface ICMDClassifier {
    
    /**
     * Computes the MAP joint distribution over class values for a given instance
     * @param inst instance to classify
     * @return an array of real values representing a MAP distribution over all possible values of the class variables
     * @throws ICParameterException
     */
    public double[] jointClassDistribution(ICInstance inst) throws ICParameterException;
    
    /**
     * Learns a multidimensional classifier model from training data
     * @param train training data for learning
     * @throws ICParameterException
     */
    public void learn(ICData train) throws ICParameterException;
    
    /**
     * Learns a multidimensional classifier model from two separate data sets
     * @param train first data set
     * @param test second data set
     * @throws ICParameterException
     */
    public void learnSeparate(ICData train, ICData test) throws ICParameterException;
    
    /**
     * Finds the MAP class values for a given instance according to model
     * @param inst instance to classify
     * @return array of values for each class variable corresponding to an unclassified instance 
     * @throws ICParameterException
     */
    public double[] classify(ICInstance inst) throws ICParameterException;
    
    /**
     * Finds the MAP class values for each instance in test according to model
     * @param test instance to classify
     * @throws ICParameterException
     */
    public void classify(ICData test) throws ICParameterException;
    
}
