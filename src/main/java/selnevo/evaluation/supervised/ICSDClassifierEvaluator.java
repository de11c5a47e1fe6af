/*
 * Evaluates one classifier over the partitions of a train/test generator, using instance indexes
 * for selection. For each partition it builds the train and test sets, drops test instances
 * through a missing-value filter on the class column, learns, and classifies a new ICData built
 * from the test set. Each prediction increments the [predicted][actual] confusion matrix, and each
 * class distribution is appended to the predicted-versus-actual list. meanAbsoluteError reads the
 * finished matrix, so it is meaningful only after evaluate has run.
 */
package selnevo.evaluation.supervised;

import selnevo.classification.ICClassifier;
import selnevo.core.ICAttribute;
import selnevo.core.ICData;
import selnevo.evaluation.ICTraintTestPartitionGenerator;
import selnevo.exceptions.ICParameterException;
import selnevo.filtering.ICDataFilter;
import selnevo.filtering.instances.ICFilterInstances;
import selnevo.filtering.instances.ICRemoveMissingValues;

import java.util.ArrayList;

/**
 * Evaluates classifiers
 * 
 */
public class ICSDClassifierEvaluator extends ICClassifierEvaluator {

	protected ICClassifier _model;

	protected ICData _data;

	/**
	 * Generate an instance of ICClassifierEvaluator, by passing it the
	 * necessary quantities like the dataset, the model to be evaluated, the
	 * train-test partition generator...
	 * 
	 * @param data
	 *            : dataset for the evaluation
	 * @param model
	 *            : classifier
	 * @param ttGen
	 *            : Train Test Partition Generator
	 * @throws ICParameterException :
	 */
	public ICSDClassifierEvaluator(ICData data, ICClassifier model,
			ICTraintTestPartitionGenerator ttGen) throws ICParameterException {
		// just for this implementation
		if (data.getClassIndexes() == null
				|| data.getClassIndexes().size() > 1) {
			// Only one class column is supported, because evaluate reads index 0 of the class
			// list.
			throw new ICParameterException(
					"There cannot be more than one class variable");
		}

		this._data = data;
		this._model = model;
		this._ttGen = ttGen;

	}

	/**
	 * @return : Mean Absolute Error
	 * @throws ICParameterException :
	 */
	public double meanAbsoluteError() throws ICParameterException {

		// Weights each cell by the distance between its predicted and actual class indexes,
		// treating those indexes as ordered. For example, 4 counts in [2][0] and 2 in [1][0] give
		// 4*2 + 2*1 = 10, and dividing by 20 instances gives 0.5.
		double cm[][] = confusionMatrix();

		double err = 0;

		for (int pv = 0; pv < cm.length; pv++) {
			for (int cv = 0; cv < cm.length; cv++) {
				err += Math.abs(pv - cv) * cm[pv][cv];
			}
		}

		// Dividing by zero instances gives NaN or infinity, since the operands are doubles.
		return err / _totInstances;

	}

	/**
	 * Perform the evaluation and generate the predicted versus actual
	 * information
	 * 
	 * @throws ICParameterException
	 */
	@Override
	public void evaluate() throws ICParameterException {

		int classIndex = _data.getClassIndexes().get(0);

		// A numeric class cannot index the confusion matrix, so it is rejected up front.
		if (_data.attribute(classIndex).getType() == ICAttribute.ICAttType.numeric) {
			throw new ICParameterException(
					"Some of the class variables are numerical!!!");
		}

		int numPartitions = _ttGen.getNumberOfPartitions();
		int numClassValues = _data.attribute(classIndex).getAttCardinality();

		// The matrix is square, sized by the class cardinality: rows are predicted and columns are
		// actual.
		this._confusionMatrix = new double[numClassValues][numClassValues];

		ArrayList<double[]> predVSact = new ArrayList<double[]>();

		for (int p = 0; p < numPartitions; p++) {

			ICDataFilter filter;

			filter = new ICFilterInstances(_ttGen.getTrain(p));
			ICData train = filter.filter(_data);

			filter = new ICFilterInstances(_ttGen.getTest(p));
			ICData test = filter.filter(_data);

			int[] cIndexes = new int[1];
			cIndexes[0] = classIndex;
			// The filter is applied to the test set only, so the counts and _totInstances reflect
			// just the instances it keeps.
			ICRemoveMissingValues removeMissing = new ICRemoveMissingValues(
					cIndexes, true);
			test = removeMissing.filter(test);

			_model.learn(train);

			ICData testClassified = new ICData(test);

			_model.classify(testClassified);

			int numTestInstances = testClassified.numInstances();
			_totInstances += numTestInstances;

			for (int i = 0; i < numTestInstances; i++) {
				int predictedIndex = (int) testClassified.instance(i)
						.getAttValue(classIndex);

				int actualIndex = (int) test.instance(i).getAttValue(classIndex);

				// The class values are cast to int to serve as matrix indexes.
				_confusionMatrix[predictedIndex][actualIndex] += 1;

				double[] pDist = _model.classDistribution(test.instance(i));

				double[] pvsa = new double[pDist.length + 1];

				for (int cv = 0; cv < pDist.length; cv++) {
					pvsa[cv] = pDist[cv];
				}

				// The actual index is stored in the last slot, after the class distribution.
				pvsa[pDist.length] = actualIndex;

				predVSact.add(pvsa);
			}

			// Called after every partition with the cumulative list.
			createPredVsAct(predVSact);

		}

	}
}
