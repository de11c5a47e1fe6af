/*
 * Scores a subset by keeping only the selected attributes of the stored dataset and returning the
 * stored classifier's k-fold cross-validated accuracy. Each getScore call rebuilds the filtered
 * data and a fresh evaluator.
 */
package selnevo.fss.scores;

import selnevo.classification.ICClassifier;
import selnevo.core.ICData;
import selnevo.evaluation.ICKFold;
import selnevo.evaluation.supervised.ICSDClassifierEvaluator;
import selnevo.exceptions.ICParameterException;
import selnevo.filtering.attribute.ICFilterAttributes;

import java.util.ArrayList;

public class ICWrapperFSScore implements ICFSSScore{
	private ICData _data;
	private ICClassifier _model;
	private int _kFold;
	
	public ICWrapperFSScore(ICData data, ICClassifier model, int kFold){
		_data = data;
		_model = model;
		_kFold = kFold;
	}
	
	@Override
	public double getScore(boolean[] subset) {
		ArrayList <Integer> listOfIndexes = new ArrayList <Integer> ();
		
		for(int index=0; index<subset.length; index++){
			if(subset[index])
				listOfIndexes.add(index);
		}
		
		// Holds the selected positions in ascending order; for example, {true,false,true} gives
		// [0,2].
		int [] indexes = new int [listOfIndexes.size()];
		for(int i=0; i<indexes.length;i++){
			indexes[i] = listOfIndexes.get(i);
		}
		
		ICFilterAttributes filter = new ICFilterAttributes(indexes, false);
		ICData data = filter.filter(_data);
		
		ICSDClassifierEvaluator evaluator=null;
		try {
			// A parameter error is only printed, and getScore still goes on to read
			// evaluator.accuracy().
			evaluator = new ICSDClassifierEvaluator(data,_model,new ICKFold(_kFold,true,data));
			evaluator.evaluate();
		} catch (ICParameterException e) {
			e.printStackTrace();
		}
		return evaluator.accuracy();
	}
}
