package selnevo.classification.supervised.multidimensional;

import selnevo.classification.ICMDClassifier;
import selnevo.core.ICData;
import selnevo.core.ICInstance;
import selnevo.distributions.ICBNet;
import selnevo.estimation.bnetparams.ICBNetParamLearner;
import selnevo.estimation.dag.ICDAGStructureLearner;
import selnevo.exceptions.ICParameterException;
import selnevo.utils.ICDataUtils;

import java.util.ArrayList;

/**
 * Multidimensional Bayesian network classifier: a Bayesian network with several class
 * variables.
 */
public class ICMDBNC extends ICBNet implements ICMDClassifier {

    protected int[] _classIndexes; // Indexes of the class variables, set by learn

    public ICMDBNC(ICDAGStructureLearner strLearner) {
        super(strLearner);
    }

    public ICMDBNC(ICDAGStructureLearner strLearner, ICBNetParamLearner parLearner) {
        super(strLearner, parLearner);
    }

    private void setClassIndexes(ICData dataset) throws ICParameterException {
        ArrayList<Integer> classIndexes = dataset.getClassIndexes();
        if (classIndexes == null || classIndexes.isEmpty()) {
            throw new ICParameterException("The dataset from where the classifier has to be learnt does not have any attribute defined as class");
        }
        _classIndexes = new int[classIndexes.size()];
        for (int c = 0; c < _classIndexes.length; c++) {
            _classIndexes[c] = classIndexes.get(c);
        }
    }

    @Override
    public void learn(ICData dataset) throws ICParameterException {
        setClassIndexes(dataset);
        estimateFromData(dataset);
    }

    /**
     * The structure is learnt from the first dataset and the parameters from the second.
     */
    @Override
    public void learnSeparate(ICData train, ICData test) throws ICParameterException {
        setClassIndexes(train);
        estimateFromDifferentData(train, test);
    }

    /**
     * @return the posterior distribution over the joint values of the class variables, indexed
     * as ICDataUtils.jointIndex does
     */
    @Override
    public double[] jointClassDistribution(ICInstance inst) throws ICParameterException {
        int nJoint = 1;
        for (int c : _classIndexes) {
            nJoint *= _attList.get(c).getAttCardinality();
        }
        double[] dist = new double[nJoint];
        ICInstance copy = new ICInstance(inst);
        double max = Double.NEGATIVE_INFINITY;
        for (int j = 0; j < nJoint; j++) {
            double[] values = ICDataUtils.decomposeJointIndex(_classIndexes, _attList, j);
            for (int c = 0; c < _classIndexes.length; c++) {
                copy.setAttValue(_classIndexes[c], values[c]);
            }
            dist[j] = getLogProbability(copy);
            max = Math.max(max, dist[j]);
        }
        double sum = 0;
        for (int j = 0; j < nJoint; j++) {
            dist[j] = Math.pow(10, dist[j] - max);
            sum += dist[j];
        }
        for (int j = 0; j < nJoint; j++) {
            dist[j] /= sum;
        }
        return dist;
    }

    /**
     * @return the most probable value of each class variable, in class-index order
     */
    @Override
    public double[] classify(ICInstance inst) throws ICParameterException {
        double[] dist = jointClassDistribution(inst);
        int best = 0;
        for (int j = 1; j < dist.length; j++) {
            if (dist[j] > dist[best]) best = j;
        }
        return ICDataUtils.decomposeJointIndex(_classIndexes, _attList, best);
    }

    /**
     * Writes the predicted class values of each instance into the dataset
     */
    @Override
    public void classify(ICData dataset) throws ICParameterException {
        for (int i = 0; i < dataset.numInstances(); i++) {
            double[] values = classify(dataset.instance(i));
            for (int c = 0; c < _classIndexes.length; c++) {
                dataset.instance(i).setAttValue(_classIndexes[c], values[c]);
            }
        }
    }

    /**
     * Builds the local search for this classifier. None is provided here: callers receive null
     * and learn the model again.
     */
    public ICLocalSearchMDBNC initializeLocalSearch(ICData data) {
        return null;
    }
}
