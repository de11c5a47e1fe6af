/*
 * Follows the same flow as the plain data learner, but builds an ICCrowdsFreqEstimator from the
 * data, parent lists and stored prior, and returns it through its ICFreqEstimator type.
 */
package selnevo.estimation.bnetparams;

import selnevo.core.ICData;
import selnevo.exceptions.ICParameterException;
import selnevo.math.statistics.ICCrowdsFreqEstimator;
import selnevo.math.statistics.ICFreqEstimator;

public class ICBNetParamLearnerFromDataCrowds implements ICBNetParamLearner {
	
	ICFreqEstimator.ICEstimatorType _prior;
	
	public ICBNetParamLearnerFromDataCrowds(ICFreqEstimator.ICEstimatorType prior) {
		_prior = prior;
	}

	@Override
	public ICFreqEstimator getParameters(ICData data, int[][] parentList) throws ICParameterException {
		return new ICCrowdsFreqEstimator(data,parentList,_prior);
	}

}
