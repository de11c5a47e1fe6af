package selnevo.classification.millp;

import selnevo.classification.ICClassifier;
import selnevo.core.ICAttribute;
import selnevo.core.ICAttributeAllowedValues;
import selnevo.core.ICBagMILlp;
import selnevo.core.ICData;
import selnevo.core.ICDataMILlp;
import selnevo.core.ICInstance;
import selnevo.exceptions.ICParameterException;

import java.util.ArrayList;

/**
 * Decision tree classifier learned from multi-instance datasets where only the
 * class distribution of each bag is known. Splits are chosen to minimize the
 * error between the known distribution of each bag and the one obtained after
 * the split
 *
 */
public class ICDecisionTree implements ICClassifier {

    /**
     * Index of the attribute defining the class
     */
    int _classIndex;

    /**
     * Max depth allowed in the nodes
     */
    int _maxDepth;

    /**
     * Number of class labels
     */
    int _cardinality;

    /**
     * Initial node of the tree
     */
    ICDTNode _root;

    /**
     * Constructor of the class
     *
     * @param maxDepth Max depth allowed in the nodes
     */
    public ICDecisionTree(int maxDepth) {
        _maxDepth = maxDepth;
    }

    /**
     * Builds the tree from a dataset of bags with known class distributions
     *
     * @param dataset Dataset used to learn the tree
     * @throws ICParameterException Exception Created
     */
    public void learn(ICData dataset) throws ICParameterException {
        // The copy lets trial labelling overwrite class values without changing the caller's
        // dataset; a non-MILlp dataset fails on this cast.
        ICDataMILlp data = new ICDataMILlp((ICDataMILlp) dataset);
        ArrayList<Integer> classIndex = dataset.getClassIndexes();

        // Only one class attribute is allowed
        if (classIndex == null) {
            throw new ICParameterException("The dataset does not have any" + " attribute defined as the class");
        } else if (classIndex.size() != 1) {
            throw new ICParameterException("Multi-class classification not allowed.");
        }

        // Cardinality of the class
        _classIndex = classIndex.get(0);
        _cardinality = data.attribute(_classIndex).getAttCardinality();

        // Get the class distribution of each bag
        int nBags = data.numBags();
        // Bag rows follow bag order in data, and class columns follow label indexes, so evaluation
        // must count in the same layout.
        int aggregates[][] = new int[nBags][_cardinality];
        for (int i = 0; i < nBags; i++) {
            ArrayList<Integer> tagsDist = data.getBag(i).getTagsDist();
            for (int j = 0; j < _cardinality; j++) {
                aggregates[i][j] = tagsDist.get(j);
            }
        }

        // Initialize the allowed values per each attribute
        ArrayList<ICAttribute> attList = dataset.getAttList();
        ArrayList<ICAttributeAllowedValues> attValues = new ArrayList<ICAttributeAllowedValues>();
        for (int i = 0; i < attList.size(); i++) {
            ICAttribute att = attList.get(i);
            if (att.getType() == ICAttribute.ICAttType.categorical) {
                ArrayList<Integer> arr = new ArrayList<Integer>();
                for (int j = 0; j < att.getAttCardinality(); j++) {
                    arr.add(j);
                }
                attValues.add(new ICAttributeAllowedValues(att, arr));
            } else if (att.getType() == ICAttribute.ICAttType.numeric) {
                double[] inter = new double[2];
                inter[0] = Double.NEGATIVE_INFINITY;
                inter[1] = Double.POSITIVE_INFINITY;
                attValues.add(new ICAttributeAllowedValues(att, inter));
            }
        }

        // Initial node
        _root = new ICDTNode(new ArrayList<ICInstance>(data.getInstances()), attValues, 0, 0);

        // List of the nodes to create their split
        ArrayList<ICDTNode> candidates = new ArrayList<ICDTNode>();
        candidates.add(_root);

        // Splits nodes until no candidate can be divided
        for (;;) {
            // Index of the selected node, by default -1
            int N = -1;

            // Number of instances of the selected node, by default -1
            int sizeN = -1;

            // Find the largest node that can still be divided
            for (int i = 0; i < candidates.size(); i++) {
                ICDTNode aux = candidates.get(i);
                // The strict > picks the first of equal-sized nodes, and nodes at _maxDepth or
                // deeper are never chosen. A maximum depth of 0 leaves the root as a leaf.
                if (aux.size() > sizeN && aux.depth() < _maxDepth) {
                    sizeN = aux.size();
                    N = i;
                }
            }

            if (N == -1) {
                break;
            }

            ICDTNode divided = candidates.get(N);
            ArrayList<ICDTSplit> splits = divided.possibleSplits(_classIndex);
            int actSplit = -1;
            int actA = -1, actB = -1;
            ArrayList<ICDTNode> actFills = null;

            // Initializes the best error with maximum value possible
            double actEval = Double.POSITIVE_INFINITY;

            for (int i = 0; i < splits.size(); i++) {
                for (int j = 0; j < _cardinality; j++) {
                    for (int k = 0; k < _cardinality; k++) {
                        // A split that gives both sides the same class cannot change any bag
                        // count, so only ordered pairs of different labels are tried.
                        if (j != k) {
                            ICDTSplit aux = splits.get(i);

                            // Assign instances to the new classes
                            // Valid classes are always different
                            aux.assign(divided.instances(), j, k);

                            // Get error for this partition
                            double eval = evaluation(aggregates, data);

                            // Get new nodes after partition
                            ArrayList<ICDTNode> fills = aux.generateNodes(j, k);

                            // A split is kept only if it is strictly better and both children are
                            // non-empty, so when errors tie the earliest split and label pair
                            // wins.
                            if ((eval < actEval) && (fills != null)) {
                                actEval = eval;
                                actSplit = i;
                                actA = j;
                                actB = k;
                                actFills = fills;
                            }
                        }
                    }
                }
            }

            // Remove the divided node from the list of candidates
            candidates.remove(N);

            // if an optimal partition has been found
            if (actEval != Double.POSITIVE_INFINITY) {
                divided.setFills(actFills);
                divided.setSplit(splits.get(actSplit));
                // The trials left the last pair's labels, so the chosen pair's are written back
                splits.get(actSplit).assign(divided.instances(), actA, actB);

                // remove the instances on the node
                divided.removeInstances();

                // add the new nodes to candidates
                if (divided.depth() < _maxDepth - 1) {
                    candidates.addAll(actFills);
                }
            }
        }
    }

    /**
     * Return the error associated with this partition (mean squared error
     * between the class distributions of the bags)
     *
     * @param real Set of values belonging to the real class
     * distribution
     * @param data Current learned data
     * @return Error of the distribution
     */
    public double evaluation(int[][] real, ICDataMILlp data) {
        int nBags = data.numBags();
        // Labels are counted again for every bag on each call, so each trial costs time
        // proportional to the whole dataset.
        int[][] aggreg = new int[nBags][_cardinality];

        for (int i = 0; i < nBags; i++) {
            ICBagMILlp bag = data.getBag(i);

            int fir = bag.getFirst();
            // A bag covers the consecutive instances from getFirst to just before getFirst plus
            // length.
            int las = fir + bag.length();

            for (int j = fir; j < las; j++) {
                // The class value is cast to int and used as a column index, so every assigned
                // label must be between 0 and the cardinality minus 1.
                aggreg[i][(int) data.instance(j).getAttValue(_classIndex)]++;
            }
        }

        return error(real, aggreg);
    }

    /**
     * Mean squared error between the desired and the obtained distribution,
     * averaged over classes and bags
     *
     * @param real Set of values belonging to the real class
     * distribution
     * @param aggreg Class distribution obtained with the current assignment
     * @return Error between the desired and the obtained distribution
     */
    public double error(int[][] real, int[][] aggreg) {
        double val = 0.0;
        for (int i = 0; i < real.length; i++) {
            double prev = 0;
            for (int j = 0; j < _cardinality; j++) {
                // The cast to double comes before the multiply. Example: real 3, obtained 1 gives
                // 4.
                prev += (double) (real[i][j] - aggreg[i][j]) * (real[i][j] - aggreg[i][j]);
            }
            // Each bag's squared errors are averaged over classes before averaging over bags, so
            // every bag counts equally whatever its size.
            val += prev / _cardinality;
        }
        return val / real.length;
    }

    /**
     * Return the distribution over the labels of one instance
     *
     * @param instance Current instance
     * @return Distribution over the labels of one instance
     * @throws ICParameterException Exception Created
     */
    public double[] classDistribution(ICInstance instance) throws ICParameterException {
        // Computes the classification but returns a distribution with only
        // one cell to one
        int val = (int) classify(instance);
        double[] res = new double[_cardinality];
        // The predicted label is used as an index, so it must be a whole number below the class
        // cardinality.
        res[val] = 1;
        return res;
    }

    /**
     * Return the class of one instance
     *
     * @param instance Current instance
     * @return the class of one instance
     * @throws ICParameterException Exception Created
     */
    public double classify(ICInstance instance) throws ICParameterException {
        // Start from the initial node of the tree
        ICDTNode nav = _root;
        // Calling this before learn fails because _root has not been set.
        ICDTNode nex = nav.navega(instance);

        // While has next node navigate
        while (nex != null) {
            nav = nex;
            nex = nav.navega(instance);
        }

        // When has finish the path, returns the label of the last valid node
        return nav.getLabel();
    }

    /**
     * Assign a new class to each instance in a dataset
     *
     * @param dataset Dataset with the instances to be classified
     * @throws ICParameterException Exception Created
     */
    public void classify(ICData dataset) throws ICParameterException {
        int numInst = dataset.numInstances();

        // Classify all instances
        for (int i = 0; i < numInst; i++) {
            // The prediction replaces the class value in place in the given dataset.
            dataset.instance(i).setAttValue(_classIndex, classify(dataset.instance(i)));
        }
    }
}
