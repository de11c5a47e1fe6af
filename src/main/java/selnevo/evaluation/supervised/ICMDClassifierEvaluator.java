/*
 * Evaluates a classifier that predicts several discrete class variables at once. For each
 * train/test partition from the partition generator, it learns on the training instances and
 * counts the test predictions in one joint confusion matrix, indexed by predicted and actual
 * combinations of class values. evaluate() must run before any metric, because every metric reads
 * _confusionMatrix, _classIndexes and _totInstances, which are filled there. Per-variable metrics
 * marginalize the joint matrix onto one class variable, and per-value metrics collapse that
 * further into a one-vs-rest 2x2 table.
 */
package selnevo.evaluation.supervised;

import selnevo.classification.ICMDClassifier;
import selnevo.core.ICAttribute;
import selnevo.core.ICData;
import selnevo.evaluation.ICTraintTestPartitionGenerator;
import selnevo.exceptions.ICParameterException;
import selnevo.filtering.ICDataFilter;
import selnevo.filtering.instances.ICFilterInstances;
import selnevo.filtering.instances.ICRemoveMissingValues;
import selnevo.utils.ICDataUtils;

import java.util.ArrayList;

public class ICMDClassifierEvaluator extends ICClassifierEvaluator {
	protected ICMDClassifier _model; // Model used to classify the data
	protected ICData _data; // Data used for evaluation
	protected int[] _classIndexes; // indexes of the class variables in the data set

	/**
	 * Rejects data with a null class list or fewer than two class variables. _predictedVSactual is
	 * sized with one row per instance of the full data set.
	 */
	public ICMDClassifierEvaluator(ICData data, ICMDClassifier model, ICTraintTestPartitionGenerator ttGen) throws ICParameterException {
		if (data.getClassIndexes() == null || data.getClassIndexes().size() < 2) {
			throw new ICParameterException("To evaluate a multi-dimensional class classifier you need a data set with more than one class variable");
		}
		_data = data;
		_model = model;
		_ttGen = ttGen;

		_predictedVSactual = new double[data.numInstances()][2];
	}

	@Override
	public void evaluate() throws ICParameterException {
		int numPartitions = _ttGen.getNumberOfPartitions();

		int numClassVariables = _data.getClassIndexes().size();
		_classIndexes = new int[numClassVariables];
		// Copies the class attribute indexes into an array and multiplies their cardinalities to
		// get the size of the joint class space; for example, two class variables with 2 and 3
		// values give a 6x6 matrix. A numeric class variable has no finite set of values, so it
		// aborts the evaluation.
		int numClassValues = 1;
		for (int ci = 0; ci < numClassVariables; ci++) {
			_classIndexes[ci] = (int)_data.getClassIndexes().get(ci);
			if (_data.attribute(_classIndexes[ci]).getType() == ICAttribute.ICAttType.numeric) {
				throw new ICParameterException("Some of the class variables are numerical!!!");
			}
			numClassValues *= _data.attribute(_classIndexes[ci]).getAttCardinality();
		}
		_confusionMatrix = new double[numClassValues][numClassValues];

		ArrayList<double[]> predVSact = new ArrayList<>();		
		double [] predictedValues = new double[numClassVariables]; 
		double [] actualValues = new double[numClassVariables]; 


		for (int p = 0; p < numPartitions; p++) {
			ICDataFilter filter = new ICFilterInstances(_ttGen.getTrain(p));
			ICData train = filter.filter(_data);
			filter = new ICFilterInstances(_ttGen.getTest(p));
			ICData test = filter.filter(_data); 

			ICRemoveMissingValues removeMissing = new ICRemoveMissingValues(_classIndexes, true); // Remove the missing for the test
			test = removeMissing.filter(test); 

			// The same model instance learns each partition's training data before classifying
			// that partition's test data.
			_model.learn(train);

			// Classifying the test data
			ICData testClassified = new ICData(test);
			_model.classify(testClassified); // The class variables in the testClassified data set is now filled with the predictions
			int numTestInstances = testClassified.numInstances();
			// Counted after missing-value removal and summed over all partitions, this total is
			// the denominator for accuracy and mean absolute error.
			_totInstances += numTestInstances;

			// Calculate the confusion matrix
			for (int i = 0; i < numTestInstances; i++) {
				for (int c = 0; c < numClassVariables; c++) {
					predictedValues[c] = testClassified.instance(i).getAttValue(_classIndexes[c]);
					actualValues[c] = test.instance(i).getAttValue(_classIndexes[c]);
				}
				
				// Each combination of class values maps to one joint index, so a row or column is
				// a whole combination, and an instance lands on the diagonal only when every class
				// variable is predicted correctly.
				int predictedIndex = ICDataUtils.jointIndex(_classIndexes, _data.getAttList(), predictedValues);
				int actualIndex = ICDataUtils.jointIndex(_classIndexes, _data.getAttList(), actualValues);

				_confusionMatrix[predictedIndex][actualIndex]++;
				// Each stored row holds the model's joint class distribution for the instance,
				// followed by the actual joint index as its last entry.
				double [] pDist = _model.jointClassDistribution(test.instance(i));
				double [] pvsa = new double[pDist.length + 1];
				for (int cv = 0; cv < pDist.length; cv++) {
					pvsa[cv] = pDist[cv];
				}
				pvsa[pDist.length] = actualIndex;
				predVSact.add(pvsa);

			}
			// Called once per partition with the list accumulated over all partitions so far.
			createPredVsAct(predVSact);			

		}
	}

	/**
	 * cIndex is an attribute index in the data, not a position in the class list; indexOfC
	 * converts it. Each joint cell is decomposed into per-variable values, and its count is added
	 * at the chosen variable's predicted and actual values. With cardinalities 2 and 3, for
	 * instance, the 6x6 joint matrix collapses to 2x2 for the first variable. Values are cast to
	 * int, so they must be integer codes below the cardinality.
	 */
	public double[][] confusionMatrix(int cIndex) throws ICParameterException {
		if(!_data.getClassIndexes().contains(cIndex)){
			throw new ICParameterException("The index provided does not correspond with a class variable");
		}
		int indexOfC = _data.getClassIndexes().indexOf(cIndex);
		int numClassValues = 0;
		numClassValues = _data.attribute(cIndex).getAttCardinality();
		double[][] margCM = new double[numClassValues][numClassValues];
		for (int i = 0; i < _confusionMatrix.length; i++) {
			double [] predictedValues = ICDataUtils.decomposeJointIndex(_classIndexes, _data.getAttList(), i);
			for (int j = 0; j < _confusionMatrix.length; j++) {
				double [] actualValues = ICDataUtils.decomposeJointIndex(_classIndexes, _data.getAttList(), j);
				margCM[(int) predictedValues[indexOfC]][(int) actualValues[indexOfC]] += _confusionMatrix[i][j];				
			}
		}
		return margCM;
	}

	/**
	 * One-vs-rest table for cValue: [0][0] is predicted and actual cValue, [0][1] is predicted
	 * cValue but actually another value, [1][0] is predicted another value but actually cValue,
	 * and [1][1] has neither. With 3 values and cValue 1, [1][1] sums the four cells whose row and
	 * column are each 0 or 2.
	 */
	public double[][] confusionMatrix(int cIndex, double cValue) throws ICParameterException {
		double[][] margCM = confusionMatrix(cIndex);
		int classValue = (int) cValue;

		double[][] cm = new double[2][2];
		cm[0][0] = margCM[classValue][classValue];

		for (int i = 0; i < margCM.length; i++) {			
			if (i == classValue) continue;
			cm[0][1] +=  margCM[classValue][i];
		}
		for (int i = 0; i < margCM.length; i++) {
			if (i == classValue) continue;
			for (int j = 0; j < margCM.length; j++) {
				if (j == classValue) {
					cm[1][0] +=  margCM[i][j];					
				} else {
					cm[1][1] +=  margCM[i][j];
				}
			}			
		}
		return cm;
	}


	/**
	 * The marginal counts sum to _totInstances, so the diagonal share is the fraction of test
	 * instances where this variable was predicted right.
	 */
	public double accuracy(int cIndex) throws ICParameterException {		
		double[][] cm = confusionMatrix(cIndex);
		double acc = 0;
		for (int cv = 0; cv < cm.length; cv++) {
			acc += cm[cv][cv];
		}
		return acc/_totInstances;
	}

	/**
	 * Weights each error by the distance between value codes, treating them as ordered: predicted
	 * 2 with actual 0 adds 2 per instance.
	 */
	public double meanAbsoluteError(int cIndex) throws ICParameterException {		
		double[][] cm = confusionMatrix(cIndex);		
		double err = 0;
		for (int pv = 0; pv < cm.length; pv++) {			
			for (int cv = 0; cv < cm.length; cv++) {
				err += (Math.abs(pv-cv) * cm[pv][cv]);
			}

		}
		return err / _totInstances;
	}

	public double classificationError(int cIndex) throws ICParameterException {
		return 1 - accuracy(cIndex);
	}

	/**
	 * Joint-level error, built on the inherited no-argument accuracy().
	 */
	@Override
	public double classificationError() {
		return 1 - accuracy();
	}

	public double sensitivity(int cIndex, double cValue) throws ICParameterException{
		double [][] cm = confusionMatrix(cIndex, cValue);
		// cm[1][0] counts missed cValue instances, so this is TP/(TP+FN); if cValue never occurs,
		// the result is 0/0, which gives NaN.
		return cm[0][0]/(cm[0][0] + cm[1][0]);
	}

	public double TPR(int cIndex, double cValue) throws ICParameterException{
		return sensitivity(cIndex, cValue);
	}

	public double recall(int cIndex, double cValue) throws ICParameterException{
		return sensitivity(cIndex, cValue);
	}

	public double specificity(int cIndex, double cValue) throws ICParameterException{
		double [][] cm = confusionMatrix(cIndex, cValue);
		// Computes TN/(FP+TN), where cm[0][1] counts other values wrongly predicted as cValue.
		return cm[1][1]/(cm[0][1] + cm[1][1]);
	}

	public double FPR(int cIndex, double cValue) throws ICParameterException{
		return 1 - specificity(cIndex, cValue);
	}

	public double precision(int cIndex, double cValue) throws ICParameterException{
		double [][] cm = confusionMatrix(cIndex, cValue);
		// Computes TP/(TP+FP); the result is NaN if cValue is never predicted.
		return cm[0][0]/(cm[0][1] + cm[0][0]);
	}

	public double fMeasure(int cIndex, double cValue) throws ICParameterException{
		double p = precision(cIndex, cValue), r = recall(cIndex, cValue);
		// Harmonic mean of precision and recall; NaN when both are 0 or undefined.
		return 2 * r * p / (r + p);
	}

}
