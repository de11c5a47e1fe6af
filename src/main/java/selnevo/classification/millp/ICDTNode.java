package selnevo.classification.millp;

import selnevo.core.ICAttribute;
import selnevo.core.ICAttributeAllowedValues;
import selnevo.core.ICInstance;
import selnevo.exceptions.ICParameterException;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Node of the decision tree
 */
public class ICDTNode {

    /**
     * Nodes linked with the current node through partitions
     */
    private ArrayList<ICDTNode> _fills;

    /**
     * Optimal class for this node
     */
    private double _label;

    /**
     * Partition associated to this node
     */
    private ICDTSplit _split;

    /**
     * Depth of this node
     */
    private int _depth;

    /**
     * Set of instances of this node
     */
    private ArrayList<ICInstance> _instances;

    /**
     * Set of allowed values per each attribute
     */
    private ArrayList<ICAttributeAllowedValues> _values;

    /**
     * Half of the gap between two consecutive values of a numerical attribute
     * must exceed this constant to generate a split between them
     */
    static public double _DIFFERENCE = 0.001;

    /**
     * Constructor of the class
     *
     * @param label The optimal class for this node
     * @param depth Depth of this node
     */
    public ICDTNode(double label, int depth) {
        _fills = new ArrayList<ICDTNode>();
        _label = label;
        _depth = depth;
        _split = null;
        _instances = new ArrayList<ICInstance>();
        _values = new ArrayList<ICAttributeAllowedValues>();
    }

    /**
     * Constructor of the class
     *
     * @param instances Set of instances for this node
     * @param values Allowed values for each attribute in this node
     * @param label The optimal class for this node
     * @param depth Depth of this node
     */
    public ICDTNode(ArrayList<ICInstance> instances, ArrayList<ICAttributeAllowedValues> values, double label,
            int depth) {
        _fills = new ArrayList<ICDTNode>();
        _label = label;
        _depth = depth;
        _split = null;
        _instances = instances;
        _values = values;
    }

    /**
     * Returns the number of instances belonging to this node
     *
     * @return node size
     */
    public int size() {
        return _instances.size();
    }

    /**
     * Returns the depth of this node
     *
     * @return depth of the node
     */
    public int depth() {
        return _depth;
    }

    /**
     * Returns the set of instances belonging to this node
     *
     * @return the instances
     */
    public ArrayList<ICInstance> instances() {
        return _instances;
    }

    /**
     * Returns the set of allowed values for each attribute in this node
     *
     * @return allowed values per each attribute
     */
    public ArrayList<ICAttributeAllowedValues> allowedValues() {
        return _values;
    }

    /**
     * Returns the set of possible partitions for this node
     *
     * @param classIndex Class identifier
     * @return set of possible partitions
     * @throws ICParameterException
     */
    public ArrayList<ICDTSplit> possibleSplits(int classIndex) throws ICParameterException {
        ArrayList<ICDTSplit> splits = new ArrayList<ICDTSplit>();
        for (int i = 0; i < _values.size(); i++) {
            if (i != classIndex) {
                ICAttribute att = _values.get(i).attribute();

                if (att.getType() == ICAttribute.ICAttType.numeric) {
                    splits.addAll(getNumericSplits(i, classIndex));
                } else if (att.getType() == ICAttribute.ICAttType.categorical) {
                    splits.addAll(getCategoricalSplits(i, classIndex));
                } else {
                    throw new ICParameterException("Invalid attribute for splitting.");
                }
            }
        }
        return splits;
    }

    /**
     * Returns the set of possible partitions for this node and a numerical attribute
     *
     * @param iAtt Index of the attribute
     * @param classIndex Class identifier
     * @return set of possible partitions
     * @throws ICParameterException
     */
    private ArrayList<ICDTSplit> getNumericSplits(int iAtt, int classIndex) throws ICParameterException {
        ArrayList<ICDTSplit> splits = new ArrayList<ICDTSplit>();

        double[] nums = new double[_instances.size()];
        for (int i = 0; i < _instances.size(); i++) {
            // Values are read by attribute index, so each instance must hold the attribute at the
            // same position as in _values.
            nums[i] = _instances.get(i).getAttValue(iAtt);
        }
        // Sorting lets each candidate threshold be placed between neighbouring values; duplicates
        // give a zero gap and yield no split.
        Arrays.sort(nums);

        for (int i = 1; i < _instances.size(); i++) {
             // Half the gap is both the test quantity and the offset to the midpoint, e.g. values
             // 2.0 and 3.0 give val 0.5 and threshold 2.5.
             double val = (nums[i] - nums[i-1]) / 2.0;
             // Gaps of twice _DIFFERENCE or less are skipped, so with the default 0.001 values
             // closer than 0.002 are never separated. With fewer than two instances no split is
             // produced.
             if (val > _DIFFERENCE) {
                 // A threshold repeats when the same pair of distinct values occurs more than
                 // once, so duplicate candidate splits are possible.
                 splits.add(new ICDTSplitNumeric(iAtt, classIndex, this, nums[i-1] + val));
             }
        }

        return splits;
    }

    /**
     * Returns the possible partitions into two subsets of the values allowed on
     * the node for a categorical attribute. Each partition is made of a subset
     * of the allowed values and its complementary
     *
     * @param iAtt Index of the attribute
     * @param classIndex Class identifier
     * @return set of possible partitions
     * @throws ICParameterException
     */
    private ArrayList<ICDTSplit> getCategoricalSplits(int iAtt, int classIndex) throws ICParameterException {
        ArrayList<ICDTSplit> splits = new ArrayList<ICDTSplit>();

        // Subsets are built from the labels still allowed on this node, so ancestors' categorical
        // splits narrow the choices here.
        ArrayList<Integer> vals = _values.get(iAtt).getAllowedLabels();
        // Each returned subset is side A of one bipartition; side B is its complement, so each
        // split over the allowed values appears once.
        ArrayList<ArrayList<Integer>> pVals = subSets(vals);
        for (int i = 0; i < pVals.size(); i++) {
            splits.add(new ICDTSplitCategorical(iAtt, classIndex, this, pVals.get(i),
                    complementary(pVals.get(i), vals)));
        }
        return splits;
    }

    /**
     * Based on one original set of values, returns one side of each partition
     * of the set into two non-empty subsets
     *
     * @param originalSet Original set of values, it must be ordered
     * @return one subset per partition
     */
    private ArrayList<ArrayList<Integer>> subSets(ArrayList<Integer> originalSet) {
        /*
         * Number of partitions into two non-empty subsets:
         * 2^(|originalSet| - 1) - 1
         */
        int tot = (int) Math.pow(2.0, originalSet.size() - 1) - 1;
        ArrayList<ArrayList<Integer>> sets = new ArrayList<ArrayList<Integer>>();

        // Exactly two values give a single bipartition, so only the first value is returned as
        // side A and the loop below is not needed.
        if (tot == 1) {
            // If only one subset
            ArrayList<Integer> aux = new ArrayList<Integer>();
            aux.add(originalSet.get(0));
            sets.add(aux);
            return sets;
        }

        /*
         * First of all it is creating the subsets with only one element, one
         * per each element of the original set
         */
        for (int i = 0; i < originalSet.size(); i++) {
            ArrayList<Integer> aux = new ArrayList<Integer>();
            aux.add(originalSet.get(i));
            sets.add(aux);
            // Each single-element subset counts toward tot, so for three values all partitions are
            // already built and the while loop is skipped.
            tot--;
        }

        /*
         * Loop to create the final subsets. Iterate from one subset. i will
         * point to one specified set, j to other set. These sets will be merged
         * and a new subset will be created. j will be increased to point to the
         * next set to be merged with set i. When j points to size(), i will
         * increase and j will be the next set for i in the original list. This
         * process will finish when all subsets have been computed and the
         * variable tot = 0
         */
        int i = 0;

        // Next subset to be merged
        int j = originalSet.indexOf(sets.get(i).get((sets.get(i)).size() - 1)) + 1;
        while (tot > 0) {
            // New subset
            ArrayList<Integer> aux = new ArrayList<Integer>(sets.get(i));
            // Because j indexes sets, merging with sets.get(j) is only correct while j is still
            // below originalSet.size() and points to a single-element set.
            aux.addAll((sets.get(j)));
            sets.add(aux);
            // The loop ends when tot reaches zero, so the subsets containing the last element plus
            // all others are left out; these are the complements of subsets already listed.
            tot--;

            // Get the next subset for i
            j++;

            /*
             * If there are not more subsets to be merged for the subset i,
             * next subset in the list is selected and corresponding subset to
             * be merged with i must be selected. It is assumed that this list
             * is previously ordered
             */
            while (j == originalSet.size()) {
                i++;
                j = originalSet.indexOf(sets.get(i).get((sets.get(i)).size() - 1)) + 1;
            }
        }
        return sets;
    }

    /**
     * Returns values belonging to set that are not present in partition
     *
     * @param sub Partition
     * @param set Set of allowed values
     * @return complementary of partition
     */
    private ArrayList<Integer> complementary(ArrayList<Integer> sub, ArrayList<Integer> set) {
        ArrayList<Integer> res = new ArrayList<Integer>();
        for (int i = 0; i < set.size(); i++) {
            // Membership uses Integer equals, so order and duplicates in sub do not matter; the
            // cost is quadratic in the number of values.
            if (!sub.contains(set.get(i))) {
                res.add(set.get(i));
            }
        }
        return res;
    }

    /**
     * Navigate trough the tree to search the final node
     *
     * @param inst Instance
     * @return Next node to navigate, null if this node is a leaf
     * @throws ICParameterException Exception Created
     */
    public ICDTNode navega(ICInstance inst) throws ICParameterException {
        // A node without a split is a leaf; callers stop walking the tree when null is returned.
        if (_split == null) {
            return null;
        } else {
            // gets the fill associated to the node
            return _fills.get(_split.evaluation(inst));
        }
    }

    /**
     * Assigns the nodes connected by the partitions to the current node
     *
     * @param fills Nodes connected
     */
    public void setFills(ArrayList<ICDTNode> fills) {
        _fills = fills;
    }

    /**
     * Returns the nodes connected to the current node by partitions
     *
     * @return nodes connect by partitions
     */
    public ArrayList<ICDTNode> getFills() {
        return _fills;
    }

    /**
     * Adds a new node connected to the current node by a partition
     *
     * @param fill New node to be connected
     */
    public void addFill(ICDTNode fill) {
        _fills.add(fill);
    }

    /**
     * Returns the number of nodes connected to the node
     *
     * @return number of connected nodes
     */
    public int numberFills() {
        return _fills.size();
    }

    /**
     * Remove the instances of this node
     */
    public void removeInstances() {
        // The list is cleared in place, and children built by a split keep their own lists, so
        // they are not affected.
        _instances.clear();
    }

    /**
     * Assigns one partition to the current node
     *
     * @param split Partition for the node
     */
    public void setSplit(ICDTSplit split) {
        _split = split;
    }

    /**
     * Changes the value of the variable defining the difference for numerical
     * attributes
     *
     * @param diff Variable defining the difference for numerical attributes
     */
    public void setDifference(int diff) {
        // This changes a static field, so the new threshold applies to every node. Only whole
        // numbers can be passed.
        _DIFFERENCE = diff;
    }

    /**
     * Returns the label of this node
     *
     * @return label of the node
     */
    public double getLabel() {
        return _label;
    }
}
