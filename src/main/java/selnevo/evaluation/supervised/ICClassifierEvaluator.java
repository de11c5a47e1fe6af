package selnevo.evaluation.supervised;

import selnevo.evaluation.ICTraintTestPartitionGenerator;
import selnevo.exceptions.ICParameterException;
import selnevo.utils.comparators.ICIndexValuePairComparator;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Base class for the evaluation of a classifier's results.
 */
public abstract class ICClassifierEvaluator {
	
	/**Predicted VS actual matrix; for each instance, the columns
	 * [0-&lt;cardinality - 1&gt;] hold the confidences for each class-value,
	 * and the last column holds the actual value.*/
	protected double[][] _predictedVSactual;
	/**The confusion matrix for the current structure*/
	protected double[][] _confusionMatrix;
	protected double _totInstances;
	protected ICTraintTestPartitionGenerator _ttGen;
	
	/**
	 * Method to evaluate the classifier.
	 * @throws ICParameterException 
	 */
	public abstract void evaluate() throws ICParameterException;
	
	/**
	 * The confusion matrix is a matrix of size
	 * [cardinality x cardinality], containing
	 * the predicted vs actual row/column structure.
	 * @return The confusion matrix.
	 */
	public double[][] confusionMatrix(){
		return _confusionMatrix;
	}
	
	/**
	 * Specific way of getting the confusion matrix. This method
	 * returns a <b>binary</b> confusion matrix for the
	 * analyzed class value (cValue), that is:
	 * (0, 0) <b>true positives</b>,
	 * (0, 1) <b>false positives</b>, (1, 0) <b>false negatives</b>
	 * and (1, 1) <b>true negatives</b>.
	 * @param cValue: The class value to be analyzed.
	 * @return The double[2][2] matrix.
	 */
	public double[][] confusionMatrix(double cValue){
		int classValue = (int)cValue;
		double[][] cm = new double[2][2];
		// cValue is truncated to an int row/column index into the confusion matrix.
		cm[0][0] = _confusionMatrix[classValue][classValue];
		for(int i = 0; i < _confusionMatrix.length; i++)
			// Off-diagonal cells of row classValue.
			if(i != classValue)
				cm[0][1]+=_confusionMatrix[classValue][i];
		for(int i = 0; i < _confusionMatrix.length; i++)
			if(i != classValue)
				for(int j = 0; j < _confusionMatrix.length; j++)
					// Cells of the other rows, split by column classValue.
					if(j == classValue)
						cm[1][0]+=_confusionMatrix[i][j];
					else
						cm[1][1]+=_confusionMatrix[i][j];
		return cm;
	}
	
	
	public double accuracy(){
		double acc = 0.0;
		for(int cv = 0; cv < _confusionMatrix.length; cv++)
			acc+=_confusionMatrix[cv][cv];
		// Divides by _totInstances, which subclasses must set; at zero the result is NaN or
		// infinite.
		return acc/_totInstances;
	}
	
	
	public double classificationError(){
		return 1 - accuracy();
	}
	
	/**
	 * The sensitivity (recall or TPR)
	 * for the analyzed class value.
	 * @param cValue: The class value to be analyzed.
	 * @return The sensitivity, recall or true positive rate.
	 */
	public double sensitivity(double cValue){
		int classValue = (int)cValue;
		double[][] cm = confusionMatrix(classValue);
		// A zero denominator gives NaN rather than an exception.
		return cm[0][0]/(cm[0][0]+cm[1][0]);
	}
	
	public double TPR(double cValue){
		return sensitivity(cValue);
	}
	
	public double recall(double cValue){
		return sensitivity(cValue);
	}
	
	/**
	 * The specificity, or the true negative rate for cValue.
	 * @param cValue: The analyzed class value.
	 * @return The specificity.
	 */
	public double specificity(double cValue){
		double[][] cm = confusionMatrix(cValue);
		return cm[1][1]/(cm[0][1]+cm[1][1]);
	}
	
	public double FPR(double cValue){
		return 1.0 - specificity(cValue);
	}
	
	public double precision(double cValue){
		double[][] cm = confusionMatrix(cValue);
		return cm[0][0]/(cm[0][1]+cm[0][0]);
	}
	
	public double fMeasure(double cValue){
		double p = precision(cValue);
		double r = recall(cValue);
		// If both precision and recall are zero this yields NaN.
		return 2*r*p/(r+p);
	}
	
	/**
	 * The ROC points (FPR, TPR) for the class cValue.
	 * The returned matrix is of size:
	 * [numInstances + 1][2].
	 * @param cValue: The analyzed class-value.
	 * @return The matrix containing the ROC points.
	 */
	public double[][] rocPoints(double cValue){
		// One point per threshold plus the all-positive start, hence numInstances + 1 rows.
		double[][] rocPoints = new double[_predictedVSactual.length+1][2];
		ArrayList<double[]> probClassPairs = new ArrayList<double[]>();
		
		double tp = 0, tn = 0, fp = 0, fn = 0;
		
		/* The first ROC point assumes every instance is
		 * classified as positive: tn = fn = 0.
		 */
		for(int p = 0; p < _predictedVSactual.length; p++){
			double[] newPair = new double[2];
			// Confidence for cValue.
			newPair[0] = _predictedVSactual[p][(int)cValue];
			// Is the actual value equal to the current class-value?
			if(cValue == _predictedVSactual[p][_predictedVSactual[p].length-1]){
				newPair[1] = 1;
				// The instance is cValue (positive)
				tp++;
			} else {
				newPair[1] = 0;
				fp++;
			}
			probClassPairs.add(newPair);
		}
		// Sorted by increasing confidence for cValue, so the least confident instances move to
		// the negative side first.
		Collections.sort(probClassPairs, new ICIndexValuePairComparator(0, false));
		// First ROC point: every instance classified as positive.
		rocPoints[0][0] = fp/(fp+tn);
		rocPoints[0][1] = tp/(tp+fn);
		
		for(int p = 0; p < _predictedVSactual.length; p++){
			// Each step moves one more instance to the negative side.
			double actualClass = probClassPairs.get(p)[1];
			if(actualClass == 0){
				fp--;
				tn++;
			} else {
				tp--;
				fn++;
			}
			rocPoints[p+1][0] = fp/(fp+tn);
			rocPoints[p+1][1] = tp/(tp+fn);
		}
		return rocPoints;
	}
	
	public double auc(double cValue){
		double[][] rocPoints = rocPoints(cValue);
		double area = 0.0;
		for(int p = 0; p < rocPoints.length - 1; p++){
			double x1 = rocPoints[p][0];
			double y1 = rocPoints[p][1];
			double x2 = rocPoints[p+1][0];
			double y2 = rocPoints[p+1][1];
			// Trapezoid rule over the FPR steps (the points run from (1,1) down to (0,0)).
			area += (x1-x2)*((y2+y1)/2.0);
		}
		return area;
	}
	
	/**
	 * Creating the predVS act matrix.
	 * @param listOfPairs: The booked pairs of predicted vs actual.
	 */
	protected void createPredVsAct(ArrayList<double[]> listOfPairs){
		// Each row is replaced by the list's array, so rows keep their own length, not 2.
		_predictedVSactual = new double[listOfPairs.size()][2];
		for(int i = 0; i < _predictedVSactual.length; i++)
			_predictedVSactual[i] = listOfPairs.get(i);
	}

}
