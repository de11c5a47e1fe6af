package selnevo.distributions;

import selnevo.core.ICData;
import selnevo.core.ICInstance;
import selnevo.exceptions.ICParameterException;

/**
 * The common operations of the library's distributions. Implementations may throw
 * ICParameterException for operations they do not support.
 */
public interface ICDistribution {
	
	/**
	 * Estimate the distribution from data
	 * @param data data used to extract information about the distribution
	 */
	public void estimateFromData(ICData data) throws ICParameterException;
	
	/**
	 * Sets random parameters to the distribution. It makes no sense in most
	 * cases (mostly in Bayesian learning). It may be implemented as not available
	 */
	public void randomizeParameters() throws ICParameterException;
	
	/**
	 * Get a sample generated using the distribution
	 * @return generated sample 
	 */
	public double[] getSample() throws ICParameterException;
	
	/**
	 * Get a sample dataset of the specified size generated using 
	 * the distribution
	 * @param size size of the sample
	 * @return generated dataset
	 */
	public ICData getSampleDataset(int size) throws ICParameterException;
	
	/**
	 * Obtains the probability for the given instance
	 * @param instance instance containing the data for the current instance
	 * @return probability of the given instance
	 */
	public double getProbability(ICInstance instance) throws ICParameterException;

}
