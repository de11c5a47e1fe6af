package selnevo.filtering.discretization;

import selnevo.core.ICAttribute;
import selnevo.core.ICData;
import selnevo.core.ICInstance;
import selnevo.exceptions.ICParameterException;

import java.util.ArrayList;

/**
 * Base discretizer: a null cut-point row leaves that attribute as it is. This class estimates none
 * itself; subclasses supply estimateCutPoints.
 */
public class ICDiscretizer {

	protected double[][] _cutPoints;
	protected ArrayList<ICAttribute> _referenceAttList;
	protected ArrayList<ICAttribute> _attList;

	public ICDiscretizer(ICData data) {
		if (data != null) {
			setReferenceData(data);
		}

	}

	public void estimateCutPoints(ICData refData) throws ICParameterException {

	}

	public double[][] getCutPoints() {
		return _cutPoints;
	}

	// ///////////////////////////////////////////////////
	// METHODS FOR THE DISCRETIZATION OR UPDATE //
	// ///////////////////////////////////////////////////

	/**
	 * Indicate the object which data to use to estimate the cut points, compute
	 * the cut points and invoke the method to update the att list.
	 * 
	 * @param data
	 */
	public final void setReferenceData(ICData data) {
		// 1. Indicate data for the reference of the discretization
		this._referenceAttList = data.getAttList();
		// 2. calculate the cutpoints
		this._cutPoints = new double[data.numAttributes()][];

		for (int i = 0; i < this._cutPoints.length; i++) {
			this._cutPoints[i] = null;
		}

		// An estimation failure is only reported, so the attribute list is still rebuilt, with
		// null rows left unchanged.
		try {
			this.estimateCutPoints(data);
		} catch (ICParameterException ex) {
			System.err
					.println("Error: estimateCutPoints in setReferenceData");
		}

		// 3. Update the att list
		updateAttList();
	}

	public ICData discretize(ICData data, boolean sup)
			throws ICParameterException {
		if (sup) {
			return discretizeModifying(data);
		} else {
			return discretize(data);
		}
	}

	/**
	 * Discretize data based on the previously indicated data. Check first if
	 * the format of the new data is compatible with that of the reference data
	 * in the object
	 * 
	 * @param data
	 * @return
	 * @throws ICParameterException
	 */
	private ICData discretize(ICData data) throws ICParameterException {
		// Only data whose attribute list equals the reference list is accepted.
		if (!data.getAttList().equals(_referenceAttList)) {
			throw new ICParameterException(
					"The dataset you want to discretize is not compatible with the data"
							+ "setin the object");
		} else {
			ArrayList<ICInstance> instances = new ArrayList<ICInstance>();
			int numInst = data.numInstances();

			for (int i = 0; i < numInst; i++) {
				instances.add(discretize(data.instance(i)));
			}

			return new ICData(instances);
		}
	}

	private ICData discretizeModifying(ICData data)
			throws ICParameterException {
		if (!data.getAttList().equals(_referenceAttList)) {
			throw new ICParameterException(
					"The dataset you want to discretize is not compatible with the data"
							+ "set in the object");

		} else {
			// Modifies and returns the same object that was passed in.
			data.setAttList(_attList);
			int size = data.numInstances();

			for (int i = 0; i < size; i++) {
				data.setInstance(i, discretize(data.instance(i)));
			}

			return data;
		}
	}

	/**
	 * Update the attribute representing the numeric values to attributes
	 * representing intervals of values
	 */
	public ArrayList<ICAttribute> updateAttList() {
		// 1. Intialize a new list of attributes
		ArrayList<ICAttribute> attList = new ArrayList<ICAttribute>();
		// 2. For each attribute
		for (int a = 0; a < _referenceAttList.size(); a++) {
			// a) Take the attribute from the attributes arraylist
			ICAttribute currentAtt = _referenceAttList.get(a);

			// b) If the attribute is nominal or we do not want to discretize
			// the numeric value, then add it as it is
			if (_cutPoints[a] == null) {
				attList.add(currentAtt);
			} else {
				// else then do work for discretizing it
				// a) Build a new values list for the attribute

				ArrayList<String> values = new ArrayList<String>();

				// b) The first interval value is
				// (-inf,val1] ----> [-;val]
				values.add(_cutPoints[a].length == 0 ? "-;-" : "-;" + _cutPoints[a][0]);

				// c) For the values in between do:
				for (int v = 1; v < _cutPoints[a].length; v++) {
					values.add(_cutPoints[a][v - 1] + ";" + _cutPoints[a][v]);
				}

				// d) The last value is
				// (valLast,inf) ---->[val;-]
				if (_cutPoints[a].length > 0) {
					values.add(_cutPoints[a][_cutPoints[a].length - 1] + ";-");
				}

				try {
					// e) Add the new attribute to the att list
					attList
							.add(new ICAttribute(currentAtt.getName(),
									ICAttribute.ICAttType.categorical, values));
				} catch (ICParameterException e) {
					e.printStackTrace();
				}
			}
		}

		// 3. Assign the new list of attributes to _attList
		_attList = attList;

		return _attList;
	}

	/**
	 * Discretize an instance
	 * 
	 * @param instance
	 * @return
	 */
	public ICInstance discretize(ICInstance instance) {
		return new ICInstance(this._attList, instance.getClassIndexes(),
				discretize(instance.getInstanceValues()), instance.getId(),
				instance.weight());
	}

	/**
	 * discretize put the corresponding interval for a numeric value in each of
	 * the discretized attributes.
	 * 
	 * @param values
	 * @return
	 */

	private double[] discretize(double[] values) {
		int v;
		double[] d = new double[values.length];
		double[] cuts;

		for (int a = 0; a < values.length; a++) {
			cuts = _cutPoints[a];

			if (cuts != null) {
				v = 0;
				// A value equal to a cut point falls in the lower interval; with cuts {2, 5}, 2
				// maps to 0, 3 maps to 1 and 6 maps to 2.
				while (v < cuts.length && values[a] > cuts[v]) {
					v++;
				}
				d[a] = v;
			} else {
				d[a] = values[a];
			}
		}

		return d;
	}

}
