package selnevo.optimization.heuristics.localsearch.policies;

import selnevo.optimization.heuristics.localsearch.ICLocalSearchProblem;

/**
 * 
 * Strategia poszukiwania optymalnego (które minimalizuje rozwiązanie), które
 * kończy poszukiwania, jeżeli w cyklu przeglądania sąsiednich rozwiązań uda
 * się znaleźć pierwsze rozwiązanie, które jest lepsze niż obecnie istniejące.
 * Zatem strategia przegląda sąsiednie rozwiązania, aż znajdzie pierwsze, które jest
 * lepszym od obecnego rozwiązaniem.
 * 
 */
public class ICBestFirst implements ICLocalSearchPolicy {
	
	private int _visitedSolutionLimit;
	/**
	 * Relative threshold: with eval 100 and ratio 0.05 a neighbour must score below 95 to count;
	 * with ratio 0 any strictly lower score counts.
	 */
	private double _minImproveRatio = 0;
	
	public ICBestFirst() {
		// A negative limit means no cap on neighbours visited per call.
		_visitedSolutionLimit = -1;
	}
	
	/**
	 * limit odwiedzanych rozwiązań w obrębie jednego przebiegu funkcji.
	 * Po przekroczeniu go funkcja nie daje żadnego lepszego rozwiązania,
	 * więc można oczywiście zakończyć wykonywanie algorytmu.
	 * @param limit maksymalna liczba sąsiednich rozwiązań do sprawdzenia w poujdeynczym cyklu szukania
	 */
	public void setVisitedSolutionLimit(int limit) {
		_visitedSolutionLimit = limit;
	}
	
	/**
	 * ustawia minimalną poprawę między z poprzednim rozwiązaniem, od którego
	 * metoda będzie zwracać nowe rozwiązanie i jego ocenę
	 * @param impRatio
	 */
	public void setMinImproveRatio(double impRatio) {
		_minImproveRatio = impRatio;
	}
	
	public Object[] nextBestSolution(ICLocalSearchProblem problem,
			Object solution, Double evaluation) {
		// The problem must be positioned at the current solution before neighbours are requested,
		// since it generates them from it.
		double eval = evaluation.doubleValue();
		problem.setCurrentSolution(solution, eval);
			
		boolean stop = false;
		boolean found = false;
		Object[] nextNeighbour;
		// A limit of zero visits nothing, so the call always returns null.
		if (_visitedSolutionLimit == 0)
			nextNeighbour = null;
		else
			nextNeighbour = problem.nextNeighbourEvaluated();	
		if (nextNeighbour != null) {
			double newSolutionsScore = ((Double)nextNeighbour[1]).doubleValue();

			int visitedNeigh = 0;
			while (problem.hasMoreNeighbours() && !stop) {
				// Minimisation: improvement is the drop in score, scaled by abs(eval) so the test
				// also works for negative scores.
				if (eval - newSolutionsScore > Math.abs(eval) * _minImproveRatio) {	// minimize x
					// > 0; found a better solution

					stop = true;
					found = true;
				}
				else if (visitedNeigh >= _visitedSolutionLimit && _visitedSolutionLimit > 0) {
					stop = true;
					found = false;
				}
				else {
					nextNeighbour = problem.nextNeighbourEvaluated();
					newSolutionsScore = ((Double)nextNeighbour[1]).doubleValue();
					visitedNeigh++;
				}
			}
			// ostatni pobrany sąsiad nie został jeszcze sprawdzony w pętli
			if (!stop && eval - newSolutionsScore > Math.abs(eval) * _minImproveRatio)
				found = true;
		}
		// Returns the first acceptable neighbour array exactly as the problem produced it, or
		// null.
		if (!found)
			nextNeighbour = null;
		return nextNeighbour;
	}
	
}
