package selnevo.optimization.localsearch;

import java.util.ArrayList;
import java.util.Comparator;

/**
 * 
 * Problem, na którym wykonywane będzie algorytmy z rodziny przeszukiwania lokalnego.
 * Klasa stanowi absrakcyjny problem, co oznacza, że wszystkie typy
 * przeszukiwań, takie jak "best first", "greedy" implementowane będą poprzez
 * algorytmy operujące na tym problemie.
 * 
 * Należy przygotować kolekcję metod, które pozwolą generować sąsiednie
 * rozwiązania danego rozwiązania. Problem musi zapewnić również metody do
 * oceny pojedynczego oraz zbioru rozwiązań.
 * 
 */
public abstract class ICLocalSearchProblem implements Comparator<ICLocalSearchSolution> {
	
	
	/**
	 * Delegates to the solution's own compareTo, so ascending sorts put better (lower) solutions
	 * first.
	 */
	public int compare(ICLocalSearchSolution s1, ICLocalSearchSolution s2) {
		return s1.compareTo( s2 );
	}
	
	
	/**
	 * Podaje listę sąsiadów danego rozwiązania
	 * @param sol rozwiązanie, którego sąsiedzi mają być pozukiwani
	 * @return lista rozwiązań, które są sąsiadami zadanego rozwiązania
	 */
	public abstract ArrayList<ICLocalSearchSolution> getNeighbours( ICLocalSearchSolution sol );
	
	
	/**
	 * Starting point for a search; the algorithms evaluate it with evaluateSolution right after.
	 */
	public abstract ICLocalSearchSolution getInitialSolution(); 
	


	/**
	 * Must make the solution comparable through compareTo; the algorithms compare only evaluated
	 * solutions.
	 */
	public abstract void evaluateSolution( ICLocalSearchSolution solution );
	
	/** Ocenia każde rozwiązanie z listy za pomocą evaluateSolution. */
	public void evaluate( ArrayList<ICLocalSearchSolution> listOfSolutions ) {
		// Evaluates in list order; an empty list does nothing.
		for (int s = 0; s < listOfSolutions.size(); s++)
			evaluateSolution( listOfSolutions.get( s ));
		
	}
	
	
}
