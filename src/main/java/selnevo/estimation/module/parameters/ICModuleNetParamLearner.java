/*
 * Contract for turning data, per-module parent lists and module assignments into an
 * ICFreqEstimator.
 */
package selnevo.estimation.module.parameters;

import selnevo.core.ICData;
import selnevo.exceptions.ICParameterException;
import selnevo.math.statistics.ICFreqEstimator;

public interface ICModuleNetParamLearner {

    public ICFreqEstimator getParameters(ICData data, int[][] parentList, int[][] modules) throws ICParameterException;
}
