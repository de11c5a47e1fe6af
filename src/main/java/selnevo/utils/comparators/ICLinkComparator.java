/*
 * Orders graph links by weight, heaviest first or lightest first as chosen at construction, so a
 * sort can rank links by weight.
 */
package selnevo.utils.comparators;

import selnevo.graphs.ICLink;

import java.util.Comparator;

public class ICLinkComparator implements Comparator<ICLink> {

	boolean _descending;

	public ICLinkComparator(boolean descendingOrder) {
		_descending = descendingOrder;
	}

	@Override
	public int compare(ICLink link1, ICLink link2) {
		int comp = 0;
		// When _descending is true, heavier links sort first.
		if (link1.getWeight() > link2.getWeight()) {
			if (_descending) {
				comp = -1;
			} else {
				comp = 1;
			}
		} else if (link1.getWeight() < link2.getWeight()) {
			if (_descending) {
				comp = 1;
			} else {
				comp = -1;
			}
		}
		// Stays 0 when the weights are equal or either is NaN, because both comparisons are then
		// false.
		return comp;
	}
}
