package selnevo.classification.millp;

import selnevo.core.ICAttributeAllowedValues;
import selnevo.core.ICInstance;
import selnevo.exceptions.ICParameterException;

import java.util.ArrayList;

/**
 * Class to deal with divisions using categorical values
 *
 */
public class ICDTSplitCategorical extends ICDTSplit {

    /**
     * Values belonging to one side of the partition
     */
    private ArrayList<Integer> _setA;

    /**
     * Rest of the values of the attribute not belonging to the other side of the
     * partition
     */
    private ArrayList<Integer> _setB;

    /**
     * Constructor of the class
     *
     * @param iAtt Index of the attribute used to generate the partition
     * @param iClass Class identifier
     * @param node Node that will use the current partition
     * @param setA Values belonging to side A of the partition
     * @param setB Values belonging to side B of the partition
     */
    public ICDTSplitCategorical(int iAtt, int iClass, ICDTNode node, ArrayList<Integer> setA, ArrayList<Integer> setB) {
        super(iAtt, iClass, node);

        // Both value sets are copied, so later changes to the lists passed in do not affect this
        // split.
        _setA = new ArrayList<Integer>(setA);
        _setB = new ArrayList<Integer>(setB);
    }

    /**
     * Optimal assignation of the instances to both sides of the partition
     * given the name of the classes of each partition (the indexes of the attribute)
     *
     * @param instances Instances to be assigned
     * @param lA class for side A
     * @param lB class for side B
     * @throws ICParameterException
     */
    @Override
    public void assign(ArrayList<ICInstance> instances, int lA, int lB) throws ICParameterException {
        for (int i = 0; i < instances.size(); i++) {
            ICInstance inst = instances.get(i);
            int val = (int) inst.getAttValue(_iAtt);
            // Attribute values are stored as doubles and cast to int labels; a value outside both
            // sets is rejected instead of being placed on a side.
            if (_setA.contains(val)) {
                // This overwrites the class attribute of the shared instances, so each call
                // replaces the labels from earlier trials.
                inst.setAttValue(_iClass, lA);
            } else if (_setB.contains(val)) {
                inst.setAttValue(_iClass, lB);
            } else {
                throw new ICParameterException("Invalid value for the attribute.");
            }
        }
    }

    /**
     * Builds the two children from this node's instances; returns null when one side would be
     * empty, so a split that separates nothing is rejected.
     */
    @Override
    public ArrayList<ICDTNode> generateNodes(int lA, int lB) throws ICParameterException {
        // final set of children of this node
        ArrayList<ICDTNode> nodes = new ArrayList<ICDTNode>();

        // instances in this node
        ArrayList<ICInstance> instances = _node.instances();

        ArrayList<ICInstance> setA = new ArrayList<ICInstance>();
        ArrayList<ICInstance> setB = new ArrayList<ICInstance>();

        for (int i = 0; i < instances.size(); i++) {
            ICInstance inst = instances.get(i);
            int val = (int) inst.getAttValue(_iAtt);
            if (_setA.contains(val)) {
                setA.add(inst);
            } else if (_setB.contains(val)) {
                setB.add(inst);
            } else {
                throw new ICParameterException("Invalid value for the attribute.");
            }
        }

        // if one of the set is empty, the split is not valid
        if (setA.isEmpty() || setB.isEmpty()) {
            return null;
        } else {
            ArrayList<ICAttributeAllowedValues> attA = new ArrayList<ICAttributeAllowedValues>();
            ArrayList<ICAttributeAllowedValues> attB = new ArrayList<ICAttributeAllowedValues>();

            ArrayList<ICAttributeAllowedValues> act = _node.allowedValues();

            for (int i = 0; i < act.size(); i++) {
                attA.add(new ICAttributeAllowedValues(act.get(i)));
                attB.add(new ICAttributeAllowedValues(act.get(i)));
            }

            // Each child keeps only the labels on its own side, so further splits there run over a
            // smaller set of values.
            attA.get(_iAtt).removeAllowedLabels(_setB);
            attB.get(_iAtt).removeAllowedLabels(_setA);

            // The child order fixes the indexes returned by evaluation: side A is 0 and side B is
            // 1.
            nodes.add(new ICDTNode(setA, attA, lA, _node.depth() + 1));
            nodes.add(new ICDTNode(setB, attB, lB, _node.depth() + 1));
            return nodes;
        }
    }

    @Override
    public int evaluation(ICInstance inst) throws ICParameterException {
        int val = (int) inst.getAttValue(_iAtt);
        if (_setA.contains(val)) {
            return 0;
        } else if (_setB.contains(val)) {
            return 1;
        } else {
            // A value allowed on neither side cannot be routed, so classifying it fails rather
            // than picking a branch.
            throw new ICParameterException("Invalid value for the attribute.");
        }
    }
}
