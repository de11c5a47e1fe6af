package selnevo.classification.millp;

import selnevo.core.ICInstance;
import selnevo.exceptions.ICParameterException;

import java.util.ArrayList;

/**
 * Abstract class to manage different divisions depending if the attribute is
 * numeric or nominal
 *
 */
public abstract class ICDTSplit {

    /**
     * Index of the attribute used to generate the partition
     */
    protected int _iAtt;

    /**
     * Index of the class attribute
     */
    protected int _iClass;

    /**
     * Node using the current partition
     */
    protected ICDTNode _node;

    /**
     * Constructor of the class
     *
     * @param iAtt Index of the attribute used to generate the partition
     * @param iClass Class identifier
     * @param node Node that will use the current partition
     */
    public ICDTSplit(int iAtt, int iClass, ICDTNode node) {
        // The class index is kept so assign can write trial labels straight into that attribute of
        // each instance.
        _iAtt = iAtt;
        _iClass = iClass;
        _node = node;
    }

    /**
     * Optimal assignation of the instances to both sides of the partition given
     * the name of the classes of each partition (the indexes of the attribute)
     *
     * @param instances Instances to be assigned
     * @param lA class for side A
     * @param lB class for side B
     * @throws ICParameterException
     */
    public abstract void assign(ArrayList<ICInstance> instances, int lA, int lB) throws ICParameterException;

    /**
     * Generate the attribute values for the new nodes
     *
     * @param lA class for side A
     * @param lB class for side B
     * @return the two new nodes
     * @throws ICParameterException
     */
    public abstract ArrayList<ICDTNode> generateNodes(int lA, int lB) throws ICParameterException;

    /**
     * Evaluates the instance in the current partition
     *
     * @param inst Instance to be evaluated
     * @return Index of the fill for the instance
     * @throws ICParameterException
     */
    public abstract int evaluation(ICInstance inst) throws ICParameterException;
}
