package selnevo.fss;

import selnevo.core.ICData;
import selnevo.exceptions.ICParameterException;
import selnevo.fss.scores.ICFSSScore;
import selnevo.math.ICRandomGenerator;
import selnevo.optimization.heuristics.localsearch.ICLocalSearchProblem;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Local search problem over a boolean mask with one entry per attribute; the class entry is always
 * true and is never flipped.
 */
public class ICFSSProblem implements ICLocalSearchProblem{

	/**
	 * This is the dataset used to select the subset of features
	 */
	private ICData _data=null;

	/**
	 * This is the position of the class index.
	 */
	private int _classIndex;



	/*****************************************************************************************************************
	 * This class requires an ICFSSScore, that is used to score one possible subset and return it in order to see wich is
	 * the result of this neighbour
	 */
	private ICFSSScore _fssScore=null;

	/**
	 * 
	 * @param data
	 * @param startEmpty
	 * @param scoringFunction
	 * @throws Exception
	 */
	public ICFSSProblem(ICData data, boolean startEmpty, ICFSSScore scoringFunction) throws Exception{

		// A null list or more than one class index is rejected, because the mask has a single
		// fixed class position.
		ArrayList<Integer> classIndex= data.getClassIndexes();
		if(classIndex==null)
			throw new Exception("A class variable is needed for the FSS!!!");
		else if(classIndex.size()>1)
			throw new Exception("Only one class variable is allowed");

		_data=data;
		_fssScore=scoringFunction;
		_classIndex=classIndex.get(0);
		_emptyStart = startEmpty;
	}

	/************************************************************************************************
	 * BEGIN: Iteration of NEIGHBOURS
	 ************************************************************************************************/

	/**
	 * I use as solution a boolean per each feature. To iterate over the neighbours I will switch the bits of
	 * the current solution. I will "switch" the bits sequentially, skipping the class variable.
	 */
	
	/**
	 * This is the current solution. Every time that setCurrentSolution() method is called, this is set
	 */
	private boolean[] _currentSolution=null;

	/**
	 * This value includes the position of the boolean array that has to be switched to generate the next
	 * neighbour. When it is 0, it is necesary to switch the first boolean; when it is "length-1", it is necesary
	 * to switch the last element of the array.
	 * When it is -1, it means that it has generated all the possible neighbours, so the method "hasMoreNeighbours"
	 * return a FALSE.
	 */
	private int _nextToChange;

	private boolean _emptyStart; // if it is true:  the initial solution assumes not value is included. everything is a "0". if it is false, all the attributes inclided. the fss has to eliminate.
	
	/**
	 * Resets the neighbour scan to the first attribute that is not the class; the evaluation
	 * argument is ignored.
	 */
	public void setCurrentSolution(Object sol, double evaluation) {
		_currentSolution=(boolean[])sol;
		if(_classIndex!=0)
			_nextToChange=0;
		else
			_nextToChange=1;
	}

	/**
	 * Each call flips one more bit of the current mask. Example: five attributes with class 2 flip
	 * positions 0, 1, 3 and 4, then return null.
	 */
	public Object[] nextNeighbourEvaluated() {
		Object[] evaluatedNeighbour=null;

		if(_nextToChange>=0){
			evaluatedNeighbour= new Object[2];

			// I generate the neighbour
			boolean[] neigh=_currentSolution.clone();
			neigh[_nextToChange]=!neigh[_nextToChange];

			// Update the next attribute to switch
			_nextToChange++;
			if(_nextToChange==_classIndex)
				_nextToChange++;
			// -1 marks that all neighbours have been produced, and hasMoreNeighbours() then
			// returns false.
			if(_nextToChange==_currentSolution.length)
				_nextToChange=-1;

			evaluatedNeighbour[0]=neigh;

			//this class fills the score value
			try{
				// If evaluation fails, the trace is printed and slot 1 stays null.
				evaluatedNeighbour[1]=new Double(this.evaluate(neigh));
			}
			catch(ICParameterException ex){
				ex.printStackTrace();
			}
		}

		return evaluatedNeighbour;
	}

	public boolean hasMoreNeighbours() {
		return _nextToChange>=0;
	}

	/************************************************************************************************
	 * END: Iteration of NEIGHBOURS
	 ************************************************************************************************/


	public Object getInitialSolution() {
		boolean[] initSol=new boolean[_data.numAttributes()];
		// An empty start sets every feature to false; otherwise every feature starts selected.
		Arrays.fill(initSol, !_emptyStart); //if it is empty start, no attribute .. until the fss include some feature
		initSol[_classIndex]=true;
		return initSol;
	}

	/**
	 * It generates a random solution, where the class variable is always included.
	 * @return
	 */
	public Object getRandomSolution() {
		boolean[] solution=new boolean[_data.numAttributes()];
		for (int i=0;i<solution.length;i++){
			if(i==_classIndex)
				solution[i]=true;
			else
				solution[i]=(ICRandomGenerator.nextRandomDouble()>0.5);
		}
		return solution;
	}

	public double evaluate(Object sol) throws ICParameterException {
		if(!(sol instanceof boolean[]))
			throw new ICParameterException("The solutions are not compatible with the problem. They have to be arrays of booleans");
		boolean[] solution=(boolean[])sol;

		// Negated so that a search which minimises will maximise the subset score.
		return (-1)*_fssScore.getScore(solution);
	}


	/**
	 * Assumes both masks have the same length; only the length of the first one is checked.
	 */
	public boolean areEqual(Object sol1, Object sol2) throws ICParameterException {
		boolean[] subset1 = (boolean[])sol1;
		boolean[] subset2 = (boolean[])sol2;

		boolean equal = true;
		int i=0;
		while(equal && i<subset1.length){
			equal = (subset1[i] == subset2[i]);
			i++;
		}

		return equal;
	}
}
