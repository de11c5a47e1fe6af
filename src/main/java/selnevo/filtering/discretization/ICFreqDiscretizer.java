/*
 * Implements equal-frequency discretization. Each attribute gets a bin count, and its cut points
 * are taken from its sorted values so that every bin holds about the same number of instances. The
 * constructors set _referenceAttList first, because setNumBins needs the attribute count and
 * types, and only then call setReferenceData, which runs estimateCutPoints. Parameter errors in
 * the constructors are rethrown as IllegalArgumentException.
 */
package selnevo.filtering.discretization;

import selnevo.core.ICAttribute;
import selnevo.core.ICData;
import selnevo.exceptions.ICParameterException;
import selnevo.utils.ICUtils;

public class ICFreqDiscretizer extends ICDiscretizer {

	protected int[] _numBins = null;

	public ICFreqDiscretizer(ICData data, int[] indexes, int bins,
			boolean invert) {
		// Passing null skips the parent's setReferenceData, which would otherwise run
		// estimateCutPoints while _numBins is still null.
		super(null);
		_referenceAttList = data.getAttList();

		try {
			setNumBins(indexes, bins, invert);
		} catch (ICParameterException ex) {
			throw new IllegalArgumentException(ex.getMessage(), ex);
		}
		setReferenceData(data);
	}

	public ICFreqDiscretizer(ICData data, int[] bins) {
		super(null);
		_referenceAttList = data.getAttList();

		try {
			setNumBins(bins);
		} catch (ICParameterException ex) {
			throw new IllegalArgumentException(ex.getMessage(), ex);
		}
		setReferenceData(data);
	}

	public ICFreqDiscretizer(ICData data, int bins) {
		super(null);
		_referenceAttList = data.getAttList();

		try {
			setNumBins(bins);
		} catch (ICParameterException ex) {
			throw new IllegalArgumentException(ex.getMessage(), ex);
		}
		setReferenceData(data);
	}

	public void estimateCutPoints(ICData refData) throws ICParameterException {

		if (_numBins == null) {
			throw new ICParameterException(
					"Before you can discretize, "
							+ "set the number of bins for each attribute");
		}

		double[][] data = ICUtils.transpose(refData.getData());

		for (int a = 0; a < data.length; a++) {
			if (_numBins[a] < 0) {
				throw new ICParameterException(
						"Negative number of bins not allowed!!!");
			} else if (_numBins[a] > 0) {

				data[a] = ICUtils.sort(data[a], false);

				// Trace for 10 values and 3 bins: the width is 3 and the remainder is 1, giving
				// two cut points. The first uses index 3+1=4 and consumes the remainder; the
				// second uses index 6.
				int intervalWidth = data[a].length / _numBins[a];

				int extraInstances = data[a].length % _numBins[a];

				// A single bin gives an empty cut array, which updateAttList turns into the one
				// interval "-;-".
				_cutPoints[a] = new double[_numBins[a] - 1];

				for (int i = 0; i < _cutPoints[a].length; i++) {

					int index = (i + 1) * intervalWidth;

					if (extraInstances > 0) {
						index++;
						extraInstances--;
					}

					_cutPoints[a][i] = data[a][index];
				}
			} else if (_numBins[a] == 0) {
				// Zero bins leave the attribute undiscretized, and its values are copied through
				// unchanged.
				_cutPoints[a] = null;
			}
		}
	}

	public void setNumBins(int[] bins) throws ICParameterException {
		if (bins == null || bins.length != _referenceAttList.size()) {
			throw new ICParameterException(
					"The number of positions "
							+ "in the array of number of bins has to be equal to the number of attributes");
		} else {

			for (int a = 0; a < bins.length; a++) {
				// Categorical attributes must have 0 bins; any other count throws.
				if (bins[a] != 0
						& _referenceAttList.get(a).getType() == ICAttribute.ICAttType.categorical) {
					throw new ICParameterException(
							"You are trying to discretize a categorical attribute!!!");
				}
			}

			this._numBins = bins;
		}
	}

	/**
	 * Example for 4 attributes with indexes {1} and 5 bins: invert false gives {0,5,0,0}, invert
	 * true gives {5,0,5,5}.
	 */
	public void setNumBins(int[] indexes, int bins, boolean invert)
			throws ICParameterException {
		int[] nbins = new int[_referenceAttList.size()];

		for (int i = 0; i < nbins.length; i++) {
			if (invert) {
				nbins[i] = bins;
			} else {
				nbins[i] = 0;
			}
		}

		for (int i = 0; i < indexes.length; i++) {
			if (invert) {
				nbins[indexes[i]] = 0;
			} else {
				nbins[indexes[i]] = bins;
			}
		}

		setNumBins(nbins);
	}

	/**
	 * The same count goes to every attribute, so a nonzero count throws if any attribute is
	 * categorical.
	 */
	public void setNumBins(int bins) throws ICParameterException {
		int[] nbins = new int[_referenceAttList.size()];

		for (int i = 0; i < nbins.length; i++) {
			nbins[i] = bins;

		}

		setNumBins(nbins);
	}
}
