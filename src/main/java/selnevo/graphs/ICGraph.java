package selnevo.graphs;

import selnevo.exceptions.ICParameterException;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * This class defines the code for implementing a graph structure. This general definition allows
 * different graph implementations which we here call Graphs, Directed Graphs,
 * Trees, Weighted Graphs, etc.
 */
public class ICGraph implements Cloneable
{
	/**
	 * The name of this graph
	 */
	protected String _name;
	/**
	 * An ArrayList containing the nodes
	 */
	protected ArrayList<ICNode> _nodes;
	/**
	 * An ArrayList containing the links
	 */
	protected ArrayList<ICLink> _links;
	/**
	 * A boolean indicating whether or not the graph is weighted
	 */
	protected boolean _isWeighted;

	/**
	 * The constructor method of a general graph
	 */

	public ICGraph()
	{
		_nodes = new ArrayList<ICNode>();
		_links = new ArrayList<ICLink>();
		_name = "noName";
		_isWeighted = false;
	}

	/**
	 * A method to set the name of the graph
	 */
	public void setName(String name)
	{
		_name = name;
	}
	
	/**
	 * A method to get the name of the graph
	 */
	public String getName()
	{
		return _name;
	}

	/**
	 * A method to insert an ICNode in the current graph. In general, this
	 * method is not used as the addition of a node is performed by adding links
	 * referring to the nodes.
	 * 
	 * @param node
	 *            The ICNode to be added to the graph
	 */
	public void addNode(ICNode node)
	{
		_nodes.add(node);
	}

	/**
	 * A method to create a non-directed link between two given nodes in the
	 * graph
	 * 
	 * @param from
	 *            The index of the first node
	 * @param to
	 *            The index of the second node
	 * @exception ICParameterException
	 *                An ICParameterException is launched when any of the node
	 *                indexes is out of the index range
	 */
	public void addLink(int from, int to) throws ICParameterException
	{
		this.addLink(from, to, Double.NaN, false);
	}

	/**
	 * A method to create a directed link between two given nodes in the graph
	 * 
	 * @param from
	 *            The index of the first node
	 * @param to
	 *            The index of the second node
	 * @param dir
	 *            A boolean dictating whether the link is directed or not
	 * @exception ICParameterException
	 *                An ICParameterException is launched when any of the node
	 *                indexes is out of the index range
	 */
	public void addLink(int from, int to, boolean dir)
			throws ICParameterException
	{
		this.addLink(from, to, Double.NaN, dir);
	}

	/**
	 * A method to create a link between two given nodes in the graph. As the
	 * case may be the link can be weighted and/or directed
	 * 
	 * @param from
	 *            The index of the first node
	 * @param to
	 *            The index of the second node
	 * @param dir
	 *            A boolean dictating whether the link is directed or not
	 * @param weight
	 *            A double indicating the weight of the link
	 * @exception ICParameterException
	 *                An ICParameterException is launched when any of the node
	 *                indexes is out of the index range
	 */
	public void addLink(int from, int to, double weight, boolean dir)
			throws ICParameterException
	{
		// Node indexes are positions in _nodes, so the valid range is 0 to size-1; on an empty
		// graph every index fails.
		if (from >= 0 && to >= 0 && from <= _nodes.size() - 1
				&& to <= _nodes.size() - 1)
		{
			// NaN is the marker for an unweighted link, so one weighted link is enough to make the
			// whole graph report itself as weighted, and the flag is never cleared here.
			if (!Double.isNaN(weight))
			{
				_links.add(new ICLink(from, to, weight, dir));
				_isWeighted = true;
			} else
			{
				_links.add(new ICLink(from, to, dir));
			}
		} else
		{
			throw new ICParameterException(
					"Non valid indexes to add a link in the current graph");
		}
	}

	/**
	 * A method to create a link between two given nodes. Nodes that do not
	 * belong to the graph yet are added first.
	 * 
	 * @param from
	 *            The origin ICNode
	 * @param to
	 *            The destination ICNode
	 * @param dir
	 *            A boolean dictating whether the link is directed or not
	 * @param weight
	 *            A double indicating the weight of the link
	 * @exception ICParameterException
	 *                An ICParameterException is launched when any of the node
	 *                indexes is out of the index range
	 */
	public void addLink(ICNode from, ICNode to, double weight, boolean dir)
			throws ICParameterException
	{
		// Membership and indexOf both go through the node's equals, so two nodes that are equal
		// count as one and the link goes to the first of them.
		if (!_nodes.contains(from))
		{
			this.addNode(from);
		}
		if (!_nodes.contains(to))
		{
			this.addNode(to);
		}
		// Both nodes are present by now, so these indexes are never -1 and the index check in the
		// overload below passes.
		int fIndex = _nodes.indexOf(from);
		int tIndex = _nodes.indexOf(to);

		this.addLink(fIndex, tIndex, weight, dir);
	}

	/**
	 * A method to create an unweighted, non-directed link between two given
	 * nodes in the graph. Nodes that do not belong to the graph yet are added
	 * first.
	 * 
	 * @param from
	 *            The origin ICNode
	 * @param to
	 *            The destination ICNode
	 * @exception ICParameterException
	 *                An ICParameterException is launched when any of the node
	 *                indexes is out of the index range
	 */
	public void addLink(ICNode from, ICNode to) throws ICParameterException
	{
		this.addLink(from, to, Double.NaN, false);
	}

	/**
	 * A method to delete a link between two nodes (regardless whether it is
	 * directed or not)
	 * 
	 * @param from
	 *            The origin node
	 * @param to
	 *            The destination node
	 * @throws ICParameterException
	 */
	public void removeAnyLink(int from, int to) throws ICParameterException
	{
		// The first lookup already matches undirected links in either order; the reversed lookup
		// only adds a directed link that runs from to to from.
		ICLink l = this.getLink(from, to);
		if (l == null)
		{
			l = this.getLink(to, from);
		}
		// When no link joins the two nodes, l is null and removeLink ignores it, so nothing is
		// removed and nothing is thrown.
		this.removeLink(l);
	}

	/**
	 * A method to remove a given link
	 * 
	 * @param link
	 *            the given link to be removed
	 */
	public void removeLink(ICLink link)
	{
		if (link != null && _links.contains(link))
		{
			// ArrayList.remove uses ICLink.equals, so the first link with the same ends, direction
			// and weight is removed, which need not be the same object.
			_links.remove(link);
		}
	}

	/**
	 * A method to get the ICNodes in the graph
	 * 
	 * @return An ArrayList of the nodes of the graph
	 */
	public ArrayList<ICNode> getNodes()
	{
		// The live list is returned, so changes made by the caller change the graph.
		return _nodes;
	}

	/**
	 * A method to dictate the direction for an existing link
	 * 
	 * @param from
	 *            the link origin
	 * @param to
	 *            the link destination
	 * @throws ICParameterException
	 *             in case an invalid index is used
	 */
	public void setDirection(int from, int to) throws ICParameterException
	{
		// isConnected returns 0 or 1 when a link exists, so any link between the two nodes,
		// directed or not, passes this check.
		if (from >= 0 && to >= 0 && from <= _nodes.size() - 1
				&& to <= _nodes.size() - 1
				&& this.isConnected(from, to) >= 0)
		{
			ICLink l = this.getLink(from, to);
			// An undirected link stored as (to, from) is turned around here, so after the call its
			// origin is from and its destination is to.
			l.setDirection(from, to);
			l.setDirected(true);
		} else
		{
			throw new ICParameterException(
					"Non valid indexes to set direction for a link");
		}
	}

	/**
	 * A method to get the link defined between two nodes. If the link was not
	 * defined, a null value is returned
	 * 
	 * @param from
	 *            The origin node
	 * @param to
	 *            The destination node
	 * @return the link between from node to to node
	 * @throws ICParameterException
	 */
	public ICLink getLink(int from, int to) throws ICParameterException
	{
		ICLink found = null;
		if (from >= 0 && to >= 0 && from <= _nodes.size() - 1
				&& to <= _nodes.size() - 1)
		{
			// Links are searched in insertion order and the first match wins; with duplicate links
			// the later ones are never returned.
			for (int i = 0; i < _links.size(); i++)
			{
				ICLink l = _links.get(i);
				if (l.isDirected())
				{
					if (l.origin() == from && l.destination() == to)
					{
						found = l;
						break;
					}
				} else
				{
					// An undirected link is found in either order, so getLink(a, b) and getLink(b,
					// a) return the same link.
					if ((l.origin() == from && l.destination() == to)
							|| (l.origin() == to && l.destination() == from))
					{
						found = l;
						break;
					}
				}
			}
		} else
		{
			throw new ICParameterException("Non valid indexes to obtain a link");
		}
		return found;
	}

	/**
	 * A method to get the link defined between two nodes. If the link was not
	 * defined, a null value is returned
	 * 
	 * @param from
	 *            The origin node
	 * @param to
	 *            The destination node
	 * @return the link between from node to to node
	 * @throws ICParameterException
	 */
	public ICLink getLink(ICNode from, ICNode to) throws ICParameterException
	{
		ICLink found = null;
		if (_nodes.contains(from) && _nodes.contains(to))
		{
			int fIndex = _nodes.indexOf(from);
			int tIndex = _nodes.indexOf(to);

			found = this.getLink(fIndex, tIndex);
		} else
		{
			throw new ICParameterException(
					"Non valid indexes to add a link in the current graph");
		} 
		return found;
	}

	/**
	 * A method to check if exists a link between two given nodes.
	 * 
	 * @param from
	 *            An origin node index to obtain the link
	 * @param to
	 *            Adestination node index to obtain the link
	 * @return 1 if there is a link that connects i node to j node (directed
	 *         link). 0 if there is a link that connects i node and j node (non
	 *         directed link). -1 if there is no link that connects i node to j
	 *         node.
	 * @exception ICParameterException
	 *                ICParameterException thrown when a non-valid index is used
	 */
	public int isConnected(int from, int to) throws ICParameterException
	{
		int conn = -1;
		if (from >= 0 && to >= 0 && from <= _nodes.size() - 1
				&& to <= _nodes.size() - 1)
		{
			for (int i = 0; i < _links.size(); i++)
			{
				ICLink l = _links.get(i);
				// A directed link counts only from its origin, so with a directed link a to b,
				// isConnected(b, a) returns -1.
				if (l.isDirected())
				{
					if (l.origin() == from && l.destination() == to)
					{
						conn = 1;
						break;
					}

				} else
				{
					if ((l.origin() == from && l.destination() == to)
							|| (l.origin() == to && l.destination() == from))
					{
						conn = 0;
						break;
					}
				}
			}
		} else
		{
			throw new ICParameterException("Non valid indexes to obtain a link");
		}
		return conn;
	}

	/**
	 * A method to check if exists a link between two given nodes.
	 * 
	 * @param from
	 *            An origin node to obtain the link
	 * @param to
	 *            A destination node to obtain the link
	 * @return 1 if there is a link that connects i node to j node (directed
	 *         link). 0 if there is a link that connects i node and j node (non
	 *         directed link). -1 if there is no link that connects i node to j
	 *         node.
	 * @exception ICParameterException
	 *                ICParameterException thrown when a node does not belong
	 *                to the graph
	 */
	public int isConnected(ICNode from, ICNode to) throws ICParameterException
	{
		int conn = -1;
		if (_nodes.contains(from) && _nodes.contains(to))
		{
			int fIndex = _nodes.indexOf(from);
			int tIndex = _nodes.indexOf(to);

			conn = this.isConnected(fIndex, tIndex);
		} else
		{
			throw new ICParameterException(
					"Non valid indexes to add a link in the current graph");
		} 
		return conn;
	}

	/**
	 * A method to get the links in the graph
	 * 
	 * @return A matrix where each row represents a link; the first column the
	 *         origins and the second column the destinations
	 */
	public int[][] getLinkList()
	{
		// Undirected links appear once, in the order they were stored, not mirrored.
		int[][] list = new int[_links.size()][2];
		for (int l = 0; l < list.length; l++)
		{
			list[l][0] = _links.get(l).origin();
			list[l][1] = _links.get(l).destination();
		}
		return list;
	}

	/**
	 * A method to retrieve the links of the graph
	 * 
	 * @return An ArrayList containing the links of the graph
	 */
	public ArrayList<ICLink> getLinks()
	{
		// The live list is returned, so changes made by the caller change the graph.
		return _links;
	}

	/**
	 * A method to check whether or not the graph is weighted
	 * 
	 * @return isWeighted can be true or false depending on whether of not the
	 *         graph is weighted
	 */
	public boolean isWeighted()
	{
		return _isWeighted;
	}

	/**
	 * A path between two given nodes. The general graph does not compute one
	 * and returns null; subclasses override this method.
	 * 
	 * @param from
	 *            The origin node
	 * @param to
	 *            The destination node
	 * @return The indexes of the nodes on the path or a null object
	 */
	public int[] path(Object from, Object to) throws ICParameterException
	{
		// from and to are typed as Object so that subclasses may take either nodes or indexes.
		return null;
	}

	/**
	 * This method returns true when exists a path of at least length one
	 * between the from node and to node following the directed links. To
	 * construct the path the method uses a breadth-first search.
	 * 
	 * @param from
	 *            The index of the origin node
	 * @param to
	 *            The index of the destination node
	 * @return True if exist a path from from position of vertex to the to
	 *         position of vertex, false otherwise.
	 * @throws ICParameterException
	 *             An ICParameterException is launched when any of the node
	 *             indexes is out of the index range.
	 */

	public boolean directedPath(int from, int to) throws ICParameterException
	{
		boolean found = false;
		if (from >= 0 && to >= 0 && from <= _nodes.size() - 1
				&& to <= _nodes.size() - 1)
		{
			// Children lists are built from directed links only; undirected links are ignored by
			// this search.
			int[][] children = new int[_nodes.size()][];
			for (int l = 0; l < _links.size(); l++)
			{
				ICLink link = _links.get(l);
				if (link.isDirected())
				{
					if (children[link.origin()] == null)
					{
						children[link.origin()] = new int[1];
					} else
					{
						// Each new child grows the array by one and copies it, so a node with k
						// children costs about k squared over two copies.
						int[] aux = new int[children[link.origin()].length + 1];
						System.arraycopy(children[link.origin()], 0, aux, 0,
								children[link.origin()].length);
						children[link.origin()] = aux;
					}
					children[link.origin()][children[link.origin()].length
							- 1] = link.destination();
				}
			}

			// vis is the BFS queue and the visited set at once; -1 marks free slots, and each node
			// enters it at most once, so size nodes is enough room.
			int[] vis = new int[_nodes.size()];
			Arrays.fill(vis, -1);
			// from is marked visited from the start, so a path ending back at from is not found
			// and directedPath(a, a) returns false even with a cycle through a.
			vis[0] = from;
			int i = 0;
			int add = 1;
			// The loop stops when the queue runs out of filled slots or when all nodes have been
			// processed.
			while (i < _nodes.size() && vis[i] != -1)
			{
				if (children[vis[i]] != null)
				{
					for (int j = 0; j < children[vis[i]].length; j++)
					{
						if (!in_array(children[vis[i]][j], vis))
						{
							if (children[vis[i]][j] == to)
							{
								found = true;
								// Setting i past the end also ends the while loop after the inner
								// break.
								i = _nodes.size() + 1;
								break;
							}
							// to is checked before it would be queued, so found is set the first
							// time to is reached.
							vis[add++] = children[vis[i]][j];
						}
					}
				}
				i++;
			}
		} else
		{
			throw new ICParameterException("Non valid indexes to obtain a link");
		}
		return found;
	}

	/**
	 * It check if busq is in arr[] or not.
	 * 
	 * @param busq
	 *            The element to search in the arr.
	 * @param arr
	 *            The set of nodes.
	 * @return true if busq is in arr[], false otherwise.
	 */

	private boolean in_array(int busq, int[] arr)
	{
		for (int i = 0; i < arr.length; i++)
		{
			if (arr[i] == busq)
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * This method allows the creation of weight matrix and add every values in
	 * the matrix according the weight values of index (i, j) equal to
	 * getWeight() of object link
	 * 
	 * 
	 * @return A matrix where the element (i,j) represent the weight from origin
	 *         to destination. The non-linked nodes have value Double.NaN
	 * 
	 */

	public double[][] getWeightMatrix()
	{
		// For example, with 3 nodes and a single weighted undirected link 0-2 of weight 4.0, cells
		// (0,2) and (2,0) are 4.0 and the other seven cells are NaN.
		double[][] wMatrix = new double[_nodes.size()][_nodes.size()];
		for (int i = 0; i < wMatrix.length; i++)
		{
			Arrays.fill(wMatrix[i], Double.NaN);
		}

		for (int l = 0; l < _links.size(); l++)
		{
			ICLink link = _links.get(l);

			// Unweighted links leave their cells NaN, the same as no link at all.
			if (link.isWeighted())
			{
				wMatrix[link.origin()][link.destination()] = link
						.getWeight();

				if (!link.isDirected())
				{
					wMatrix[link.destination()][link.origin()] = link
							.getWeight();
				}
			}

		}

		return wMatrix;
	}

	/**
	 * This method allows the creation of adjacency matrix and add every values
	 * in the matrix a true value to index (i, j) according the adjacency
	 * relation between the nodes taking into account the directed and
	 * non-directed links.
	 * 
	 * @return A matrix where the element (i, j) represent the direction a
	 *         origin at destination. The non-directed links have mirrored
	 *         values.
	 */
	public boolean[][] getAdjMatrix()
	{
		boolean[][] aMatrix = new boolean[_nodes.size()][_nodes.size()];

		for (int i = 0; i < aMatrix.length; i++)
		{
			// Java already sets new boolean arrays to false, so this fill changes nothing.
			Arrays.fill(aMatrix[i], false);
		}

		for (int l = 0; l < _links.size(); l++)
		{
			ICLink link = _links.get(l);
			aMatrix[link.origin()][link.destination()] = true;
			if (!link.isDirected())
			{
				aMatrix[link.destination()][link.origin()] = true;
			}

		}

		return aMatrix;
	}

	/**
	 * This method clones the current instance of ICGraph
	 */
	public Object clone() throws CloneNotSupportedException
	{
		ICGraph clone = new ICGraph();

		clone._name = _name+"";
		
		for (int n = 0; n < _nodes.size(); n++)
		{
			// Nodes are shared with the original, not copied; only the links are copied.
			clone._nodes.add(_nodes.get(n));
		}
		for (int l = 0; l < _links.size(); l++)
		{
			// Links are copied so that setDirection or setWeight on the clone does not change the
			// original.
			clone._links.add(_links.get(l).clone());
		}
		clone._isWeighted = _isWeighted;

		return clone;
	}
}
