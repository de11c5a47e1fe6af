package selnevo.estimation.dag;

import selnevo.core.ICAttribute;
import selnevo.core.ICData;
import selnevo.core.ICInstance;
import selnevo.distributions.ICChiSquareDistribution;
import selnevo.exceptions.ICParameterException;
import selnevo.graphs.ICDAG;
import selnevo.graphs.ICGraph;
import selnevo.graphs.ICLink;

import java.util.ArrayList;

/**
 *
 * <p>
 * <b>Description:</b> This class implements learning the Markov blanket of a
 * variable of interest by first learning the parent-children set (PC)
 * of the variable of interest by using the PC-based local structure
 * learner and then finding the rest of variables in its Markov
 * blanket.
 * </p>
 *
 */
public class ICMBStructureLearnerRPCtoMB implements ICDAGStructureLearner{
    
    private int MAX_SIZE_CACHE_SUPERSET_PC = 100;
    private int N_CASES_PER_DF = 2;
    private int _RADIUS = 2;
    private double _kTradeoff, _alpha;
    private ICData _data;
    private int _nInsts, _nVars;
    private int[] _nStates;
    private int _maxCondSize;
    private int[][] _cacheSupersetPC;

    public ICMBStructureLearnerRPCtoMB() {
        _kTradeoff = 0.5;
        _alpha = 0.05;
    }
    
    public ICMBStructureLearnerRPCtoMB(double k, double alpha) {
        _kTradeoff = k;
        _alpha = alpha;
    }
    
    public ICDAG learnXXStructure(ICData data) throws ICParameterException{
		int target = data.getClassIndexes().get(0);
        int i, j, k;
        ICDAG dag=new ICDAG();
        ArrayList<ICAttribute> attList=data.getAttList();
		_data=data;
        _nInsts=data.weightedNumInstances();
        _nVars=attList.size();
        _nStates = new int[_nVars];
        int maxNStates = 0;
        for(i=0;i<attList.size();i++){
            dag.addNode(attList.get(i));
            _nStates[i] = attList.get(i).getAttCardinality();
            // The loop keeps the largest cardinality above 1, which is then used as maxNStates.
            if(_nStates[i] > 1 & _nStates[i] > maxNStates) maxNStates = _nStates[i];
        }
        // Returns null when no variable has more than one state.
        if(maxNStates == 0) return null;
        _cacheSupersetPC = new int[_nVars][MAX_SIZE_CACHE_SUPERSET_PC];
        for(i=0; i<_nVars; i++)
            _cacheSupersetPC[i][0] = -2;
        // _maxCondSize is the maximum cardinality of a conditional set to compute triplet conditional independence
        _maxCondSize = (int)Math.round(Math.log(data.numInstances()/
                (N_CASES_PER_DF*maxNStates*maxNStates))/Math.log(maxNStates));
        /******** CYCLE 1st **************/
        // pc contains at 1 pc of target [i]
        int[] pc = new int[_nVars];
        // sep[i] contains the separation set of target and [i] conditional on setB.
        int[][] sep = new int[_nVars][_maxCondSize];
        pc_set(target,-1,0,pc,sep);
        // mb will be the markov blanket of target. It is initialized to pc of target
        int[] mb = new int[_nVars];
        System.arraycopy(pc, 0, mb, 0, _nVars);        
        // pc2 is the pc set of each variable in pc of target
        int[] pc2;
        int[][] sep2;
        int in_cond, n_conds;
        // cond is the separating set to be tested
        int[] cond;
        // Look in pc of target for variables in pc of other variables
        for(i=0;i<_nVars;i++) {
            // mb codes: 1 is a PC member, 2 is a spouse (set to 1, then incremented), and a PC
            // member above 1 is a common child of target and at least one spouse.
            if(pc[i] == 1) { //If i belongs to pc of target, look for spouses
                pc2=new int[_nVars];
                sep2=new int[_nVars][_maxCondSize];
                pc_set(i,-1,1,pc2,sep2);
                for(j=0;j<_nVars;j++) { //Check each variable in pc[i] 
                    // Only variables in pc of 'i' that are not in pc of target are candidate spouses
                    if(pc2[j] == 1 && pc[j] == 0 && j != target && mb[j] == 0) {
                        in_cond = 0;
                        n_conds = 0;
                        cond = new int[_maxCondSize];
                        // Checking if 'i' is contained in the pc separation set
                        // of 'j' and target. 'cond' has the pc separation set of
                        // 'j' and target.
                        for(k=0; k<_maxCondSize; k++) {
                            cond[k] = sep[j][k];
                            if(cond[k] == i) in_cond = 1;
                            if(cond[k] != -1) n_conds++;
                        }
                        // The spouse test needs a free slot to add i to the set that separated j
                        // from target.
                        if(in_cond == 0 && n_conds < _maxCondSize) {
                            cond[n_conds] = i;
                            // compute_dep returns a value >= 1.0 when 'j' and target are dependent given cond
                            if(compute_dep(j,target,cond) >= 1.0) {
                                // Set to 1 to indicate that 'j' is added to Markov blanket
                                mb[j] = 1;
                                if(!dag.isLink(j, i)) dag.addLink(j, i); // this link results of the concurrent propagation
                                if(!dag.isLink(target, i)) dag.addLink(target, i); //This link results of the concurrent propagation
                                // Add 1 to mark 'j' as a spouse of target
                                mb[j]++;
                                // Add 1 to mark 'i' as a common child of target and a spouse
                                mb[i]++;
                            }
                        }
                    }
                }
            }
        }
        // Link target with the remaining variables of its pc set
        for(i=_nVars-1;i>=0;i--) {
            // The variable is in pc of target, is not a common child and is not target
            if(i!=target && (mb[i]==1))
                dag.addLink(attList.get(target), attList.get(i));
        }
        return dag;
    }

    
    /**
     * This method learns the structure of a DAG around the target using conditional independence tests
     * @param data
     * @return
     * @throws selnevo.exceptions.ICParameterException
     */
    public ICDAG learnStructure(ICData data) throws ICParameterException{
					int i, j, k;

					// Initialization *************************************************

							// DAG to be computed
							int target = data.getClassIndexes().get(0);
							ICGraph graph=new ICGraph();
							ArrayList<ICAttribute> attList=data.getAttList();
							_data=data;
							_nInsts=data.weightedNumInstances();
							_nVars=attList.size();
							_nStates = new int[_nVars];
							int maxNStates = 0;
							for(i=0;i<attList.size();i++){
									graph.addNode(attList.get(i));
									_nStates[i] = attList.get(i).getAttCardinality();
									if(_nStates[i] > 1 & _nStates[i] > maxNStates) maxNStates = _nStates[i];
							}
							if(maxNStates == 0) return null;
							_cacheSupersetPC = new int[_nVars][MAX_SIZE_CACHE_SUPERSET_PC];
							for(i=0; i<_nVars; i++)
									_cacheSupersetPC[i][0] = -2;
							_maxCondSize =
									(int)Math.round(Math.log(data.numInstances()/(N_CASES_PER_DF*maxNStates*maxNStates))/Math.log(maxNStates));

					// Algorithm ******************************************************

							// Calculate undirected subngraph of radius _RADIUS from target
							/**
							 * net is the matrix that contains al possible and real links
							 */
							boolean[][] net = new boolean[_nVars][_nVars];
							{
									int[] q;
									// pc2 is a vector that indicates if 'j' is on the pc_set of 'i'
									int[] pc2;
									// sep2[j] is the separation set of 'j' and 'i' on q.
									int[][] sep2;
									q = new int[_nVars];
									// q[i] is 1 if 'i' must be checked for inmorality
									// q[i] = -1 if 'i' has been already checked for inmorality
									// q[i] = -2 if 'i' will be checked but is not yet in the queue
									// q[target] = 1 at the beginning
									q[target] = 1;            
									// Grows the skeleton layer by layer out to _RADIUS+1 steps. q
									// marks 1 as queued for this layer, -2 as queued for the next
									// layer and -1 as done.
									for(k=1; k<=_RADIUS+1; k++) {
											for(i=0; i<_nVars; i++) if(q[i] == 1) { 
													q[i] = -1;
													pc2=new int[_nVars];
													sep2=new int[_nVars][_maxCondSize];
													// rpc=1 applies the symmetry check against i. The
													// cache is off, so sep2 is filled by a real search.
													pc_set(i,1,0,pc2,sep2);
													for(j=0; j<_nVars; j++)
															if(pc2[j] == 1 && q[j] == 0) q[j] = -2;
													for(j=0; j<_nVars; j++) if(pc2[j] == 1 && net[i][j]==false && net[j][i] == false) {
															net[i][j] = true;
															net[j][i] = true;
															graph.addLink(i, j);
													}
													//Checks for inmoralities and changes the network accordingly
													this.inmoralities(i,q,sep2,net,graph);
											}
											for(i=0; i<_nVars; i++) if(q[i] == -2) q[i] = 1;
									}
							}
							// ========================================================================

							// Compute the set of variables that are at most at distance _RADIUS from target 

									// in_radius will indicate if a variable is within distance _RADIUS from target
									int[] in_radius=new int[_nVars];
									in_radius[target] = 1;
									// in_rad[i] = -1 if 'i' has been processed
									// in_rad[i] = 0 if 'i' is beyond the border and is not yet in the queue
									// in_rad[i] = -2 if 'i' is beyond the border and is already in the queue
									// in_rad[i] = 1 at the beginning (target), -2 if it is added to the queue.
									for(k=0; k<_RADIUS; k++) {
											for(i=0; i<_nVars; i++) if(in_radius[i] == 1) {
													in_radius[i] = -1; // 'i' is processed
													for(j=0; j<_nVars; j++) if(((net[i][j])||(net[j][i])) && in_radius[j]==0) {
															in_radius[j] = -2;
													}
											}
											for(i=0; i<_nVars; i++) if(in_radius[i] == -2) in_radius[i] = 1;
									}
									for(i=0; i<_nVars; i++) if(in_radius[i] == -1) in_radius[i] = 1;
									// in_rad[i] = 1 if it is within the radius and 0 if it is outside
									for(i=0; i<_nVars-1; i++) for(j=i+1; j<_nVars; j++)
											if((net[i][j] || net[j][i])&&((in_radius[i] == 0) || (in_radius[j] == 0))) {
													net[i][j] = false;
													net[j][i] = false;
													graph.removeAnyLink(i, j);
									}        
					// ========================================================================

							// Reduce matrix graph to a simpler DAG
							ICDAG dag = new ICDAG();
							dag.createFromGraph(graph);

					// ========================================================================

							// Now orient towards the target
							{
									// in_rad[i] = 1 if 'i' is in the border. The border will be increased at each iteration
									// in_rad[i] = 0 if 'i' is not in the border nor in the old border. It is not yet in the queue for the next border
									// in_rad[i] = -2 if 'i' is not in the border nor in the old border. It is already in the queue for the next border
									// in_rad initialized to 1 (target)
									int[] in_rad=new int[_nVars];
									in_rad[target] = 1;
									for(k=0; k<=_RADIUS; k++) {
											for(i=0; i<_nVars; i++) if(in_rad[i] == 1) {
													in_rad[i] = -1; // it is considered as processed
													// Only pairs where isConnected gives 0 are given a
													// direction. An existing directed path decides the
													// direction first, to avoid a cycle. Otherwise a
													// direction that would create a new v-structure is
													// avoided.
													for(j=0; j<_nVars; j++) if(i!=j) {
															if(graph.isConnected(i, j) == 0) {
																	if(dag.path(i,j) != null) {
																			if(dag.isLink(i,j)==false) dag.addLink(i,j);
																	} else if(dag.path(j,i) != null) {
																			if(dag.isLink(j,i)==false) dag.addLink(j,i);
																	} else if(this.creaNuevaVStructure(i,j,dag) && !this.creaNuevaVStructure(j,i,dag)) {
																			if(dag.isLink(j,i)==false) dag.addLink(j,i);
																	} else {
																			if(dag.isLink(i,j)==false) dag.addLink(i,j);
																	}
															}
															if((dag.isLink(i, j) || dag.isLink(j, i)) && in_rad[j] == 0) {
																	in_rad[j] = -2;
															}
													}
											}
											for(i=0; i<_nVars; i++) if(in_rad[i] == -2) in_rad[i] = 1; // Add the variables to the border
									}
							}
					// ========================================================================

					// In this next step we want to reduce the graph so it contains only the Markow blanket
					// of target plus their parents 
							// This boolean array indicates:
							// mb[i] = true if 'i' is in the Markov blanket of target or is a parent of this one
							boolean[] mb=new boolean[_nVars];
							{
									mb[target] = true;
									// Markov blanket: parents, children, and the other parents of
									// each child.
									for(i=0; i<_nVars; i++) if(i!=target)
											if(dag.isLink(i, target)) mb[i] = true;
											else if(dag.isLink(target,i)) {
													mb[i] = true;
													for(j=0; j<_nVars; j++) if(j!=i && j!=target)
															if(dag.isLink(j,i)) mb[j] = true;
									}
							}
							// List with the links of the graph
							ArrayList<ICLink> links = dag.getLinks();
							// First, elements from the graph that do not belong the Markov blanket of target neither are parent of an element within the MB are removed
							for(i=links.size()-1;i>=0;i--){
									ICLink l = links.get(i);
									if(!(mb[l.origin()]) || !(mb[l.destination()]))
											dag.removeLink(l);
							}
					// ========================================================================

					return dag;

			}
    
    private boolean creaNuevaVStructure(int ini, int fin, ICDAG dag) throws ICParameterException{
        int i, f, vis[];
        boolean crea;
        crea = false;
        vis = new int[_nVars];
        for(i=0; i<_nVars; i++) vis[i]=-1;
        vis[0]=ini;
        for(i=0; i<_nVars; i++)
        	if(i!=ini && i!=fin && dag.isLink(i,fin) && dag.isLink(ini,i)==false && dag.isLink(i,ini)==false) {
        		crea = true;
        		// Setting i past the bound ends the search at the first hit.
        		i = _nVars;
        	}
        return crea;
    }
    
    /**
     * This procedure finds the PC set of target replacing RPC sets of its 
     * RPC sets
     * @param target
     * @param rpc
     * @param cache_pc_superset_allowed
     * @param pc
     * @param sep
     */
    private void pc_set(int target, int rpc, int cache_pc_superset_allowed, int[] pc, int[][] sep) {
        int[] pc2=new int[_nVars];
        int[][] sep2=new int[_nVars][_maxCondSize];
        int metatarget = -1;

        pc_superset(target,metatarget,cache_pc_superset_allowed,pc,sep);
        // With rpc==1 each neighbour's search is forced to include target.
        if(rpc==1) metatarget = target;
        // Symmetry step: i stays in the PC of target only if target is also in the superset of i.
        // Otherwise i's separating set from that search becomes sep[i]. pc2 and sep2 can be reused
        // because pc_superset overwrites both at the start.
        for(int i=0; i<_nVars; i++) if(pc[i]==1) {
            pc_superset(i,metatarget, cache_pc_superset_allowed,pc2,sep2);
            if(pc2[target] == 0) {
                pc[i] = 0;
                System.arraycopy(sep2[target], 0, sep[i], 0, _maxCondSize);
            }
        }
    }
    
    /**
     * This procedure finds a superset of PC (RPC) of the node 'target' when
    * its RPC set is known (PC 'metatarget')
     * @param target
     * @param metatarget
     * @param cache_pc_superset_allowed
     * @param pc
     * @param sep
     */
    private void pc_superset(int target, int metatarget, int cache_pc_superset_allowed, int[] pc, int[][] sep) {
        double[] dep, cache_dep;
        int i, j, stop, last_added;
        for(i=0; i<_nVars; i++) for(j=0; j<_maxCondSize; j++)
            sep[i][j] = -1;
        // Slot 0 equal to -2 means "not yet computed". After computing, unused slots hold -1. A
        // cache hit leaves sep all -1, so no separating sets are returned.
        if((cache_pc_superset_allowed ==1) && (_cacheSupersetPC[target][0] !=-2)) {
            for(i=0; i<_nVars; i++)
                pc[i] = 0;
            // The content of cached superset pc are contained beginning the 0 position in the array in orden
            for(int s=0; s<MAX_SIZE_CACHE_SUPERSET_PC; s++)
                if(_cacheSupersetPC[target][s] != -1) pc[_cacheSupersetPC[target][s]] = 1;
            return;
        }
        // Initialize dependencies
        dep=new double[_nVars];
        cache_dep=new double[_nVars];
        for(i=0; i<_nVars; i++) cache_dep[i] = 0.0;
        // Initialize parent-children set of var
        for(i=0; i<_nVars; i++) {
            // If the variables (target and i) have more than 1 state, then pc[i]=0 ("i is a candidate to be checked")
            if((_nStates[i] > 1) && (_nStates[target] > 1)) pc[i] = 0;
            // Otherwise pc[i]=-1 ("There is no need to try check independence")
            else pc[i] = -1;
        }
        // -1 to the variable under study since is not necessary to check for independence
        pc[target] = -1;
        // metatarget is forced into the result and never tested, so a node's superset always
        // contains the node whose PC set is being checked.
        if(metatarget != -1) pc[metatarget] = 1;
        last_added=-1;
        /***** START OF MAIN CYCLE *****************/
        do {
            {
                stop = 1;
                // Set dependency to 0 (0 means "there is no need to check for independence")
                for(i=0; i<_nVars; i++) dep[i] = 0.0;
                // Process all variables
                for(i=0; i<_nVars; i++) {
                    if(pc[i] == 0) {
                        int[] sep2=new int[_maxCondSize];
                        // last_added is passed as compulsory, so only conditioning sets containing
                        // the newest member are tested. cache_dep keeps the weakest score seen in
                        // earlier rounds, so sets without that member are not retested.
                        dep[i] = min_dep(i,target,last_added,pc,sep2);
                        /**
						* By definition, if an independence relationship is found
						* between variables then the pair is not taken into account
						*/
						if(dep[i] == 0.0) dep[i] = cache_dep[i];
						else if((cache_dep[i] == 0.0) || (dep[i]<cache_dep[i])) {
							cache_dep[i] = dep[i];
							/**
							Thus:
							 * pc[i] = -1 means that i can be safely deleted safely from the pc of target
							 * pc[i] = 1 means that i belongs to the pc of target
							 * pc[i] = 0 in this step is practically impossible
							 */
							if(dep[i] <= -1.0) {
									System.arraycopy(sep2, 0, sep[i], 0, _maxCondSize);
							}
						}
						else dep[i] = cache_dep[i];
					}
				}
				for(i=0; i<_nVars; i++) {
					// pc states: -1 is excluded for good, 0 is still a candidate, and 1 is
					// selected. Independent candidates are dropped before the next greedy pick.
					if(dep[i] <= -1.0) pc[i] = -1;
					else if(dep[i] >= 1.0) stop = 0;
				}
			}
			if(stop == 0) {
				// k_greedy is only reached when at least one dep is >= 1.0, so it always has a
				// candidate.
				last_added = k_greedy(dep);
				pc[last_added] = 1;
			}
			// If the pc is defined for each variable
			else {
				for(i=0; i<_nVars; i++) dep[i] = 0.0;
				// Backward phase. Each member except the newest is retested with itself cleared
				// from pc, so it is not in its own conditioning set. It is then restored before
				// the next member is retested.
				for(i=0; i<_nVars; i++) if((pc[i] == 1) && (i!=last_added)) {
					pc[i] = 0;
					int[] sep2=new int[_maxCondSize];
					dep[i] = min_dep(i,target,last_added,pc,sep2);
					pc[i] = 1;
					if(dep[i] <= -1.0) System.arraycopy(sep2,0,sep[i],0,_maxCondSize);
				}
				for(i=0; i<_nVars; i++) if((pc[i] == 1) && (i!=last_added)) {
					if(dep[i] <= -1.0) {
							pc[i] = -1;
							// A removal reopens the forward phase, because the loop continues
							// until a full pass neither adds nor removes a member.
							stop = 0;
					}
				}
			}
		} while(stop == 0);
		/***** END OF MAIN CYCLE *****************/

		for(i=0; i<_nVars; i++) if(pc[i] == -1) pc[i] = 0;

		// Save superset PC 
		for(i=0; i<MAX_SIZE_CACHE_SUPERSET_PC; i++)
				_cacheSupersetPC[target][i] = -1;
		int s = 0;
		for(i=0; i<_nVars; i++)
				if(pc[i] == 1) {
					// Supersets larger than the cache row are not cached, so the row is marked as
					// not yet computed.
					if(s >= MAX_SIZE_CACHE_SUPERSET_PC) {
							_cacheSupersetPC[target][0] = -2;
							break;
					}
					_cacheSupersetPC[target][s] = i;
					s++;
				}    
	}
	    
    /**
     * minimum dependence between var and target plus compulsory (if
     * compulsory != -1). pc[i] = 1 means that i belongs to
     * pc_superset(target) and may be used for separation.
     * If compulsory != -1, this variable must be in sep(target, var).
     * sep is the set for which the dependence is minimum when an
     * independence is found.
     * @param var
     * @param target
     * @param compulsory
     * @param pc
     * @param sep
     * @return
     */
    private double min_dep(int var, int target, int compulsory, int[] pc, int[] sep) {
		int[] cond;
		double aux, dep;
		int i, j, k, n_pc, max_cond_size, cond_size;
		int stop, cond_index[], code[];
		
		cond = new int[_maxCondSize];
		// Initially set to NULL
		for(i=0; i<_maxCondSize; i++) {
			cond[i] = -1;
			sep[i] = -1;
		}
		// Find cardinality of parent-children set of the node var
		n_pc = 0;
		for(i=0; i<_nVars; i++) if(pc[i] == 1 && i != compulsory) {
				n_pc++;
		}
		// Separation set of var and target must be smaller than _maxCondSize
		// The variables in setB of the study will be checked
		// 'max_cond_size' defines the maximum size of the separation set
		max_cond_size = _maxCondSize;
		// Reserves one slot for compulsory so that cond never exceeds _maxCondSize.
		if(compulsory != -1) max_cond_size--;
		if(max_cond_size > n_pc) max_cond_size = n_pc;
		code = new int[n_pc];

		// code[i] contains the name of the i-th variable in pc set
		j = 0;
		for(i=0; i<_nVars; i++) {
			if(pc[i] == 1 && i != compulsory) {
				code[j] = i;
				j++;
			}
		}
		
		// For all possible subset of PC set of var

		// dep will contain the minimum dependence value found by independence test
		dep = 0.0;
		// Tries every subset of the pc members except compulsory, smallest sizes first and
		// lexicographically within a size. compulsory takes the slot just after the subset.
		for(cond_size=0; cond_size<=max_cond_size; cond_size++) {
			cond_index = new int[cond_size];
			for(i=0; i<cond_size; i++) cond_index[i] = i;
			do {
				stop = 0;
				for(i=0; i<cond_size; i++) cond[i] = code[cond_index[i]];
				if(compulsory != -1) cond[cond_size] = compulsory;
				aux = compute_dep(var,target,cond);
				// Untestable (0.0) results are ignored. The method returns 0.0 only if no subset
				// could be tested.
				if((aux !=0.0) && ((dep == 0.0) || (aux<dep))) {
					dep = aux;
					// If objective independence value is achieved, the separation set is copied to sep output variable and stop
					if(dep <= -1.0) {
						for(i=0; i<_maxCondSize; i++) sep[i] = cond[i];
						stop = 1;
						// The first independence found ends both loops. sep then holds that
						// conditioning set.
						cond_size = max_cond_size+1;
					}
				}
				if(stop == 0) {
					stop = next_cond_index(n_pc, cond_size,cond_index); 
				}
			} while(stop == 0);

		}
		return dep;
    }
    
    private int next_cond_index(int n_pc, int cond_size, int[] cond_index) {
		int stop,i,j;
		stop = 1;
		for(i=cond_size-1; i>=0; i--) {
			// Advances to the next combination. For example, with n_pc 4 and size 2, {0,3} becomes
			// {1,2}, and {2,3} returns 1. Size 0 returns 1 at once, so the empty set is tested
			// exactly once.
			if(cond_index[i] < n_pc+i-cond_size) {
				cond_index[i]++;
				if(i < cond_size-1) {
					for(j=i+1; j<cond_size; j++) {
						cond_index[j] = cond_index[j-1] + 1;
					}
				}
				stop = 0;
				i = -1;
			}
		}
		return stop;
    }
	    
    /**
     * This method calculates the dependency between var and target given cond.
     * The \chi^2 test statistics of focusing on instances with condition
     * \chi^2 = \Sum{OI}{\Sum{OT}{\Sum_{OV}
     * {\frac {(E_{i,t,j} - O_{i,t,j})^2} {E_{i,t,j}}}}}
     * where 
     * E_{i,t,j} =
     *      \frac {\left(\sum{OT}{O_{i,t,j}} \cdot \sum_{OV}
     *                                      {O_{i,t,j}}}{\sum{OTV}{O_{i,t,j}}},
     * i.e.
     * \chi^2 = \Sum{OI}{\Sum{OT}{\Sum{OV}{O_{i,t,j} \cdot \log_e
     *               {\frac{O_{i,t,j} \cdot \sum{OBI}{O_{i,b,j}}}
     *                     {\left(\sum{OT}{O_{i,t,j}} \cdot
                                 \sum{OV}{O_{i,t,j}}\right)}}}}}
     * and
     * G = 2 \cdot \chi^2.
     * @param var
     * @param target
     * @param cond
     * @return
     */
    private double compute_dep(int var, int target, int[] cond) {
        int n_cond_states, cond_state, t, v;
        int i, j, k;
        double[] ss_cond;
        double[][] ss_target, ss_var;
        double[][][] ss;
        n_cond_states = 1;
        for(i=0; i<_maxCondSize; i++) if(cond[i] != -1) n_cond_states*=_nStates[cond[i]];
        // If #combined states of cond times # states in var is too high, 
        // i.e., the mean number of instances per state is less than N_CASES_PER_DF
        if(n_cond_states*(_nStates[target]-1)*(_nStates[var]-1)*N_CASES_PER_DF > _nInsts)
            return 0.0;
        // ss_cond[i] = # instances with the 'i' state of the cond
        ss_cond = new double[n_cond_states];
        // ss_target[i][t] = # instances with the 'i' state of the cond and 't' class
        ss_target = new double[n_cond_states][_nStates[target]];
        // ss_var[i][v] = # instances with the 'i' state of the cond and 'v' state of var
        ss_var = new double[n_cond_states][_nStates[var]];
        // ss[i][t][v] = # instances with the 'i' state of the cond, 't' state of class, 'v' state of the var
        ss = new double[n_cond_states][_nStates[target]][_nStates[var]];
        for(i=0; i<_data.numInstances(); i++) {
            cond_state = 0;
            ICInstance inst=_data.instance(i);
            for(j=0; j<_maxCondSize; j++) if(cond[j] != -1)
            	cond_state = cond_state*_nStates[cond[j]]+(int)inst.getAttValue(cond[j]);
            //Updating table frequencies
            ss_cond[cond_state]+=inst.weight();
            ss_target[cond_state][(int)inst.getAttValue(target)]+=inst.weight();
            ss_var[cond_state][(int)inst.getAttValue(var)]+=inst.weight();
            ss[cond_state][(int)inst.getAttValue(target)][(int)inst.getAttValue(var)]+=inst.weight();
        }
        
        /*statistic is the Chi squared statistic of the frequency table*/
        double statistic, aux;
        statistic = 0.0;
        for(i=0; i<n_cond_states; i++) if(ss_cond[i]>0.0)
        for(j=0; j<_nStates[target]; j++) if(ss_target[i][j]>0.0)
        for(k=0; k<_nStates[var]; k++) if(ss[i][j][k]>0.0)
        {
            aux=(ss_target[i][j]*ss_var[i][k])/ss_cond[i];
            // G statistic term O*ln(O/E), where E = row total * column total / stratum total
            // within each cond state. Zero cells are skipped because 0*ln0 contributes 0.
            statistic+=ss[i][j][k]*(Math.log(ss[i][j][k])-Math.log(aux));
        }
        statistic *= 2.0;
        // Floating rounding can push a near-zero sum slightly negative.
        if(statistic<0.0) statistic = 0.0;

        // Computing degrees of freedom
        int df=0, df_target, df_var;
        for(i=0; i<n_cond_states; i++) if(ss_cond[i] > 0.0) {
            df_target = 0;
            for(j=0; j<_nStates[target]; j++)
            if(ss_target[i][j]>0) df_target++;
            df_var=0;
            for(k=0; k<_nStates[var]; k++)
            if(ss_var[i][k]>0) df_var++;
            // Degrees of freedom count only the target and var states actually observed in each
            // populated cond state. The floor of 1 keeps statistic/df defined.
            df=df+(df_target-1)*(df_var-1);
        }
        if(df<=0) df = 1;

        // Getting p-value
        double dep;
        dep = 1.0-ICChiSquareDistribution.getPValue(df,statistic);
        if(dep < 0.0) dep = 0.0;
        else if(dep > 1.0) dep = 1.0;
        /**
         * _alpha is the type I error
         * Null hypotesis is the variable var is independent of target
         * >= 1.0: dep <= _alpha, the variables are dependent
         * <= -1.0: otherwise, the variables are independent
         */
        if(dep <= _alpha) {
            // Encodes the test as one ordered score. Dependent results land in [2-_alpha, 2] and
            // independent ones in [-2, -1-_alpha), so ">= 1.0" and "<= -1.0" are the only checks
            // callers need. For example, with _alpha 0.05, dep 0.03 gives 1.97 and dep 0.4 gives
            // -1.4. A return of exactly 0.0 is reserved for "not testable".
            dep = 2.0-dep;
            // In the case that the value is 0, it is necessary to add the statistic of the Chi square test divided by degree of freedom.
            if(dep == 2.0) dep = 2.0 + statistic/df;
            return dep;
        } else {
            dep =-1.0-dep;
            // Mirrors the dependent case, so at -2.0 a larger statistic pushes the score further
            // below -2.
            if(dep == -2.0) dep=-2.0 - statistic/df;
            return dep;
        }         
    }
    
    private int k_greedy(double[] dep) {
        int i, j, k, n_cands, max, n_cands_left;
        int[] cand;
        n_cands = 0;
        for(i=0; i<_nVars; i++) if(dep[i] >= 1.0) n_cands++;
        cand = new int[n_cands];
        j = 0;
        for(i=0; i<_nVars; i++) if(dep[i] >= 1.0) {
            cand[j] = i;
            j++;
        }
        n_cands_left = n_cands;
        // Randomized choice: samples floor(n*_kTradeoff) candidates without replacement, at least
        // one, and keeps the one with the highest score. For example, 6 candidates with k 0.5
        // samples 3. Results can differ between runs.
        n_cands = (int)(n_cands * _kTradeoff);
        if(n_cands <1) n_cands = 1;
        max=0;
        for(i=0; i<n_cands; i++) {
            j=(int)Math.floor(Math.random()*n_cands_left);
            if((i==0) || (dep[cand[j]] > dep[max])) max = cand[j];
                //discounting selected variable
            for(k=j; k<n_cands_left-1; k++) cand[k] = cand[k+1];
            n_cands_left--;
        }
        return max;
    }
    
    /**
     * Checks i for inmorality with all nodes which are (at distance _RADIUS) neighbors
     * thought !directed! edges and orients edges towards i
     * @param i
     * @param q
     * @param sep
     * @param net
     * @param graph
     * @throws selnevo.exceptions.ICParameterException
     */
    void inmoralities(int i, int[] q, int[][] sep, boolean[][] net, ICGraph graph) throws ICParameterException {
		int j, k, l, in_cond, n_conds;
		int[] cond;
		// Only pairs where j is already processed and not adjacent to i are tested, with a common
		// undirected neighbour k. sep[j] is the set that separated i and j in the last pc_set(i).
		for(j=0; j<_nVars; j++) if(j!=i && q[j]==-1 && net[i][j] == false && net[j][i] == false) {
			for(k=0; k<_nVars; k++) if(net[i][k] && net[k][i]
				&& net[j][k] && (graph.directedPath(k,i) == false) && (graph.directedPath(k,j) == false)) {
				in_cond = 0;
				n_conds = 0;
				cond = new int[_maxCondSize];
				for(l=0; l<_maxCondSize; l++) {
					cond[l] = sep[j][l];
					if(cond[l]==k) in_cond=1;
					if(cond[l] != -1) n_conds++;
				}
				if((in_cond == 0) && (n_conds < _maxCondSize)) {
					cond[n_conds] = k;
					// If i and j are dependent once k is added to their separating set, i->k<-j is
					// set. Clearing net[k][*] records the new direction.
					if(compute_dep(i,j,cond) >= 1.0) {
						net[k][i] = false;
						net[k][j] = false;
						graph.setDirection(i,k);
						graph.setDirection(j,k);
					}
				}
			}
		}
    }
}
