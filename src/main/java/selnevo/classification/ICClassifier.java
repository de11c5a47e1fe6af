package selnevo.classification;

import selnevo.core.ICData;
import selnevo.core.ICInstance;
import selnevo.exceptions.ICParameterException;

/**
 * Classes implementing this interface (partly or completely) are supervised ICClassifier algorithms.
 * Rather than defining the methods to perform classification, this interface defines the basics of the discipline.
 */
public interface ICClassifier {

	/**
	 * Computes the MAP distribution over class values for a given instance
	 * @param inst instance to classify
	 * @return an array of real values representing a MAP distribution over all possible values of the class variable
	 * @throws ICParameterException
	 */
    public double[] classDistribution(ICInstance inst) throws ICParameterException;
       
	/**
	 * Learns a model from training data
	 * @param train training data for learning
	 * @throws ICParameterException
	 */
    public void learn(ICData train) throws ICParameterException;
    
	/**
	 * Finds the MAP class value for a given instance according to model
	 * @param inst instance to classify
	 * @return value for the class corresponding to an unclassified instance 
	 * @throws ICParameterException
	 */
    public double classify(ICInstance inst) throws ICParameterException;
    
	/**
	 * Finds the MAP class value for each instance in test according to model
	 * @param test instance to classify
	 * @throws ICParameterException
	 */
    public void classify(ICData test) throws ICParameterException;
    
   
}
