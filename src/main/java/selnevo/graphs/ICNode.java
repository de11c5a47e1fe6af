package selnevo.graphs;

/**
 * This class defines a node that may belong to a graph structure
 */
public interface ICNode
{
	/**
	 * Get the name of this node
	 * 
	 * @return The name of this node
	 */
	public String getName();
}
