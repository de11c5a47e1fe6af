package selnevo.optimization.heuristics.localsearch;

import selnevo.optimization.heuristics.ICProblem;

/**
 * 
 * Interfejs problemu, który chce korzystać z klasy ICLocalSearch do rozwiązania za pomocą
 * lokalnego poszukiwania zadanego problemu.
 * 
 */
public interface ICLocalSearchProblem extends ICProblem {
	
	/** Metoda ustawia obecnie najlepsze rozwiązanie w problemie i jego ocenę**/
	public void setCurrentSolution( Object solution, double evaluation);
	
	/** Metoda zwraca następne sąsiednie rozwiązanie i jego ocenę (w tablicy Object, 
	 * rozwiązanie zapisane jest w pierwszym elemencie tablicy, a jego ocena w drugim,
	 * typu Double) */ 
	public Object[] nextNeighbourEvaluated();
	
	/** Metoda zwraca True, jeżeli są jeszcze sąsiednie rozwiązania do zwrócenia w metodzie nextNeighbourEvaluated,
	 * a False, jeśli rozwiązań nie ma.
	 */
	public boolean hasMoreNeighbours();
	
	/** Metody zwraca jakieś, wybrane w jakiś sposób rozwiązanie problemu. */
	public Object getInitialSolution();
	
	/** Metoda generuje jakieś losowe rozwiązanie w postaci Object. */
	public Object getRandomSolution();
	
	

}
