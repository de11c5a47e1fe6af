/*
 * Runs one EDA optimization of the ICPlateau problem. It builds six categorical attributes, X0 to
 * X5, each with the labels "1" and "0". It fills an ICEDAParams with them, a population size of
 * 100, the problem, and the selection, reduction, model and stop engines. It then creates and runs
 * an ICEDA and reads back the final population and evaluation.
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
 * EDA optimization example where the objective is to maximize the number of
 * partial blocks.
 */
public class Plateau
{
    public static void main(String[] args) throws ICParameterException,
            ICInvalidMethodException, ICInvalidNumberOfGenerations,
            ICInvalidPopSize, ICException, ClassNotFoundException,
            InstantiationException, IllegalAccessException, Exception
    {
        ArrayList<double[]> finalEvaluation = new ArrayList<double[]>();

        // Defining problem parameters
        int nVbles = 6;
        int popSize = 100;

        ArrayList<String> valueList = new ArrayList<String>();

        // List order sets the positions, "1" at 0 and "0" at 1, that ICPlateau.evaluate reaches
        // through getValues().
        valueList.add("1");
        valueList.add("0");

        // Defining EDA engine parameters
        ICEDAParams params = new ICEDAParams();

        params.attList = new ArrayList<ICAttribute>();

        // Six attributes keep the count a multiple of three, which ICPlateau.evaluate needs
        // because it reads positions i, i+1 and i+2 in each step.
        for (int i = 0; i < nVbles; i++)
            params.attList.add(new ICAttribute("X" + Integer.toString(i),
                    ICAttribute.ICAttType.categorical, valueList));

        // The initial population generator takes the already filled attribute list, so this line
        // must stay after the loop.
        params.initPopGenerator = new ICRndParams(params.attList, null);
        params.model = new ICBNet(new ICIndependentStructureLearner());
        params.popSize = popSize;
        params.problem = new ICPlateau();
        params.reductEng = new ICNoneReduction();
        params.selectEng = new ICSimpleSelection(0.5);
        // The run stops once the generation count reaches 30, and a value below 1 would make the
        // constructor throw.
        params.stopCondition = new ICSimpleStop(30);

        // Creating the EDA engine
        ICEDA umda = new ICEDA(params);

        // run consumes all of params. The results below are read only after it finishes.
        umda.run();

        ICData pop = new ICData(umda.getFinalPopulation());

        finalEvaluation = umda.getFinalEvaluation();
    }
}
