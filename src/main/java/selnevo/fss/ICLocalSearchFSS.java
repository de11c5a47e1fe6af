package selnevo.fss;

import selnevo.core.ICData;
import selnevo.exceptions.ICParameterException;
import selnevo.fss.scores.ICFSSScore;
import selnevo.optimization.heuristics.localsearch.ICLocalSearch;
import selnevo.optimization.heuristics.localsearch.policies.ICLocalSearchPolicy;

import java.util.ArrayList;

/**
 * Runs the local search from an empty feature set and turns the best boolean mask into attribute
 * indexes.
 */
public class ICLocalSearchFSS implements ICFSSAlgorithm{

	/**
	 * This variable contains the database that will be processed
	 */
	private ICData _data;

	private ICLocalSearchPolicy _sPolicy;

	/*****************************************************************************************************************
	 * This class requires an ICFSSScore, that is used to score one possible subset and return it in order to see wich is
	 * the result of this neighbour
	 */
	private ICFSSScore _fssScore=null;

	private int[] _selectedAttributes;

	/*****************************************************************************************************************
	 * Feature subset selection by means of a local search (hill climbing, tabu, SA, ... )
	 * @param sp				Policy of the local search
	 * @param scoringFunction	Score used to evaluate each subset
	 */
	public ICLocalSearchFSS(ICLocalSearchPolicy sp, ICFSSScore scoringFunction){
		super();
		_sPolicy=sp;
		_fssScore=scoringFunction;
	}

	/**
	 * Method to set the database where the features have to be selected
	 */
	public void setDatabase(ICData data) throws ICParameterException {
		_data=data;

		//REMARK: In order to have an array of boolean, the dataset can only have one class variable
		if(_data.getClassIndexes()==null || _data.getClassIndexes().size()!=1)
			throw new ICParameterException("The dataset can only contain one and only one class variable!!!");
	}


	/**
	 * It returns the attributes that were selected during the execution of the classifier
	 * @return
	 */
	public int[] selectedAttributes(){
		return _selectedAttributes;
	}

	

	/*****************************************************************************************************************
	 * Method to run the algorithm. The class stores the selected attributes in _selectedAttributes
	 */
	public void run() {
		boolean[] subset = null;
		try{
			// Always starts empty, so the search begins with only the class selected.
			ICFSSProblem problem = new ICFSSProblem(_data,true,_fssScore);
			ICLocalSearch ls = new ICLocalSearch(problem, _sPolicy, false);

			ls.run();

			subset=(boolean[]) ls.getBestSolution();
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}

		// I store the features that have been selected in the subset
		ArrayList<Integer> listOfIndexes = new ArrayList<Integer>();
		// The class position is always true in the mask, so it appears among the selected
		// attributes.
		for(int a=0;a<subset.length;a++)
			if(subset[a])
				listOfIndexes.add(a);

		_selectedAttributes=new int[listOfIndexes.size()];
		for(int i=0;i<_selectedAttributes.length;i++){
			_selectedAttributes[i]=listOfIndexes.get(i);
		}
	}

}
