package selnevo.optimization.localsearch;

import java.util.ArrayList;

public class ICBestFirstSearch implements ICLocalSearchAlgorithm{

	/**
	 * Moves to the first neighbour that compares lower than the current solution and repeats until
	 * no neighbour does.
	 */
	public ICLocalSearchSolution run(ICLocalSearchProblem problem) {
		
		ICLocalSearchSolution initialSolution = problem.getInitialSolution();
		ICLocalSearchSolution currentBestSolution = initialSolution;
		problem.evaluateSolution( currentBestSolution );
		
		boolean localOptimumFound = false;
		
		while(! localOptimumFound) {
			ArrayList<ICLocalSearchSolution> neighbours =
				problem.getNeighbours( currentBestSolution );
			problem.evaluate( neighbours );
			
			// Each pass starts assuming an optimum; the first better neighbour clears the flag and
			// ends the for loop, restarting from that neighbour.
			localOptimumFound = true;    // we assume that this is the local optimum
			    // and for loop will prove this assumption

			for (int n = 0; localOptimumFound == true && n < neighbours.size(); n++)
				if (neighbours != null && neighbours.get(n).compareTo( currentBestSolution ) < 0) {    // found better solution as it is in a neighbourhood
					currentBestSolution = neighbours.get(n);
					localOptimumFound = false;    // not the local optimum after all
				}
		    
		}
		
		return currentBestSolution;
	}

}
