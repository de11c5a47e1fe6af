package selnevo.optimization.eda.stopcondition;

import selnevo.core.ICData;

import java.util.ArrayList;

/**
 * Applies the stop condition for the optimization iterations
 *
 */
public interface ICEDAStop
{
    /**
     * This is the method which stop the optimization iterations
     *
     * @param nIters.       A number which indicates the actual generation
     * @param x             The actual population
     * @param evaluationFA. The final evaluation array.
     * @return True if the optimization iterations must stop
     */
    public boolean isStable(int nIters, ICData x, ArrayList<double[]> evaluationFA);
}
