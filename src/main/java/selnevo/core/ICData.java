package selnevo.core;

import selnevo.exceptions.ICParameterException;
import selnevo.exceptions.ICParserException;
import selnevo.parsers.ICArffParser;
import selnevo.utils.ICDataUtils;

import java.io.FileNotFoundException;
import java.io.FileReader;
import java.util.ArrayList;

/**
 * A dataset: a list of instances that share one list of attributes, and the indexes of the
 * attributes that are classes (null when no class is defined).
 */
public class ICData {

	protected ArrayList<ICInstance> _instances;
	protected ArrayList<Integer> _classIndexes;
	protected ArrayList<ICAttribute> _attList;
	protected String _name;

	/**
	 * Loads an ARFF file. No class is set.
	 */
	public ICData(String arffFilePath) throws ICParserException {
		ICData data;
		try {
			data = ICArffParser.load(new FileReader(arffFilePath));
		} catch (FileNotFoundException e) {
			throw new ICParserException("Cannot read the file " + arffFilePath, e);
		}
		_name = data._name;
		_attList = data._attList;
		_instances = data._instances;
		_classIndexes = data._classIndexes;
	}

	/**
	 * @param data one row per instance and one column per attribute; null gives a dataset with
	 *            no instances
	 */
	public ICData(double[][] data, ArrayList<ICAttribute> attList, ArrayList<Integer> classIndexes)
			throws ICParameterException {
		_attList = attList;
		_classIndexes = classIndexes;
		_name = "data";
		_instances = new ArrayList<ICInstance>();
		if (data != null) {
			for (int i = 0; i < data.length; i++) {
				if (attList != null && data[i].length != attList.size()) {
					throw new ICParameterException("The instances used to create the object are not compatible");
				}
				_instances.add(new ICInstance(attList, classIndexes, data[i], "N/A", 1.0));
			}
		}
	}

	/**
	 * The instances are kept by reference; the attribute list and class indexes are those of the
	 * first instance.
	 */
	public ICData(ArrayList<ICInstance> listOfInstances) throws ICParameterException {
		if (listOfInstances == null || listOfInstances.isEmpty()) {
			throw new ICParameterException("Cannot create a dataset from an empty set of instances!!!");
		}
		_attList = listOfInstances.get(0).getAttList();
		_classIndexes = listOfInstances.get(0).getClassIndexes();
		_name = "data";
		for (ICInstance inst : listOfInstances) {
			if (!ICDataUtils.areCompatible(inst.getAttList(), _attList)) {
				throw new ICParameterException("The instances used to create the object are not compatible");
			}
		}
		_instances = listOfInstances;
	}

	/**
	 * Deep copy: the instances and the lists are copied, so changes in the copy do not reach
	 * the original.
	 */
	public ICData(ICData dataset) {
		_name = dataset._name;
		_attList = new ArrayList<ICAttribute>(dataset._attList);
		_classIndexes = dataset._classIndexes == null ? null : new ArrayList<Integer>(dataset._classIndexes);
		_instances = new ArrayList<ICInstance>();
		for (ICInstance inst : dataset._instances) {
			ICInstance copy = new ICInstance(inst);
			copy.setAttList(_attList);
			copy.setClassIndexes(_classIndexes);
			_instances.add(copy);
		}
	}

	public String getName() { return _name; }

	public void setName(String name) { _name = name; }

	public int numInstances() { return _instances.size(); }

	/** @return the sum of the weights of the instances, rounded */
	public int weightedNumInstances() {
		double w = 0;
		for (ICInstance inst : _instances) {
			w += inst.weight();
		}
		return (int) Math.round(w);
	}

	public int numAttributes() { return _attList.size(); }

	/** @return the stored instance itself, not a copy */
	public ICInstance instance(int index) { return _instances.get(index); }

	public Object[] instances() { return _instances.toArray(); }

	public ICInstance setInstance(int index, ICInstance instance) { return _instances.set(index, instance); }

	public ArrayList<ICInstance> getInstances() { return _instances; }

	/** @return the instances at the given positions (references) */
	public ArrayList<ICInstance> getInstances(ArrayList<Integer> indexes) {
		ArrayList<ICInstance> list = new ArrayList<ICInstance>();
		for (int i : indexes) {
			list.add(_instances.get(i));
		}
		return list;
	}

	public ICAttribute attribute(int index) { return _attList.get(index); }

	public ArrayList<ICAttribute> getAttList() { return _attList; }

	public void setAttList(ArrayList<ICAttribute> attList) { _attList = attList; }

	/** @return the class indexes, or null when no class is defined */
	public ArrayList<Integer> getClassIndexes() { return _classIndexes; }

	public void setClassIndexes(ArrayList<Integer> classIndexes) {
		_classIndexes = classIndexes;
		for (ICInstance inst : _instances) {
			inst.setClassIndexes(classIndexes);
		}
	}

	public void setClassIndexes(int[] classIndexes) {
		ArrayList<Integer> list = new ArrayList<Integer>();
		for (int c : classIndexes) {
			list.add(c);
		}
		setClassIndexes(list);
	}

	public void setClassIndex(int classIndex) {
		setClassIndexes(new int[] { classIndex });
	}

	/** @return the values of the class attributes of instance i, in class-index order */
	public double[] getClassLabels(int index) {
		double[] labels = new double[_classIndexes.size()];
		for (int c = 0; c < labels.length; c++) {
			labels[c] = _instances.get(index).getAttValue(_classIndexes.get(c));
		}
		return labels;
	}

	/**
	 * @param classPos position of the class in the list of class indexes
	 * @return the number of instances whose class takes that value
	 */
	public int numInstancesClass(int classPos, double value) {
		int n = 0;
		int att = _classIndexes.get(classPos);
		for (ICInstance inst : _instances) {
			if (inst.getAttValue(att) == value) n++;
		}
		return n;
	}

	/** @return a new instances x attributes matrix with the values */
	public double[][] getData() {
		double[][] data = new double[_instances.size()][];
		for (int i = 0; i < data.length; i++) {
			data[i] = _instances.get(i).getInstanceValues().clone();
		}
		return data;
	}

	public double[][] matrix() { return getData(); }

	/**
	 * @param indexes positions of the instances
	 * @param remove true removes the listed instances, false keeps only them
	 */
	public void filterInstances(ArrayList<Integer> indexes, boolean remove) {
		boolean[] listed = new boolean[_instances.size()];
		for (int i : indexes) {
			listed[i] = true;
		}
		ArrayList<ICInstance> kept = new ArrayList<ICInstance>();
		for (int i = 0; i < listed.length; i++) {
			if (listed[i] != remove) kept.add(_instances.get(i));
		}
		_instances = kept;
	}

	/**
	 * Appends the instances (by reference) at the end of the dataset.
	 */
	public void addInstances(ArrayList<ICInstance> instances) throws ICParameterException {
		for (ICInstance inst : instances) {
			ArrayList<ICAttribute> atts = ICDataUtils.merge(inst.getAttList(), _attList);
			if (!ICDataUtils.areEqual(atts, _attList)) {
				_attList = atts;
				for (ICInstance i : _instances) {
					i.setAttList(_attList);
				}
			}
			inst.setClassIndexes(_classIndexes);
			inst.setAttList(_attList);
			_instances.add(inst);
		}
	}

	/** Appends copies of the instances of another dataset */
	public void merge(ICData dataset) {
		for (ICInstance inst : dataset._instances) {
			ICInstance copy = new ICInstance(inst);
			copy.setAttList(_attList);
			copy.setClassIndexes(_classIndexes);
			_instances.add(copy);
		}
	}

	/** Appends the instances of another dataset (by reference) */
	public void join(ICData dataset) {
		for (ICInstance inst : dataset._instances) {
			inst.setAttList(_attList);
			inst.setClassIndexes(_classIndexes);
			_instances.add(inst);
		}
	}

	/**
	 * Removes the attributes at the given positions (of the current layout). The class indexes
	 * follow their attributes; removed classes are dropped.
	 */
	public void removeAttributes(int[] indexes) {
		boolean[] removed = new boolean[_attList.size()];
		for (int a : indexes) {
			removed[a] = true;
		}
		int[] newPos = new int[removed.length];
		ArrayList<ICAttribute> atts = new ArrayList<ICAttribute>();
		for (int a = 0; a < removed.length; a++) {
			newPos[a] = removed[a] ? -1 : atts.size();
			if (!removed[a]) atts.add(_attList.get(a));
		}
		ArrayList<Integer> classes = null;
		if (_classIndexes != null) {
			classes = new ArrayList<Integer>();
			for (int c : _classIndexes) {
				if (!removed[c]) classes.add(newPos[c]);
			}
		}
		for (ICInstance inst : _instances) {
			double[] values = new double[atts.size()];
			for (int a = 0; a < removed.length; a++) {
				if (!removed[a]) values[newPos[a]] = inst._values[a];
			}
			inst._values = values;
			inst.setAttList(atts);
		}
		_attList = atts;
		setClassIndexes(classes);
	}

	public void removeAttribute(int index) {
		removeAttributes(new int[] { index });
	}

	/** @return the dataset as ARFF text */
	@Override
	public String toString() {
		return ICArffParser.print(this);
	}
}
