/*
 * Models a categorical distribution over one attribute, stored as a probability vector indexed by
 * value. The constructor checks that the vector sums to 1 and builds an attribute with one
 * generated value name per entry. estimateFromData replaces the vector with a frequency estimate
 * from a one-attribute dataset. getProbability reads the vector by value, getSample walks its
 * cumulative sum, and randomizeParameters draws a new vector from a Dirichlet.
 */
package selnevo.distributions;

import selnevo.core.ICAttribute;
import selnevo.core.ICData;
import selnevo.core.ICInstance;
import selnevo.exceptions.ICException;
import selnevo.exceptions.ICParameterException;
import selnevo.math.ICRandomGenerator;
import selnevo.math.statistics.ICFreqEstimator;

import java.util.ArrayList;

public class ICMultinomial implements ICDistribution {

    /**
     * Constructor for the multinomial
     *
     * @param p contains the probability of every value
     * @param estimator type of estimator used to learn from data
     */
    public ICMultinomial(double[] p, ICFreqEstimator.ICEstimatorType estimator) throws ICParameterException {
        // For example, {0.5, 0.3, 0.2} sums to 1 and is accepted, while {0.5, 0.5, 0.1} sums to
        // 1.1 and is rejected.
        double s = 0;
        for (int i = 0; i < p.length; i++) {
            s += p[i];
        }
        // A sum that differs from 1 by more than the tolerance is rejected.
        if (Math.abs(s - 1) > _maxError) {
            throw new ICParameterException("The parameters of a multinomial distribution have to sum 1!!");
        }

        _p = p;
        _estimator = estimator;
        ArrayList<String> values = new ArrayList<>();
        for (int i = 0; i < p.length; i++) {
            // Value names are "v" plus the index, so a vector of length 3 gives v0, v1 and v2, and
            // the attribute's cardinality equals p.length.
            values.add("v" + i);
        }
        _attribute = new ICAttribute("Multinomial", ICAttribute.ICAttType.categorical, values);
    }

    /**
     * Constructor for the multinomial
     *
     * @param p contains the probability of every value
     */
    public ICMultinomial(double[] p) throws ICParameterException {
        this(p, ICFreqEstimator.ICEstimatorType.laplace);
    }

    @Override
    public void estimateFromData(ICData dataset) throws ICParameterException {
        if (dataset.numAttributes() != 1) {
            throw new ICParameterException("The dataset of a multinomial can only contain one attribute");
        }
        int card = dataset.attribute(0).getAttCardinality();
        if (card < 0) {
            throw new ICParameterException("The attribute has to be categorical!!");
        }
        _p = new double[card];
        // The parent list has one row, left null by the array allocation; the marginal of
        // attribute 0 then overwrites the zero array of length card.
        int parList[][] = new int[1][];
        ICFreqEstimator estimator = new ICFreqEstimator(dataset, parList, _estimator);
        _p = estimator.getMarginalProbabilityDistribution(0);

        // The stored attribute is replaced by a copy of the dataset's attribute only when the
        // names differ, so later sampled datasets carry the dataset's attribute.
        if (_attribute.getName().compareTo(dataset.attribute(0).getName()) != 0) {
            _attribute = new ICAttribute(dataset.attribute(0));
        }
    }

    @Override
    public double getProbability(ICInstance instance) throws ICParameterException {
        // Only attribute 0 is read, and its value is cast to an index, so value 2 returns p[2].
        return _p[(int) instance.getAttValue(0)];
    }

    @Override
    public double[] getSample() throws ICParameterException {
        // Inverse cumulative sampling: with p = {0.2, 0.5, 0.3} and rnd = 0.6, the sum is 0.2,
        // then 0.7, so val stops at 1.
        double rnd = ICRandomGenerator.nextRandomDouble();
        int val = 0;
        double sum = _p[val];
        while (sum < rnd) {
            val++;
            sum += _p[val];
        }
        double r[] = new double[1];
        r[0] = val;
        return r;
    }

    @Override
    public ICData getSampleDataset(int size) throws ICParameterException {
        ArrayList<ICAttribute> attList = new ArrayList<>();
        attList.add(_attribute);
        ArrayList<ICInstance> instances = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            // Every instance shares the same one-attribute list and gets its own fresh sample.
            instances.add(new ICInstance(attList, this.getSample()));
        }
        return new ICData(instances);
    }

    @Override
    public void randomizeParameters() throws ICParameterException {
        //We sample new parameters from a Dirichlet distribution with all exponents = 1
        double params[] = new double[_p.length];
        for (int i = 0; i < params.length; i++) {
            params[i] = 1;
        }
        // All exponents of 1 make every probability vector of this length equally likely; if
        // sampling throws, _p keeps its previous values.
        ICDirichletDistribution dir = new ICDirichletDistribution(params);
        try {
            _p = dir.getSample();
        } catch (ICException ex) {
            ex.printStackTrace();
        }
    }
    private double[] _p;

    /**
     * Estimator type
     */
    private ICFreqEstimator.ICEstimatorType _estimator;

    private ICAttribute _attribute;

    private final double _maxError = 0.0001;
}
