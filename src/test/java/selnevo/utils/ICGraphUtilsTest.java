/*
 * Checks the graph helpers: the maximum directed spanning tree when the best parents form a cycle,
 * a k-dependence DAG built from symmetric weights, and removing links from a directed graph with a
 * repeated parent. It also checks that an undirected clone is separate from the original and that
 * removing a node renumbers the links that remain.
 */
package selnevo.utils;

import static org.junit.Assert.*;

import java.util.ArrayList;

import org.junit.Test;

import selnevo.TestData;
import selnevo.graphs.ICDGraph;
import selnevo.graphs.ICNode;
import selnevo.graphs.ICUGraph;

public class ICGraphUtilsTest {

    @Test
    public void directedSpanningTreeBreaksTheCycleOfBestParents() throws Exception {
        // NaN marks a missing arc; w[i][j] weights the arc from i to j.
        double N = Double.NaN;
        // best incoming arcs 3->1, 1->2, 2->3 form a cycle; dropping 3->1 for 0->1 loses least
        double[][] w = { { N, 9, 1, 1 }, { N, N, 10, N }, { N, N, N, 10 }, { N, 10, N, N } };
        ArrayList<ICNode> nodes = new ArrayList<>(TestData.categorical(new int[] { 2, 2, 2, 2 }, new double[0][]).getAttList());
        assertArrayEquals(new int[][] { null, { 0 }, { 1 }, { 2 } },
                ICGraphUtils.maximumSpanningTree(new ICDGraph(w, nodes), 0).getParentList());
    }

    @Test
    public void removingOneOfTwoEqualLinksKeepsTheOtherParent() throws Exception {
        ArrayList<ICNode> nodes = new ArrayList<>(TestData.categorical(new int[] { 2, 2, 2 }, new double[0][]).getAttList());
        // Node 2 lists parent 1 twice.
        ICDGraph g = new ICDGraph(new int[][] { null, null, { 1, 1 } }, nodes);
        g.removeLink(1, 2);
        assertArrayEquals(new int[][] { null, null, { 1 } }, g.getParentList());
    }

    @Test
    public void kDependenceDagTakesTheHeaviestArcsThatKeepItAcyclic() {
        double[][] w = { { 0, .5, .9, .2 }, { .5, 0, .8, .7 }, { .9, .8, 0, .3 }, { .2, .7, .3, 0 } };
        // The largest weight, .9, sits at row 0, column 2.
        assertArrayEquals(new int[] { 0, 2 }, ICGraphUtils.maxPosition(w));
        // k=1 is the maximum spanning tree 0-2, 2-1, 1-3
        assertArrayEquals(new double[][] { { 0, 0, 1, 0 }, { 0, 0, 0, 1 }, { 0, 1, 0, 0 }, { 0, 0, 0, 0 } },
                ICGraphUtils.maximumKDependenceDAG(w, 1));
        // k=2 adds 0->1 and 2->3; 0-3 would close a cycle or give node 3 a third parent
        assertArrayEquals(new double[][] { { 0, 1, 1, 0 }, { 0, 0, 1, 1 }, { 0, 0, 0, 1 }, { 0, 0, 0, 0 } },
                ICGraphUtils.maximumKDependenceDAG(w, 2));
    }

    @Test
    public void undirectedCloneIsApartAndRemovingANodeDropsItsLinks() throws Exception {
        boolean t = true, f = false;
        ArrayList<ICNode> nodes = new ArrayList<>(TestData.categorical(new int[] { 2, 2, 2 }, new double[0][]).getAttList());
        // A path 0-1-2.
        ICUGraph g = new ICUGraph(new boolean[][] { { f, t, f }, { t, f, t }, { f, t, f } }, nodes);
        ((ICUGraph) g.clone()).removeLink(0, 1);
        // Removing a link from the clone leaves the original's matrix as it was.
        assertTrue(g.getAdjMatrix()[0][1]);
        g.removeNode(0);
        assertEquals(1, g.getLinks().size());
        // Only the old link 1-2 survives, renumbered to 0-1, because the indexes above the removed
        // node shift down by one.
        assertEquals(0, g.getLink(1, 0).origin());
    }
}
