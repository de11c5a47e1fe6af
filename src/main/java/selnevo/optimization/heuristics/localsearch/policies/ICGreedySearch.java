package selnevo.optimization.heuristics.localsearch.policies;

import selnevo.optimization.heuristics.localsearch.ICLocalSearchProblem;

/**
 * 
 * Strategia przeszukiwania lokalnego szuka wśrod sąsiednich rozwiązań tzw.
 * rozwiązania zachłannego i zwraca je w ln nextBestSolution. Strategia szuka
 * rozwiązania najlepszego (o najlepszym wyniku), które w swoim sąsiedztwie nie
 * ma lepszego rozwiązania (o minimalnym wyniku ocenianym przez funkcję evaluate w problemie)
 * 
 * Strategia także pozwala na ograniczenie czasu przeszukiwania przez ograniczenie liczby rozwiązań
 * ocenianych w pojedynczym wykonaniu funkcji nextBestSolution.
 * 
 */
public class ICGreedySearch implements ICLocalSearchPolicy {
	
	private int _visitedSolutionLimit;
	/**
	 * Same relative threshold as in ICBestFirst, but compared against the best score found so far
	 * in this call, so each accepted neighbour raises the bar.
	 */
	private double _minImproveRatio = 0;
	
	public ICGreedySearch() {
		// Negative by default, meaning the whole neighbourhood is scanned.
		_visitedSolutionLimit = -1;
	}
	
	/**
	 * limit odwiedzanych rozwiązań w obrębie jednego przebiegu funkcji.
	 * 
	 * Warto to wykorzystać do lepszej optymalizacji strategii oraz samej metody oceny.
	 * Jeżeli funkcja oceny jest dużo szybsza (ma dużą złożoność w stosunku do
	 * elementarnych zmian w polu Object ocenianego rozwiązania), to można
	 * pozwolić na dłuższe szukanie najlepszych rozwiązań, a jeżeli funkcja oceny
	 * jest bardzo kosztowna, wtedy powinno się szukać tylko kilku sąsiednich rozwiązań.
	 * Ogólnie jednak czas działania poszukiwań lokalnych sprowadza się do kombinacji liczby
	 * wykonań funkcji nextBestSolution i złożoności funkcji evaluate.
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
		double bestEvaluation = evaluation.doubleValue();
		Object bestSolution = solution;
		
		// Must precede the neighbour loop, because the problem enumerates neighbours of the
		// solution set here.
		problem.setCurrentSolution(solution, bestEvaluation);
		
		boolean noBetterSolution = true;
		int visitedSolutions = 0;
		// ujemny limit oznacza brak ograniczenia liczby odwiedzanych rozwiązań
		while (problem.hasMoreNeighbours() && (_visitedSolutionLimit < 0 || visitedSolutions < _visitedSolutionLimit)) {
			Object[] nextNeighbour = problem.nextNeighbourEvaluated();
			visitedSolutions++;
			double newSolutionsScore = ((Double)nextNeighbour[1]).doubleValue();
			if ( bestEvaluation - newSolutionsScore > Math.abs(bestEvaluation) * _minImproveRatio ) {  // minimize `x`
				bestSolution = nextNeighbour[0];
				bestEvaluation = ((Double)nextNeighbour[1]).doubleValue();
				noBetterSolution = false;    // we have a new better solution in the neighbourhood
			}
		}
		
		// Returns a fresh array holding the best neighbour and its score, or null when no
		// neighbour beat the starting score by the threshold.
		Object[] next = new Object[2];
		if ( noBetterSolution )
			next = null;
		else {
			next[0] = bestSolution;
			next[1] = new Double( bestEvaluation );
		}
		return next;
	}
		
	
	
}
