/*
 * Defines a binary maximization problem for the EDA engine. evaluate counts the predictor
 * attributes of an individual whose current value label is "1" and returns that count together
 * with the caller's index. compare orders such result arrays from highest count to lowest. isValid
 * rejects any individual that has class attributes, and repair leaves the individual unchanged.
 * OneMax hands an instance of this class to the engine through the problem field of its
 * parameters.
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
 * Optimization problem where the objective is to maximize the number of 1's
 *
 */
public class ICOneMax extends ICProblem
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

        // Any class attribute makes the individual invalid at once. The other checks run only when
        // there are none, and none of them can set result back to true.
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
    }//isValid


    /*
     * (non-Javadoc)
     *
     * @see selnevo.optimization.eda.problem.ICProblem#evaluate(selnevo.core.ICInstance,
     * int)
     */
    public double[] evaluate(ICInstance ind, int index)
    {
        // The result layout shared with compare puts the caller's index in slot 0 and the score in
        // slot 1.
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
            // The stored value is a numeric code. Cast to int, it indexes the attribute's value
            // list to recover the label. With the list built in OneMax ("1" then "0"), code 0
            // gives "1" and code 1 gives "0".
            int idx = (int) ind.getAttValue(predictorIndexes.get(i));
            String s = ind.getAttList().get(predictorIndexes.get(i)).getValues().get(idx);

            // Parsing "1" always adds exactly 1, so f ends as the count of ones. For example,
            // labels 1,0,1,1,0 give f = 3.
            if (s.equalsIgnoreCase("1")) f = f + Float.parseFloat(s);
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
        // Only slot 1, the score, is compared, so equal scores give 0 whatever their index. For
        // example, scores 3 and 5 give 1, which places the 5 first and yields decreasing order.
        double val1 = o1[1];
        double val2 = o2[1];

        if (val1 > val2) result = -1;
        else if (val1 < val2) result = 1;
        else result = 0;

        return (result);
    }
}
