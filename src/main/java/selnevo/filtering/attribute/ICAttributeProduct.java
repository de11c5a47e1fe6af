package selnevo.filtering.attribute;

import selnevo.core.ICAttribute;
import selnevo.core.ICData;
import selnevo.core.ICInstance;
import selnevo.exceptions.ICParameterException;
import selnevo.utils.ICDataUtils;

import java.util.ArrayList;

/**
 * Builds a new dataset whose attribute i is the product of the original attributes products[i].
 * A single attribute is copied as it is; a product of several categorical attributes is a new
 * categorical attribute whose value is the joint index of their values (first attribute most
 * significant, as ICDataUtils.jointIndex). No class is set in the result.
 */
public class ICAttributeProduct {

	private int[][] _products;

	public ICAttributeProduct(int[][] products) {
		_products = products;
	}

	public ICData filter(ICData data) throws ICParameterException {
		ArrayList<ICAttribute> attList = new ArrayList<ICAttribute>();
		for (int[] product : _products) {
			ICAttribute first = data.attribute(product[0]);
			if (product.length == 1) {
				attList.add(first);
				continue;
			}
			ArrayList<String> labels = new ArrayList<String>(first.getValues());
			String name = first.getName();
			for (int p = 1; p < product.length; p++) {
				ICAttribute att = data.attribute(product[p]);
				name += "*" + att.getName();
				ArrayList<String> joint = new ArrayList<String>();
				for (String l : labels) {
					for (String v : att.getValues()) {
						joint.add(l + "_" + v);
					}
				}
				labels = joint;
			}
			attList.add(new ICAttribute(name, ICAttribute.ICAttType.categorical, labels));
		}

		ICData result = new ICData((double[][]) null, attList, null);
		result.setName(data.getName());
		for (int i = 0; i < data.numInstances(); i++) {
			ICInstance inst = data.instance(i);
			double[] values = new double[_products.length];
			for (int a = 0; a < _products.length; a++) {
				double[] parts = new double[_products[a].length];
				for (int p = 0; p < parts.length; p++) {
					parts[p] = inst.getAttValue(_products[a][p]);
					if (Double.isNaN(parts[p])) values[a] = Double.NaN;
				}
				if (!Double.isNaN(values[a])) {
					values[a] = parts.length == 1 ? parts[0] : ICDataUtils.jointIndex(_products[a], data.getAttList(), parts);
				}
			}
			result.getInstances().add(new ICInstance(attList, null, values, inst.getId(), inst.weight()));
		}
		return result;
	}
}
