/*
 * Shared entry point: run takes a problem and returns the solution its search stops at.
 */
package selnevo.optimization.localsearch;

public interface ICLocalSearchAlgorithm {
	
	
	public ICLocalSearchSolution run( ICLocalSearchProblem problem );

}
