/*
 * Learns a directed graph around the first class variable of discrete data, deciding each link
 * with G-statistic conditional independence tests scored by compute_dep. learnStructure walks
 * outward from that variable. At each visited node, pc_set finds neighbours by running pc_superset
 * (an add-then-remove search using min_dep, k_greedy and next_cond_index) from both ends of each
 * link, and inmoralities orients v-structures. The walk then prunes links beyond _RADIUS hops and
 * orients the rest into an ICDAG. learnXXStructure instead builds a Markov blanket graph from the
 * class variable's neighbours and spouses. Both learn methods first reset _data, _nStates,
 * _maxCondSize and _cacheSupersetPC, which every helper reads, so the helpers only work after that
 * set-up.
 */
package selnevo.estimation.dag;

import selnevo.core.ICAttribute;
import selnevo.core.ICData;
import selnevo.core.ICInstance;
import selnevo.distributions.ICChiSquareDistribution;
import selnevo.exceptions.ICParameterException;
import selnevo.graphs.ICDAG;
import selnevo.graphs.ICGraph;

import java.util.ArrayList;

/**
 * Implementation of the RPC Markov Blanket algorithm to be used in
 * structure learning algorithms.
 *
 */
public class ICMBStructureLearnerRPC implements ICDAGStructureLearner{

	/**
	 * Upper bound on cached superset members per variable; pc_superset leaves a variable uncached
	 * when its set is larger.
	 */
	private int MAX_SIZE_CACHE_SUPERSET_PC = 100;
	/**
	 * Weighted instances required per degree of freedom: it shrinks _maxCondSize and makes
	 * compute_dep skip tests whose table would be too sparse.
	 */
	private int N_CASES_PER_DF = 2;
	/**
	 * Hop distance from the target kept by learnStructure's pruning; neighbourhood expansion runs
	 * one step further.
	 */
	private int _RADIUS = 2;
		
	// RPC parameters
	private double _kTradeoff;
	private double _alpha;

	// learning variables
	private ICData _data;	
	private int _nInsts;
	private int _nVars;
	private int[] _nStates;
	/**
	 * Largest conditioning set tried by min_dep and the fixed length of every separating-set row,
	 * where -1 marks an unused slot.
	 */
	private int _maxCondSize;
	
	/**
	 * One row per variable: entry 0 equal to -2 means nothing cached, otherwise the row holds
	 * member indices padded with -1.
	 */
	private int[][] _cacheSupersetPC;
	
	/**
	 * Constructor with default parameters value: kTradeoff=0.5; alpha=0.05
	 */
	public ICMBStructureLearnerRPC(){
		_kTradeoff = 0.5;
		_alpha = 0.05;
    }

    /**
     * Constructor.
     * @param k trade off parameter in RPC algorithm. It controls the fraction of
     *          candidates examined when choosing the next one; 1 means all candidates
     *          are examined, 0 means a single random candidate is taken.
     * @param alpha significance level parameter in RPC structure learning when
     *        looking for conditioning variables and for computing significance of dependences.
     */
    public ICMBStructureLearnerRPC(double k, double alpha){
		_kTradeoff = k;
		_alpha = alpha;
    }
	
	
	
	
	
    /**
     * Neighbours of the target get a link from it; a non-neighbour jj of neighbour ii that stays
     * dependent on the target once ii joins their separating set is a spouse, giving jj→ii and
     * target→ii.
     */
    public ICDAG learnXXStructure(ICData data) throws ICParameterException {
    	
    int ii, jj, kk;
    
    	ICDAG dag;
    	// rpc variables
    	int target;
    	int[] pc;
    	int[] mb;
    	int[][] sep;

    	int[][] sep2;
    	int[] pc2;
    	
    	int max_n_states;
    	   	    	
    	// init auxiliar variables
    	target = data.getClassIndexes().get(0);
		
    	dag = new ICDAG();
        ArrayList<ICAttribute> attList = data.getAttList();

    	_data = data;
    	_nInsts = _data.weightedNumInstances();
    	_nVars = attList.size();
    	_nStates = new int[_nVars];
    	
    	// init dag
        max_n_states = 0;
    	for (ii=0; ii<attList.size(); ii++){
    		dag.addNode(attList.get(ii));
    		_nStates[ii] = attList.get(ii).getAttCardinality();
    		if ((_nStates[ii] > 1) & (_nStates[ii] > max_n_states))
    			max_n_states = _nStates[ii];
    	}
    	// max_n_states stays 0 only when every attribute has at most one state, so no test could
    	// run and null is returned.
    	if (max_n_states == 0)
    		return null;
    	
    	// rpc cache options init
    	_cacheSupersetPC = new int[_nVars][MAX_SIZE_CACHE_SUPERSET_PC];    	
    	for (ii=0; ii<_nVars; ii++)
    		_cacheSupersetPC[ii][0] = -2;

    	// rpc max cond size
    	_maxCondSize = (int)Math.round(Math.log(data.numInstances() / (N_CASES_PER_DF * max_n_states * max_n_states)) / Math.log(max_n_states));
    	
    	// init mb variables
		pc = new int[_nVars];
		mb = new int[_nVars];
		sep = new int[_nVars][_maxCondSize];

		sep2 = new int[_nVars][_maxCondSize];
		// The target's search does not read the cache but still stores each neighbour's superset,
		// which the later pc_set(ii, -1, 1) calls reuse.
		pc2 = new int[_nVars];
		
		// parents and children of target
		pc_set(target, -1, 0, pc, sep);

		// markov blanket of target
 		// 0: not yet, 1: in, 2: confirmed in
		// init
		System.arraycopy(pc, 0, mb, 0, _nVars);
		// neighbours
		for (ii=0; ii<_nVars; ii++){
			// sep[jj] holds the set that separated jj from the target, or all -1 when no
			// separation was recorded.
			if (pc[ii] == 1){
				pc_set(ii, -1, 1, pc2, sep2);
				for  (jj=0; jj<_nVars; jj++)
		    		if ((pc2[jj] == 1) && (pc[jj] == 0) && (jj != target) && (mb[jj] == 0)){
		    			// try to find a suitable conditioning set
			    		boolean in_cond = false;
		    			int n_conds = 0;
			    		int[] cond = new int[_maxCondSize];
			    		for (kk=0; kk<_maxCondSize; kk++){
			    			cond[kk] = sep[jj][kk];
			    			if (cond[kk] == ii)
			    				in_cond = true;
			    			if (cond[kk] != -1)
			    				n_conds++;
			    		}
			    		// ii can only be added when it is absent and a slot is free; otherwise jj
			    		// is not examined for this ii.
			    		if (!in_cond && (n_conds < _maxCondSize)){
				    		cond[n_conds] = ii;
				    		// Dependence on the target given the separating set plus ii marks jj
				    		// as a spouse through the common child ii.
				    		if (compute_dep(jj, target, cond) >= 1.0){
								mb[jj] = 1;
								// it was pc of my parent ii
								if (! dag.isLink(jj, ii))
									dag.addLink(jj, ii);
								// it was pc of target
								if (! dag.isLink(target, ii))
									dag.addLink(target, ii);
								// confirmation counter
								mb[jj]++;
								// mb[jj] ends at 2 and mb[ii] rises above 1, so only neighbours
								// that never gained a spouse keep the value 1 checked below.
								mb[ii]++;
							}
			    		}
		    		}
			}
		}
		// confirmed markov blanket
		for (jj=_nVars-1; jj>=0; jj--){
			// Each neighbour left at 1 gets a link from the target; entries at 2 or more already
			// carry their links.
			if ((jj != target) && (mb[jj] == 1))
				dag.addLink(attList.get(target), attList.get(jj));
		}

    	return dag;
    }
    


    
    /**
     * Works in three stages: breadth-first neighbour discovery with v-structure orientation,
     * pruning to _RADIUS hops, and orientation of the remaining links in a second walk from the
     * target.
     */
    public ICDAG learnStructure(ICData data) throws ICParameterException {
    	
    int ii, jj, kk;
    
    	ICDAG dag;
    	ICGraph net;
    	// rpc variables
    	int target;
    	int[] pc;
    	int[][] sep;
    	int[] q;
    	boolean[][] arcs;
    	int[]  in_radius;
    	
    	int max_n_states;
    	   	    	
    	// init auxiliar variables
    	target = data.getClassIndexes().get(0).intValue();
		
    	net = new ICGraph();
        ArrayList<ICAttribute> attList = data.getAttList();

    	_data = data;
    	_nInsts = _data.weightedNumInstances();
    	_nVars = attList.size();
    	_nStates = new int[_nVars];
    	
    	// init net
        max_n_states = 0;
    	for (ii=0; ii<attList.size(); ii++){
    		net.addNode(attList.get(ii));
    		_nStates[ii] = attList.get(ii).getAttCardinality();
    		if ((_nStates[ii] > 1) & (_nStates[ii] > max_n_states))
    			max_n_states = _nStates[ii];
    	}
    	if (max_n_states == 0)
    		return null;
    	
    	// rpc cache options init
    	_cacheSupersetPC = new int[_nVars][MAX_SIZE_CACHE_SUPERSET_PC];    	
    	for (ii=0; ii<_nVars; ii++)
    		_cacheSupersetPC[ii][0] = -2;

    	// rpc max cond size
    	_maxCondSize = (int)Math.round(Math.log(data.numInstances() / (N_CASES_PER_DF * max_n_states * max_n_states)) / Math.log(max_n_states));
    	
    	// init mb variables
		arcs = new boolean[_nVars][_nVars];

		// q marks discovery: 0 unseen, 1 to expand now, -2 found this round, -1 expanded;
		// promoting -2 only after each round keeps the walk level by level.
		q = new int[_nVars];
		q[target] = 1;
		// expand the neighbourhood of target for RADIUS+1 steps
		for (kk=1; kk<=_RADIUS+1; kk++){ 
			for (ii=0; ii<_nVars; ii++){
				if (q[ii] == 1){
					q[ii] = -1;
		  			
					sep = new int[_nVars][_maxCondSize];
					// parents and children of ii
					pc = new int[_nVars];
					// rpc 1 forces ii into each candidate's own search, with the cache unread; sep
					// gets the fresh separating sets that inmoralities needs.
					pc_set(ii, 1, 0, pc, sep);
					
					for (jj=0; jj<_nVars; jj++)
						if ((pc[jj] == 1) && (q[jj] == 0)) 
							q[jj] = -2;
					// arcs stays symmetric for unoriented links, so each pair is added to net once
					// even when both ends get expanded.
					for (jj=0; jj<_nVars; jj++)
						if ((pc[jj] == 1) && !arcs[ii][jj] && !arcs[jj][ii]){
							arcs[ii][jj] = true;
							arcs[jj][ii] = true;
							net.addLink(ii, jj);
						}
					inmoralities(ii, q, sep, arcs, net);
				}
			}
			for (ii=0; ii<_nVars; ii++)
				if (q[ii] == -2)
					q[ii] = 1;
 		}
 		// prune net, remove links and records that are not in RADIUS=2
 		in_radius = new int[_nVars];
 		// After _RADIUS rounds, nodes marked 1 or -1 lie within _RADIUS hops of the target; both
 		// are folded into 1 below.
 		in_radius[target] = 1;
		for (kk=0; kk<_RADIUS; kk++) {
			for (ii=0; ii<_nVars; ii++){
				if (in_radius[ii] == 1){
					in_radius[ii] = -1;
					for (jj=0; jj<_nVars; jj++){
						if ((arcs[ii][jj] || arcs[jj][ii]) && (in_radius[jj] == 0)){
							in_radius[jj] = -2;
						}
					}
				}
			}
			for (ii=0; ii<_nVars; ii++)
				if (in_radius[ii] == -2)
					in_radius[ii] = 1;
		}
		for (ii=0; ii<_nVars; ii++)
			if (in_radius[ii] == -1)
				in_radius[ii] = 1;

		// A link is dropped when either end is outside the radius, so links between two nodes at
		// distance 2 survive.
		for (ii=0; ii<_nVars-1; ii++)
			for (jj=ii+1; jj<_nVars; jj++)
				if ((arcs[ii][jj] || arcs[jj][ii]) && ((in_radius[ii] == 0) || (in_radius[jj] == 0))){
					arcs[ii][jj] = false;
					arcs[jj][ii] = false;
	    			net.removeAnyLink(ii, jj);
				}					
		
		// dag
		dag = new ICDAG();
		// The walk below adds a directed link for each pair where net.isConnected returns 0,
		// reaching nodes over _RADIUS+1 rounds from the target.
		dag.createFromGraph(net);
		
		in_radius = new int[_nVars];
 		in_radius[target] = 1;
		for (kk=0; kk<=_RADIUS; kk++) {
			for (ii=0; ii<_nVars; ii++){
				if (in_radius[ii] == 1){
					in_radius[ii] = -1;
					for (jj=0; jj<_nVars; jj++){
						if (ii != jj){
							if (net.isConnected(ii,jj) == 0) {
								// An existing route from ii to jj fixes ii→jj and one from jj to
								// ii fixes jj→ii, so the new link follows the route instead of
								// closing a cycle.
								if (dag.path(ii, jj) != null){
									if (! dag.isLink(ii, jj))
										dag.addLink(ii, jj);
								}
								else {
									if (dag.path(jj, ii) != null){
										if (!dag.isLink(jj, ii))
											dag.addLink(jj, ii);
									}
									else {
										// With no route either way, jj→ii is chosen only when
										// ii→jj would create a v-structure and jj→ii would not;
										// otherwise ii→jj.
										if (creaNuevaVStructure(ii,jj,dag) && (!creaNuevaVStructure(jj,ii,dag))){
											if (! dag.isLink(jj, ii))
												dag.addLink(jj, ii);
										}
										else {
											if (! dag.isLink(ii, jj))
												dag.addLink(ii, jj);
										}
									}
								}
							}
							// Any node now linked to ii in either direction joins the next
							// frontier.
							if ((dag.isLink(ii, jj) || dag.isLink(jj, ii)) && (in_radius[jj] == 0)){
								in_radius[jj] = -2;
							}
						}
					}
				}
			}
			for (ii=0; ii<_nVars; ii++)
				if (in_radius[ii] == -2)
					in_radius[ii] = 1;
		}
    	return dag;
    }
    

	/**
	 * True when some other node x has isLink(x, fin) while ini and x are unlinked both ways, so
	 * ini→fin would form a new v-structure; e.g. with a→c and a, b unlinked, (b, c) gives true.
	 */
	private boolean creaNuevaVStructure(int ini, int fin, ICDAG dag) throws ICParameterException {
		int ii;
		int[] vis;
		
		vis = new int[_nVars];

		for (ii=0; ii<_nVars; ii++)
			vis[ii] = -1;
		
			vis[0] = ini;
			for (ii=0; ii<_nVars; ii++){
				if (ii != ini){
					if (ii != fin){
						if (dag.isLink(ii, fin)){
							if (!dag.isLink(ini, ii) && !dag.isLink(ii, ini))
								return true;
						}
					}
				}
			}
			
		return false;
	}



	/**
	 * Keeps a member ii of target's superset only if target is also in ii's superset; otherwise
	 * pc[ii] becomes 0 and sep[ii] takes the set found from ii's side. With rpc 1 the target
	 * starts inside each neighbour's search, so only that search's removal pass can drop it.
	 */
	private void pc_set(int target, int rpc, int cache_pc_superset_allowed, int[] pc, int[][] sep) {

	int ii;
	int metatarget;

		int[] pc2 = new int[_nVars];
		int[][] sep2 = new int[_nVars][_maxCondSize];
	
	 	metatarget = -1; // non-applicable
		pc_superset (target, metatarget, cache_pc_superset_allowed, pc, sep);
 		if (rpc == 1)
 			metatarget = target;
		for  (ii=0; ii<_nVars; ii++)
    		if (pc[ii] == 1){
				pc_superset(ii, metatarget, cache_pc_superset_allowed, pc2, sep2);
    			if (pc2[target] == 0){
    				pc[ii] = 0;
    				System.arraycopy(sep2[target], 0, sep[ii], 0, _maxCondSize);
    			}
    		}
	}
	

	/**
	 * Alternates phases until neither changes pc: add the dependent candidate chosen by k_greedy
	 * while any remains, then re-test each member against the others and drop those found
	 * independent. On a cache hit every sep row stays -1.
	 */
	private void pc_superset(int target, int metatarget, int cache_pc_superset_allowed, int[] pc, int[][] sep) {
		boolean stop;
	int ii, jj, last_added;
		double[] dep;
		double[] cache_dep;

		
		for (ii=0; ii<_nVars; ii++)
			for (jj=0; jj<_maxCondSize; jj++)
				sep[ii][jj] = -1;

		// The cache is read only when allowed, but every full computation writes it.
		if (cache_pc_superset_allowed == 1){
    		// if pc superset is calculated, retrieve it and return result
    		if (_cacheSupersetPC[target][0] != -2){
    			for (ii=0; ii<_nVars; ii++)
    				pc[ii] = 0;
    			for (ii=0; ii<MAX_SIZE_CACHE_SUPERSET_PC; ii++)
    				if (_cacheSupersetPC[target][ii] != -1)
    					pc[_cacheSupersetPC[target][ii]] = 1;
    			return;
    		}
		}

		dep = new double[_nVars];
		cache_dep = new double[_nVars];
		for (ii=0; ii<_nVars; ii++)
			cache_dep[ii] = 0.0;
		
 		// pc superset of target
 		// states: 0: not yet, 1: in, -1 out
		for (ii=0; ii<_nVars; ii++)
			if ((_nStates[ii] > 1) && (_nStates[target] > 1))
			    	pc[ii] = 0;
			else
				pc[ii] = -1; // non-applicable
		pc[target] = -1; // non-applicable
		if (metatarget != -1)
			pc[metatarget] = 1; // always considered in
		last_added = -1;
		// superset
		do {
			stop = true;
			for (ii=0; ii<_nVars; ii++)
				dep[ii] = 0.0;
		 	for (ii=0; ii<_nVars; ii++){
		 		if (pc[ii] == 0){
					// compute lowest dependency value
    				int[] sep2 = new int[_maxCondSize];					
					// min_dep tests only subsets containing last_added, since earlier rounds
					// covered the rest and cache_dep keeps the lowest value seen; a result of 0.0
					// means no test ran, so the cached value stands.
					dep[ii] = min_dep(ii, target, last_added, pc, sep2);
					// check whether last value is valid (pc set only grows)
					if (dep[ii] == 0.0)
						dep[ii] = cache_dep[ii];
					else if ((cache_dep[ii] == 0.0) || (dep[ii] < cache_dep[ii])){
						cache_dep[ii] = dep[ii];
						if (dep[ii] <= -1.0)
							System.arraycopy(sep2, 0, sep[ii], 0, _maxCondSize);
		 			} else
						dep[ii] = cache_dep[ii];
				}
			}
			// Candidates at -1 or below leave for good; any still at 1 or above keeps the forward
			// phase going.
			for (ii=0; ii<_nVars; ii++)
				if (dep[ii] <= -1.0)
					pc[ii] = -1;
				else if (dep[ii] >= 1.0)
					stop = false;
			if (!stop){
				// choose one candidate from pc following the k-greedy algorithm
				last_added = k_greedy(dep);
				pc[last_added] = 1;
			}
			else {
				// check at the end that the candidates that were in (stage 1)
				// are still valid
				for (ii=0; ii<_nVars; ii++)
					dep[ii] = 0.0;
				for (ii=0; ii<_nVars; ii++){
					// Each member except last_added is removed, tested with last_added compulsory,
					// then restored, so one member's test never sees another's removal.
					if ((pc[ii] == 1) && (ii != last_added)){
						pc[ii] = 0; // checking only this candidate
		    			int[] sep2 = new int[_maxCondSize];					
						dep[ii] = min_dep(ii, target, last_added, pc, sep2);
						pc[ii] = 1;
						if (dep[ii] <= -1.0)
							System.arraycopy(sep2, 0, sep[ii], 0, _maxCondSize);
			 		}
				}
				// Any removal returns control to the forward phase because the member set changed.
				for (ii=0; ii<_nVars; ii++)
					if ((pc[ii] == 1) && (ii != last_added) && (dep[ii] <= -1.0)){
						pc[ii] = -1;
						stop = false;
					}
			}
		} while (!stop);
	 			
 		for (ii=0; ii<_nVars; ii++)
 			if (pc[ii] == -1) // non-applicable
 				pc[ii] = 0;
 			
		// store result in cache
		for (ii=0; ii< MAX_SIZE_CACHE_SUPERSET_PC; ii++)
			_cacheSupersetPC[target][ii] = -1;
		// Members are stored in index order; at more than MAX_SIZE_CACHE_SUPERSET_PC members the
		// row is reset to -2 and the method returns with pc already complete.
		jj = 0;
		for (ii=0; ii<_nVars; ii++)
			if (pc[ii] == 1){
				// The number of members cached per target is capped by MAX_SIZE_CACHE_SUPERSET_PC;
				// going past it leaves this target uncached.
				if (jj >= MAX_SIZE_CACHE_SUPERSET_PC){
					System.out.println("\n\n Exceeding MAX_SIZE_CACHE_PC_SUPERSET. \n\n");
					_cacheSupersetPC[target][0] = -2;
					return;
				}
				_cacheSupersetPC[target][jj] = ii;
				jj++;
			}
	}
	
		
	// calculate the lowest dependency value
	private double min_dep(int var, int target, int compulsory, int[] pc, int[] sep) {
		
	int ii, jj, cond_size, n_pc, max_cond_size;
	double dep, aux;
	boolean stop;
		
		int[] cond = new int[_maxCondSize];
		
		for (ii=0; ii<_maxCondSize; ii++){
			cond[ii] = -1;
			sep[ii] = -1;
		}
		n_pc = 0;
		for (ii=0; ii<_nVars; ii++)
			if ((pc[ii] == 1) && (ii != compulsory))
				n_pc++;
		max_cond_size = _maxCondSize;
		// compulsory takes one slot; with _maxCondSize 0 and a compulsory member the loop below
		// never runs and 0.0 is returned.
		if (compulsory != -1)
			max_cond_size--;
		if (max_cond_size > n_pc)
			max_cond_size = n_pc;
		
		int[] code = new int[n_pc];	
		jj = 0;
		for (ii=0; ii<_nVars; ii++)
			if ((pc[ii] == 1) && (ii != compulsory)){
				code[jj] = ii;
				jj++;
			}
					
		dep = 0.0;
	 	for (cond_size=0; cond_size<=max_cond_size; cond_size++){
	 		// init combinatorial numbers
	 		int[] cond_index = new int[cond_size];
	 		for (ii=0; ii<cond_size; ii++)
	 			cond_index[ii] = ii;
	 		
	 		do {
	 			stop = false;
	 			for (ii=0; ii<cond_size; ii++)
	 				cond[ii] = code[cond_index[ii]];
		 		// cond is reused across sizes; slots past the current set stay -1, which
		 		// compute_dep ignores.
		 		if (compulsory != -1)
		 			cond[cond_size] = compulsory;
	 			aux = compute_dep(var, target, cond);
	  			if ((aux != 0.0) && ((dep == 0.0) || (aux < dep))){
	  				dep = aux;
	  				if (dep <= -1.0){
	  					for (ii=0; ii<_maxCondSize; ii++)
	  						sep[ii] = cond[ii];
	  					stop = true; // no need to check more
	  					// Every independence value lies below every dependence value, so stopping
	  					// at the first one still returns a result at or below -1; raising
	  					// cond_size past the limit also ends the outer loop.
	  					cond_size = max_cond_size+1; // outer loop stopped
	  				}
	  			}
	 			if (!stop)
	 				stop = next_cond_index(n_pc, cond_size, cond_index);
	 		} while (!stop);
	 	}
 		return dep;
	}
	
	
	/**
	 * Advances to the next cond_size-combination of 0..n_pc-1 in lexicographic order and returns
	 * true when none is left: for n_pc 4, size 2, [0,1],[0,2],[0,3],[1,2],[1,3],[2,3], then true.
	 * Size 0 returns true at once, so the empty set is tested once.
	 */
	private boolean next_cond_index(int n_pc, int cond_size, int[] cond_index) {
	int ii, jj;
	boolean stop = true;
		
		for (ii=cond_size-1; ii>=0; ii--)
			if (cond_index[ii] < n_pc+ii-cond_size){
				cond_index[ii]++;
				if (ii < cond_size-1)
					for (jj=ii+1; jj<cond_size; jj++)
						cond_index[jj] = cond_index[jj-1]+1;
				stop = false;
				// Setting ii to -1 leaves the loop after the rightmost position that could still
				// grow.
				ii = -1;
			}
 		return stop;
	}
	
	
	/**
	 * Computes 2·Σ n·ln(n/expected) over strata of the non -1 cond entries and returns 0.0 when
	 * the table is too sparse, 1 or more for dependence, -1 or less for independence.
	 */
	private double compute_dep(int var, int target, int[] cond) {
		
	int ii, jj, kk, n_cond_states, cond_state;

		n_cond_states = 1;
		for (ii=0; ii<_maxCondSize; ii++)
			if (cond[ii] != -1)
					n_cond_states *= _nStates[cond[ii]];
		// Example: binary var and target with two ternary conditioning variables need 9·1·1·2 = 18
		// weighted instances, else 0.0.
		if (n_cond_states * (_nStates[target]-1) * (_nStates[var]-1) * N_CASES_PER_DF > _nInsts)
			return 0.0;
		
		double[] ss_cond = new double[n_cond_states];
		double[][] ss_target = new double[n_cond_states][_nStates[target]];
		double[][] ss_var = new double[n_cond_states][_nStates[var]];
		double[][][] ss = new double[n_cond_states][_nStates[target]][_nStates[var]];

		double statistic, dep, aux;
		int nn, df;
		
 		// weak conditional independence test - chi-square 
 		for (ii=0; ii<_data.numInstances(); ii++){
 			cond_state = 0;
 			ICInstance inst = _data.instance(ii);
			for (jj=0; jj<_maxCondSize; jj++)
				if (cond[jj] != -1)
					cond_state = cond_state * _nStates[cond[jj]] + (int)(inst.getAttValue(cond[jj]));
			ss_cond[cond_state] += inst.weight();
			ss_target[cond_state][(int)(inst.getAttValue(target))] += inst.weight();
			ss_var[cond_state][(int)(inst.getAttValue(var))] += inst.weight();
			ss[cond_state][(int)(inst.getAttValue(target))][(int)(inst.getAttValue(var))] += inst.weight();
 		}
 		statistic = 0;
 		for (ii=0; ii<n_cond_states; ii++)
 			if (ss_cond[ii] > 0)
 				for (jj=0; jj<_nStates[target]; jj++)
 					if (ss_target[ii][jj] > 0)
 	 	 				for (kk=0; kk<_nStates[var]; kk++)
		 	 				if (ss[ii][jj][kk] > 0) {
		 	 					// Expected count within the stratum is row total times column
		 	 					// total over stratum total; zero cells add nothing.
		 	 					aux = ss_target[ii][jj] * ss_var[ii][kk] / ss_cond[ii];
								statistic += ss[ii][jj][kk] * (Math.log(ss[ii][jj][kk]) - Math.log(aux));
		 	 				}
		statistic *= 2;
		if (statistic < 0)
			statistic = 0;
			
	 	// degrees of freedom
		df = 0;
		for (ii=0; ii<n_cond_states; ii++)
			if (ss_cond[ii] > 0){
				nn = 0;
	 			for (jj=0; jj<_nStates[target]; jj++)
	 				if (ss_target[ii][jj] > 0)
	 					nn += 1;
	 			jj = 0;
	 			for (kk=0; kk<_nStates[var]; kk++)
	 				if (ss_var[ii][kk] > 0)
	 					jj += 1;
				// Only observed levels count per stratum; the floor of 1 keeps the later division
				// by df defined.
				df += (nn - 1) * (jj - 1);
			}
		if (df <= 0)
			df = 1;
		
	 	// p-value
		dep = 1.0 - ICChiSquareDistribution.getPValue(df,statistic);
	 	if (dep < 0.0)
	 		dep = 0.0;
	 	else if (dep > 1.0)
	 		dep = 1.0;

	 	// With _alpha 0.05, 1 − getPValue of 0.01 maps to 1.99 (dependence) and 0.30 to −1.30
	 	// (independence); values of exactly 0 or 1 are pushed further out by statistic/df so
	 	// saturated results still rank.
	 	if (dep <= _alpha){
	 		dep = 2.0 - dep;
	 		if (dep == 2.0)
	 			dep = 2.0 + statistic/df;
	 	} else {
	 		dep = -1.0 - dep;
	 		if (dep == -2.0)
	 			dep = -2.0 - statistic/df;
	 	}
	 			 	
 		return dep;
	}
	
	
	// selects from candidates with dep >= 1
	private int k_greedy(double[] dep) {
	
	// Draws n_cands·_kTradeoff candidates (truncated, at least 1) at random without replacement
	// from those with dep ≥ 1 and returns the best-scoring index; 5 candidates with k 0.5 give 2
	// draws. At least one candidate must exist, as pc_superset ensures.
	int ii, jj, kk, n_cands, n_cands_left;
	
		// assign candidate labels
		n_cands = 0;
		for (ii=0; ii<_nVars; ii++)
			if (dep[ii] >= 1.0){
				n_cands++;
		}
		int[] cand = new int[n_cands];
		jj = 0;
		for (ii=0; ii<_nVars; ii++)
			if (dep[ii] >= 1.0){
				cand[jj] = ii;
				jj++;
			}
		n_cands_left = n_cands;
		n_cands *= _kTradeoff;
		if (n_cands < 1)
			n_cands = 1;
		// check candidates and select label of max dep
		kk = 0;
		for (ii=0; ii<n_cands; ii++){
			// randomly choose one of the labels
			jj = (int)Math.floor(Math.random()*n_cands_left);
			// The first draw sets kk unconditionally, so its initial 0 never competes.
			if ((ii == 0) || (dep[cand[jj]] > dep[kk]))
				kk = cand[jj];
			// remove chosen label
			for (int hh=jj; hh<n_cands_left-1; hh++)
				cand[hh] = cand[hh+1];
			// Shifting the tail left removed the draw so it cannot repeat.
			n_cands_left--;
		}
		
		return kk;
	}
	
	
	/**
	 * For newly expanded i, checks each expanded jj (q -1) not linked to i and each kk with i–kk
	 * set both ways and net[jj][kk] set, with no directed path from kk to i or jj. If i and jj
	 * stay dependent given jj's separating set plus kk, both links are directed into kk and the
	 * matrix keeps only the i→kk and jj→kk entries.
	 */
	void inmoralities(int i, int[] q, int[][] sep, boolean[][] net, ICGraph dag) throws ICParameterException {
		
		boolean in_cond;
		int[] cond;
		int n_conds;
		// moralizacion:
		for (int jj=0; jj<_nVars; jj++){
			if (jj != i){
				if (q[jj] == -1){
					if (!net[i][jj] && !net[jj][i]){
						for (int kk=0; kk<_nVars; kk++){
							if (net[i][kk] && net[kk][i] && net[jj][kk] && !dag.directedPath(kk, i) && !dag.directedPath(kk, jj)){
								// prepare a suitable conditioning set
								in_cond = false;
								n_conds = 0;
					    		cond = new int[_maxCondSize];
					    		for (int ll=0; ll<_maxCondSize; ll++){
					    			cond[ll] = sep[jj][ll];
					    			if (cond[ll] == kk)
					    				in_cond = true;
					    			if (cond[ll] != -1)
					    				n_conds++;
					    		}
					    		// kk must be absent from the set and a slot free, otherwise the
					    		// triple is skipped.
					    		if (!in_cond && (n_conds < _maxCondSize)){
						    		cond[n_conds] = kk;
						    		if (compute_dep(i, jj, cond) >= 1.0){
										net[kk][i] = false;
										net[kk][jj] = false;
		    							dag.setDirection(i, kk);
		    							dag.setDirection(jj, kk);
		    						}									
								}
							}
						}						
					}			
				}
			}
		}
	}

	
}
