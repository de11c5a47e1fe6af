package selnevo.optimization.heuristics;

import selnevo.exceptions.ICParameterException;

/**
 * 
 * Ogólny interfejs problemu optymalizacyjnego, na którym wykonywana
 * jest optymalizacja. Interfejs ma na celu zapewnienie zgodności
 * między algorytmami a oceniami dostarczanymi przez zadanie.
 * 
 */
public interface ICProblem {
	
	/**
	 * Oblicz ocenę rozwiązania zapisanego jako Object.
	 * Typ reprezentacji zakładamy, że będzie zrozumiały
	 * dla problemu i sposób obliczenia oceny również.
	 * 
	 * @param solution rozwiązanie do obliczenia jego oceny
	 * @return obliczona dla solution ocena
	 * @throws ICParameterException wyrzucane tylko kiedy problem jest zdefiniowany niepoprawnie lub wymaga specjalnego zachowania
	 * 		podanego rozwiązania (które, więc komplikuje dodatkowo definicję problemu)
	 */
	public double evaluate( Object solution ) throws ICParameterException;
	

}
