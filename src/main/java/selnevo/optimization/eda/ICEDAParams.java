package selnevo.optimization.eda;

import selnevo.core.ICAttribute;
import selnevo.distributions.ICDistribution;
import selnevo.optimization.eda.problem.ICProblem;
import selnevo.optimization.eda.reduction.ICReduction;
import selnevo.optimization.eda.selection.ICSelectionMethod;
import selnevo.optimization.eda.stopcondition.ICEDAStop;

import java.util.ArrayList;

/**
 * Class to manage all the parameters that determine the EDA algorithm being used
 * 
 */
public class ICEDAParams {
    /**
     * population size
     */
    public int popSize = 0;

    /**
     * Population attributes
     */
    public ArrayList<ICAttribute> attList = null;

    /**
     * Solution reduction method
     */
    public ICReduction reductEng = null;

    /**
     * Selection method
     */
    public ICSelectionMethod selectEng = null;

    /**
     * Optimization problem
     */
    public ICProblem problem = null;

    /**
     * Probabilistic model
     */
    public ICDistribution model = null;

    /**
     * Method to generate intiial populations
     */
    public ICInitPop initPopGenerator = null;

    /**
     * stopping criterion
     */
    public ICEDAStop stopCondition = null;

}
