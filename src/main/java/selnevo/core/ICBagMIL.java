package selnevo.core;

import selnevo.exceptions.ICParameterException;

import java.util.ArrayList;

/**
 * ICBagMIL is the representation of a bag of instances for MIL (Multiple
 * Instance Learning) in this purpose we just need the proportions of the
 * classes that are contained in the bag, in MIL they are only 2, positive and
 * negative.
 */
public class ICBagMIL {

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
	 * Number of positive instances.
	 */
	private int _nPos;

	/**
	 * Constructor of the class.
	 * 
	 * @param classVal
	 *            class values of the instances of the bag.
	 * @param ini
	 *            position of the first instance in the bag from the global
	 *            Instances vector.
	 * @throws ICParameterException
	 *             when the list of class values is empty.
	 */
	public ICBagMIL(ArrayList<Double> classVal, int ini)
			throws ICParameterException {
		if (classVal.size() < 1) {
			throw new ICParameterException(
					"Cannot create a bag from an empty set of class values!!!");
		}
		_length = classVal.size();
		_first = ini;
		// The caller's list is kept by reference. Changes made by the caller later are not
		// reflected in _nPos.
		_classValues = classVal;

		_nPos = 0;
		// We obtain the number of positive instances in the bag.
		for (int i = 0; i < _length; i++) {
			// Positivity is decided on the truncated integer part, so a value such as 0.7 counts
			// as negative here. addInstance compares the raw double instead.
			if (_classValues.get(i).intValue() > 0) {
				_nPos++;
			}
		}
	}

	/**
	 * Constructor of the class.
	 * 
	 * @param varClass
	 *            Class variable.
	 */
	public ICBagMIL(ICAttribute varClass) {
		// varClass is not used. This creates an empty bag with _length 0.
		_length = 0;
		_first = 0;
		_classValues = new ArrayList<Double>();
		_nPos = 0;
	}

	/**
	 * Constructor of the class.
	 * 
	 * @param bag
	 *            the bag from which we will create the new one.
	 */
	public ICBagMIL(ICBagMIL bag) {
		_length = bag._length;
		_first = bag._first;
		_classValues = new ArrayList<Double>(bag._classValues);
		_nPos = bag._nPos;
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
	 *             when the set of instances is empty.
	 */
	public ICBagMIL(ArrayList<ICInstance> insts, int ini, int classIndex)
			throws ICParameterException {
		if (insts.size() < 1) {
			throw new ICParameterException(
					"Cannot create a bag from an empty set of instances!!!");
		}
		_length = insts.size();
		_first = ini;
		_classValues = new ArrayList<Double>();
		for (int j = 0; j < _length; j++) {
			_classValues.add(insts.get(j).getAttValue(classIndex));
		}

		_nPos = 0;
		// We obtain the number of positive instances in the bag (comparing with
		// zero).
		for (int i = 0; i < _length; i++) {
			if (_classValues.get(i).intValue() > 0) {
				_nPos++;
			}
		}
	}

	/**
	 * Updates the class values of the instances of the bag.
	 * 
	 * @param classValues
	 *            class values.
	 */
	public void setClassValues(ArrayList<Double> classValues) {
		_classValues = classValues;
		_length = classValues.size();
		// We calculate again the number of positive instances.
		_nPos = 0;
		// _length is updated first, so the loop counts every entry of the new list.
		for (int i = 0; i < _length; i++) {
			if (_classValues.get(i).intValue() > 0) {
				_nPos++;
			}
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
	 * Gets the label of the bag in MIL (the positive or negative).
	 * 
	 * @return label of the bag (1.0 is positive and 0.0 is negative).
	 */
	public double getLabel() {
		// Evaluate true or false.
		if (_nPos > 0) {
			return 1.0;
		}
		return 0.0;
	}

	/**
	 * Indicates if the MIL bag is positive.
	 * 
	 * @return true if the bag is positive
	 */
	public boolean isPositive() {
		return (_nPos > 0);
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
		_classValues.add(value);
		// Here the raw double is compared with 0, which differs from the intValue() test used in
		// the constructors for fractional values.
		if (value > 0)
			_nPos++;
		_length++;
	}

	/**
	 * Deletes an Instance from the bag.
	 * 
	 * @param value
	 *            class value of the instance.
	 */
	public void delInstance(double value) {
		_length--;
		if (value > 0)
			_nPos--;
		// Throws if the value is not in the list. _length and _nPos have already been changed by
		// then, so the counters are left inconsistent.
		_classValues.remove(_classValues.indexOf(value));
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
	 * Obtains class values compatibles with the tags of the bag.
	 * 
	 * @return class values.
	 */
	public double[] getRandomClassValues() {
		// Throws on an empty bag because the first remove uses index 0 of an empty list.
		double[] res = new double[_length];
		ArrayList<Integer> aux = new ArrayList<Integer>();
		for (int i = 0; i < _length; i++) {
			aux.add(i);
		}
		// In a positive bag one randomly chosen position is forced to 1 so that the generated bag
		// is positive. The others are set to 0 or 1 with equal chance. A negative bag gets all 0.
		int pos = aux.remove((int) Math.floor(aux.size() * Math.random()));
		if (!isPositive()) {
			return res;
		}
		res[pos] = 1;
		while (aux.size() > 0) {
			pos = aux.remove((int) Math.floor(aux.size() * Math.random()));
			res[pos] = Math.round(Math.random());
		}
		return res;
	}
}
