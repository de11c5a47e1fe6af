package selnevo.classification.supervised;

import selnevo.classification.ICClassifier;
import selnevo.classification.millp.ICLocalSearchBNC;
import selnevo.core.ICData;
import selnevo.core.ICInstance;
import selnevo.distributions.ICBNet;
import selnevo.estimation.dag.ICDAGStructureLearner;
import selnevo.exceptions.ICParameterException;

import java.util.ArrayList;

/**
 * Bayesian network classifier: a Bayesian network with one class variable, whose structure
 * comes from the structure learner given by the subclass.
 */
public class ICBNC extends ICBNet implements ICClassifier
{
	/** Index of the class attribute, set by learn */
	protected int _classIndex;

	public ICBNC(ICDAGStructureLearner strLearner)
	{
		super(strLearner);
	}

	@Override
	public void learn(ICData dataset) throws ICParameterException
	{
		ArrayList <Integer> classIndex = dataset.getClassIndexes();

		if (classIndex == null)
			throw new ICParameterException("The dataset from where the BNC has to be learnt does not have any attribute defined as the class");

		if (classIndex.size()!=1)
			throw new ICParameterException("BNC that you are trying to learn only accepts unidimensional class attributes but more than one attribute is defined as class in the dataset");

		_classIndex = classIndex.get(0);

		estimateFromData(dataset);
	}

	/**
	 * @return the posterior distribution over the values of the class
	 */
	@Override
	public double[] classDistribution(ICInstance inst) throws ICParameterException
	{
		double[] dist = new double[_attList.get(_classIndex).getAttCardinality()];
		ICInstance copy = new ICInstance(inst);
		double max = Double.NEGATIVE_INFINITY;

		// log10 of the joint probability of the instance with each class value
		for (int c = 0; c < dist.length; c++) {
			copy.setAttValue(_classIndex, c);
			dist[c] = getLogProbability(copy);
			max = Math.max(max, dist[c]);
		}

		double sum = 0;
		for (int c = 0; c < dist.length; c++) {
			dist[c] = Math.pow(10, dist[c] - max);
			sum += dist[c];
		}
		for (int c = 0; c < dist.length; c++)
			dist[c] /= sum;

		return dist;
	}

	/**
	 * @return the most probable class value
	 */
	@Override
	public double classify(ICInstance inst) throws ICParameterException
	{
		double[] dist = classDistribution(inst);
		int best = 0;
		for (int c = 1; c < dist.length; c++)
			if (dist[c] > dist[best])
				best = c;
		return best;
	}

	/**
	 * Writes the predicted class of each instance into the dataset
	 */
	@Override
	public void classify(ICData dataset) throws ICParameterException
	{
		for (int i = 0; i < dataset.numInstances(); i++)
			dataset.instance(i).setAttValue(_classIndex, classify(dataset.instance(i)));
	}

	/**
	 * Builds the local search for this classifier. None is provided here: callers receive null
	 * and learn the model again.
	 */
	public ICLocalSearchBNC initializeLocalSearch(ICData data)
	{
		return null;
	}
}
