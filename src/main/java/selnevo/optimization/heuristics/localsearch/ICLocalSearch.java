/*
 * Runs a local search that minimises the score. It takes the problem's initial solution and scores
 * it with evaluate, then keeps asking the policy for a better neighbour, adopting each returned
 * pair of solution and Double score until the policy returns null. The best pair is held in two
 * fields that the getters read.
 */
package selnevo.optimization.heuristics.localsearch;

import selnevo.optimization.heuristics.ICOptimizationAlgorithm;
import selnevo.optimization.heuristics.localsearch.policies.ICLocalSearchPolicy;

/**
 * 
 * Algorytm wykorzystuje przekazaną przez parametr strategię
 * poszukiwania lokalnego do wykonania lokalnego przeszukiwania problemu zdefiniowanego w ICLocalSearchProblem.
 * 
 */
public class ICLocalSearch implements ICOptimizationAlgorithm {
	
	private Object _bestSolution;
	/**
	 * Boxed because the policy takes the score as a Double; it stays null until run has scored the
	 * initial solution, so getBestScore and getOptimumValue throw NullPointerException if called
	 * first.
	 */
	private Double _bestSolutionsScore;
	private ICLocalSearchPolicy _searchPolicy;
	
	private ICLocalSearchProblem _problem;
	
	private boolean _verbose;
	
	
	public ICLocalSearch(ICLocalSearchProblem problem, ICLocalSearchPolicy searchPolicy, boolean verbose) {
		_searchPolicy = searchPolicy;
		_problem = problem;
		_verbose = verbose;
	}
	

	
	public void run() {
		try {
			_bestSolution = _problem.getInitialSolution();
	        double score = _problem.evaluate(_bestSolution);
	        _bestSolutionsScore = new Double(score);
	
	        Object[] next = _searchPolicy.nextBestSolution(_problem, _bestSolution, _bestSolutionsScore);
	        
	        while (next != null) {
	        	_bestSolution = next[0];
	        	// next[1] must be a Double; any other type throws ClassCastException, which is
	        	// caught below.
	        	_bestSolutionsScore = (Double)next[1];
	        	if (_verbose)
	        		System.out.println("Local search; current score: " +
	        			_bestSolutionsScore.doubleValue());
	            next = _searchPolicy.nextBestSolution(_problem, _bestSolution, _bestSolutionsScore);
	        }
		} catch (Exception ex) {
			// Any exception, including an ICParameterException from evaluate, ends the search
			// here, leaving the fields at the last adopted pair.
			ex.printStackTrace();
		}
	}
	
	
	// get methods
	public Object getBestSolution() {
		return _bestSolution;
	}
	
	public double getBestScore() {
		return _bestSolutionsScore;
	}

	
	//**********************************************************/
	// Interface methods
	
	public Object getOptimumSolution() {
		return _bestSolution;
	}



	public double getOptimumValue() {
		return _bestSolutionsScore;
	}
	
	
	
}
