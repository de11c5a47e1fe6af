/*
 * Frames feature subset selection as a local search problem driven by an external
 * ICLocalSearchAlgorithm, which calls getInitialSolution, getNeighbours and evaluateSolution.
 * Solutions are ICLocalSearchFeatureSubset index arrays, and null stands for the empty subset.
 * Forward mode starts empty and each neighbour adds one attribute; backward mode starts from every
 * non-class attribute and each neighbour drops one. The class attribute, taken as the first of the
 * dataset's class indexes, is never placed in a subset.
 */
package selnevo.fss;

import selnevo.core.ICData;
import selnevo.exceptions.ICParameterException;
import selnevo.math.scores.fss.ICFSSScore;
import selnevo.optimization.localsearch.ICLocalSearchAlgorithm;
import selnevo.optimization.localsearch.ICLocalSearchProblem;
import selnevo.optimization.localsearch.ICLocalSearchSolution;

import java.util.ArrayList;

public class ICLocalFSS extends ICLocalSearchProblem implements ICFSS{

	private ICData _data;

	/**
	 * if it is true, it is forward selection. If it is false, it is a backward elimination
	 */
	private boolean _forward;

	private ICLocalSearchAlgorithm _searchAlgorithm;


	private ICFSSScore _score;

	public ICLocalFSS(ICData data, ICLocalSearchAlgorithm algorithm, boolean forward, ICFSSScore score) throws ICParameterException{
		super();

		_forward = forward;
		_searchAlgorithm = algorithm;
		_score = score;
		_data = data;
	}
	

	public int[] getFeatureSubset() {
		// Runs the whole search on this problem and unwraps the best solution; the result is null
		// when the search ends on the empty subset.
		return ((ICLocalSearchFeatureSubset)_searchAlgorithm.run(this)).getSubset();
	}
	
	public ICLocalSearchSolution getInitialSolution() {
		int [] indexes;
		int classIndex = _data.getClassIndexes().get(0);
		ICLocalSearchFeatureSubset subset;
		
		if(_forward)
		{
			subset = new ICLocalSearchFeatureSubset(null);
			
		}else{ // backward
			
			// Lists every attribute except the class. For example, with 4 attributes and class
			// index 1 the array becomes {0, 2, 3}.
			indexes = new int [_data.numAttributes()-1];
			for(int i=0; i<indexes.length; i++){
				
				if(i<classIndex)
					indexes[i] = i;
				else
					indexes[i] = i+1;
			}
			
			subset = new ICLocalSearchFeatureSubset(indexes);
		}
		
		
		return subset;
	}
	
	
	public ArrayList<ICLocalSearchSolution> getNeighbours(ICLocalSearchSolution solution) {
		int classIndex = _data.getClassIndexes().get(0);
		//Indexes currently selected
		int [] currentIndexes = ((ICLocalSearchFeatureSubset)solution).getSubset();
		// Stays null when neither branch applies, for instance backward search from the empty
		// subset, so callers get null rather than an empty list.
		ArrayList<ICLocalSearchSolution> neighbours = null;

		if(_forward&(currentIndexes == null || (currentIndexes.length != _data.numAttributes())))
		{
			neighbours = new ArrayList<ICLocalSearchSolution>();

			
			ArrayList<Integer> indexes = new ArrayList<Integer>();
			if(currentIndexes != null)
			{
				for(int i=0; i<currentIndexes.length; i++)
					indexes.add(currentIndexes[i]);

				// Adding the class to the exclusion list keeps it out of every candidate built
				// below.
				indexes.add(classIndex);

				for(int i=0; i<_data.numAttributes(); i++){
					if(!indexes.contains(i))
					{
						int[] newIndexes = new int [currentIndexes.length+1];
						for(int j=0; j<currentIndexes.length; j++)
							newIndexes[j] = currentIndexes[j];
						// The new attribute is appended, so a subset's array order records the
						// order in which attributes were added.
						newIndexes[newIndexes.length-1] = i;

						neighbours.add(new ICLocalSearchFeatureSubset(newIndexes));
					}
				}
			}else
			{
				for(int i=0; i<_data.numAttributes(); i++)
				{
					if(i!=classIndex)
					{
						int[] index = new int [1];
						index[0] = i;
						neighbours.add(new ICLocalSearchFeatureSubset(index));
					}
				}

			}

		}else if(!_forward && (currentIndexes != null))
		{
			neighbours = new ArrayList<ICLocalSearchSolution>();
			
			// The only neighbour of a one-attribute subset is the empty subset, represented as
			// null rather than a zero-length array.
			if(currentIndexes.length==1)
			{
				neighbours.add(new ICLocalSearchFeatureSubset(null));
			}else
			{
				// Each pass drops position i. For example, with {0, 2, 3} and i=1, j=0 copies 0,
				// j=1 is skipped and j=2 shifts 3 down, giving {0, 3}.
				for(int i=0; i<currentIndexes.length; i++){
					int[] newIndexList = new int[currentIndexes.length-1];
					for(int j=0; j<currentIndexes.length; j++){
						
						if(i>j)
							newIndexList[j] = currentIndexes[j];
						else if(i<j)
							newIndexList[j-1] = currentIndexes[j];
					}
					neighbours.add(new ICLocalSearchFeatureSubset(newIndexList));					
				}
			}
		}

		return neighbours;
	}
	
	public void evaluateSolution(ICLocalSearchSolution solution) {
		
		
		ICLocalSearchFeatureSubset s = (ICLocalSearchFeatureSubset)solution;
		// Storing the score makes isEvaluated true and lets compareTo order solutions by it. For
		// the empty subset the score receives null.
		double sc = _score.getScore(s.getSubset());
		s.setScore(sc);
	}
}
