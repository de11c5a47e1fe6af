package selnevo.core;

import selnevo.exceptions.ICParameterException;

import java.util.ArrayList;

/**
 * ICBagMILlp is the representation of a bag of instances for Label Proportion
 * Learning, The main difference with this, and the representation in
 * <code>ICBagMIL</code> is that the instances are represented (class tags) in
 * the bag.
 */
public class ICBagMILlp {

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
	 * Number of instances of the bag in each class.
	 */
	private ArrayList<Integer> _tagsDist;

	/**
	 * Indicates if all the instances of the bag share the same class value.
	 */
	private boolean _full;

	/**
	 * Cached permutations of the class values of the bag.
	 */
	double[][] _permutations;

	/**
	 * Constructor of the class.
	 * 
	 * @param classVal
	 *            class values of the instances of the bag.
	 * @param ini
	 *            position of the first instance in the bag from the global
	 *            Instances vector.
	 * @param varClass
	 *            the class variable of the bag.
	 * @throws ICParameterException
	 */
	public ICBagMILlp(ArrayList<Double> classVal, int ini, ICAttribute varClass)
			throws ICParameterException {
		if (classVal.size() < 1) {
			throw new ICParameterException(
					"Cannot create a bag from an empty set of class values!!!");
		}
		_length = classVal.size();
		_first = ini;

		// The list is kept by reference, so addInstance and delInstance change the caller's list.
		_classValues = classVal;
		_full = true;
		_permutations = null;
		calculateTagDistribution(varClass);
		// _tagsDist must be filled first, because calculateFullness reads it.
		_full = calculateFullness();
	}

	/**
	 * Constructor of the class.
	 * 
	 * @param varClass
	 *            Class variable.
	 */
	public ICBagMILlp(ICAttribute varClass) {
		_length = 0;
		_first = 0;
		_classValues = new ArrayList<Double>();
		_full = true;
		_permutations = null;
		int nTags = varClass.getAttCardinality();
		_tagsDist = new ArrayList<Integer>();
		for (int i = 0; i < nTags; i++) {
			_tagsDist.add(0);
		}
	}

	/**
	 * Constructor of the class.
	 * 
	 * @param bag
	 *            the bag from which we will create the new one.
	 */
	public ICBagMILlp(ICBagMILlp bag) {
		_length = bag._length;
		_first = bag._first;
		_classValues = new ArrayList<Double>(bag._classValues);
		_full = bag._full;
		// _permutations is not copied, so the new bag starts with a null cache and rebuilds it
		// when needed.
		_tagsDist = new ArrayList<Integer>(bag._tagsDist);
	}

	/**
	 * Constructor of the class.
	 * 
	 * @param insts
	 *            set of instances of the bag.
	 * @param ini
	 *            position of the first instance in the bag from the global
	 *            Instances vector.
	 * @throws ICParameterException
	 */
	public ICBagMILlp(ArrayList<ICInstance> insts, int ini, int classIndex)
			throws ICParameterException {
		if (insts.size() < 1) {
			throw new ICParameterException(
					"Cannot create a bag from an empty set of instances!!!");
		}
		_length = insts.size();
		_first = ini;
		_classValues = new ArrayList<Double>();
		_permutations = null;
		for (int j = 0; j < _length; j++) {
			_classValues.add(insts.get(j).getAttValue(classIndex));
		}

		// The class variable is taken from the first instance, so all instances are assumed to
		// share it.
		calculateTagDistribution(insts.get(0).getAttribute(classIndex));
		_full = calculateFullness();
	}

	/**
	 * Verifies if all the instances of the Bag have the same tag.
	 */
	private boolean calculateFullness() {
		// Comprobamos la uniformidad del Bag.
		int full = 0;
		for (int i = 0; i < _tagsDist.size(); i++) {
			// Integer division gives 1 only for a tag that holds every instance, and 0 otherwise.
			// So the sum is 1 exactly when the bag is uniform. For example, counts {3,0} with
			// _length 3 sum to 1, while {2,1} sum to 0. An empty bag divides by zero and throws.
			full += Math.floor(_tagsDist.get(i) / _length);
		}
		return (full == 1);
	}

	/**
	 * Counts the number of instances of the bag in each class.
	 * 
	 * @param varClass
	 *            class variable.
	 * @throws ICParameterException
	 *             when the class variable cannot hold the class values.
	 */
	private void calculateTagDistribution(ICAttribute varClass)
			throws ICParameterException {
		int nTags = varClass.getAttCardinality();

		if (nTags <= (int) max(_classValues)) {
			throw new ICParameterException("This class variable is not valid!!!");
		}

		_tagsDist = new ArrayList<Integer>();
		for (int i = 0; i < nTags; i++) {
			_tagsDist.add(0);
		}

		double aux;
		for (int i = 0; i < _length; i++) {
			aux = _classValues.get(i);
			_tagsDist.set((int) aux, _tagsDist.get((int) aux) + 1);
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
		double maximum = t.get(0);
		for (int i = 1; i < t.size(); i++) {
			if (t.get(i) > maximum) {
				maximum = t.get(i);
			}
		}

		return maximum;
	}

	/**
	 * Gets the values of the classes for the instances of the bag.
	 * 
	 * @return list of class values of the bag.
	 */
	public ArrayList<Double> getClassValues() {
		return _classValues;
	}

	/**
	 * Obtains class values compatibles with the distribution of the bag.
	 * 
	 * @return array of class values.
	 */
	public double[] getRandomClassValues() {
		ArrayList<Double> aux = new ArrayList<Double>(_classValues);
		double[] res = new double[aux.size()];
		int i = 0;
		while (aux.size() > 0) {
			res[i++] = aux.remove((int) Math.floor(aux.size() * Math.random()));
		}
		return res;
	}

	/**
	 * Sets the values of the classes in the bag.
	 * 
	 * @param classValues
	 *            ArrayList of the possible values.
	 * @param varClass
	 *            variable representing the class (to know how many labels are
	 *            possible).
	 */
	public void setClassValues(ArrayList<Double> classValues,
			ICAttribute varClass) {
		_classValues = classValues;
		_length = classValues.size();
		_permutations = null;
		try {
			// An invalid variable only prints a message. _classValues and _length are already
			// replaced by then, while _tagsDist and _full are not updated.
			calculateTagDistribution(varClass);
			_full = calculateFullness();
		} catch (ICParameterException e) {
			System.out.println("El atributo no es correcto.");
		}
	}

	/**
	 * Retrieves the index of the first element this bag is pointing to.
	 * 
	 * @return first position of the bag.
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
		_tagsDist.set((int) value, _tagsDist.get((int) value) + 1);

		_classValues.add(value);
		if (_full) {
			// Index _length is the element that was just added, because _length is incremented
			// only after this comparison.
			if (_classValues.get(0).doubleValue() != _classValues.get(_length)
					.doubleValue()) {
				// Once _full is false, later additions leave it false, because a mixed bag cannot
				// become uniform by adding.
				_full = !_full;
			}
		}
		_length++;

		_permutations = null;
	}

	/**
	 * Deletes an Instance from the bag.
	 * 
	 * @param value
	 *            class value of the instance.
	 */
	public void delInstance(double value) {
		_tagsDist.set((int) value, _tagsDist.get((int) value) - 1);

		_length--;
		// Throws if the value is absent, after _tagsDist and _length have already been changed.
		_classValues.remove(_classValues.indexOf(value));
		// A bag that is already uniform stays uniform after a removal, so fullness is only
		// recomputed when it was false.
		if (!_full) { // Al quitar una instancia puede volver a ser uniforme.
			_full = calculateFullness();
		}

		_permutations = null;
	}

	/**
	 * Obtains true if and only if all the instances of the bag share the same
	 * class value.
	 * 
	 * @return true if it is full bag.
	 */
	public boolean isFull() {
		return _full;
	}

	/**
	 * Obtains the number of instances of the bag.
	 * 
	 * @return length of the bag.
	 */
	public int length() {
		return _length;
	}

	/**
	 * Retrieves the distribution of the labels of the instances.
	 * 
	 * @return list with the number of instances in each class.
	 */
	public ArrayList<Integer> getTagsDist() {
		return _tagsDist;
	}

	/**
	 * Generates and returns the permutations of the bag.
	 * 
	 * @return matrix with one permutation of the class values per row.
	 */
	public double[][] permutations() {
		// The cache is cleared by addInstance, delInstance and setClassValues.
		if (_permutations != null) {
			return _permutations;
		}
		int nPerm = numPermutations();
		// One row per distinct arrangement. The count must match what makePermutation produces, or
		// the rows overflow or are left as zeros.
		_permutations = new double[nPerm][_length];
		double[] res = new double[_length];
		ArrayList<Integer> sub = new ArrayList<Integer>(_tagsDist);
		makePermutation(res, sub, 0, 0);

		return _permutations;
	}

	/**
	 * Generates the permutation array for the instances of a set of labels that
	 * were initially passed to the bag.
	 * 
	 * @param perm
	 *            array representing the permutation.
	 * @param in
	 *            array of labels not processed yet.
	 * @param posAct
	 *            position in the permutation array.
	 * @param nPerm
	 *            number of the permutation we are now generating.
	 * @return number of the permutation.
	 */
	private int makePermutation(double[] perm, ArrayList<Integer> in,
			int posAct, int nPerm) {
		if (posAct == _length) {
			for (int i = 0; i < _length; i++) {
				_permutations[nPerm][i] = perm[i];
			}
			return nPerm + 1;
		}
		for (int i = 0; i < in.size(); i++) {
			int aux = in.get(i);
			if (aux != 0) {
				// Each row holds class indices, not the stored class values. Trying tags in
				// ascending order gives lexicographic order and never produces duplicates.
				perm[posAct] = i;
				in.set(i, aux - 1);
				nPerm = makePermutation(perm, in, posAct + 1, nPerm);
				// The count is restored after recursion so the sibling branches see the same
				// remaining multiset.
				in.set(i, aux);
			}
		}
		return nPerm;
	}

	/**
	 * Gets the numbers of permutatios of the bag.
	 * 
	 * @return number of permutations of the bag.
	 */
	public int numPermutations() {
		return multinomialCoefficient(_tagsDist);
	}

	/**
	 * Computes the multinomial coefficient as a product of binomial
	 * coefficients.
	 * 
	 * @param k
	 *            number of elements of each group.
	 * @return multinomial coefficient.
	 */
	public int multinomialCoefficient(ArrayList<Integer> k) {
		// Equals n!/(k0!·k1!·…), built by adding one group at a time. For example, {2,1} gives
		// C(3,1)=3. For large bags the result is capped at Integer.MAX_VALUE.
		int total = k.get(0);
		long nPerm = 1;
		for (int i = 1; i < k.size(); i++) {
			int aux = k.get(i);
			if (aux != 0) {
				total += aux;
				nPerm = Math.min(nPerm * binomialCoefficient(total, aux), Integer.MAX_VALUE);
			}
		}
		return (int) nPerm;
	}

	/**
	 * Computes the binomial coefficient using a row of Pascal's triangle.
	 * 
	 * @param n
	 *            number of elements.
	 * @param k
	 *            number of chosen elements.
	 * @return binomial coefficient.
	 */
	public int binomialCoefficient(int n, int k) {
		// Builds row n of Pascal's triangle in place, going right to left so each b[j-1] is still
		// the value from the previous row. k must satisfy 0≤k≤n.
		long b[] = new long[n + 1];
		b[0] = 1;
		for (int i = 1; i <= n; i++) {
			b[i] = 1;
			for (int j = i - 1; j > 0; j--)
				b[j] = Math.min(b[j] + b[j - 1], Integer.MAX_VALUE);
		}
		return (int) b[k];
	}

	/**
	 * Calculates the entropy of the tag distribution of the bag.
	 * 
	 * @return Entropy of the bag.
	 */
	public double entropy() {
		double res = 0;
		for (int i = 0; i < _tagsDist.size(); i++) {
			double p = ((double) _tagsDist.get(i)) / _length;
			if (p != 0)
				res -= p * Math.log10(p);
		}
		return res;
	}

	/**
	 * Converts this bag into a MIL bag.
	 * 
	 * @return MIL bag with the same class values.
	 * @throws ICParameterException
	 */
	public ICBagMIL toMIL() throws ICParameterException {
		return new ICBagMIL(new ArrayList<Double>(_classValues), _first);
	}

}
