package selnevo.graphs;

import selnevo.exceptions.ICException;
import selnevo.exceptions.ICParameterException;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * This class defines the code for implementing an undirected graph structure extend from the
 * ICGraph class. This general definition allows different graph implementations
 * based on adjacency matrices.
 */
public class ICUGraph extends ICGraph implements Cloneable
{
	/**
	 * The matrix containing the adjacency relation among the nodes. The
	 * adjacency matrix is "mirrored" because this graph is non-directed
	 */
	private boolean[][] _adjMatrix;
	/**
	 * The hashtable that keeps the map between the coordinates (i,j) in the
	 * adjacency matrix and their corresponding link (if there is one)
	 */
	private Hashtable<String, ICLink> _linkMap;

	public ICUGraph()
	{
		super();
		// _adjMatrix stays null until the first node is added or a matrix constructor sets it.
		_linkMap = new Hashtable<String, ICLink>();
	}

	/**
	 * The constructor of the super class that directly creates a graph given an
	 * adjacency matrix and a list of nodes
	 * 
	 * @param adjMatrix
	 *            An adjacency matrix containing a true for each pair (i,j) of
	 *            nodes in the graph that are related
	 * @param nodes
	 *            A list of nodes, with the particular that the index of the
	 *            list represents the index that the node occupies in the
	 *            adjacency matrix
	 * @throws ICParameterException
	 */
	public ICUGraph(boolean[][] adjMatrix, ArrayList<ICNode> nodes)
			throws ICParameterException
	{
		this();
		if (nodes.size() != adjMatrix.length)
		{
			throw new ICParameterException(
					"The two dimensions of the adjacency matrix and the size of the list of"
							+ "nodes provided have to be equal");
		} else
		{
			// The given list is used directly, not copied, so changes to it by the caller change
			// this graph.
			_nodes = nodes;
			_adjMatrix = new boolean[adjMatrix.length][adjMatrix.length];
			for (int i = 0; i < adjMatrix.length; i++)
			{
				// Only the upper triangle, diagonal included, is read; addLink fills the mirrored
				// cell, so a matrix that is not symmetric is read as if it were.
				for (int j = i; j < adjMatrix.length; j++)
				{
					if (adjMatrix[i][j])
					{
						try
						{
							this.addLink(i, j);
						} catch (ICException e)
						{
							e.printStackTrace();
							// addLink can still throw, for example when a row is shorter than the
							// number of nodes, and that ends the whole process here.
							System.exit(1);
						}
					}
				}
			}
		}
	}

	/**
	 * The constructor of the super class that directly creates a weighted
	 * graph given a weight matrix and a list of nodes
	 * 
	 * @param weightMatrix
	 *            A matrix containing the weight of the link for each pair
	 *            (i,j) of related nodes and Double.NaN otherwise
	 * @param nodes
	 *            A list of nodes, with the particular that the index of the
	 *            list represents the index that the node occupies in the
	 *            adjacency matrix
	 * @throws ICParameterException
	 */
	public ICUGraph(double[][] weightMatrix, ArrayList<ICNode> nodes)
			throws ICParameterException
	{
		this();
		if (nodes.size() != weightMatrix.length)
		{
			throw new ICParameterException(
					"The two dimensions of the adjacency matrix and the size of the list of"
							+ "nodes provided have to be equal");
		} else
		{
			_nodes = nodes;
			_adjMatrix = new boolean[weightMatrix.length][weightMatrix.length];
			// The flag has to be set before addLink, because it decides whether the new links keep
			// their weights.
			_isWeighted = true;
			for (int i = 0; i < weightMatrix.length; i++)
			{
				for (int j = i; j < weightMatrix.length; j++)
				{
					if (!Double.isNaN(weightMatrix[i][j]))
					{
						try
						{
							this.addLink(i, j, weightMatrix[i][j]);
						} catch (ICException e)
						{
							e.printStackTrace();
							System.exit(1);
						}
					} else
					{
						// For pairs with NaN weight both cells are already false, since new
						// boolean arrays start false.
						_adjMatrix[i][j] = _adjMatrix[j][i] = false;
					}
				}
			}
		}
	}

	/**
	 * Adds a node to the graph and grows the adjacency matrix by one row and
	 * one column, with no links for the new node.
	 * 
	 * @param node
	 *            The ICNode to be added to the graph
	 */
	public void addNode(ICNode node)
	{
		// The node is added without checking for duplicates; an equal node gets a second index
		// that indexOf never returns.
		_nodes.add(node);

		// First node: create a 1x1 matrix
		if (_adjMatrix == null)
		{
			_adjMatrix = new boolean[1][1];
			_adjMatrix[0][0] = false;

		}
		// Otherwise copy the current matrix into a bigger one
		else
		{
			boolean[][] newAdjMatrix = new boolean[_adjMatrix.length + 1][_adjMatrix.length + 1];

			for (int i = 0; i < _adjMatrix.length; i++)
			{
				for (int j = 0; j < _adjMatrix.length; j++)
				{
					newAdjMatrix[i][j] = _adjMatrix[i][j];

				}
				// The new column starts without links
				newAdjMatrix[i][newAdjMatrix[i].length - 1] = false;
			}
			// The new row starts without links
			for (int i = 0; i < newAdjMatrix.length; i++)
			{
				newAdjMatrix[newAdjMatrix.length - 1][i] = false;
			}
			_adjMatrix = newAdjMatrix;

		}
	}

	/**
	 * This method allows the addition of a link between nodes (with indexes
	 * indexA and indexB) whose weight is indicated. In case the link already
	 * exists and the graph is weighted, its weight is set to the given one.
	 * 
	 * @param indexA
	 *            An index of a node. Their values are between 0 and N-1.
	 * @param indexB
	 *            An index of a node. Their values are between 0 and N-1.
	 * @param weight
	 *            The weight of the link
	 */

	public void addLink(int indexA, int indexB, double weight)
			throws ICParameterException
	{
		// The non-short-circuit | works the same as || here, because both sides are plain
		// comparisons.
		if (indexA < 0 | indexB < 0)
		{
			throw new ICParameterException(
					"Negative indexes are not allowed!!!");
		} else if (indexA >= _nodes.size() | indexB >= _nodes.size())
		{
			throw new ICParameterException("There are only " + _nodes.size()
					+ " nodes and, thus, both node indexes have "
					+ "to be lower than " + (_nodes.size() - 1));
		} else
		{
			/*
			 * A new link marks both mirrored positions of the adjacency
			 * matrix and is stored under both keys of the link map.
			 */
			if (!_adjMatrix[indexA][indexB])
			{
				_adjMatrix[indexA][indexB] = true;
				_adjMatrix[indexB][indexA] = true;

				ICLink newLink;
				// On an unweighted graph the given weight is dropped and the link is stored with
				// NaN.
				if (_isWeighted)
				{
					newLink = new ICLink(indexA, indexB, weight, false);
				} else
				{
					newLink = new ICLink(indexA, indexB, false);
				}
				_links.add(newLink);
				_linkMap.put("" + indexA + ";" + indexB, newLink);
				_linkMap.put("" + indexB + ";" + indexA, newLink);
			}
			// The link already exists: only its weight is updated
			else if (_isWeighted)
			{
				// An existing link gets the new weight in place; on an unweighted graph repeating
				// a link does nothing.
				this.getLink(indexA, indexB).setWeight(weight);
			}
		}
	}
	/**
	 * This method allows the addition of an unweighted link between nodes (with
	 * indexes indexA and indexB). In case the link already exists, its weight
	 * is not changed.
	 * 
	 * @param indexA
	 *            An index of a node. Their values are between 0 and N-1.
	 * @param indexB
	 *            An index of a node. Their values are between 0 and N-1.
	 */
	public void addLink(int indexA, int indexB) throws ICParameterException
	{
		// A weighted graph needs a weight for every link, so this overload always throws on such a
		// graph.
		if (_isWeighted)
		{
			throw new ICParameterException(
					"The links in this graph are weighted so you have to indicate the"
							+ "weight when creating new links");
		} else
		{
			this.addLink(indexA, indexB, Double.NaN);
		}
	}

	/**
	 * This method allows the addition of a link between two nodes indicating
	 * the weight of the link. If the provided nodes were not added previously
	 * to the graph, they will be added automatically.
	 * 
	 * @param nodeA
	 *            An ICNode that should belong to the graph. If not the case,
	 *            the node will be added automatically.
	 * @param nodeB
	 *            An ICNode that should belong to the graph. If not the case,
	 *            the node will be added automatically.
	 * @param weight
	 *            A double number indicating the weight of the link
	 */
	public void addLink(ICNode nodeA, ICNode nodeB, double weight)
	{
		if (!_nodes.contains(nodeA))
		{
			this.addNode(nodeA);
		}
		if (!_nodes.contains(nodeB))
		{
			this.addNode(nodeB);
		}
		int indexA = _nodes.indexOf(nodeA);
		int indexB = _nodes.indexOf(nodeB);
		try
		{
			this.addLink(indexA, indexB, weight);
		} catch (ICParameterException e)
		{
			// Both nodes belong to the graph, so the indexes are valid
		}
	}

	/**
	 * This method allows the addition of an unweighted link between two nodes.
	 * If the provided nodes were not added previously to the graph, they will
	 * be added automatically.
	 * 
	 * @param nodeA
	 *            An ICNode that should belong to the graph. If not the case,
	 *            the node will be added automatically.
	 * @param nodeB
	 *            An ICNode that should belong to the graph. If not the case,
	 *            the node will be added automatically.
	 */
	public void addLink(ICNode nodeA, ICNode nodeB)
	{
		// The weight 1.0 is kept only when the graph is weighted; otherwise addLink stores the
		// link without a weight.
		this.addLink(nodeA, nodeB, 1.0);
	}

	/**
	 * This method allows the deletion of a link between two given nodes whose
	 * indexes are indexA and indexB.
	 * 
	 * @param indexA
	 *            An index of a node. Their values are between 0 and N-1
	 * @param indexB
	 *            An index of a node. Their values are between 0 and N-1
	 */
	public void removeLink(int indexA, int indexB)
	{

		if (indexA >= 0 && indexB >= 0 && indexA < _nodes.size()
				&& indexB < _nodes.size())
		{
			_adjMatrix[indexA][indexB] = false;
			_adjMatrix[indexB][indexA] = false;

			// The link is looked up before its keys are removed; when no link exists, the lookup
			// gives null and nothing is removed from _links.
			_links.remove(_linkMap.get(indexA + ";" + indexB));
			_linkMap.remove(indexA + ";" + indexB);
			_linkMap.remove(indexB + ";" + indexA);
		}
	}

	/**
	 * This method allows the deletion of a link between two given nodes.
	 * 
	 * @param nodeA
	 *            An ICNode
	 * @param nodeB
	 *            An ICNode
	 */
	public void removeLink(Object nodeA, Object nodeB)
	{
		if (_nodes.contains(nodeA) & _nodes.contains(nodeB))
		{
			int indexA = _nodes.indexOf(nodeA);
			int indexB = _nodes.indexOf(nodeB);
			this.removeLink(indexA, indexB);
		}
	}

	/**
	 * This method allows the deletion of a node. All links associated to the
	 * node to be removed are eliminated.
	 * 
	 */
	public void removeNode(int index) throws ICParameterException
	{

		if (index < 0)
		{
			throw new ICParameterException(
					"Negative indexes are not allowed!!!");
		} else if (index >= _nodes.size())
		{
			throw new ICParameterException("There are only " + _nodes.size()
					+ " nodes and, thus, both node indexes have "
					+ "to be lower than " + (_nodes.size() - 1));
		} else
		{
			// The node is removed first, so every node after it moves down one index; the matrix
			// and links below are shifted to match.
			_nodes.remove(index);

			// Deleting the row and column that corresponds to the removed node
			boolean[][] newMatrix = new boolean[_adjMatrix.length - 1][_adjMatrix.length - 1];

			for (int i = 0; i < _adjMatrix.length; i++)
			{
				for (int j = 0; j < _adjMatrix.length; j++)
				{
					// Cells in the removed row or column match none of the four branches and are
					// dropped.
					if (i < index && j < index)
					{
						newMatrix[i][j] = _adjMatrix[i][j];
					} else if (i < index && j > index)
					{
						newMatrix[i][j - 1] = _adjMatrix[i][j];
					} else if (i > index && j < index)
					{
						newMatrix[i - 1][j] = _adjMatrix[i][j];
					} else if (i > index && j > index)
					{
						newMatrix[i - 1][j - 1] = _adjMatrix[i][j];
					}
				}
			}
			_adjMatrix = newMatrix;

			// Also, links have to be updated
			ArrayList<ICLink> newLinks = new ArrayList<ICLink>();
			_linkMap.clear();
			for (int l = 0; l < _links.size(); l++)
			{
				ICLink current = _links.get(l);
				int origin = current.origin();
				int destination = current.destination();
				if (origin == index || destination == index)
				{
					continue;
				}
				if (origin > index)
				{
					origin--;
				}
				if (destination > index)
				{
					destination--;
				}
				ICLink newLink;
				if (current.isWeighted())
				{
					newLink = new ICLink(origin, destination,
							current.getWeight(), false);
				} else
				{
					newLink = new ICLink(origin, destination, false);
				}
				newLinks.add(newLink);
				_linkMap.put(origin + ";" + destination, newLink);
				_linkMap.put(destination + ";" + origin, newLink);
			}
			_links.clear();
			_links.addAll(newLinks);

			// After the shift the old last index equals the new matrix length, and keys that use
			// it are removed from the map.
			for (int n = 0; n < _adjMatrix.length; n++)
			{
				_linkMap.remove(n + ";" + _adjMatrix.length);
				_linkMap.remove(_adjMatrix.length + ";" + n);
			}
		}
	}

	/**
	 * This method allows to obtain a link given the indexes of the nodes that
	 * it connects. If there is no such link, null is returned.
	 * 
	 * @param indexA
	 *            The index of the origin node
	 * @param indexB
	 *            The index of the destination node
	 */
	public ICLink getLink(int indexA, int indexB)
	{
		// Both key orders are stored, so the order of the two indexes does not matter; no range
		// check is done, and an unknown pair returns null.
		return _linkMap.get(indexA + ";" + indexB);
	}

	/**
	 * This method allows to obtain the adjacency matrix of the graph allowing
	 * for obtaining the connected nodes, the matrix is NxN, where N is the
	 * number of vertex, the values can be true to indicate that vertex i is
	 * connected to vertex j.
	 * 
	 * @return A NxN matrix boolean in which the matrix row and cols have the
	 *         same description as the vertex desribe with true values case the
	 *         vertex in the row of a position is connected to a vertex in the
	 *         col.
	 */
	public boolean[][] getAdjMatrix()
	{
		return _adjMatrix;
	}

	/**
	 * This method searches for the connected components of the graph and
	 * returns one ICUGraph per component. A vertex without links still forms
	 * a stand-alone component that contains only that vertex.
	 * 
	 */
	public ICUGraph[] getConnectedComponents()
	{
		ArrayList<ICUGraph> listOfComponents = new ArrayList<ICUGraph>();

		boolean[] added = new boolean[_nodes.size()];
		for (int i = 0; i < added.length; i++)
		{
			added[i] = false;
		}
		int nodesAdded = 0;

		int currentIndex = 0;
		while (nodesAdded < _nodes.size())
		{
			// Each pass starts at the first node not yet placed, so components come out in order
			// of their lowest node index.
			while (added[currentIndex])
			{
				currentIndex++;
			}

			int[] components = this.getConnectedComponents(currentIndex);

			// Create a list of nodes with the given indexes
			ArrayList<ICNode> listOfNodes = new ArrayList<ICNode>();
			for (int i = 0; i < components.length; i++)
			{
				listOfNodes.add(_nodes.get(components[i]));
			}

			// Create an ajacency matrix with only those nodes
			boolean[][] newAdjMatrix = new boolean[components.length][components.length];
			for (int i = 0; i < newAdjMatrix.length; i++)
			{
				for (int j = 0; j < newAdjMatrix.length; j++)
				{
					newAdjMatrix[i][j] = _adjMatrix[components[i]][components[j]];
				}
			}
			try
			{
				// Each component gets its own graph with unweighted links, numbered by position in
				// the component; weights are not carried over.
				ICUGraph newGraph = new ICUGraph(newAdjMatrix, listOfNodes);
				listOfComponents.add(newGraph);
			} catch (ICParameterException e)
			{
				e.printStackTrace();
			}

			for (int i = 0; i < components.length; i++)
			{
				added[components[i]] = true;
				nodesAdded++;
			}
		}

		ICUGraph[] solution = new ICUGraph[listOfComponents.size()];
		for (int k = 0; k < solution.length; k++)
		{
			solution[k] = listOfComponents.get(k);
		}
		return solution;
	}

	/**
	 * This method search for the nodes that are connected to the node whose
	 * index is provided
	 * 
	 * @param index
	 *            The index of the node whose connected components we want to
	 *            obtain
	 * @return a list of integers with the indexes of the connected components
	 *         (within them, the originally provided node )
	 */
	public int[] getConnectedComponents(int index)
	{
		// Nodes are visited level by level, breadth-first, from index; indexes holds the nodes in
		// the order they were reached.
		ArrayList<Integer> indexes = new ArrayList<Integer>();
		ArrayList<Integer> lastLevel = new ArrayList<Integer>();
		lastLevel.add(index);
		boolean finished = false;
		while (!finished)
		{
			ArrayList<Integer> newLastLevel = new ArrayList<Integer>();
			finished = true;
			for (int i = 0; i < lastLevel.size(); i++)
			{
				int ind = lastLevel.get(i);
				if (!indexes.contains(ind))
				{
					finished = false;
					indexes.add(ind);
					for (int j = 0; j < _adjMatrix.length; j++)
					{
						if (_adjMatrix[j][ind] && !indexes.contains(j)
								&& !newLastLevel.contains(j))
						{
							newLastLevel.add(j);
						}
					}
				}
				if (!finished)
				{
					lastLevel = newLastLevel;
				}
			}
		}

		int[] listOfIndexes = new int[indexes.size()];
		for (int in = 0; in < listOfIndexes.length; in++)
		{
			listOfIndexes[in] = indexes.get(in);
		}

		return listOfIndexes;
	}

	/**
	 * This method returns the path between two given nodes
	 * 
	 * @param from
	 *            A node
	 * @param to
	 *            Another node
	 * @return null if there is no path between the two nodes or the path
	 *         between them
	 */
	public int[] path(Object from, Object to)
	{
		// indexOf gives -1 for a node not in the graph, and the matrix access below then throws
		// ArrayIndexOutOfBoundsException.
		int indexFrom = _nodes.indexOf(from);
		int indexTo = _nodes.indexOf(to);

		boolean[] visited = new boolean[_nodes.size()];
		for (int n = 0; n < visited.length; n++)
		{
			visited[n] = false;
		}

		return this.path(indexFrom, indexTo, visited);
	}

	/**
	 * This method implements a DFS search (recursive) to find a path between
	 * two given nodes
	 * 
	 * @param from
	 *            The index of a node
	 * @param to
	 *            The index of another node
	 * @param visited
	 *            The list of visited nodes
	 * @return null if there is no path between the two nodes or the path
	 *         between them
	 */
	private int[] path(int from, int to, boolean[] visited)
	{
		int[] p = null;
		// A direct link ends the search at once, so a neighbour of from is always returned as a
		// two-node path.
		if (_adjMatrix[from][to])
		{
			p = new int[2];
			p[0] = from;
			p[1] = to;
		} else
		{
			boolean pathFound = false;
			boolean[] neighbour = _adjMatrix[from];
			int[] subP = null;
			for (int n = 0; !pathFound && n < neighbour.length; n++)
			{
				if (neighbour[n] && !visited[n])
				{
					// from is marked only before the first recursive call, so it can stay unmarked
					// when it has no unvisited neighbour.
					visited[from] = true;
					subP = this.path(n, to, visited);
				}
				if (subP != null)
				{
					pathFound = true;
					p = new int[subP.length + 1];
					for (int i = 0; i < subP.length; i++)
					{
						p[i + 1] = subP[i];
					}
					p[0] = from;
				}
			}
		}
		return p;
	}

	/**
	 * This method removes all links, if any, whose weight is smaller/bigger
	 * than the given threshold. The criterion to use depends on the boolean
	 * smaller. When its value is true the links with a value smaller than the
	 * threshold will be removed; otherwise, the links with a value bigger than
	 * the threshold will be suppressed.
	 * 
	 * @param threshold
	 *            The value to be used to assess the removal or not of a link
	 * @param smaller
	 *            If true the links whose value is smaller than the threshold
	 *            will be removed; otherwise, those with a value bigger than the
	 *            threshold will be removed.
	 */
	public void filterLinks(double threshold, boolean smaller)
	{
		if (_isWeighted)
		{
			// Looking only at j >= i visits each undirected link once, since getLink reads both
			// key orders.
			for (int i = 0; i < _adjMatrix.length; i++)
			{
				for (int j = i; j < _adjMatrix.length; j++)
				{
					ICLink link = this.getLink(i, j);
					// A weight equal to the threshold is never removed, in either mode.
					if (link != null
							&& ((link.getWeight() < threshold && smaller)
							|| (link.getWeight() > threshold && !smaller)))
					{
						this.removeLink(i, j);
					}
				}
			}
		}
	}

	/**
	 * This method converts the graph contents as a neato dot graph
	 * 
	 * @return A String containing a neato dot graph
	 */
	public String toString()
	{
		String str = "graph " + _name + "{\n";
		for (int l = 0; l < _links.size(); l++)
		{
			ICLink currentLink = _links.get(l);
			String from = _nodes.get(currentLink.origin()).getName();
			String to = _nodes.get(currentLink.destination()).getName();
			// An unweighted link prints its weight as NaN, but the label is only written for
			// weighted graphs.
			String weight = currentLink.getWeight() + "";

			// Node names are quoted, so names with spaces stay valid in the dot format.
			str += "\"" + from + "\" -- " + "\"" + to + "\"";

			if (_isWeighted)
			{
				str += "[label=\"" + weight + "\"];\n";
			} else
			{
				str += ";\n";
			}
		}
		str += "}";
		return str;
	}

	/**
	 * This method clones the current instance of ICUGraph
	 */
	public Object clone() throws CloneNotSupportedException
	{
		ICUGraph clone = new ICUGraph();

		clone._name = _name+"";
		
		for (int n = 0; n < _nodes.size(); n++)
		{
			clone._nodes.add(_nodes.get(n));
		}
		for (int l = 0; l < _links.size(); l++)
		{
			clone._links.add(_links.get(l).clone());
		}

		// Each row is copied, so changing a cell in one graph does not change the other.
		clone._adjMatrix = new boolean[_adjMatrix.length][];
		for (int i = 0; i < _adjMatrix.length; i++)
		{
			clone._adjMatrix[i] = _adjMatrix[i].clone();
		}
		// The map of the clone refers to the copies in clone._links.
		for (int l = 0; l < clone._links.size(); l++)
		{
			ICLink copy = clone._links.get(l);
			clone._linkMap.put(copy.origin() + ";" + copy.destination(), copy);
			clone._linkMap.put(copy.destination() + ";" + copy.origin(), copy);
		}
		clone._isWeighted = _isWeighted;

		return clone;
	}

}
