package selnevo.core;

import selnevo.exceptions.ICInvalidMethodException;
import selnevo.exceptions.ICParameterException;
import selnevo.graphs.ICNode;

import java.util.ArrayList;

/**
 * An attribute (variable) of a dataset. Categorical and string attributes keep their labels:
 * a value of such an attribute is stored in the instances as the index of its label.
 * Attributes are also the nodes of the graphs of the probabilistic models.
 */
public class ICAttribute implements ICNode {

	public enum ICAttType { numeric, categorical, string }

	private String _name;
	private ICAttType _type;
	/** The labels, indexed by value index; empty for numeric attributes */
	private ArrayList<String> _values;

	/**
	 * Creates an attribute with no labels (numeric, or a string attribute whose labels are
	 * added later).
	 *
	 * @throws ICInvalidMethodException for a categorical attribute, which needs its labels
	 */
	public ICAttribute(String name, ICAttType type) throws ICInvalidMethodException {
		if (type == ICAttType.categorical) {
			throw new ICInvalidMethodException("A categorical attribute needs its list of values");
		}
		_name = name;
		_type = type;
		_values = new ArrayList<String>();
	}

	/**
	 * @throws ICParameterException if a categorical attribute comes with no list of values
	 */
	public ICAttribute(String name, ICAttType type, ArrayList<String> values) throws ICParameterException {
		if (type == ICAttType.categorical && values == null) {
			throw new ICParameterException("A categorical attribute needs its list of values");
		}
		_name = name;
		_type = type;
		_values = (values == null || type == ICAttType.numeric) ? new ArrayList<String>() : new ArrayList<String>(values);
	}

	/** Copy constructor: the list of values is copied too */
	public ICAttribute(ICAttribute attribute) {
		_name = attribute._name;
		_type = attribute._type;
		_values = new ArrayList<String>(attribute._values);
	}

	public String getName() { return _name; }

	public ICAttType getType() { return _type; }

	/** @return the number of values of a categorical or string attribute; 0 for a numeric one */
	public int getAttCardinality() { return _values.size(); }

	public ArrayList<String> getValues() { return _values; }

	public String getValue(int index) throws ICInvalidMethodException {
		if (_type == ICAttType.numeric) {
			throw new ICInvalidMethodException("A numeric attribute has no labels");
		}
		return _values.get(index);
	}

	/** Adds a label to a string attribute, unless it is already there */
	public void addStringValue(String value) throws ICInvalidMethodException {
		if (_type != ICAttType.string) {
			throw new ICInvalidMethodException("Only string attributes accept new values");
		}
		if (!_values.contains(value)) {
			_values.add(value);
		}
	}

	/** Two attributes are equal when they have the same name, type and values */
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof ICAttribute)) return false;
		ICAttribute a = (ICAttribute) o;
		return _name.equals(a._name) && _type == a._type && _values.equals(a._values);
	}

	@Override
	public int hashCode() { return _name.hashCode() * 31 + _type.hashCode(); }

	@Override
	public String toString() { return _name; }
}
