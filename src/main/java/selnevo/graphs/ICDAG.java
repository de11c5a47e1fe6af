/*
 * Adds acyclicity to the directed graph. The node overload of addLink rejects a link when a path
 * already runs from its destination back to its origin. The index and ICLink overloads check only
 * the index range, and createFromGraph, clone and the parentList constructor use them. The class
 * also derives an ancestral order of node indexes and the v-structures of the graph.
 */
package selnevo.graphs;

import selnevo.exceptions.ICParameterException;

import java.util.ArrayList;

public class ICDAG extends ICDGraph implements Cloneable {

	public ICDAG(){}
	
	public ICDAG(int[][] parentList, ArrayList<ICNode> nodes) throws ICParameterException {
		super(parentList, nodes);
	}
	
	public void createFromGraph(ICGraph graph) throws ICParameterException{
		
		// This shares the other graph's node list instead of copying it, so adding a node through
		// either graph changes both.
		_nodes = graph._nodes;
		
		_parentList = new int[_nodes.size()][];
		
		// Only directed links are taken; undirected links are dropped.
		for(int i=0; i<graph._links.size(); i++){
			ICLink l = graph._links.get(i);
			if(l.isDirected()) addLink(l.origin(), l.destination(), l.getWeight());
		}		
	}
	
	public void addLink(ICNode from, ICNode to, double weight) throws ICParameterException{
		if(from.equals(to))throw new ICParameterException("The from and to objects have to be different!!!");
		// The cycle test runs before missing nodes are added, so a rejected link leaves the node
		// list unchanged.
		if(!checkAcyclic(from,to)) throw new ICParameterException("The link could not be added because it creates a cycle in the DAG!!!");
		if(!_nodes.contains(from)) addNode(from);
		if(!_nodes.contains(to)) addNode(to);
		int fIndex = _nodes.indexOf(from);
		int tIndex = _nodes.indexOf(to);
		addLink(fIndex,tIndex, weight);
	}
	
	public void addLink(ICNode from, ICNode to) throws ICParameterException{
		addLink(from, to,Double.NaN);
	}
	
	public void addLink(int from, int to, double weight) throws ICParameterException{
		if(from>=0 && to>=0 && from<=_nodes.size()-1 && to <=_nodes.size()-1){
			if(Double.isNaN(weight)) _links.add(new ICLink(from,to,true));
			else {
				_links.add(new ICLink(from,to,weight,true));
				_isWeighted=true;
			}
			updateParentList(from,to);
		}else throw new ICParameterException("Non valid indexes to add a link in the current dag");
	}
	
	public void addLink(ICLink link) throws ICParameterException{
		if(link.origin()>=0 && link.destination()>=0 && link.origin()<=_nodes.size()-1 && link.destination() <=_nodes.size()-1){
			// Replaces the graph's weighted flag with this link's flag, so the last link added
			// here decides it.
			_isWeighted = link.isWeighted();
			_links.add(link);
			updateParentList(link.origin(),link.destination());
		}else throw new ICParameterException("Non valid indexes to add a link in the current dag");
	}
	
	public void addLink(int from, int to) throws ICParameterException{
		addLink(from, to, Double.NaN);
	}
	
	public int [] getAncestralOrder(){	
		ArrayList <Integer> ancestralOrder = new ArrayList <Integer> ();
		// This is a shallow copy, but rows are only nulled in the copy's outer array, so the
		// graph's own rows stay untouched.
		int [][] listOfParents = getParentList().clone();
		for(int i=0; i<listOfParents.length; i++){
			if(listOfParents[i]==null)ancestralOrder.add(i);
		}
		// Each pass adds any node whose parents are all placed, and a node placed earlier in a
		// pass can unlock later ones. For example, rows 0:null, 1:[0], 2:[1,0] give [0,1,2]. The
		// loop ends only if the graph is acyclic, because a node on a cycle never has all its
		// parents placed.
		while(ancestralOrder.size()<_nodes.size()){
			for(int i=0; i<listOfParents.length; i++){
				if(listOfParents[i]!=null){
					int [] parents = listOfParents[i];
					boolean add=true;
					for(int p=0; add && p< parents.length; p++){
						if(!ancestralOrder.contains(parents[p]))add=false;
					}
					if(add){
						ancestralOrder.add(i);
						listOfParents[i] = null;
					}
				}
			}
		}
		int [] order = new int[ancestralOrder.size()];
		for(int o=0; o<order.length;o++){
			order[o] = ancestralOrder.get(o);
		}
		return order;
	}
	
	@Override
	public Object clone() throws CloneNotSupportedException {
		ICDAG clone = new ICDAG();
		clone._name = _name+"";
		for(int n=0; n<_nodes.size();n++){
			clone.addNode(_nodes.get(n));
		}
		for(int l=0; l<_links.size();l++){
			try {
				clone.addLink(_links.get(l).origin(), _links.get(l).destination(), _links.get(l).getWeight());
			} catch (ICParameterException e) {
				e.printStackTrace();
			}
		}
		// Overwrites the rebuilt rows with a copy of this graph's outer array, whose rows stay
		// shared with this graph.
		clone._parentList = _parentList.clone();
		return clone;
	}
	
	public boolean checkAcyclic(Object from, Object to){
		// adding from->to creates a cycle iff there is already a path to->from
		return path(to,from)==null;
	}
	
	public boolean checkAcyclic(int from, int to) throws ICParameterException{
		if(from>=0 && to>=0 && from<=_nodes.size()-1 && to <=_nodes.size()-1)
			return checkAcyclic(_nodes.get(from), _nodes.get(to));
		else throw new ICParameterException("Non valid indexes to add a link in the current dag");
	}
	
	public boolean checkAcyclic(ICLink l) throws ICParameterException{
		return checkAcyclic(_nodes.get(l.origin()),_nodes.get(l.destination()));
	}
	
	public ArrayList<ICVStructure> getVStructures() throws ICParameterException{
		ArrayList<ICVStructure> vStructs = new ArrayList<ICVStructure>();
		for(int i=0; i<_nodes.size(); i++){
			if(_parentList[i]!=null && _parentList[i].length>=2){
				for(int p=0; p<_parentList[i].length; p ++){
					// Visits each unordered parent pair once (q>p). For example, node 2 with
					// parents [0,1] and no link between 0 and 1 yields one v-structure (0,1,2).
					for(int q=p+1; q<_parentList[i].length; q++){
						int parentP = _parentList[i][p];
						int parentQ = _parentList[i][q];
						if(!isLink(parentP, parentQ) && !isLink(parentQ,parentP)){
							ICVStructure vs = new ICVStructure(parentP,parentQ,i,this);
							vStructs.add(vs);
						}
					}
				}
			}			
		}
		
		return vStructs;
	}
	
	public boolean isLink(int from, int to) throws ICParameterException{
		// A self pair throws instead of returning false.
		if(from < 0 || from >=_parentList.length || to < 0 || to >=_parentList.length || to == from)throw new ICParameterException("isLink: incorrect parameters.");
		// A link from→to exists exactly when from appears in to's parent row.
		if(_parentList[to]!=null){
			for(int i=0; i<_parentList[to].length;i++){
				if(_parentList[to][i]==from)return true;
			}
		}
		return false;
	}
	
	
}
