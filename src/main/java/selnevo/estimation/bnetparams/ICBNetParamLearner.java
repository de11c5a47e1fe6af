/*
 * Declares one operation: turn a dataset and per-attribute parent index lists into an
 * ICFreqEstimator holding network parameters.
 */
package selnevo.estimation.bnetparams;

import selnevo.core.ICData;
import selnevo.exceptions.ICParameterException;
import selnevo.math.statistics.ICFreqEstimator;

public interface ICBNetParamLearner {

	public ICFreqEstimator getParameters(ICData data, int[][] parentList) throws ICParameterException;
	
}
