package selnevo.core;

import java.util.ArrayList;

/**
 * An instance (row) of a dataset: one double per attribute, class attributes included.
 * Categorical values are stored as the index of their label and a missing value as NaN.
 * The instance keeps references to the attribute list and the class indexes of its dataset.
 */
public class ICInstance {

	protected ArrayList<ICAttribute> _attList;
	protected ArrayList<Integer> _classIndexes;
	protected double[] _values;
	protected String _id;
	protected double _weight;

	/** The values are copied */
	public ICInstance(ArrayList<ICAttribute> attList, ArrayList<Integer> classIndexes, double[] values,
			String id, double weight) {
		_attList = attList;
		_classIndexes = classIndexes;
		_values = values.clone();
		_id = id;
		_weight = weight;
	}

	public ICInstance(ArrayList<ICAttribute> attList, int classIndex, double[] values) {
		this(attList, new ArrayList<Integer>(), values, "N/A", 1.0);
		_classIndexes.add(classIndex);
	}

	/** An instance with no class attribute */
	public ICInstance(ArrayList<ICAttribute> attList, double[] values) {
		this(attList, new ArrayList<Integer>(), values, "N/A", 1.0);
	}

	/** Copy constructor: the values are copied, the attribute and class lists are shared */
	public ICInstance(ICInstance instance) {
		this(instance._attList, instance._classIndexes, instance._values, instance._id, instance._weight);
	}

	public double getAttValue(int index) { return _values[index]; }

	public void setAttValue(int index, double value) { _values[index] = value; }

	public boolean isMissing(int index) { return Double.isNaN(_values[index]); }

	/** @return the internal array of values */
	public double[] getInstanceValues() { return _values; }

	public int numAtts() { return _values.length; }

	public ArrayList<Integer> getClassIndexes() { return _classIndexes; }

	public void setClassIndexes(ArrayList<Integer> classIndexes) { _classIndexes = classIndexes; }

	/** @return the indexes of the attributes that are not classes */
	public ArrayList<Integer> getPredictorIndexes() {
		ArrayList<Integer> pred = new ArrayList<Integer>();
		for (int i = 0; i < _values.length; i++) {
			if (_classIndexes == null || !_classIndexes.contains(i)) pred.add(i);
		}
		return pred;
	}

	public ArrayList<ICAttribute> getAttList() { return _attList; }

	public void setAttList(ArrayList<ICAttribute> attList) { _attList = attList; }

	public ICAttribute getAttribute(int index) { return _attList.get(index); }

	public ICAttribute.ICAttType getAttType(int index) { return _attList.get(index).getType(); }

	public double weight() { return _weight; }

	public void setWeight(double weight) { _weight = weight; }

	public String getId() { return _id; }
}
