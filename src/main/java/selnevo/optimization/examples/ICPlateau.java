/*
 * Defines a block problem for the EDA engine. evaluate splits the predictor attributes into
 * consecutive groups of three and scores an individual by how many groups have all three labels
 * equal to "1". compare orders the result arrays from highest score to lowest. isValid rejects
 * individuals with class attributes, and repair leaves the individual as it is. Plateau passes an
 * instance of this class along with six binary attributes, which gives scores from 0 to 2.
 */
package selnevo.optimization.examples;

import selnevo.core.ICAttribute;
import selnevo.core.ICInstance;
import selnevo.exceptions.ICInvalidMethodException;
import selnevo.optimization.eda.problem.ICProblem;

import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Optimization problem where the objetive is to maximize the number of partial
 * blocks.
 *
 *
 */
public class ICPlateau extends ICProblem
{
    /*
     * (non-Javadoc)
     *
     * @see selnevo.optimization.eda.problem.ICProblem#isValid(selnevo.core.ICInstance)
     */
    public boolean isValid(ICInstance ind)
    {
        boolean result = true;

        ArrayList<Integer> classIndexes = new ArrayList<Integer>();
        classIndexes = ind.getClassIndexes();
        int nClasses = classIndexes.size();
        ArrayList<Integer> predictorIndexes = new ArrayList<Integer>();
        int nPredictingVbles = predictorIndexes.size();

        // Any class attribute makes the individual invalid. The remaining checks can only set
        // result to false, never back to true.
        if (nClasses > 0) result = false;
        else
        {
            int i;

            for (i = 0; i < nPredictingVbles; i++)
                if (ind.getAttType(predictorIndexes.get(i)) != ICAttribute.ICAttType.categorical)
                    result = false;

            if (result)
                for (i = 0; i < nPredictingVbles; i++)
                {
                    ICAttribute att = ind.getAttribute(i);
                    int nValues = att.getAttCardinality();

                    for (int j = 0; j < nValues; j++)
                        try
                        {
                            String s = att.getValue(j);

                            if (!s.equals("1") || !s.equals("0")) result = false;
                        }
                        catch (ICInvalidMethodException ex)
                        {
                            Logger.getLogger(ICOneMax.class.getName()).log(
                                    Level.SEVERE, null, ex);
                        }
                }
        }

        return result;
    }


    /*
     * (non-Javadoc)
     *
     * @see selnevo.optimization.eda.problem.ICProblem#evaluate(selnevo.core.ICInstance,
     * int)
     */
    public double[] evaluate(ICInstance ind, int index)
    {
        // Slot 0 carries the caller's index back and slot 1 holds the block count, the layout
        // compare reads.
        double eval[] = new double[2];

        ArrayList<Integer> predictorIndexes = new ArrayList<Integer>();
        predictorIndexes = ind.getPredictorIndexes();
        int nVbles = predictorIndexes.size();

        eval[0] = 0;
        eval[1] = 0;

        // Count the blocks of three consecutive 1's
        int i = 0;
        double f = 0.0;

        // The loop steps by three and reads positions i, i+1 and i+2, so the number of predictors
        // must be a multiple of three. With a remainder, get runs past the list and throws
        // IndexOutOfBoundsException.
        for (i = 0; i < nVbles; i = i + 3)
        {
            // Each stored value is cast to int and used as an index into that attribute's own
            // value list to get its label.
            int idx1 = (int) ind.getAttValue(predictorIndexes.get(i));
            String s1 = ind.getAttList().get(predictorIndexes.get(i)).getValues().get(idx1);
            int idx2 = (int) ind.getAttValue(predictorIndexes.get(i + 1));
            String s2 = ind.getAttList().get(predictorIndexes.get(i + 1)).getValues().get(idx2);
            int idx3 = (int) ind.getAttValue(predictorIndexes.get(i + 2));
            String s3 = ind.getAttList().get(predictorIndexes.get(i + 2)).getValues().get(idx3);

            // A block counts only when all three labels are "1". For example, labels 1,1,1,0,1,1
            // give f = 1, because the second block holds a "0".
            if (s1.equals("1") && s2.equals("1") && s3.equals("1")) f = f + 1.0;
        }

        eval[0] = index;
        eval[1] = f;
        return (eval);
    }


    /*
     * (non-Javadoc)
     *
     * @see selnevo.optimization.eda.problem.ICProblem#repair(selnevo.core.ICInstance)
     */
    public void repair(ICInstance ind)
    {
    }


    /*
     * (non-Javadoc)
     *
     * @see selnevo.optimization.eda.problem.ICProblem#compare(double[], double[])
     */
    public int compare(double[] o1, double[] o2)
    {
        // To sort in decreasing order

        int result = 0;
        // Only the score in slot 1 matters, and a higher score sorts first. For example, 2 against
        // 1 gives -1, 1 against 2 gives 1, and ties give 0.
        double val1 = o1[1];
        double val2 = o2[1];

        if (val1 < val2) result = 1;
        else if (val1 > val2) result = -1;
        else result = 0;

        return (result);
    }
}
