package selnevo.optimization.eda;

import selnevo.core.ICAttribute;
import selnevo.core.ICData;
import selnevo.distributions.ICMultinomial;
import selnevo.exceptions.ICInvalidMethodException;
import selnevo.exceptions.ICParameterException;
import selnevo.math.ICRandomGenerator;

import java.util.ArrayList;

/**
 * Class to generate a dataset of individuals from random parameters in all the discrete attributes starting from a list of them
 * 
 */
public class ICRndParams implements ICInitPop {
    private ArrayList<ICAttribute> _attList;

    private ArrayList<Integer> _classIndexes;

    /**
     * this matrix is used to store the parameters of the model. One line for each variable. The first element of the line is the index of the attribute to which the parameters are associated and after that
     * the list of the discrete probabilities.
     */
    private ArrayList<double[]> _nDiscParms;

    /**
     * Constructor of the class.
     * 
     * @param attList
     *            The list of attributes of the final dataset
     * @param classIndexes
     *            The indexes of those attributes that are considered class attributes
     * @throws ICInvalidMethodException
     */
    public ICRndParams(ArrayList<ICAttribute> attList, ArrayList<Integer> classIndexes) throws ICInvalidMethodException {
        _attList = attList;
        _classIndexes = classIndexes;
        int nDiscVbles = 0;
        _nDiscParms = new ArrayList<double[]>();
        for (int i = 0; i < attList.size(); i++) {
            if (attList.get(i).getType() == ICAttribute.ICAttType.categorical) {
                nDiscVbles++;
                int nValues = attList.get(i).getAttCardinality();
                // One row per categorical attribute holds the attribute index followed by a
                // uniform probability for each value, e.g. cardinality 4 gives [i, 0.25, 0.25,
                // 0.25, 0.25].
                _nDiscParms.add(new double[nValues + 1]);
                // Rows are added only for categorical attributes, so the row just added is read
                // back by the count of categorical attributes seen so far.
                _nDiscParms.get(nDiscVbles - 1)[0] = i;
                for (int j = 0; j < nValues; j++) {
                    _nDiscParms.get(nDiscVbles - 1)[j + 1] = 1.0 / nValues;
                }
            }
        }
    }

    /**
     * Method that returns a randomly generated population of individuals
     * 
     * @param The
     *            size of the population to be created
     * @return The ICData dataset with the generated population
     * @throws ICParameterException
     */
    public ICData getInitialPop(int size) throws ICParameterException {
        // Reseeding from the clock makes each call produce a different population and makes runs
        // unrepeatable.
        ICRandomGenerator.setSeed(System.currentTimeMillis());
        int nDiscVbles = 0;
        int attListSize = _attList.size();
        // The width is the number of attributes, matching the attribute position used as the
        // column index in the loop below.
        double[][] instances = new double[size][attListSize];
        for (int i = 0; i < size; i++) {
            for (int j = 0; j < attListSize; j++) {
                if (_attList.get(j).getType() == ICAttribute.ICAttType.categorical) {
                    int cardinality = _attList.get(j).getAttCardinality();
                    double[] p = new double[cardinality];
                    for (int k = 0; k < cardinality; k++) {
                        p[k] = 1.0 / cardinality;
                    }
                    ICMultinomial multinomial = new ICMultinomial(p);
                    // The uniform probabilities above are replaced by random ones for every cell,
                    // so each value is drawn from its own random multinomial.
                    multinomial.randomizeParameters();
                    double[] sample = multinomial.getSample();
                    instances[i][j] = sample[0];
                }
            }
        }
        // No class indexes are passed, so the stored class indexes are not applied to the initial
        // population.
        return new ICData(instances, _attList, new ArrayList<Integer>());
    }
}
