package selnevo.graphs;

/**
 * This class implements the structure for defining a link of a graph
 */
public class ICLink implements Cloneable
{

	/**
	 * The from field is the origin of the link of the nodes
	 */
	private int _from;
	/**
	 * The to field is the destination of the link of the nodes
	 */
	private int _to;
	/**
	 * The weight of the link
	 */
	private double _weight;
	/**
	 * A field to know whether of not the link is directed
	 */
	private boolean _directed;

	/**
	 * A constructor method for the link parameters
	 * 
	 * @param from
	 *            The origin of the link
	 * @param to
	 *            The destination of the link
	 * @param directed
	 *            A boolean argument to determine whether of not the link is
	 *            directed or not
	 */
	public ICLink(int from, int to, boolean directed)
	{
		_from = from;
		_to = to;
		_directed = directed;
		_weight = Double.NaN;
	}

	/**
	 * A constructor method for the link parameters
	 * 
	 * @param from
	 *            The origin of the link
	 * @param to
	 *            The destination of the link
	 * @param directed
	 *            A boolean argument to determine whether of not the link is
	 *            directed or not
	 * @param weight
	 *            A double indicating the weight of the link
	 */
	public ICLink(int from, int to, double weight, boolean directed)
	{
		_from = from;
		_to = to;
		_directed = directed;
		_weight = weight;
	}

	/**
	 * A method that returns the origin node that the link is connected to
	 * 
	 * @return The origin node that the link is connected to
	 */
	public int origin()
	{
		return _from;
	}

	/**
	 * A method that returns the destination node that the link is connected to
	 * 
	 * @return The destination node that the link is connected to
	 */
	public int destination()
	{
		return _to;
	}

	/**
	 * A method that returns true if the link is weighted
	 * 
	 * @return True if the link is weighted, false otherwise
	 */
	public boolean isWeighted()
	{
		return !Double.isNaN(_weight);
	}

	/**
	 * This method returns the weight of the current link
	 * 
	 * @return the weight of the current link
	 */
	public double getWeight()
	{
		return _weight;
	}

	/**
	 * A method that returns true if the link is directed
	 * 
	 * @return True if the link is directed, false otherwise
	 */
	public boolean isDirected()
	{
		return _directed;
	}

	/**
	 * A method that sets a given weight to the link
	 * 
	 * @param weight
	 *            The weight of the link
	 */
	public void setWeight(double weight)
	{
		_weight = weight;
	}

	/**
	 * A method to dictate the direction of the current link
	 * 
	 * @param from
	 *            the link origin
	 * @param to
	 *            the link destination
	 */
	public void setDirection(int from, int to)
	{
		_from = from;
		_to = to;
	}

	/**
	 * A method to set the link direction to true or false
	 * 
	 * @param dir
	 *            The direction of the link
	 */
	public void setDirected(boolean dir)
	{
		_directed = dir;
	}

	/**
	 * A method to check if the current link equals a new one. This comparison
	 * is based on values of origin, destination, weight (in case of weighted
	 * graphs) and directionality.
	 * 
	 * @param newObject
	 *            The new link to be compared to the current link
	 * @return True if both links have the same origin, destination, weight and
	 *         directionality
	 */
	public boolean equals(Object newObject)
	{
		boolean equal = true;
		if (newObject instanceof ICLink)
		{
			ICLink newLink = (ICLink) newObject;
			equal = _directed == newLink._directed && _from == newLink._from
					&& _to == newLink._to;
			// Double.compare treats NaN as equal to NaN, so this test is true when at least one
			// link has a weight.
			if (Double.compare(_weight, Double.NaN) != 0
					|| Double.compare(newLink._weight, Double.NaN) != 0)
			{
				// When only one side has a weight, the == with NaN is false and the links are
				// unequal; two unweighted links compare on their ends and direction only.
				equal = equal && _weight == newLink._weight;
			}

		} else
		{
			equal = false;
		}
		return equal;
	}

	/**
	 * A method that returns a hash code consistent with equals, based on
	 * origin, destination and directionality.
	 * 
	 * @return The hash code of the current link
	 */
	public int hashCode()
	{
		int result = 31 * _from + _to;
		return 31 * result + (_directed ? 1 : 0);
	}

	/**
	 * This method clones the current instance of ICLink
	 */
	public ICLink clone()
	{
		// All four fields are primitives, so this copy is fully independent of the original.
		return new ICLink(_from, _to, _weight, _directed);
	}
}
