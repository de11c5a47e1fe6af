package selnevo.fss;

import selnevo.optimization.localsearch.ICLocalSearchSolution;

/**
 * A feature subset as an index array; null stands for the empty subset.
 */
public class ICLocalSearchFeatureSubset implements ICLocalSearchSolution
{
	private int[] _selectedAttributes;
	/**
	 * This value represents the score computed for all the features associated
	 * to this solution
	 */
	private double _score=Double.NaN;
	
	public ICLocalSearchFeatureSubset(int[] attributeIndexes)
	{
		super();
		_selectedAttributes = attributeIndexes;
	}
	
	 
	public void setScore(double score){
		_score=score;
	}
	
	public double getScore(){
		return _score;
	}
	
	public int[] getSubset()
	{
		return _selectedAttributes;
	}
	
	/************************************************************************************************************************
	 * BEGIN: Inheritance of ICLocalSearchSolution
	 ************************************************************************************************************************/

	public int compareTo(ICLocalSearchSolution solution) 
	{
		ICLocalSearchFeatureSubset s = (ICLocalSearchFeatureSubset)solution;
		int comparison = 0;
		if(s.getScore()>_score){
			comparison = 1;
		}else if(s.getScore()<_score){
			comparison = -1;
		}
		return comparison;
	}

	/**
	 * It checks if the solution is already evaluated or not.
	 */
	public boolean isEvaluated() 
	{
		return !Double.isNaN(_score);
	}

	/************************************************************************************************************************
	 * END: Inheritance of ICLocalSearchSolution
	 ************************************************************************************************************************/
}
