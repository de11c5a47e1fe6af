/*
 * Stores a directed graph as the inherited link list plus, for each node index, a row of parent
 * indexes; the add and remove methods update both together. Indexes are positions in the node
 * list, so removing a node renumbers every index above it. Paths are found by walking parent rows
 * backwards, and toString renders the links as DOT text.
 */
package selnevo.graphs;

import selnevo.exceptions.ICParameterException;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * 
 * This class represents directed graph object. 
 *
 */
public class ICDGraph extends ICGraph {

	/**
	 * Row i holds i's parents in insertion order, with one entry per link. A row is null until a
	 * link arrives, and removeNode may leave an empty array.
	 */
	int [][] _parentList; //parents of each node
	
	public ICDGraph(){}
	
	public ICDGraph(double [][] weightMatrix, ArrayList<ICNode> nodes) throws ICParameterException{
		super();
		// Rows are sized from the matrix, and nodes are appended directly instead of through
		// addNode, so the rows are not grown twice.
		_parentList = new int[weightMatrix.length][];
		int numNodes = nodes.size();
		for(int n=0; n<numNodes; n++)
			_nodes.add(nodes.get(n));
		// A non-NaN cell [n1][n2] becomes link n1→n2. Squareness is checked row by row, so earlier
		// rows already have their links when the exception is thrown.
		for(int n1=0;n1<weightMatrix.length;n1++){
			if(weightMatrix[n1].length!=weightMatrix.length)
				throw new ICParameterException("The weight matrix has to be square!!!!!!");
			for(int n2=0;n2<weightMatrix.length;n2++){
				if(!Double.isNaN(weightMatrix[n1][n2]))
					addLink(n1,n2,weightMatrix[n1][n2]);
			}
		}
		_isWeighted=true;
	}
	
	public ICDGraph(boolean [][] adjMatrix, ArrayList<ICNode> nodes) throws ICParameterException{
		super();
		_parentList = new int[adjMatrix.length][];
		int numNodes = nodes.size();
		for(int n=0; n<numNodes; n++)
			_nodes.add(nodes.get(n));
		for(int n1=0;n1<adjMatrix.length;n1++){
			if(adjMatrix[n1].length!=adjMatrix.length)
				throw new ICParameterException("The weight matrix has to be square!!!!!!");
			for(int n2=0;n2<adjMatrix.length;n2++){
				if(adjMatrix[n1][n2])
					addLink(n1,n2);
			}
		}
		_isWeighted=false;
	}
	
	public ICDGraph(int [][] parentList, ArrayList<ICNode> nodes) throws ICParameterException{
		super();
		
		_parentList = new int[parentList.length][];
		int numNodes = nodes.size();
		for(int n=0; n<numNodes; n++)
			_nodes.add(nodes.get(n));
		for(int i=0; i<parentList.length;i++){
			if(parentList[i]!=null){
				for(int j=0; j<parentList[i].length; j++){
					// Each entry of row i is a link from that parent to child i; in a subclass,
					// this call dispatches to the subclass's own overload.
					addLink(parentList[i][j],i);
				}
			}			
		}
		_isWeighted=false;
	}
	
	public void addLink(ICNode from, ICNode to, double weight) throws ICParameterException{
		// Unknown nodes are appended first, which grows the rows, and indexOf then finds each
		// node's first equal position.
		if(!_nodes.contains(from)) addNode(from);
		if(!_nodes.contains(to)) addNode(to);
		int fIndex = _nodes.indexOf(from);
		int tIndex = _nodes.indexOf(to);
		addLink(fIndex,tIndex, weight);
	}
	
	public void addLink(ICNode from, ICNode to) throws ICParameterException{
		addLink(from, to, Double.NaN);
	}
	
	public void addLink(int from, int to, double weight) throws ICParameterException{
		if(from>=0 && to>=0 && from<=_nodes.size()-1 && to <=_nodes.size()-1){
			// A NaN weight marks an unweighted link. Any other weight makes the whole graph
			// weighted, and nothing here resets the flag.
			if(Double.isNaN(weight)) _links.add(new ICLink(from,to,true));
			else {
				_links.add(new ICLink(from,to,weight,true));
				_isWeighted=true;
			}
			updateParentList(from,to);
		}
		else throw new ICParameterException("Non valid indexes to add a link in the current graph");
	}	
	
	public void addLink(int from, int to) throws ICParameterException{
		addLink(from, to, Double.NaN);
	}
	
	public void removeLink(int from, int to){
		boolean removed=false;
		// Only the first matching link is removed; if no link matches, nothing changes.
		for(int l=0; !removed && l<_links.size();l++ ){
			if(_links.get(l).origin()==from && _links.get(l).destination()==to){
				_links.remove(l);
				removed=true;
			}
		}
		if(removed){
			int [] newPList=null;
			// A row of length one becomes null. Otherwise np equals p until the first skip; for
			// example, row [3,5,3] with from=3 becomes [5,3].
			if(_parentList[to].length>1){
				newPList = new int[_parentList[to].length-1];
				int np=0;
				for(int p=0; p<_parentList[to].length;p++){
					// Drops only the first copy of "from" in the row, matching the single link
					// removed.
					if(_parentList[to][p]!=from || np<p){
						newPList[np] = _parentList[to][p];
						np++;
					}					
				}
			}
			_parentList[to] = newPList;
		}
	}
	
	public void removeLink(ICLink link){
		if(link==null)return;
		// A null or absent link is a no-op; matching relies on ICLink equality.
		if(!_links.contains(link))return;
		int from = link.origin();
		int to = link.destination();
		_links.remove(link);
		int [] newPList=null;
		if(_parentList[to].length>1){
			newPList = new int[_parentList[to].length-1];
			int np=0;
			for(int p=0; p<_parentList[to].length;p++){
				if(_parentList[to][p]!=from || np<p){
					newPList[np] = _parentList[to][p];
					np++;
				}					
			}
		}
		_parentList[to] = newPList;
	}
	
	public void addNode(ICNode node){
		super.addNode(node);
		// Only the empty constructor leaves the rows null, and the new empty row always goes at
		// the end.
		if(_parentList==null){
			_parentList = new int [1][];
			_parentList[0]=null;
		}
		else{
			int [][] newParentList = new int [_parentList.length+1][];
			System.arraycopy(_parentList, 0, newParentList, 0, _parentList.length);
			newParentList[_parentList.length] = null;
			_parentList = newParentList;
		}
	}
	
	public void removeNode(ICNode node){
		int nIndex = _nodes.indexOf(node);
		
		int [][] newParentList = new int[_parentList.length-1][];
		int reduc [] = new int [_parentList.length];
		
		for(int l=0; l<_links.size();l++){
			ICLink link = _links.get(l);
			int from = link.origin();
			int to = link.destination();
			// l is stepped back so the link shifted into slot l is not skipped. A link out of the
			// removed node marks its child's row to lose one entry.
			if(to==nIndex ||from==nIndex){
				_links.remove(l);
				l--;
				if(from==nIndex)reduc[to]=1;
			}
			else{
				if(from>nIndex || to > nIndex){
					if(from>nIndex) from--;
					if(to>nIndex)to--;
					link.setDirection(from,to);
				}
			}
		}
		int i=0;
		for(int n=0; n<newParentList.length;n++){
			// i walks the old rows and jumps over nIndex. For example, with links 0→1 and 1→2,
			// removing node 1 drops both links, and old row 2, [1], becomes an empty array.
			if(n==nIndex) i++;
			if(_parentList[i]!=null){
				newParentList[n] = new int [ _parentList[i].length-reduc[i]];
				if(reduc[i]==0){
					System.arraycopy(_parentList[i], 0, newParentList[n], 0, _parentList[i].length);
					for(int p=0; p<_parentList[i].length;p++){
						if(newParentList[n][p] > nIndex) newParentList[n][p]--;
					}	
				}
				else{
					int np=0;
					for(int p2=0; p2<newParentList[n].length;p2++){
						if(_parentList[i][np]==nIndex) np++;
						if(_parentList[i][np]>nIndex) newParentList[n][p2] = _parentList[i][np] - 1;
						else newParentList[n][p2] = _parentList[i][np];
						np ++;
					}
				}
			}
			i++;
		}
		_nodes.remove(node);
		_parentList = newParentList;
	}
	
	/**
	 * Returns the live array, so a caller's changes to it change the graph.
	 */
	public int [][] getParentList(){
		return _parentList;
	}
		
	protected void updateParentList(int fIndex, int tIndex) {
		// Each addition allocates a new row one entry longer and appends fIndex at its end.
		if(_parentList[tIndex]==null){
			_parentList[tIndex]= new int [1];
			_parentList[tIndex][0]=fIndex;
		}
		else{
			int [] newParentList = new int[_parentList[tIndex].length+1];
			System.arraycopy(_parentList[tIndex], 0, newParentList, 0, _parentList[tIndex].length);
			newParentList[_parentList[tIndex].length] = fIndex;
			_parentList[tIndex] = newParentList;
		}
		
	}
	
	@Override
	public int[] path(Object from, Object to) {
		boolean visited [] = new boolean [_nodes.size()];
		Arrays.fill(visited,0,visited.length-1,false);
		return path(from,to,visited);
	}
	
	public int [] path(int from, int to){
		boolean visited [] = new boolean [_nodes.size()];
		Arrays.fill(visited,0,visited.length-1,false);
		return path(_nodes.get(from),_nodes.get(to),visited);
	}
	
	// searches backwards from "to" through the parents until "from" is reached
	private int[] path(Object from, Object to, boolean [] visited) {
		// This is a depth-first search in which each unvisited parent of to is marked and then
		// either matches from or is searched recursively. The visited array is shared across the
		// whole search, since a node that failed to reach from fails by any route. For example,
		// with 0→1 and 1→2, path(0,2) gets [0,1] from path(0,1) and appends 2. A null result means
		// there is no path.
		int [] path = null;
		if(_parentList!=null){
			int toIndex = _nodes.indexOf(to);
			int [] parent = _parentList[toIndex];
			if(parent!=null){
				int fromIndex = _nodes.indexOf(from);
				boolean pathFound = false;
				for(int currentParent=0; !pathFound && currentParent<parent.length;currentParent++){
					if(!visited[parent[currentParent]]){
						visited[parent[currentParent]]=true;
						if(parent[currentParent]==fromIndex){
							path = new int [2];
							path[0]=fromIndex;
							path[1]=toIndex;
							pathFound=true;
						}
						else{
							// Each returning level appends its own node, so the array runs from
							// from to to.
							path = path(from,_nodes.get(parent[currentParent]),visited);
							if(path!=null){
								pathFound=true;
								path = copyOf(path,path.length+1);
								path[path.length-1]=toIndex;
								
							}
						}
					}
				}
			}
		}
		return path;
	}

	@Override
	public String toString(){
		String str;
		// Emits one quoted from -> to line per link, with a label only for links whose weight is
		// not NaN.
		str = "digraph "+_name+"{\n";
		for(int l =0; l<_links.size();l++){
			ICLink currentLink = _links.get(l);
			String from="";
			String to="";
			from = _nodes.get(currentLink.origin()).getName();
			to = _nodes.get(currentLink.destination()).getName();
			str = str+"\""+from+"\" -> \""+to+"\"";
			if(!Double.isNaN(currentLink.getWeight()))
			{
				String weight = ""+currentLink.getWeight();
				str = str+"[label=\""+weight+"\"];";
			}
			str = str+"\n";
		}
		str = str+"}";
		return str;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		ICDGraph clone = new ICDGraph();
		clone._name = _name+"";
		for(int n=0; n<_nodes.size();n++){
			clone.addNode(_nodes.get(n));
		}
		for(int l=0; l<_links.size();l++){
			try {
				// Links are re-added by index as new ICLink objects, while the node objects stay
				// shared with this graph.
				clone.addLink(_links.get(l).origin(), _links.get(l).destination(), _links.get(l).getWeight());
			} catch (ICParameterException e) {
				e.printStackTrace();
			}
		}
		// The outer array is copied, but its rows stay shared with this graph.
		clone._parentList = _parentList.clone();
		return clone;
		
	}
	
	private int [] copyOf(int [] original, int newLength){
	   int [] copy = new int[newLength];
	   System.arraycopy(original, 0, copy, 0, Math.min(original.length, newLength));
	   return copy;
	 }
	
}
