/*
 * Evaluates a list of multi-dimensional classifiers on the same train/test partitions, so the
 * models are compared on identical data. For each partition, evaluate() trains and classifies with
 * each model in turn and counts its predictions in its own joint confusion matrix, indexed
 * [model][predicted joint index][actual joint index]. Every metric returns an ArrayList with one
 * entry per model, in list order, by marginalizing each model's matrix onto one class variable
 * and, for per-value metrics, collapsing it into a one-vs-rest 2x2 table. evaluate() must run
 * before any metric.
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

public class ICMDClassifierListEvaluator extends ICClassifierListEvaluator{
	protected ArrayList<ICMDClassifier> _models; // Models used to classify the data
	protected ICData _data; // Data used for evaluation
	protected int[] _classIndexes; // indexes of the class variables in the data set

	/**
	 * Requires at least two class variables. The model list is stored as given, so its order sets
	 * the order of every result list.
	 */
	public ICMDClassifierListEvaluator(ICData data, ArrayList<ICMDClassifier> models, ICTraintTestPartitionGenerator ttGen) throws ICParameterException {
		if (data.getClassIndexes() == null || data.getClassIndexes().size() < 2) {
			throw new ICParameterException("To evaluate a multi-dimensional class classifier you need a data set with more than one class variable");
		}
		_data = data;
		_models = models;
		_ttGen = ttGen;
	}

	@Override
	public void evaluate() throws ICParameterException {
		
		int numPartitions = _ttGen.getNumberOfPartitions();
		int numClassVariables = _data.getClassIndexes().size();
		_classIndexes = new int[numClassVariables];
		int numClassValues = 1;
		
		// The joint class space size is the product of the class cardinalities, e.g. 2 and 3
		// values give 6; a numeric class variable aborts the evaluation.
		for (int ci = 0; ci < numClassVariables; ci++) {
			_classIndexes[ci] = (int)_data.getClassIndexes().get(ci);
			if (_data.attribute(_classIndexes[ci]).getType() == ICAttribute.ICAttType.numeric) {
				throw new ICParameterException("Some of the class variables are numerical!!!");
			}
			numClassValues *= _data.attribute(_classIndexes[ci]).getAttCardinality();
		}
		
		int numModels = _models.size();
		// One square joint matrix per model, all of the same size.
		_confusionMatrix = new double[numModels][numClassValues][numClassValues];

		double [] predictedValues = new double[numClassVariables]; 
		double [] actualValues = new double[numClassVariables]; 

		
		for (int p = 0; p < numPartitions; p++) {
			ICDataFilter filter = new ICFilterInstances(_ttGen.getTrain(p));
			ICData train = filter.filter(_data);
			filter = new ICFilterInstances(_ttGen.getTest(p));
			ICData test = filter.filter(_data); 

			ICRemoveMissingValues removeMissing = new ICRemoveMissingValues(_classIndexes, true); // Remove the missing for the test
			test = removeMissing.filter(test);			
			
			// Added once per partition, outside the model loop, so _totInstances counts evaluated
			// test instances once and serves as the shared denominator for every model.
			int numTestInstances = test.numInstances();
			_totInstances += numTestInstances;
			
			for (int m = 0; m < numModels; m++) {
				// Every model learns from the same training set and classifies its own copy of the
				// same filtered test set. Actual values are then read from test and predictions
				// from testClassified.
				_models.get(m).learn(train);
				// Classifying the test data
				ICData testClassified = new ICData(test);
				_models.get(m).classify(testClassified); // The class variables in the testClassified data set is now filled with the predictions
				// Calculate the confusion matrix
				for (int i = 0; i < numTestInstances; i++) {
					for (int c = 0; c < numClassVariables; c++) {
						predictedValues[c] = testClassified.instance(i).getAttValue(_classIndexes[c]);
						actualValues[c] = test.instance(i).getAttValue(_classIndexes[c]);
					}
					
					// Mapping whole combinations to one index means a count lands on the diagonal
					// only if every class variable matches.
					int predictedIndex = ICDataUtils.jointIndex(_classIndexes, _data.getAttList(), predictedValues);
					int actualIndex = ICDataUtils.jointIndex(_classIndexes, _data.getAttList(), actualValues);

					// Rows are predictions and columns are actual values; each model's matrix sums
					// to _totInstances.
					_confusionMatrix[m][predictedIndex][actualIndex]++;
				}
			}
		}
	}

	/**
	 * cIndex is an attribute index, converted to its position in the class list. For each model,
	 * every joint cell is decomposed into per-variable values, and its count is added at the
	 * chosen variable's predicted and actual values, giving one cardinality-sized matrix per
	 * model.
	 */
	public double[][][] confusionMatrix(int cIndex) throws ICParameterException {
		if(!_data.getClassIndexes().contains(cIndex)){
			throw new ICParameterException("The index provided does not correspond with a class variable");
		}
		int indexOfC = _data.getClassIndexes().indexOf(cIndex);
		
		int numClassValues = 0;
		numClassValues = _data.attribute(cIndex).getAttCardinality();
		int numModels = _models.size();
		
		double[][][] margCM = new double[numModels][numClassValues][numClassValues];
		
		for (int m = 0; m < numModels; m++) {
			for (int i = 0; i < _confusionMatrix[m].length; i++) {
				double [] predictedValues = ICDataUtils.decomposeJointIndex(_classIndexes, _data.getAttList(), i);
				for (int j = 0; j < _confusionMatrix[m].length; j++) {
					double [] actualValues = ICDataUtils.decomposeJointIndex(_classIndexes, _data.getAttList(), j);
					margCM[m][(int) predictedValues[indexOfC]][(int) actualValues[indexOfC]] += _confusionMatrix[m][i][j];				
				}
			}
		}
		return margCM;
	}

	/**
	 * Builds one one-vs-rest table per model: [m][0][0] is TP, [m][0][1] is FP, [m][1][0] is FN
	 * and [m][1][1] is TN for cValue, which is cast to an int code.
	 */
	public double[][][] confusionMatrix(int cIndex, double cValue) throws ICParameterException {
		double[][][] margCM = confusionMatrix(cIndex);
		int classValue = (int) cValue;

		double[][][] cm = new double[margCM.length][2][2];
		for (int m = 0 ; m < margCM.length; m++) {
			cm[m][0][0] = margCM[m][classValue][classValue];

			for (int i = 0; i < margCM[m].length; i++) {			
				if (i == classValue) continue;
				cm[m][0][1] +=  margCM[m][classValue][i];
	
			}
			for (int i = 0; i < margCM[m].length; i++) {
				if (i == classValue) continue;
				for (int j = 0; j < margCM[m].length; j++) {
					if (j == classValue) {
						cm[m][1][0] +=  margCM[m][i][j];					
					} else {
						cm[m][1][1] +=  margCM[m][i][j];
					}
				}			
			}
		}
		return cm;
	}

	public ArrayList<Double> accuracies(int cIndex) throws ICParameterException {		
		double[][][] cm = confusionMatrix(cIndex);
		ArrayList<Double> accuracies = new ArrayList<>();
		for (int m = 0; m < cm.length; m++) {
			double acc = 0;
			for (int cv = 0; cv < cm[m].length; cv++) {
				acc += cm[m][cv][cv];
			}
			// Divides by the shared total, so each entry is that model's fraction of correct
			// predictions for this variable.
			acc = acc/_totInstances;
			accuracies.add(acc);
		}
		return accuracies;
	}

	public ArrayList<Double> classificationError(int cIndex) throws ICParameterException {
		ArrayList<Double> errors = new ArrayList<>();
		ArrayList<Double> accuracies = accuracies(cIndex);
		for (int m = 0 ; m < accuracies.size(); m++) {
			errors.add(1 - accuracies.get(m));
		}
		return errors;
	}

	public ArrayList<Double> sensitivity(int cIndex, double cValue) throws ICParameterException{
		double [][][] cm = confusionMatrix(cIndex, cValue);
		ArrayList<Double> sensitivities = new ArrayList<>();
		for (int m = 0; m < cm.length; m++) {
			// TP/(TP+FN) per model; NaN when cValue never occurs in the test sets.
			sensitivities.add(cm[m][0][0]/(cm[m][0][0] + cm[m][1][0]));
		}
		return sensitivities;
	}

	public ArrayList<Double> TPRs(int cIndex, double cValue) throws ICParameterException{
		return sensitivity(cIndex, cValue);
	}

	public ArrayList<Double> recalls(int cIndex, double cValue) throws ICParameterException{
		return sensitivity(cIndex, cValue);
	}

	public ArrayList<Double> specificities(int cIndex, double cValue) throws ICParameterException{
		double [][][] cm = confusionMatrix(cIndex, cValue);
		ArrayList<Double> specificities = new ArrayList<>();
		for (int m = 0; m < cm.length; m++) {
			// TN/(FP+TN) per model; NaN when every test instance has value cValue.
			specificities.add(cm[m][1][1]/(cm[m][0][1] + cm[m][1][1]));
		}
		return specificities;
	}

	public ArrayList<Double> FPRs(int cIndex, double cValue) throws ICParameterException{
		ArrayList<Double> fprs = new ArrayList<>();
		ArrayList<Double> specificities = specificities(cIndex, cValue);
		// Each false positive rate is 1 minus the specificity at the same list position.
		for (int m = 0; m < specificities.size(); m++) {
			fprs.add(1 - specificities.get(m));
		}
		
		return fprs;
	}

	public ArrayList<Double> precisions(int cIndex, double cValue) throws ICParameterException{
		double [][][] cm = confusionMatrix(cIndex, cValue);
		ArrayList<Double> precisions = new ArrayList<>();
		for (int m = 0; m < cm.length; m++) {
			// TP/(TP+FP) per model; NaN for a model that never predicts cValue.
			precisions.add(cm[m][0][0]/(cm[m][0][1] + cm[m][0][0]));
		}
		return precisions;
	}

	public ArrayList<Double> fMeasures(int cIndex, double cValue) throws ICParameterException{
		ArrayList<Double> p = precisions(cIndex, cValue);
		ArrayList<Double> r = recalls(cIndex, cValue);
		ArrayList<Double> fmeasures = new ArrayList<>();
		for (int m = 0 ; m < p.size(); m++) {			
			// Harmonic mean per model. Positions in both lists match because both are derived from
			// the same per-model matrices in model order.
			fmeasures.add(2 * r.get(m) * p.get(m)/ (r.get(m) + p.get(m)));
		}
		
		return fmeasures;
	}

	
}
