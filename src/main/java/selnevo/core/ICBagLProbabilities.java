package selnevo.core;

import selnevo.distributions.ICDirichletDistribution;
import selnevo.exceptions.ICParameterException;

import java.util.ArrayList;

/**
 * ICBagLProbabilities is the representation of a bag of instances for Label
 * Proportion Learning, The main difference with this, and the representation in
 * <code>ICBagLP</code> is that the instances are represented (class tags) in
 * the bag.
 */
public class ICBagLProbabilities {

	/**
	 * Length of the bag (number of instances it contains).
	 */
	private int _length;

	/**
	 * The position of the first instance of the current bag.
	 */
	private int _first;

	/**
	 * The class values of the instances (Not needed, maybe, we just need nInst
	 * of every class)
	 */
	private ArrayList<Double> _classValues;

	/**
	 * Probability of each class label in the bag.
	 */
	private ArrayList<Double> _labelProbabilities;

	/**
	 * Constructor of the class.
	 * 
	 * @param bag
	 *            the bag from which we will copy
	 */
	public ICBagLProbabilities(ICBagLProbabilities bag) {
		_length = bag._length;
		_first = bag._first;
		_classValues = new ArrayList<Double>(bag._classValues);
		_labelProbabilities = new ArrayList<Double>(bag._labelProbabilities);
	}

	/**
	 * Constructor of the class.
	 * 
	 * @param values
	 *            list of the class values of the instances in the bag.
	 * @throws ICParameterException
	 */
	public ICBagLProbabilities(ArrayList<Double> values, int ini,
			ICAttribute varClass) throws ICParameterException {
		if (values.size() < 1) {
			throw new ICParameterException(
					"Cannot create a bag from an empty set of class values!!!");
		}
		_length = values.size();
		_first = ini;
		_classValues = new ArrayList<Double>(values);

		approximatedLabelProbabilities(varClass);
	}

	/**
	 * Estimates the label probabilities by sampling a Dirichlet distribution
	 * built from the Laplace-smoothed class frequencies of the bag.
	 * 
	 * @param varClass
	 *            class variable.
	 * @throws ICParameterException
	 *             when the class variable cannot hold the class values.
	 */
	public void approximatedLabelProbabilities(ICAttribute varClass)
			throws ICParameterException {
		int nTags = varClass.getAttCardinality();

		// Class values are used directly as array indices below, so the largest one must be
		// smaller than the cardinality. Negative or fractional values are not rejected here: a
		// negative value fails at the array write, and a fraction is truncated by the cast.
		if (nTags <= (int) max(_classValues)) {
			throw new ICParameterException("This class variable is not valid!!!");
		}

		// We obtain the distribution of the tags in the instances of the bag
		double[] tagdistr = new double[nTags];
		// Laplace smoothing: every tag starts at one pseudo-count, so a class that is absent from
		// the bag still gets a non-zero Dirichlet parameter.
		for (int i = 0; i < nTags; i++) {
			tagdistr[i] = 1.0;
		}
		double aux;
		for (int i = 0; i < _length; i++) {
			aux = _classValues.get(i);
			tagdistr[(int) aux]++;
		}
		for (int i = 0; i < nTags; i++) {
			// Each entry is divided by the total pseudo-count, so the parameters sum to 1. For
			// example, nTags=2 and values {0,0,1} give counts {3,2}, divided by 5, so {0.6,0.4}.
			tagdistr[i] /= 1.0 * (nTags + _length);
		}
		ICDirichletDistribution dist = new ICDirichletDistribution(tagdistr);
		// The result is a random draw, not the mean, so two calls on the same bag generally give
		// different proportions.
		tagdistr = dist.getSample();

		_labelProbabilities = new ArrayList<Double>();
		for (int i = 0; i < nTags; i++) {
			_labelProbabilities.add(tagdistr[i]); // Aproximación estimación
													// bayesiana.
		}
	}

	/**
	 * Sets the label probabilities to the exact class frequencies of the bag.
	 * 
	 * @param varClass
	 *            class variable.
	 * @throws ICParameterException
	 *             when the class variable cannot hold the class values.
	 */
	public void exactLabelProbabilities(ICAttribute varClass)
			throws ICParameterException {
		int nTags = varClass.getAttCardinality();

		if (nTags <= (int) max(_classValues)) {
			throw new ICParameterException("This class variable is not valid!!!");
		}

		// We obtain the distribution of the tags in the instances of the bag
		double[] tagdistr = new double[nTags];
		double aux;
		for (int i = 0; i < _length; i++) {
			aux = _classValues.get(i);
			tagdistr[(int) aux]++;
		}
		for (int i = 0; i < nTags; i++) {
			// There is no smoothing here, so classes that are absent get exactly 0. The
			// constructor rejects empty lists, so _length is at least 1 and the division is safe.
			tagdistr[i] /= 1.0 * _length;
		}

		_labelProbabilities = new ArrayList<Double>();
		for (int i = 0; i < nTags; i++) {
			_labelProbabilities.add(tagdistr[i]);
		}
	}

	/**
	 * Returns the maximum value of a list of values.
	 * 
	 * @param t
	 *            array of values.
	 * @return maximum value.
	 */
	public static double max(ArrayList<Double> t) {
		// Throws on an empty list. The constructors reject empty bags before calling this.
		double maximum = t.get(0);
		for (int i = 1; i < t.size(); i++) {
			if (t.get(i) > maximum) {
				maximum = t.get(i);
			}
		}

		return maximum;
	}

	/**
	 * Gets the proportion of instances assigned to each class.
	 * 
	 * @return list of probabilities.
	 */
	public ArrayList<Double> getLabelProbabilities() {
		return _labelProbabilities;
	}

	/**
	 * Sets the values of the proportions in the bag.
	 * 
	 * @param probs
	 *            ArrayList of the possible values.
	 * @param varClass
	 *            variable representing the class (to know how many labels are
	 *            possible).
	 * @throws ICParameterException
	 */
	public void setLabelProbabilities(ArrayList<Double> probs,
			ICAttribute varClass) throws ICParameterException {
		if (probs.size() != varClass.getAttCardinality()) {
			throw new ICParameterException(
					"Cannot change the label probabilities!!!");
		}

		// The list is stored by reference, so later changes made through addInstance or
		// delInstance are visible to the caller, and the reverse also holds. The sum of the
		// entries is not checked.
		_labelProbabilities = probs;
	}

	/**
	 * Generate class values compatible with the given proportions of labels.
	 * 
	 * @return class vector.
	 */
	public double[] getRandomClassValues() {
		double[] res = new double[_length];
		int i = 0;
		// Inverse-CDF sampling: each instance gets the first label whose cumulative probability
		// reaches a uniform draw.
		while (i < _length) {
			double val = Math.random();
			int j = 0;
			double tot = 0;
			do {
				tot += _labelProbabilities.get(j++);
			} while (val > tot && j < _labelProbabilities.size());
			res[i++] = (j - 1);
		}
		return res;
	}

	/**
	 * Retrieves the index of the first element this bag is pointing to.
	 * 
	 * @return ini position of the first element.
	 */
	public int getFirst() {
		return _first;
	}

	/**
	 * Updates the index of the first element this pair is pointing to.
	 * 
	 * @param first
	 *            position of the first element.
	 */
	public void setFirst(int first) {
		_first = first;
	}

	/**
	 * Adds a set of instances to the bag.
	 * 
	 * @param insts
	 *            instances to be added.
	 * @param attClass
	 *            index of the class attribute.
	 */
	public void addInstances(ArrayList<ICInstance> insts, int attClass) {
		for (int i = 0; i < insts.size(); i++) {
			addInstance(insts.get(i).getAttValue(attClass));
		}
	}

	/**
	 * Adds an Instance to the bag.
	 * 
	 * @param value
	 *            class value of the instance.
	 */
	public void addInstance(double value) {
		int nTags = _labelProbabilities.size();

		double val;
		// Recuperamos el número de instancias de cada categoría.
		for (int i = 0; i < nTags; i++) {
			val = _labelProbabilities.get(i);
			// Probabilities are turned back into counts, e.g. 0.25 in a bag of 4 becomes 1.
			if (val > 0)
				_labelProbabilities.set(i, (double) Math.round(val * _length));
		}

		// Incrementamos en una instancia la clase a la que se debe, además de
		// la
		// propia clase.
		_length++;
		// The value is cast to an index. It must be below the number of stored probabilities, or
		// set() throws.
		_labelProbabilities.set((int) value,
				_labelProbabilities.get((int) value) + 1);

		// Realizamos el cálculo de las frecuencias (asumimos que nuestras
		// proporciones son por tanto).
		for (int i = 0; i < nTags; i++) {
			val = _labelProbabilities.get(i);
			// Counts are turned back into proportions; a count of 0 stays 0.
			if (val > 0)
				_labelProbabilities.set(i, val / _length);
		}
	}

	/**
	 * Deletes an Instance from the bag.
	 * 
	 * @param value
	 *            class value of the instance.
	 */
	public void delInstance(double value) {
		int nTags = _labelProbabilities.size();
		double val = 0;
		// Recuperamos el número de instancias de cada categoría.
		for (int i = 0; i < nTags; i++) {
			val = _labelProbabilities.get(i);
			if (val > 0)
				_labelProbabilities.set(i, (double) Math.round(val * _length));
		}
		val = _labelProbabilities.get((int) value) - 1;
		// A class whose count is already 0 is not decremented, and _length stays as it is.
		if (val >= 0) {
			_length--;
			_labelProbabilities.set((int) value, val);
		}
		// Realizamos el cálculo de las frecuencias (asumimos que nuestras
		// proporciones son por tanto).
		for (int i = 0; i < nTags; i++) {
			val = _labelProbabilities.get(i);
			// If the bag becomes empty, every count is 0 and nothing is divided by _length.
			if (val > 0)
				_labelProbabilities.set(i, val / _length);
		}
	}

	/**
	 * Obtains the number of instances of the bag.
	 * 
	 * @return length of the bag.
	 */
	public int length() {
		return _length;
	}
}
