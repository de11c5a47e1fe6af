package selnevo.estimation.bnetparams;

import selnevo.core.ICData;
import selnevo.exceptions.ICParameterException;
import selnevo.math.statistics.ICFreqEstimator;

/**
 * Parameter learner that hands fixed tables to the network: the instances of the data are not used.
 */
public class ICBNetCustomParamLearner implements ICBNetParamLearner {
	//The tables are "_cpd[var][parent config][var value]"
	private double[][][] _cpd;

	public ICBNetCustomParamLearner(double[][][] cpd) {
		_cpd = cpd;
	}

	@Override
	public ICFreqEstimator getParameters(ICData data, int[][] parentList) throws ICParameterException {
		return new ICFreqEstimator(data.getAttList(),parentList,_cpd);
	}
}
