package selnevo.optimization.eda.selection;

import selnevo.core.ICData;

import java.util.ArrayList;

/**
 * Interface that has to be implemented to consider a selection mechanism as a the operator within an EDA run
 * 
 */
public interface ICSelectionMethod {
    /**
     * Method to select individuals using a criterion
     * 
     * @param pop
     *            The current generation previously sort according to the fitness value
     * @param evaluation
     *            The fitness value of the current diversity
     * @return The indexes of the selected individuals
     */
    public ArrayList<Integer> select(ICData pop, ArrayList<double[]> evaluation);
}
