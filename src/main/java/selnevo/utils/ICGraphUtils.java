package selnevo.utils;

import selnevo.core.ICAttribute;
import selnevo.exceptions.ICInvalidMethodException;
import selnevo.exceptions.ICParameterException;
import selnevo.graphs.ICDAG;
import selnevo.graphs.ICDGraph;
import selnevo.graphs.ICGraph;
import selnevo.graphs.ICLink;
import selnevo.graphs.ICNode;
import selnevo.graphs.ICUGraph;
import selnevo.utils.comparators.ICLinkComparator;

import java.util.ArrayList;
import java.util.Collections;

public class ICGraphUtils {

	private final double NOWEIGHT = -Double.MAX_VALUE;

	public static ICUGraph maximumSpanningTree(ICUGraph weightedGraph)
			throws ICParameterException {
		// Only weighted graphs are accepted, since link weights drive the ordering.
		if (!weightedGraph.isWeighted())
			throw new ICParameterException(
					"This method is only implemented for weighted graphs");

		ICUGraph tree = new ICUGraph();
		ArrayList<ICNode> nodes = weightedGraph.getNodes();
		ArrayList<ICLink> links = orderByWeight(weightedGraph, true);

		for (int n = 0; n < nodes.size(); n++) {
			tree.addNode(nodes.get(n));
		}

		int addedLinks = 0;
		// Stops once a spanning tree has n-1 links; the links arrive heaviest first, so each one
		// kept is the heaviest that joins two separate components.
		for (int l = 0; l < links.size() && addedLinks < nodes.size() - 1; l++) {
			ICLink currentLink = links.get(l);
			ICNode node1 = nodes.get(currentLink.destination());
			ICNode node2 = nodes.get(currentLink.origin());
			if (!node1.equals(node2)) {
				// A link is kept only when no path already joins its ends, which keeps the result
				// acyclic.
				if (tree.path(node1, node2) == null) {
					tree.addLink(node1, node2, currentLink.getWeight());
					addedLinks++;
				}
			}
		}
		return tree;
	}

	public static ICDAG maximumSpanningTree(ICDGraph weightedGraph, int root)
			throws ICParameterException {
		if (!weightedGraph.isWeighted())
			throw new ICParameterException(
					"This method is only implemented for weighted graphs");

		// Find maximum weighted links
		ICDGraph tree = new ICDGraph();
		int numNodes = weightedGraph.getNodes().size();
		for (int n = 0; n < numNodes; n++) {
			tree.addNode(weightedGraph.getNodes().get(n));
		}

		// After transposing, row n holds the weights of links entering node n, so a row scan picks
		// node n's best parent.
		double[][] wMatrix = ICUtils.transpose(weightedGraph.getWeightMatrix());
		for (int n = 0; n < numNodes; n++) {
			// For all nodes except root, we choose all incoming links from the
			// rest of nodes with maximum weight
			if (n != root) {
				// Marking the diagonal NaN keeps a node from choosing itself as parent.
				wMatrix[n][n] = Double.NaN;

				int from = getMaxIndex(wMatrix[n]);

				// A node whose incoming weights are all NaN stays without a parent.
				if (from != -1) {
					tree.addLink(from, n, wMatrix[n][from]);
				}
			}
		}

		// Now we look for cycles in the tree
		boolean cycles = true;
		while (cycles) {
			cycles = false;
			// We look for cycles departing from all nodes
			int n = 0;
			// Each node is checked for a path back to itself; the first cycle found is repaired,
			// and the outer loop repeats until no cycle is left.
			int[] path = tree.path(tree.getNodes().get(n), tree.getNodes()
					.get(n));
			while (path == null && n < (numNodes - 1)) {
				n++;
				path = tree.path(tree.getNodes().get(n), tree.getNodes().get(n));
			}

			if (path != null) {
				// If there is a cycle we have to correct it
				cycles = true;

				// As we are trying to create a spanning tree, we do only
				// consider the supernode formed by all nodes belonging the path
				// found, except the loop initial node. If we consider as
				// supernode all nodes in a cycle, including the initial node,
				// the arc from the initial node to some next node will always
				// be interior to the cycle, and therefore the tree would never
				// be connected (despite it would not have any cycle).

				// Supernode set S
				ArrayList<Integer> superNode = new ArrayList<Integer>();
				for (int i = 1; i < path.length; i++) {
					superNode.add(path[i]);
				}

				// Matrix supenode* to find nodes updating to supernode
				int[] replacement = new int[path.length - 1];
				// delta Pi to store Pi*(new parent) - Pi(current parent)
				double repDeltaW[] = new double[path.length - 1];

				// For each cycle link, the best parent from outside the supernode is found, scored
				// as the weight gain over the current incoming link.
				for (int i = 0; i < path.length - 1; i++) {
					// -----Finds replacement---------------
					double currentWeight = wMatrix[path[i + 1]][path[i]];
					// delta Pi to store Pi*(new parent) - Pi(current parent)
					double[] deltaW = new double[numNodes];
					for (int c = 0; c < numNodes; c++) {
						if (!superNode.contains(c)
								&& !Double.isNaN(wMatrix[path[i + 1]][c])) {
							// delta(Pi*, Pi) = P(Pi*) - Pi
							deltaW[c] = wMatrix[path[i + 1]][c] - currentWeight;
						} else {
							deltaW[c] = Double.NaN;
						}
					}

					replacement[i] = getMaxIndex(deltaW);
					if (replacement[i] == -1) {
						repDeltaW[i] = Double.NaN;
					} else {
						repDeltaW[i] = deltaW[replacement[i]];
					}
				}

				// The swap that loses the least weight is chosen; NaN everywhere means no outside
				// parent can break the cycle.
				int r = getMaxIndex(repDeltaW);
				if (r == -1) {
					throw new ICParameterException("Somthing went wrong ....");
				}

				// Perform the change in the graph
				// Old link
				tree.removeLink(path[r], path[r + 1]);
				// New link
				tree.addLink(replacement[r], path[r + 1],
						wMatrix[path[r + 1]][replacement[r]]);

				// We have to modify the weight matrix, so that in next
				// iteration we ignore the arc disconnected from the current
				// cycle.
				wMatrix[path[r + 1]][path[r]] = Double.NaN;
			}

		}

		ICDAG dag = new ICDAG();
		for (int n = 0; n < numNodes; n++) {
			dag.addNode(weightedGraph.getNodes().get(n));
		}

		for (int l = 0; l < tree.getLinks().size(); l++) {
			dag.addLink(tree.getLinks().get(l).origin(), tree.getLinks().get(l)
					.destination(), tree.getLinks().get(l).getWeight());
		}
		dag.setName("Maximum_spanning_tree_of_" + weightedGraph.getName());
		return dag;
	}

	/**
	 * Returns a 0/1 matrix with 1 wherever the tree has a link, rooted at node 0. Nodes get
	 * placeholder names Z1, Z2, and so on.
	 */
	public static double[][] maximumSpanningTree(double[][] adMatrix)
			throws ICParameterException {
		ICDGraph aux = new ICDGraph();
		for (int i = 0; i < adMatrix.length; i++) {
			try {
				aux.addNode(new ICAttribute("Z" + (i + 1),
						ICAttribute.ICAttType.numeric));
			} catch (ICInvalidMethodException e) {
				e.printStackTrace();
			}
		}
		ICDGraph weightedGraph = new ICDGraph(adMatrix, aux.getNodes());
		ICDAG SpanTree = ICGraphUtils.maximumSpanningTree(weightedGraph, 0);

		double[][] matrix = SpanTree.getWeightMatrix();
		for (int x = 0; x < matrix.length; x++) {
			for (int y = 0; y < matrix[x].length; y++) {
				// NaN in the tree's weight matrix means no link.
				if (Double.isNaN(matrix[x][y])) {
					matrix[x][y] = 0;
				} else {
					matrix[x][y] = 1;
				}
			}
		}

		return matrix;
	}

	public static ArrayList<ICLink> orderByWeight(ICGraph weightedGraph,
			boolean descendingOrder) {
		// The copy is sorted, so the graph's own link list keeps its order.
		@SuppressWarnings("unchecked")
		ArrayList<ICLink> links = (ArrayList<ICLink>) weightedGraph.getLinks()
				.clone();
		Collections.sort(links, new ICLinkComparator(descendingOrder));
		return links;
	}

	/**
	 * Returns the index of the largest non-NaN value, or -1 if every entry is NaN. Ties go to the
	 * earliest index.
	 */
	private static int getMaxIndex(double[] array) {
		int i = 0;
		// Finds first non-NaN value
		while (i < array.length && Double.isNaN(array[i])) {
			i++;
		}
		if (i == array.length) {
			// Array full of NaN
			i = -1;
		} else {
			for (int j = 0; j < array.length; j++) {
				if (!Double.isNaN(array[j]) && array[j] > array[i]) {
					i = j;
				}
			}
		}

		return i;
	}

	/**
	 * All arcs are allowed except self-loops.
	 */
	public static boolean[][] getInitialAllowedArcMatrix(int numElements) {
		boolean[][] allowedArcMatrix = new boolean[numElements][numElements];
		for (int i = 0; i < numElements; i++) {
			allowedArcMatrix[i][i] = false;
			for (int j = i + 1; j < numElements; j++) {
				allowedArcMatrix[i][j] = true;
				allowedArcMatrix[j][i] = true;
			}
		}
		return allowedArcMatrix;
	}

	/**
	 * Forbids destination->origin, and removes from every row that already cannot reach
	 * destination any arc origin itself cannot take.
	 */
	public static void updateAllowedArcMatrix (
			boolean[][] matrix,
			int origin,
			int destination) {
		matrix[destination][origin] = false;
		for (int row=0; row<matrix.length; row++) {
			if(!matrix[row][destination]) {
				for (int col=0; col<matrix[origin].length; col++) {
					matrix[row][col] = (matrix[row][col] & matrix[origin][col]);
				}
			}
		}
	}

	public static boolean allowedArcMatrix(
			boolean[][] matrix,
			int origin,
			int destination) {
		return matrix[origin][destination];
	}

	public static double[][] maximumKDependenceDAG(double[][] adMatrix, int k) {
		int[] numParents = new int[adMatrix[0].length];
		for (int i=0; i < numParents.length; i++) {
			numParents[i] = 0;
		}
		
		return maximumKDependenceDAG(adMatrix, k, numParents);
	}
	
	public static double[][] maximumKDependenceDAG(double[][] adMatrix, int k,  int[] numParents) {
		
		double[][] aux = new double[adMatrix.length][adMatrix.length];
		for (int i=0; i < aux.length; i++) {
			for (int j=0; j < aux[i].length; j++) {
				aux[i][j] = adMatrix[i][j];
			}
		}
		
		double[][] kDAG = new double[adMatrix.length][adMatrix.length];
		
		// Counts the nonzero entries; the diagonal is then cleared and its nonzero entries counted down.
		int numOfNonZeros = adMatrix.length*adMatrix[0].length - ICGraphUtils.numOfZeros(adMatrix);
		for (int i=0; i < aux.length; i++) {
			for (int j=0; j < aux[i].length; j++) {
				kDAG[i][j] = 0.0;
			}
		}
		
		for (int i=0; i < aux.length; i++) {
			if (aux[i][i] != 0.0)
				numOfNonZeros--;
			aux[i][i] = 0.0;
		}
		
		boolean[][] kDAGBool = getInitialAllowedArcMatrix(kDAG.length);
		
		// Each pass clears a symmetric pair and subtracts two, so the loop relies on the matrix
		// having symmetric nonzeros.
		while (numOfNonZeros > 0) {
			int[] pos = maxPosition (aux);
			// The arc i->j is tried first, then j->i; each is allowed only if it stays legal and
			// the child has fewer than k parents.
			if (allowedArcMatrix(kDAGBool, pos[0], pos[1]) 
					& (numParents[pos[1]] < k)) {
				updateAllowedArcMatrix(kDAGBool, pos[0], pos[1]);
				numParents[pos[1]]++;
				kDAG[pos[0]][pos[1]] = 1.0;
			} else if (allowedArcMatrix(kDAGBool, pos[1], pos[0])
					& numParents[pos[0]] < k) {
				updateAllowedArcMatrix(kDAGBool, pos[1], pos[0]);
				numParents[pos[0]]++;
				kDAG[pos[1]][pos[0]] = 1.0;
			}
			aux[pos[0]][pos[1]] = 0.0;
			numOfNonZeros--;
			
			aux[pos[1]][pos[0]] = 0.0;
			numOfNonZeros--;
		}
		
		return kDAG;
	}
	
	/**
	 * Only strictly positive entries count; if none exists, both returned indices are
	 * Integer.MIN_VALUE.
	 */
	public static int[] maxPosition (double[][] matrix) {
		
		double max = 0.0;
		int iMax = Integer.MIN_VALUE;
		int jMax = Integer.MIN_VALUE;
		
		for (int i=0; i<matrix.length; i++) {
			for (int j=0; j<matrix[i].length; j++) {
				if (matrix[i][j] > max) {
					max = matrix[i][j];
					iMax = i;
					jMax = j;
				}
			}
		}
		
		int indexes[] = new int[2];
		indexes[0] = iMax;
		indexes[1] = jMax;
		return indexes;
	}
	
	private static int numOfZeros (double[][] matrix) {
		int num = 0;
		for (int i = 0; i < matrix.length; i++) {
			for (int j = 0; j < matrix[i].length; j++) {
				if (matrix[i][j] == 0.0) {
					num++;
				}
			}
		}
		return num;
		
	}
}
