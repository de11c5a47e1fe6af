package selnevo.classification.millp;

import selnevo.core.ICAttributeAllowedValues;
import selnevo.core.ICInstance;
import selnevo.exceptions.ICParameterException;

import java.util.ArrayList;

/**
 * Class to deal with divisions using numeric values
 *
 */
public class ICDTSplitNumeric extends ICDTSplit {

    /**
     * Threshold: values below it go to the left branch, the rest to the right
     * branch
     */
    private double _value;

    /**
     * Constructor of the class
     *
     * @param iAtt Index of the attribute used to generate the partition
     * @param iClass Class identifier
     * @param node Node that will use the current partition
     * @param val Threshold between the left and the right branch
     */
    public ICDTSplitNumeric(int iAtt, int iClass, ICDTNode node, double val) {
        super(iAtt, iClass, node);
        _value = val;
    }

    /**
     * Optimal assignation of the instances to each partition
     *
     * @param instances Instances to be assigned
     * @param lA class for side A
     * @param lB class for side B
     */
    @Override
    public void assign(ArrayList<ICInstance> instances, int lA, int lB) {
        for (int i = 0; i < instances.size(); i++) {
            ICInstance inst = instances.get(i);
            double val = inst.getAttValue(_iAtt);
            // The test is strict, so a value equal to the threshold goes to side B, matching
            // evaluation and generateNodes.
            if (val < _value) {
                inst.setAttValue(_iClass, lA);
            } else {
                inst.setAttValue(_iClass, lB);
            }
        }
    }

    /**
     * Generate the attribute values for the new nodes
     *
     * @param lA class for side A
     * @param lB class for side B
     * @return the two new nodes, null if one side is empty
     */
    @Override
    public ArrayList<ICDTNode> generateNodes(int lA, int lB) {
        ArrayList<ICDTNode> nodes = new ArrayList<ICDTNode>();
        ArrayList<ICInstance> instances = _node.instances();

        ArrayList<ICInstance> setA = new ArrayList<ICInstance>();
        ArrayList<ICInstance> setB = new ArrayList<ICInstance>();

        for (int i = 0; i < instances.size(); i++) {
            ICInstance inst = instances.get(i);
            double val = inst.getAttValue(_iAtt);
            if (val < _value) {
                setA.add(inst);
            } else {
                setB.add(inst);
            }
        }

        // A threshold lying outside the node's values would leave a child empty, and such a split
        // is rejected with null.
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

            // The left child's interval is capped at the threshold and the right child's starts
            // from it, so deeper numeric splits stay within their parent's range.
            try {
                attA.get(_iAtt).setSupInterval(_value);
                attB.get(_iAtt).setInfInterval(_value);
            } catch (ICParameterException ex) {
                // A failure when narrowing the interval is only printed, and the children are
                // still built with the unchanged interval.
                System.out.println("Exception: " + ex);
            }
            nodes.add(new ICDTNode(setA, attA, lA, _node.depth() + 1));
            nodes.add(new ICDTNode(setB, attB, lB, _node.depth() + 1));

            return nodes;
        }
    }

    /**
     * Evaluates the instance in the current partition
     *
     * @param inst Instance to be evaluated
     * @return Index of the fill for the instance
     */
    @Override
    public int evaluation(ICInstance inst) {
        double val = inst.getAttValue(_iAtt);
        // The strict comparison must stay the same as in assign and generateNodes, otherwise
        // boundary values would change branch.
        if (val < _value) {
            return 0;
        } else {
            return 1;
        }
    }
}
