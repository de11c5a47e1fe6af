package selnevo.optimization.eda.stopcondition;

import selnevo.core.ICData;
import selnevo.exceptions.ICInvalidNumberOfGenerations;

import java.util.ArrayList;

/**
 * It finish the optimization iterations once a number of generations have been
 * executed. You have to provide it to the main class during its initialization
 *
 */
public class ICSimpleStop implements ICEDAStop
{
    /**
     * Generation count at which isStable starts returning true; the constructor keeps it at 1 or
     * more.
     */
    int _maxGenerations;

    /**
     * @param maxGenerations Maximum number of iterations
     */
    public ICSimpleStop(int maxGenerations) throws ICInvalidNumberOfGenerations
    {
        // Zero or negative limits are rejected here, so isStable never compares against a limit
        // below 1.
        if (maxGenerations < 1)
        {
            throw (new ICInvalidNumberOfGenerations("Invalid number of generations. It must be greater than 0."));
        }
        _maxGenerations = maxGenerations;
    }

    /*
     * (non-Javadoc)
     *
     * @see selnevo.optimization.eda.stopcondition.ICEDAStop#isStable(int,
     * selnevo.core.ICData, java.util.ArrayList)
     */
    public boolean isStable(int nGenerations, ICData population,
                            ArrayList<double[]> evaluation)
    {
        boolean stable = false;

        // Uses >= rather than ==, so a caller that passes a count beyond the limit still gets
        // true. With a limit of 30, counts 30, 31 and so on all stop the run.
        if (nGenerations >= _maxGenerations) stable = true;

        return stable;
    }
}
