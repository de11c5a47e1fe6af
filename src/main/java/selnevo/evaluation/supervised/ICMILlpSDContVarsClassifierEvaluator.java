/*
 * Evaluates one classifier on ICDataMILlp data over the partitions of a train/test generator. For
 * each partition it selects the train and test bags, optionally discretizes both with cut points
 * estimated on the train bags only, optionally splits the train bags, and optionally converts the
 * train set according to _type. It then learns, classifies a new ICData built from the test set,
 * and tallies the results. The constructor rejects data with a null class index list or more than
 * one class index.
 */
package selnevo.evaluation.supervised;

import selnevo.bagsplit.ICBagSplitter;
import selnevo.classification.ICClassifier;
import selnevo.core.ICAttribute;
import selnevo.core.ICData;
import selnevo.core.ICDataMILlp;
import selnevo.evaluation.ICTraintTestPartitionGenerator;
import selnevo.exceptions.ICParameterException;
import selnevo.filtering.ICDataFilter;
import selnevo.filtering.bags.ICFilterBags;
import selnevo.filtering.discretization.ICDiscretizer;

import java.util.ArrayList;

/**
 * Evaluates classifiers
 * 
 */
public class ICMILlpSDContVarsClassifierEvaluator extends ICClassifierEvaluator {

	/**
	 * Classifier that is relearned from scratch on the training set of every partition.
	 */
	protected ICClassifier _model;
	/**
	 * Optional; when null, the training bags are used without splitting.
	 */
	protected ICBagSplitter _splitter;
	/**
	 * Optional; when null, neither the train nor the test set is discretized.
	 */
	protected ICDiscretizer _discretizer;

	protected ICData _data;
	/**
	 * 1 converts the training set with toMIL, 2 with toSemiSupervised; any other value leaves it
	 * as ICDataMILlp.
	 */
	protected int _type;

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
	 * @param discr
	 *            : Discretizer
	 * @param type
	 *            :
	 *            <ul>
	 *            <li><b>0</b> : MILlp</li>
	 *            <li><b>1</b> : MIL</li>
	 *            <li><b>2</b> : Semi Supervised<li>
	 *            </ul>
	 * @throws ICParameterException
	 *             :
	 */
	public ICMILlpSDContVarsClassifierEvaluator(ICData data,
			ICClassifier model, ICTraintTestPartitionGenerator ttGen,
			ICDiscretizer discr, ICBagSplitter split, int type)
			throws ICParameterException {
		// just for this implementation
		if (data.getClassIndexes() == null
				|| data.getClassIndexes().size() > 1) {
			// Only a single class column is supported, because evaluate reads index 0 of the class
			// list.
			throw new ICParameterException(
					"There cannot be more than one class variable");
		}

		this._data = data;
		this._model = model;
		this._ttGen = ttGen;
		_type = type;
		_discretizer = discr;
		_splitter = split;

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

		// A numeric class cannot index the confusion matrix, so it is rejected before any
		// partition is processed.
		if (_data.attribute(classIndex).getType() == ICAttribute.ICAttType.numeric) {
			throw new ICParameterException(
					"Some of the class variables are numerical!!!");
		}

		int numPartitions = _ttGen.getNumberOfPartitions();
		int numClassValues = _data.attribute(classIndex).getAttCardinality();

		// Rows are predicted values and columns are actual values, sized by the class cardinality;
		// three class values give a 3x3 matrix. It is rebuilt on every call.
		this._confusionMatrix = new double[numClassValues][numClassValues];

		ArrayList<double[]> predVSact = new ArrayList<double[]>();

		for (int p = 0; p < numPartitions; p++) {

			ICDataFilter filter;

			// ICFilterBags casts its input to ICDataMILlp, so _data must be of that type.
			filter = new ICFilterBags(_ttGen.getTrain(p));
			ICData train = filter.filter(_data);

			// Cut points are re-estimated from this partition's training bags before anything is
			// discretized.
			if (_discretizer != null) _discretizer.setReferenceData(train);
			// The true flag makes the discretizer rewrite train in place and return the same
			// object.
			if (_discretizer != null) train = _discretizer.discretize(train, true);

			// Splitting runs after discretization, so the split bags already hold interval
			// indexes.
			if (_splitter != null) {
				train = _splitter.split((ICDataMILlp) train);
			}

			filter = new ICFilterBags(_ttGen.getTest(p));
			ICData test = filter.filter(_data);

			// Test data is discretized with the cut points taken from the training bags. If its
			// attribute list differs from the reference, this throws.
			if (_discretizer != null) test = _discretizer.discretize(test, true);

			// Only the training set is converted; the test set keeps its ICDataMILlp form.
			if (_type == 1) {
				train = ((ICDataMILlp) train).toMIL();
			} else if (_type == 2) {
				train = ((ICDataMILlp) train).toSemiSupervised();
			}

			int[] cIndexes = new int[1];
			cIndexes[0] = classIndex;

			_model.learn(train);

			ICData testClassified = new ICData(test);

			_model.classify(testClassified);

			int numTestInstances = testClassified.numInstances();
			_totInstances += numTestInstances;

			for (int i = 0; i < numTestInstances; i++) {
				int predictedIndex = (int) testClassified.instance(i)
						.getAttValue(classIndex);

				int actualIndex = (int) test.instance(i).getAttValue(classIndex);

				// The class values are cast to int to serve as indexes. For example, predicted 2
				// with actual 0 increments cell [2][0].
				_confusionMatrix[predictedIndex][actualIndex] += 1;

				double[] pDist = _model.classDistribution(test.instance(i));

				// Holds the class distribution followed by the actual index. For example, {0.7,
				// 0.3} with actual 1 becomes {0.7, 0.3, 1.0}.
				double[] pvsa = new double[pDist.length + 1];

				for (int cv = 0; cv < pDist.length; cv++) {
					pvsa[cv] = pDist[cv];
				}

				pvsa[pDist.length] = actualIndex;

				predVSact.add(pvsa);
			}

			// Called after every partition with the list accumulated so far, so the last call sees
			// the entries of all partitions.
			createPredVsAct(predVSact);

		}

	}
}
