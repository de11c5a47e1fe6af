/*
 * Scores a feature subset with the CFS merit. The constructor requires exactly one class index and
 * builds one row of symmetrical-uncertainty values (log base 2) per attribute, which getScore
 * reads as [from][to] for every selected pair.
 */
package selnevo.fss.scores;

import selnevo.core.ICData;
import selnevo.exceptions.ICParameterException;
import selnevo.math.statistics.ICInfoTheory;

/**
 * This class implements the score used in the CFS feature subset selection algorithm
 */
public class ICCFSScore implements ICFSSScore{

	private double [][] _correlation;
	private int _classIndex;
	private final double LOGBASE =2; 
	public ICCFSScore(ICData dataset) throws ICParameterException{
		if(dataset.getClassIndexes()==null || dataset.getClassIndexes().size()!=1)
			throw new ICParameterException("This class requires datasets with one and only one class variable!!!");
		_classIndex = dataset.getClassIndexes().get(0);
		_correlation = new double [dataset.numAttributes()][];
		for(int attribute=0; attribute< dataset.numAttributes(); attribute++){
			ICInfoTheory it = new ICInfoTheory(dataset,attribute,LOGBASE);
			_correlation[attribute] = it.symmetricalUncertainty();
		}
	}
	
	public double getScore(boolean[] subset) {
		// Starts at -1 so that, when the class position is selected, k ends at the number of other
		// selected positions.
		double k=-1;
		double countII=0;double sumII=0;
		double sumCI=0;
		double countCI=0;
		for(int from=0; from<_correlation.length-1;from++){
			if(subset[from]){
				k++;
				for(int to=0; to<_correlation.length;to++){
					if(subset[to]){
						// Pairs touching the class feed the class-feature mean; all other pairs
						// feed the feature-feature mean, diagonal excluded.
						if(from!=_classIndex&&to!=_classIndex){
							if(from!=to){
								sumII+=_correlation[from][to];
								countII++;
							}
						}
						else{
							sumCI+=_correlation[from][to];
							countCI++;
						}
					}
				}
			}
		}
		// The loop above never takes the last position as "from", so that position is counted
		// here.
		if(subset[subset.length-1]) k++;
		double score = 0;
		// merit = k·meanCI / sqrt(k + k(k−1)·meanII). For example, with class 2 and attributes 0
		// and 1 selected, k=2, meanCI=(c02+c12)/2 and meanII=(c01+c10)/2. If no class pair was
		// counted, 0.0/0.0 makes the score NaN.
		if(k>0) score = (k*(sumCI/countCI)) / Math.sqrt(k+(k*(k-1)*(countII>0 ? sumII/countII : 0)));
		return score;
	}

}
