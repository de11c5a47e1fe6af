/*
 * Hill-climbs from the problem's initial solution, trying to lower the score. Each round it
 * evaluates all neighbours, sorts them using the problem as comparator so the lowest comes first,
 * and moves there only while it beats the current solution.
 */
package selnevo.optimization.localsearch;

import java.util.ArrayList;
import java.util.Collections;

public class ICGreedySearch implements ICLocalSearchAlgorithm {

	public ICLocalSearchSolution run(ICLocalSearchProblem problem) {
		ICLocalSearchSolution initialSolution = problem.getInitialSolution();
		ICLocalSearchSolution currentBestSolution = initialSolution;
		problem.evaluateSolution( currentBestSolution );
		
		boolean localOptimumFound = false;
		
		while(! localOptimumFound) {
			ArrayList<ICLocalSearchSolution> neighbours =
				problem.getNeighbours( currentBestSolution );
			problem.evaluate( neighbours );
			
			Collections.sort(neighbours, problem);
			
			// An empty neighbour list, or a best neighbour that only ties (compareTo returns 0),
			// ends the search.
			if (!neighbours.isEmpty() && neighbours.get(0).compareTo( currentBestSolution ) < 0) {    // found better solution as the best in a neighbourhood
				currentBestSolution = neighbours.get(0);
			}
			else
				localOptimumFound = true;
		
		}
		
		return currentBestSolution;
		
	}

}
