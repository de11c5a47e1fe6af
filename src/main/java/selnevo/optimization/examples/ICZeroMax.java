/*
 * Defines a binary problem for the EDA engine that rewards zeros. evaluate counts the predictor
 * attributes whose current value label is "0" and returns that count with the caller's index.
 * compare sorts the result arrays so the highest count comes first. isValid rejects individuals
 * with class attributes, and repair does nothing. ZeroMax runs the engine on an instance of this
 * class.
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
 * The objective of this problem is to maximize the number of 0's.
 */
public class ICZeroMax extends ICProblem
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

        // Any class attribute marks the individual invalid. Nothing in the else branch can turn
        // result back to true.
        if (nClasses > 0) result = false;
        else
        {
            int i;

            for (i = 0; i < nPredictingVbles; i++)
                if (ind
                        .getAttType(predictorIndexes.get(i)) != ICAttribute.ICAttType.categorical)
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
                            Logger.getLogger(ICZeroMax.class.getName()).log(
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
        // Slot 0 returns the caller's index and slot 1 the score, the layout compare reads.
        double eval[] = new double[2];
        eval[0] = 0;
        eval[1] = 0;

        ArrayList<Integer> predictorIndexes = new ArrayList<Integer>();
        predictorIndexes = ind.getPredictorIndexes();
        int nVbles = predictorIndexes.size();

        // Hamming distance computation
        int i = 0;
        float f = 0f;

        for (i = 0; i < nVbles; i++)
        {
            // The numeric code is cast to int and used to look up the label in that attribute's
            // value list. With the list built in ZeroMax ("1" then "0"), code 1 gives "0".
            int idx = (int) ind.getAttValue(predictorIndexes.get(i));
            String s = ind.getAttList().get(predictorIndexes.get(i)).getValues().get(idx);

            // Each "0" label adds 1. For example, labels 1,0,0,1,0 give f = 3.
            if (s.equalsIgnoreCase("0")) f = f + 1;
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
    public void repair(ICInstance ind1)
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
        // The comparison uses only the score in slot 1. For example, scores 4 and 2 give -1, so
        // the 4 sorts first, and ties return 0.
        double val1 = o1[1];
        double val2 = o2[1];

        if (val1 > val2) result = -1;
        else if (val1 < val2) result = 1;
        else result = 0;

        return (result);
    }
}
