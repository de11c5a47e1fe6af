package selnevo.optimization.eda.selection;

import selnevo.core.ICData;
import selnevo.exceptions.ICInvalidSelectionRate;

import java.util.ArrayList;

/**
 * This class implements a selection method that takes the best individuals of the current population The value provided in the constructor is the percentage of the individuals to select
 * 
 */
public class ICSimpleSelection implements ICSelectionMethod {
    double _percentage;

    /**
     * Constructor
     * 
     * @param percentage
     *            Determines the percentage of individuals to select from the best
     * @throws ICInvalidSelectionRate
     */
    public ICSimpleSelection(double percentage) throws ICInvalidSelectionRate {
        // The rate must lie in (0, 1]; 1 selects the whole population.
        if (percentage <= 0 || percentage > 1) {
            throw new ICInvalidSelectionRate("The selected percentage is invalid");
        } else {
            _percentage = percentage;
        }

    }

    public ArrayList<Integer> select(ICData pop, ArrayList<double[]> evaluation) {
        ArrayList<Integer> finalPop = new ArrayList<Integer>();
        // The count is truncated, e.g. 0.3 of 25 individuals gives 7; a small population can give
        // 0 parents.
        int nSelIndividuals = (int) (pop.numInstances() * _percentage);
        for (int i = 0; i < nSelIndividuals; i++) {
            // The first element of each evaluation is read as the population index, so the problem
            // must store it there and the list must be sorted best first.
            double idx = evaluation.get(i)[0];
            finalPop.add(new Integer((int) idx));
        }
        return finalPop;
    }
}
