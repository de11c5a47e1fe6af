package selnevo.optimization.localsearch;

/**
 * 
 * Rozwiązanie problemu przeszukiwania lokalnego, które można
 * porównywać z innymi rozwiązaniami.
 * 
 */
public interface ICLocalSearchSolution {
	
	/**
	 * zdefiniowana opercją gospdoarzem operacji porównywania dwóch rozwiązań
	 * stylu:   sol1 < sol2?
	 * @param sol2 rozwiązanie, z którym zostanie porównane zadane
	 * @return liczba, która jest ujemną, gdy zadane rozwiązanie ma mniejszą ocenę
	 * niż przekazywane
	 */
	public int compareTo(ICLocalSearchSolution sol2);
	
	/**
	 * Lets callers tell whether a score has been assigned, which compareTo relies on for a
	 * meaningful result.
	 */
	public boolean isEvaluated();
}
