/*
 * Learns network parameters by handing the data, the parent lists and the prior type fixed at
 * construction straight to a new ICFreqEstimator.
 */
package selnevo.estimation.bnetparams;

import selnevo.core.ICData;
import selnevo.exceptions.ICParameterException;
import selnevo.math.statistics.ICFreqEstimator;

public class ICBNetParamLearnerFromData implements ICBNetParamLearner {
	
	/**
	 * Prior kind passed unchanged to every estimator this learner builds.
	 */
	ICFreqEstimator.ICEstimatorType _prior;
	
	public ICBNetParamLearnerFromData(ICFreqEstimator.ICEstimatorType prior) {
		_prior = prior;
	}

	@Override
	public ICFreqEstimator getParameters(ICData data, int[][] parentList) throws ICParameterException {
		return new ICFreqEstimator(data,parentList,_prior);
	}
}
