/*
 * Runs one EDA optimization of the ICOneMax problem. It builds five categorical attributes, X0 to
 * X4, that each take the labels "1" and "0". It fills an ICEDAParams with those attributes, a
 * population size of 100, the problem, and the selection, reduction, model and stop engines. It
 * then builds an ICEDA from the parameters, runs it, and reads back the final population and
 * evaluation.
 */
package selnevo.optimization.examples;

import selnevo.core.ICAttribute;
import selnevo.core.ICData;
import selnevo.distributions.ICBNet;
import selnevo.estimation.dag.ICIndependentStructureLearner;
import selnevo.exceptions.ICException;
import selnevo.exceptions.ICInvalidMethodException;
import selnevo.exceptions.ICInvalidNumberOfGenerations;
import selnevo.exceptions.ICInvalidPopSize;
import selnevo.exceptions.ICParameterException;
import selnevo.optimization.eda.ICEDA;
import selnevo.optimization.eda.ICEDAParams;
import selnevo.optimization.eda.ICRndParams;
import selnevo.optimization.eda.reduction.ICNoneReduction;
import selnevo.optimization.eda.selection.ICSimpleSelection;
import selnevo.optimization.eda.stopcondition.ICSimpleStop;

import java.util.ArrayList;

/**
 * EDA optimization example where the objective is to maximize the number of 1's.
 *
 */
public class OneMax
{
    public static void main(String[] args) throws ICParameterException,
            ICInvalidMethodException, ICInvalidNumberOfGenerations,
            ICInvalidPopSize, ICException, ClassNotFoundException,
            InstantiationException, IllegalAccessException, Exception
    {
        ArrayList<double[]> finalEvaluation = new ArrayList<double[]>();

        // Defining problem parameters
        int nVbles = 5;
        int popSize = 100;

        ArrayList<String> valueList = new ArrayList<String>();

        // The order here fixes the label positions, "1" at 0 and "0" at 1, within the list that
        // ICOneMax.evaluate reaches through getValues().
        valueList.add("1");
        valueList.add("0");

        // Defining EDA engine parameters
        ICEDAParams params = new ICEDAParams();

        params.attList = new ArrayList<ICAttribute>();

        for (int i = 0; i < nVbles; i++)
            params.attList.add(new ICAttribute("X" + Integer.toString(i),
                    ICAttribute.ICAttType.categorical, valueList));

        // The random initial population generator receives the attribute list, so the list must be
        // filled before this line.
        params.initPopGenerator = new ICRndParams(params.attList, null);
        params.model = new ICBNet(new ICIndependentStructureLearner());
        params.popSize = popSize;
        params.problem = new ICOneMax();
        params.reductEng = new ICNoneReduction();
        params.selectEng = new ICSimpleSelection(0.5);
        // ICSimpleStop reports stable once the generation count reaches 30. Its constructor throws
        // ICInvalidNumberOfGenerations for any value below 1.
        params.stopCondition = new ICSimpleStop(30);

        // Creating the EDA engine
        ICEDA umda = new ICEDA(params);

        // run uses every parameter set above. The final population and evaluation are read only
        // after it returns.
        umda.run();

        ICData pop = new ICData(umda.getFinalPopulation());

        finalEvaluation = umda.getFinalEvaluation();
    }
}
