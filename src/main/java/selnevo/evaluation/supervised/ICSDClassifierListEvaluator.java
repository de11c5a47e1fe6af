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
public class ICSDClassifierListEvaluator extends ICClassifierListEvaluator {

	protected ArrayList<ICClassifier> _models;

	protected ICData _data;

	/**
	 * Generate an instance of ICClassifierEvaluator, by passing it the
	 * necessary quantities like the dataset, the model to be evaluated, the
	 * train-test partition generator...
	 * 
	 * @param data
	 *            : dataset for the evaluation
	 * @param models
	 *            : Arraylist of classifiers classifiers
	 * @param ttGen
	 *            : Train Test Partition Generator
	 * @throws ICParameterException
	 *             :
	 */
	public ICSDClassifierListEvaluator(ICData data,
			ArrayList<ICClassifier> models, ICTraintTestPartitionGenerator ttGen)
			throws ICParameterException {
		// just for this implementation
		if (data.getClassIndexes() == null
				|| data.getClassIndexes().size() > 1) {
			throw new ICParameterException(
					"There cannot be more than one class variable");
		}

		this._data = data;
		this._models = models;
		this._ttGen = ttGen;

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

		if (_data.attribute(classIndex).getType() == ICAttribute.ICAttType.numeric) {
			throw new ICParameterException(
					"Some of the class variables are numerical!!!");
		}

		int numPartitions = _ttGen.getNumberOfPartitions();
		int numClassValues = _data.attribute(classIndex).getAttCardinality();
		int numModels = _models.size();

		// One confusion matrix per model, indexed as [model][predicted][actual].
		this._confusionMatrix = new double[numModels][numClassValues][numClassValues];

		for (int p = 0; p < numPartitions; p++) {

			ICDataFilter filter;

			filter = new ICFilterInstances(_ttGen.getTrain(p));
			ICData train = filter.filter(_data);

			filter = new ICFilterInstances(_ttGen.getTest(p));
			ICData test = filter.filter(_data);

			int[] cIndexes = new int[1];
			cIndexes[0] = classIndex;
			ICRemoveMissingValues removeMissing = new ICRemoveMissingValues(
					cIndexes, true);
			test = removeMissing.filter(test);

			int numTestInstances = test.numInstances();
			// Counted once per partition, not once per model, so it matches the instance count of
			// each single matrix.
			_totInstances += numTestInstances;

			for (int m = 0; m < numModels; m++) {

				// Every model is trained and tested on the same partition, so their matrices stay
				// comparable.
				_models.get(m).learn(train);

				ICData testClassified = new ICData(test);

				_models.get(m).classify(testClassified);

				for (int i = 0; i < numTestInstances; i++) {
					int predictedIndex = (int) testClassified.instance(i)
							.getAttValue(classIndex);

					int actualIndex = (int) test.instance(i).getAttValue(
							classIndex);

					_confusionMatrix[m][predictedIndex][actualIndex] += 1;
				}

			}

		}

	}

}
