package selnevo.graphs;

import selnevo.exceptions.ICParameterException;

/**A V-Structure is defined by the three nodes that compose it <i>i.e. "
 *   Xi --> Xconv <-- Xj"</i>.<br><br>
 *
 * In the literature there is a mathematical matrix representation for graphs
 * called adjacency matrix. <b>A 2D matrix (size = n_nodes * n_nodes) which has
 * one( 1 ) if there is an arc between nodes and zero( 0 ) otherwise.</b> Then
 * if Xi --> Xj, so adjMatrix[ i ] [ j ] == 1 and adjMatrix[ j ] [ i ] == 0
 * <br><br>
 * The V-structures are in some way linked to the adjacency matrix, due they
 * define vertex/nodes on which there is no arc, as shown below:<br>
 * node_i --> node_conv <-- node_j and node_i   &lt; - X - &gt; node_j. */
public class ICVStructure implements Cloneable {

    /// Represents the i node of the V structure
    private int _nodoA;

    /// Represents the j node of the V structure
    private int _nodoB;

    /** Represents the Xconv node of the V structure that has as parents
     *  node_i and node_j */
    private int _nodoConv;

    /// Represents the graph in which the V structure is defined.
    private ICDAG _graph;

    /**************************Constructors************************************/
    /**Creates a V structure where nA and nB are the nodes I and J.
    nConv is the node that is born of nA and nB.
    \param nA int with the id node of one parent of nConv
    \param nB int with the id node of one parent of nConv
    \param nConv int with the id node that has nA and nB as parents
    \param graph ICDAG representing the graph in which it is stored the V
    structure */
    public ICVStructure(int nA, int nB, int nConv, ICDAG graph) {

        // The graph reference is stored as given, so the structure and its creator share one
        // ICDAG; later changes to that graph show through asociatedGraph().
        _nodoA = nA;
        _nodoConv = nConv;
        _nodoB = nB;
        _graph = graph;
    }

    /**Constructor.
     *  Creates a V structure where nodes[ 0 ] and nodes[ 2 ] are node I and node
     * J. nodes[ 1 ] is the node that is born of nodes[ 0 ] and nodes[ 2 ].
     *
     * \param nodes an array of integers representing the nodes of the
     *  V structure
     * \param g ICDAG representing the graph in which it is stored the V
     *  structure
     * \throws ICParameterException if nodes is null or its size is different to three */
    public ICVStructure(int[] nodes, ICDAG g) throws ICParameterException {
        if (nodes == null || nodes.length != 3) {
            throw new ICParameterException("ICVStructure: nodes info is not valid.");
        }

        // The array is read in I, CONV, J order, which differs from the (nA, nB, nConv) order of
        // the other constructor; nodes() returns the same I, CONV, J order, so its output can be
        // passed back here.
        this._nodoA = nodes[0];
        this._nodoConv = nodes[1];
        this._nodoB = nodes[2];
        this._graph = g;
    }

    /**************************Public Methods**********************************/
    /**Gives an array of integers with the nodes defining the structure in the
    following order: node I, node CONV and node J.
    \return a 3 entries independent array of integers with the nodes number's. */
    public int[] nodes(){

        // A new array is built on each call, so a caller may change it without affecting this
        // structure.
        int nodes[] = new int[3];
        nodes[0] = _nodoA;
        nodes[1] = _nodoConv;
        nodes[2] = _nodoB;

        return nodes;
    }

    /**Gives the id node who has as parents nodeA and nodeB.
     * \return the id node that has as parents node A and B.*/
    public int convergenceNode(){

        return _nodoConv;
    }

    /**Sets the nodes array.
     *
    \a \param nodes a 3 independent entries array of integers representing
    the nodes of the V structure
    \throws ICParameterException if nodes is null or its size is different to three */
    public void setNodes(int nodes[]) throws ICParameterException {

        // The check runs before any field is written, so a rejected array leaves the old nodes in
        // place.
        if (nodes == null || nodes.length != 3) {
            throw new ICParameterException("ICVStructure: nodes info is not valid.");
        }

        // Same I, CONV, J order as the array constructor; a call like setNodes(new int[]{2, 5, 7})
        // makes 5 the convergence node.
        _nodoA = nodes[0];
        _nodoConv = nodes[1];
        _nodoB = nodes[2];
    }

    /**Sets the nodes array.
    \param nA int with the id node of one parent of nConv
    \param nB int with the id node of one parent of nConv
    \param nConv int with the id node that has nA and nB as parents */
    public void setNodes(int nA, int nB, int nConv){
        _nodoA = nA;
        _nodoConv = nConv;
        _nodoB = nB;
    }

    /**The graph on which is the v structure defined.
     * \return an ICDAG with the graph in which the V structure is defined */
    public ICDAG asociatedGraph(){

        return _graph;
    }

    /**Associates a new graph to the V structure.
     * \param graph ICDAG representing the graph in which the V structure is
     defined. */
    public void setAsociatedGraph(ICDAG graph){

        _graph = graph;
    }

    /**Indicates if the V structure created has the specified nodes
     \param nA int with the id node of one parent of nConv
     \param nB int with the id node of one parent of nConv
     \param nConv int with the id node that has nA and nB as parents
     \return true if the V structure created has the same nodes (the parents
     in any order) and false otherwise */
    public boolean compareTo(int nA, int nB, int nConv){

        // The parents are matched in either order, so (1, 3, 2) and (3, 1, 2) both match a
        // structure 1 --> 2 <-- 3, while the convergence node must match exactly.
        return (((_nodoA==nA && _nodoB==nB) || (_nodoA==nB && _nodoB==nA)) &&
                _nodoConv == nConv);
    }

    /**Verifies if vStruct has the same nodes as this V structure.
    \vStruct The V structure to use to compare
    \return true if they are equal and false otherwise.*/
    public boolean compareTo(ICVStructure vStruct){

        // Equality uses only the three nodes; the associated graph is never compared, so
        // structures from different graphs can be equal.
        return this.equals(vStruct);
    }

    /**Verifies if an object is an ICVStructure with the same nodes (the parents
    in any order).
    \param newObject to compare with the "current" structure
    \return true if the parameter is an equal ICVStructure and false otherwise.
    */
    @Override
    public boolean equals(Object newObject){

        boolean result;

        if(newObject instanceof ICVStructure){
            ICVStructure newVStruct = (ICVStructure)newObject;
            // A null argument fails the instanceof test and gives false. hashCode is not
            // overridden alongside this equals, so hash-based collections do not follow this
            // equality.
            result = ((_nodoA ==newVStruct._nodoA && _nodoB ==newVStruct._nodoB) ||
                    (_nodoA ==newVStruct._nodoB && _nodoB ==newVStruct._nodoA)) &&
                     _nodoConv ==newVStruct._nodoConv;
        }
        else
            result = false;

        return result;
    }

    /**Generates a clone version of the object.
     * \return a new object with the same values as the current.*/
    @Override
    public ICVStructure clone(){

        // The clone gets its own node values but shares the same ICDAG with the original.
        return new ICVStructure(_nodoA, _nodoB, _nodoConv, _graph);
    }
}
