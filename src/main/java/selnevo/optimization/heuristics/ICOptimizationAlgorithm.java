package selnevo.optimization.heuristics;

/**
 * 
 * Ogólny interfejs algorytmu aproksymacyjnego rozwiązującego problem optymalizacyjny.
 * 
 */
public interface ICOptimizationAlgorithm extends Runnable {
	
	/**
	 * Metoda zwraca rozwiązanie, które obliczyła metoda w postaci Object
	 * @return rozwiązanie problemu
	 */
	public Object getOptimumSolution();
	
	/**
	 * Metoda zwraca wartość dla aktualnie przechowywanego rozwiązania (gdzie rozwiązanie
	 * zostało zapisane w ICOptimizationAlgorithm)
	 * @return jakość aktualnego rozwiązania
	 */
	public double getOptimumValue();

}
