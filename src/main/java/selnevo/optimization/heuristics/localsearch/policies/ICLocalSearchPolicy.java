package selnevo.optimization.heuristics.localsearch.policies;

import selnevo.optimization.heuristics.localsearch.ICLocalSearchProblem;

/**
 * 
 * Zdefiniowana strategia poszukiwań lokalnych.
 * 
 */
public interface ICLocalSearchPolicy {
	
	/** Zwraca rozwiązanie i jego ocenę.
	 * Jeżeli takiego wybrać nie uda się, to metoda zwróci NULL */
	public Object[] nextBestSolution( ICLocalSearchProblem problem, Object currentBestSolution, 
			Double evaluationOfcurrentBestSolution );

}
