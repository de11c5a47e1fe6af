/*
 * Computes classification metrics for a stack of confusion matrices, one per procedure over the
 * same data, and returns one value per matrix. Each list entry m refers to _confusionMatrix[m], so
 * entry m of any two lists describes the same matrix. The per-class metrics go through
 * confusionMatrix(double), which folds each matrix into a 2x2 one-vs-rest table. _confusionMatrix
 * and _totInstances must be set, with evaluate() as the abstract hook, before any metric is
 * called.
 */
package selnevo.evaluation.supervised;

import selnevo.evaluation.ICTraintTestPartitionGenerator;
import selnevo.exceptions.ICParameterException;

import java.util.ArrayList;

/**
 * Base class for the evaluation of results
 * in different procedures (i.e.: distinct partitions, strategies, etc...),
 * but related to the same data.
 */
public abstract class ICClassifierListEvaluator {
	
	/**The confusion matrix for the current structure*/
	protected double[][][] _confusionMatrix;
	/**
	 * This single divisor is shared by every matrix's accuracy, so each matrix is expected to
	 * count the same number of instances.
	 */
	protected double _totInstances;
	protected ICTraintTestPartitionGenerator _ttGen;
	
	/**
	 * Method to evaluate the classifier.
	 * @throws ICParameterException 
	 */
	public abstract void evaluate() throws ICParameterException;
	
	public double[][][] confusionMatrix(){
		return _confusionMatrix;
	}
	
	/**
	 * For matrix m, [0][0] is the diagonal cell of classValue, [0][1] the rest of row classValue,
	 * [1][0] column classValue in the other rows, and [1][1] everything else. Example with rows
	 * {5,1,0},{2,6,1},{0,3,4} and classValue 0: the cells are 5, 1, 2 and 14, summing to the
	 * original 22.
	 */
	public double[][][] confusionMatrix(double cValue){
		double[][][] cm = new double[_confusionMatrix.length][][];
		for(int m = 0; m < _confusionMatrix.length; m++){
			int classValue = (int)cValue;
			cm[m] = new double[2][2];
			cm[m][0][0] = _confusionMatrix[m][classValue][classValue];
			for(int i = 0; i < _confusionMatrix[m].length; i++) if(i != classValue)
				// Off-diagonal cells of row classValue.
				cm[m][0][1]+=_confusionMatrix[m][classValue][i];
			for(int i = 0; i < _confusionMatrix[m].length; i++) if(i != classValue)
				for(int j = 0; j < _confusionMatrix[m].length; j++)
					// Cells of the other rows, split by column classValue.
					if(j == classValue)
						cm[m][1][0]+=_confusionMatrix[m][i][j];
					else
						cm[m][1][1]+=_confusionMatrix[m][i][j];
		}
		return cm;
	}
	
	
	public ArrayList<Double> accuracies(){
		ArrayList<Double> accuracies = new ArrayList<Double>();
		for(int m = 0; m < _confusionMatrix.length; m++){
			double acc = 0.0;
			for(int cv = 0; cv < _confusionMatrix[m].length; cv++)
				acc+=_confusionMatrix[m][cv][cv];
			// Example: diagonal cells 40 and 35 with _totInstances 100 give 0.75.
			accuracies.add(acc/_totInstances);
		}
		return accuracies;
	}
	
	
	public ArrayList<Double> classificationErrors(){
		ArrayList<Double> errors = new ArrayList<Double>();
		ArrayList<Double> accuracies = accuracies();
		for(int m = 0; m < _confusionMatrix.length; m++)
			errors.add(1.0 - accuracies.get(m));
		return errors;
	}
	
	public ArrayList<Double> sensitivities(double cValue){
		ArrayList<Double> sensitivities = new ArrayList<Double>();
		int classValue = (int)cValue;
		double[][][] cm = confusionMatrix(classValue);
		for(int m = 0; m < _confusionMatrix.length; m++)
			sensitivities.add(cm[m][0][0]/(cm[m][0][0]+cm[m][1][0]));
		return sensitivities;
	}
	
	public ArrayList<Double> TPRs(double cValue){
		return sensitivities(cValue);
	}
	
	public ArrayList<Double> recalls(double cValue){
		return sensitivities(cValue);
	}
	
	public ArrayList<Double> specificities(double cValue){
		ArrayList<Double> specificities = new ArrayList<Double>();
		double[][][] cm = confusionMatrix(cValue);
		for(int m = 0; m < _confusionMatrix.length; m++)
			specificities.add(cm[m][1][1]/(cm[m][0][1]+cm[m][1][1]));
		return specificities;
	}
	
	public ArrayList<Double> FPRs(double cValue){
		ArrayList<Double> fprs = new ArrayList<Double>();
		ArrayList<Double> specificities = specificities(cValue);
		for(int m = 0; m < _confusionMatrix.length; m++)
			fprs.add(1.0 - specificities.get(m));
		return fprs;
	}
	
	public ArrayList<Double> precisions(double cValue){
		ArrayList<Double> precisions = new ArrayList<Double>();
		double[][][] cm = confusionMatrix(cValue);
		for(int m = 0; m < cm.length; m++)
			precisions.add(cm[m][0][0]/(cm[m][0][1]+cm[m][0][0]));
		return precisions;
	}
	
	public ArrayList<Double> fMeasures(double cValue){
		ArrayList<Double> precisions = precisions(cValue);
		ArrayList<Double> recalls = recalls(cValue);
		ArrayList<Double> fmeasures = new ArrayList<Double>();
		for(int m = 0; m < _confusionMatrix.length; m++)
			fmeasures.add(2.0*recalls.get(m)*precisions.get(m)/(recalls.get(m)+precisions.get(m)));
		return fmeasures;
	}
}
