package TeldaTor;

import cern.colt.Arrays;

import java.util.ArrayList;

public class kmb4 {

	
// cache for PC supersets to avoid repeating calls to the pc_superset procedure 
static	int MAX_SIZE_CACHE_SUPERSET_PC=    100;  //  MAX_SIZE_CACHE_PC_SUPERSET cannot be lower than n_vars;
																						
// minimum number of cases per degree of freedom to accept a statistic value as good
static	int N_CASES_PER_DF=  2;

static	String	_path =	"/Users/user/Desktop/121221/TAN_1000_2/12/" ;	
static	String	_dataset = "dataset_size_1000_1.arff";

static	int	_cIndex[] = {30};

// kTradeoff balances speed and accuracy
static	double	_kTradeoff = 0.5;

// we use a CHI SQUARE with a significance level 0.05 (95% of confidence) as a limit for independence between variables
static	double	_alpha = 0.05;

// radius (to the left and right) to look for neighbours (PC superset) of PC of target var (MB) 
static	int	_radius = 2; 

// basics ***********************************************************************
static	selnevo.core.ICData	        _data;
static	int		_nInsts;		// number of cases
static	int		_nVars;			// number of variables
static	long	_clock;

static	int[]			_nStates;		// number of values for each variable
static	int		_maxCondSize;
static	int[][]			_cacheSupersetPC;

public	static void	main( String[] p_args ) throws selnevo.exceptions.ICParserException, selnevo.exceptions.ICParameterException
{
	

	        _data = new selnevo.core.ICData(_path + _dataset);
	
		_nInsts = _data.numInstances();

		ArrayList<selnevo.core.ICAttribute> attList = _data.getAttList();
		_nVars = attList.size();
		
	
		_nStates = new int[_nVars];
		
		int maxNStates = 0;
		for (int i =0; i < attList.size(); ++i ) {
			_nStates[i] = attList.get(i).getAttCardinality();
			// maxNStates ends up holding the largest cardinality above 1, not the smallest. It
			// stays 0 only when every variable has at most one state.
			if (_nStates[i] > 1 & _nStates[i] > maxNStates ) maxNStates =  _nStates[i];
		}
			
		if (maxNStates == 0 ) {
			System.exit(0);
		}
		

		// initialize cache to -2s (no info found).
		_cacheSupersetPC = new int[_nVars][MAX_SIZE_CACHE_SUPERSET_PC];
		 
		// Only slot 0 is set to -2; pc_superset checks just that slot to tell whether a row has
		// been computed.
		for ( int i = 0; i < _nVars; i++ ) 	_cacheSupersetPC[i][0] = -2;


		// calculates the maximum conditioning set size.
		//(check that the number of cases is always large enough for testing an independence hypothesis)
		_maxCondSize = Math.max(0, (int) (Math.log( (_nInsts / N_CASES_PER_DF / (maxNStates * maxNStates)) ) / Math.log( maxNStates )));

		
		interiamb(_cIndex[0]);
		
		// Markov blanket algorithm
		algorithm_mb(_cIndex[0]);
		
		
		    rpc( _cIndex[0] );

}


/**
 * Grow-shrink search for the target's Markov blanket. The most dependent variable is added (picked
 * through k_greedy) until none tests as dependent, then members that become independent given the
 * rest are dropped. A dropped variable may be added again, up to 10 removals.
 */
static	void interiamb(int target){
	
	int[] pc= new int [_nVars];
	int[] mb= new int[_nVars];
	int[] removals= new int[_nVars];
	int n_conds=0; int i=0;
	
	// Has _maxCondSize + 1 slots while compute_dep reads only the first _maxCondSize, so the extra
	// slot is only storage.
	int[] cond= new int[_maxCondSize+1];
	
	
	for (i=0; i<_nVars; i++) {
		if ((_nStates[i]>1) && (_nStates[target] >1)) {
			mb[i]=0;
		}else {
			mb[i]=-1;
		}
	}
	
	mb[target]=-1;
	
	//initially the conditioning set is empty
	n_conds=0;
	
	for (i=0; i<_maxCondSize+1; i++) {
		cond[i] =-1;
	}
	
	double []dep= new double[_nVars];
	
	boolean  stop= true;
	boolean stop2=false;
	
	
	do {
		
	do {
		
		stop=true;
		
		// Once the conditioning set is full, no scores are computed; dep stays 0 and the growth
		// loop ends.
		if (n_conds<=_maxCondSize) {
			for (i = 0; i < _nVars; ++i ) dep[i] = 0.0;
			
			for (i=0; i<_nVars; i++) {
				if(mb[i]==0) {
					dep[i]=compute_dep(i,target,cond);
					
					if (dep[i] >= 1) stop=false;
				}
			}
			
		}
		
		if(stop==false) {
			int aux=k_greedy(dep);   // break ties at random (from those not 0)
			mb[aux] = 1;
			cond[n_conds]=aux;
			n_conds++;
		}
		
	} while (stop==false);
	
	
	do {
		stop2=true;
		// remove vars in mb that are NOT in cond
		// 0 not in MB 
		// 1 in MB
		// -1 target
		// ----------------------------------------
		//check if the parents are still necessary . If they are still useful they do return to the competition of being included again
		for (i = 0; i < _nVars; ++i ) dep[i] = 0.0;
		for (i = 0; i < _nVars; ++i ) {
			// Variables removed 10 times are no longer tested for removal, which stops add/remove
			// cycles.
			if ( mb[i] == 1 && removals[i]<10) {  // find vars in mb to compute the standard MB independence test
				int j,k;
				for (j = 0; j < n_conds; ++j ) {  // if it is in the conditioning set, we will test if they are neccessary or should be removed
					if (cond[j] == i ) {
						// The tested variable is removed from cond by shifting the rest left, so
						// the test conditions on every other member.
						for (k = j; k < n_conds-1; ++k) cond[k]=cond[k+1]; cond[n_conds-1]=-1; j=n_conds;
					}
				}
				dep[i]=compute_dep(i,target, cond);
				// The tested variable goes back in the last slot, so cond keeps n_conds members in
				// a new order.
				cond[n_conds-1]=i;   // we add it again at the end of the conditioning set
				if (dep[i] <= -1) {
					dep[i]=1.0;
					// A removal also clears stop, so the outer loop runs another growth round
					// after shrinking.
					stop=false;
					stop2=false;
				} else {
					dep[i]=0.0;
				}
			}
		}
		if (stop2==false) {
			
			int aux = k_greedy(dep);   // break ties at random (from those not 0)
			mb[aux]=0;
			removals[aux]++;
			
			// remove this var from cond
			
			int j;int k;
			for (j=0; j<n_conds;j++) {
				if(cond[j]==aux) {
					for (k=j; k<n_conds-1;k++) {
						cond[k]=cond[k+1];
					}
					cond[n_conds-1]=-1;
					j=n_conds;
				}
				
			}
			n_conds--;
			
		}
		
	}while(stop2==false);
	
	
	} while(stop==false);
	
	for (i=0; i<_nVars; i++) {
		if(mb[i]==-1) {
			mb[i]=0;
		}
	}
	
	
	report(target, pc, mb);
	
	System.out.println(" Nodes with 10 removals: ");
	
	for (i=0; i<_nVars; i++) {
		if (removals[i]==10) {
			System.out.println(i+" ");
		}
	}
	
	
}



 static void	algorithm_mb( int	target ) throws selnevo.exceptions.ICParameterException
{

	
		_clock = System.currentTimeMillis();

	selnevo.graphs.ICDAG dag = new selnevo.graphs.ICDAG();
	int i;
	for (i = 0; i< _nVars; ++ i) dag.addNode( _data.attribute(i));
	
	int pc[];  pc = new int[_nVars];  
	// Separating sets are indexed by variable and filled by pc_set for variables dropped from the
	// target's set.
	int sep[][];  sep = new int[_nVars][_maxCondSize];  
	
		// pc of target node
		 pc_set( target, -1, 0, pc, sep);
		 int mb[];  mb = new int[_nVars]; 
		 for (i = 0; i < _nVars; ++i ) mb[i]=pc[i];
		

		// pc of pc of target node
		for (i=0; i< _nVars; i++) {
			if (pc[i]==1) {
				int pc2[];  pc2 = new int[_nVars];  
				int sep2[][];  sep2 = new int[_nVars][_maxCondSize];
				
				pc_set(i,-1,1,pc2,sep2);

				// search the parents of pc of pc for nodes that are neither parents nor children of MB
				// (spouses), that is not already in MB and check if adding them will generate neachable D-sep
				int j;
				for (j=0; j<_nVars; j++) {
					// A spouse candidate is in a neighbour's set but not in the target's and not
					// yet in mb; it is tested with target's separating set plus the shared
					// neighbour i.
					if (pc2[j]==1 && pc[j]==0 && j!=target && mb[j]==0 ) {
						//to check if j is already in conditioning set
						int k;
						int in_cond=0;
						int n_conds=0;
						
						int cond[];  cond= new int[_maxCondSize];
						
						for (k=0; k<_maxCondSize; k++) {
							cond[k]=sep[j][k];
							if (cond[k]==i) {
								in_cond=1;
							}
							if (cond[k] != -1) {
								n_conds++;
							}
						}
						
						// The neighbour is added only if there is a free slot and it is not
						// already in the set, so the set does not overflow or repeat it.
						if (in_cond==0 && n_conds<_maxCondSize) {
							cond[n_conds]=i;
							double dep_j_target= compute_dep(j, target, cond);
							// Target and j depend on each other given their separating set plus i,
							// so i acts as a collider: j -> i <- target.
							if (dep_j_target>= 1) {
								mb[j]=1;
								System.out.println("-->"+Arrays.toString(cond));
								System.out.println(j+"->"+i+" y "+target+"->"+i);
								if(dag.isLink(j,i)==false) {
									dag.addLink(j,i);
								}
								
								// mb counts up here, so a value above 1 still counts as membership
								// in report (> 0). The later mb[i] == 1 checks skip these
								// variables.
								mb[j]++;
								mb[i]++;
								
								if (dag.isLink(target,i)==false) dag.addLink(target,i);
								
								int  ll[][];
								ll  = dag.getLinkList();
								for (int vv = 0; vv < ll.length; ++vv) {
								    System.out.println(Arrays.toString(ll[vv]));
								}
							
							}
							
						}
					}
				}
			}
		}
		
		_clock = System.currentTimeMillis() - _clock;

		 report(target, pc, mb);
		 
		 
		 
			int j;
			int cond[];  cond = new int[_maxCondSize];
			
			for (i=0; i< _maxCondSize; i++) cond[i]=-1;
			
			
			for (i=_nVars-1; i>=0; i--) {
				if (i != target && mb[i] == 1){
					for (j=i-1; j>=0; j--) {
						if (j != target && mb[j]==1) {
							
							cond[0]=target;
							double  dep1= compute_dep(i,j,cond);
							cond[0]=-1;
							double dep2= compute_dep(i,j,cond);
							System.out.println((_data.attribute(i)).getName() + " vs. "+ (_data.attribute(j)).getName()+": "+dep1+" "+dep2);
						}
					}
					 dag.addLink(_data.attribute(target),_data.attribute(i));
				}
			
		}
		
		System.out.println(dag.toString());
	
}
	


 static void rpc( int	target ) throws selnevo.exceptions.ICParameterException
{
	

	// ****************************************************************
	// Paso de aprendizaje BASE
	// ****************************************************************


	
	 boolean net[][];  net = new boolean[_nVars][_nVars];  


	// Visit states: 1 means expand this round, -1 means done, -2 means found this round and
	// expanded next round, 0 means not reached.
	int q[];  q= new int[_nVars];   
	 q[target]=1;
	
	selnevo.graphs.ICGraph graph = new selnevo.graphs.ICGraph();
	for (int i = 0; i< _nVars; ++i ) graph.addNode(_data.attribute(i));


	// build the skeleton around the target up to the given radius, orienting v-structures as they are found
	
	for (int k = 1; k<= _radius+1; ++k ) {
	
		for (int i= 0; i< _nVars; i++) {
			
			if (q[i]==1) {
				q[i]=-1;
								
				int[][] sep= new int [_nVars][_maxCondSize] ;
				
				int q2[];  q2= new int[_nVars];
				// rpc mode: target is forced into each candidate's superset during the symmetry
				// check.
				pc_set(i,1,0,q2,sep);
								
				for (int j = 0; j< _nVars; ++j) {
					// Only variables never reached before (0) are queued, so no node is expanded
					// twice.
					if ( q2[j] == 1 && q[j] == 0) {
						q[j] = -2;
					}
				}
				
				// add arrows that are not already there
				
				for (int j= 0; j< _nVars; j++) {
					if (q2[j]==1 && net[i][j]==false && net[j][i]==false) {
						net[i][j]=true;
						net[j][i]=true;
						graph.addLink(i,j);
					}
					
				}
							
				// Orients colliders through i using the separating sets pc_set just wrote.
				inmoralities(i, q, sep, net, graph);
				
			}
			
		}
		
		for (int i = 0; i< _nVars; ++i ) {
			if ( q[i]==-2) {
				q[i]=1;
			}
		}
		
	}
		
	// Breadth-first distance from target over the learned skeleton; edges with an end beyond
	// _radius are then dropped.
	int in_radius[];  in_radius= new int[_nVars]; ;
	in_radius[target]=1;
	for (int k=0; k<_radius; k++) {
		for (int i=0; i< _nVars; i++) {
			if (in_radius[i]==1) {
				in_radius[i] = -1;
				for (int j=0; j< _nVars; j++) {
					if (( net[i][j] || net[j][i]) && in_radius[j]==0) {
						in_radius[j] = -2;
				}
			}
		}
	}
		
		for (int i = 0; i< _nVars; ++i ) {
			if ( in_radius[i] == -2) {
				in_radius[i] = 1;
			}
		}
	}
	
	for (int i=0; i<_nVars; i++) {
		if(in_radius[i] == -1) {
			in_radius[i]=1;
		}
	}

	for (int i=0; i<_nVars-1; i++) {
		for(int j=i+1; j<_nVars; j++) {
			if((net[i][j] || net[j][i]) && (in_radius[i]==0||in_radius[j]==0)) {
				net[i][j]=false;
				net[j][i]=false;
				graph.removeAnyLink(i, j);
			}
		}
	}
		
	printNet(net);
	
// ****************************************************************
// Paso BASE
// ****************************************************************


	in_radius = new int[_nVars]; ;
	in_radius[target]=1;

	for (int k=0; k<= _radius; k++) {
		for (int i=0; i< _nVars; i++) {
			if (in_radius[i]==1) {
				in_radius[i] = -1;
				for (int j=0; j< _nVars; j++) {
					
					// An edge stored in both directions is undirected. It is oriented to follow a
					// directed path if one exists; otherwise the choice depends on which direction
					// forms a new v-structure.
					if ( net[i][j] && net[j][i] ) {
					
						if (hayCaminoDirigido(i,j,net) == true) {
							net[j][i] = false;
						}else if (hayCaminoDirigido(j,i,net) == true) {
							net[i][j] = false;
						}else if (creaNuevaVStructure(i,j,net) == true && creaNuevaVStructure(j,i,net) == false) {
							net[i][j] = false;
						}else {
							net[j][i] = false;
						}
					
					}

					if (( net[i][j] || net[j][i]) && in_radius[j]==0) {
						in_radius[j] = -2;
					}
				}
			}
		}
		for (int i = 0; i< _nVars; ++i ) {
			if ( in_radius[i] == -2) {
				in_radius[i] = 1;
			}
		}
	}
	printNet(net);

	selnevo.graphs.ICDAG dag = new selnevo.graphs.ICDAG();
	dag.createFromGraph(graph);
	

	
// ****************************************************************
// Paso DAG
// ****************************************************************

	in_radius = new int[_nVars];
	in_radius[target]=1;

	for (int k=0; k<= _radius; k++) {
		for (int i=0; i< _nVars; i++) {
			if (in_radius[i]==1) {
				in_radius[i] = -1;
				
				for (int j=0; j< _nVars; j++) {
					
					if ( i!=j) {
						//Si no hay ni un camino dirigido podemos seguir
					if ( graph.isConnected(i,j)==0) {
							//Si hay camino dirigido
							if(dag.path(i,j)!=null) { 
								if (dag.isLink(i,j)==false)  {
									dag.addLink(i,j);
								}
							}else if(dag.path(j,i)!=null) {
								if (dag.isLink(j,i)==false)  {
									dag.addLink(j,i);
								}
							}else if (creaNuevaVStructure(i,j,dag)==true && creaNuevaVStructure(j,i,dag)==false) {
								if (dag.isLink(j,i)==false)  {
									dag.addLink(j,i);
								}
							}else {
								if (dag.isLink(i,j)==false)  {
									dag.addLink(i,j);
								}
							}
						}
					

					if (( dag.isLink(i,j) || dag.isLink(j,i)) && in_radius[j]==0) {
						in_radius[j] = -2;
					}
					}
				}
			}
		}
		for (int i = 0; i< _nVars; ++i ) {
			if ( in_radius[i] == -2) {
				in_radius[i] = 1;
			}
		}
	}
	
	System.out.println(dag.toString());
	

	// ****************************************************************
	// FINAL Paso DAG
	// ****************************************************************



	 boolean	mb[]; mb= new boolean[_nVars]; ;
	// Starts from the target's row: variables the target points to, or shares an undirected edge
	// with.
	System.arraycopy( net[target], 0, mb, 0, _nVars );
	mb[target] = true;
	
	for (int i = 0; i< _nVars; ++i ) {
		if (i != target) {
			if ( net[i][target] == false) {
				for (int j = 0; j< _nVars; ++j) {
					// i is a co-parent when it points to a child of the target.
					if (net[i][j] && net[target][j]) {
						mb[i] = true;
						j = _nVars;
					}
				}
			}else {
				mb[i] = true;
			}
		}
	}
	
	for (int i = 0; i< _nVars; ++i ) {
		for (int j = 0; j< _nVars; ++j ) {
			// Keeps only the edges whose two ends are both in the blanket.
			if ( mb[i] == false || mb[j] == false) {
				net[j][i] = false;
			}
		}
	}
	
	
	
	
	printNet(net);
	

	// ****************************************************************
	// DAG pre-MB, para visualizarlo como el del algoritmo_mb
	// ****************************************************************
	
	mb = new boolean[_nVars];
	mb[target]= true;
	

	for (int i=0; i<_nVars; i++) {
		if (i!= target) {
			//direct edge towards target
			if (dag.isLink(i,target)==true) {
				mb[i]=true;
			}else if (dag.isLink(target,i)== true) {
				//edge from target to i: i is a child of target
				mb[i]=true;
				// the other parents of the child are also in mb
				for (int j=0; j<_nVars; j++) {
					if(j!=i && j!=target) {
						if (dag.isLink(j,i)==true)  mb[j]=true;
					}
				}
			}
		}
	}
	

	ArrayList<selnevo.graphs.ICLink> links = dag.getLinks();
	
	// Walks backwards so that removing links does not shift the entries not yet visited.
	for (int i = links.size() -1; i >=0 ;  --i){
		selnevo.graphs.ICLink l = links.get(i);
		if (mb[l.origin()]==false || mb[l.destination()]==false) {
			dag.removeLink(l);
		}
	}
	System.out.println(dag.toString());
	
	// ****************************************************************
	// FINAL DAG pre-MB
	// ****************************************************************

	
}

 /**
  * True when some i points into fin and is not adjacent to ini in either direction, so ini - fin
  * would meet i at fin as an unshielded collider.
  */
 static boolean creaNuevaVStructure(int ini, int fin, boolean net[][]) {
	 int vis[]; vis = new int[_nVars];  
	for (int i=0; i<_nVars;i++) vis[i]=-1;
	vis[0]=ini;
	
	for (int i=0;i<_nVars;i++) {
		if (net[i][fin] ==true && net[fin][i]==false && net[ini][i]==false && net[i][ini]==false) {
			return true;
		}
	}
	
	return false;
}
	
static boolean creaNuevaVStructure(int ini, int fin, selnevo.graphs.ICDAG dag) throws selnevo.exceptions.ICParameterException {
	
	int vis[]; vis = new int[_nVars];  
	for (int i=0; i<_nVars;i++) vis[i]=-1;
	vis[0]=ini;
	
	for (int i=0;i<_nVars;i++) {
		if (i != ini && i != fin && dag.isLink(i,fin) ==true && dag.isLink(ini,i)==false && dag.isLink(i,ini)==false) {
			return true;
		}
	}
	
	return false;
}

static boolean hayCaminoDirigido(int ini, int fin, boolean net[][]) {
	 int vis[]; vis = new int[_nVars];  
		for (int i=0; i<_nVars;i++) vis[i]=-1;
		vis[0]=ini;
		
		int add = 1;
		// Breadth-first search over arcs stored in one direction only. vis holds the queue, -1
		// marks the end, and in_array keeps each node from being queued twice.
		for (int i = 0; i<_nVars && vis[i]!=-1; ++i) {
			for (int j =0; j<_nVars; ++j) {
				if (in_array(j, vis)==false && net[vis[i]][j] == true && net[j][vis[i]] == false) {
					if (j == fin) {
						return true;
					}
					vis[add++] = j;
				}
			
			}
			
			
		}

		return false;
}
	
static boolean hayCaminoDirigido(int ini, int fin, selnevo.graphs.ICDAG dag) throws selnevo.exceptions.ICParameterException {
		 int vis[]; vis = new int[_nVars];  
			for (int i=0; i<_nVars;i++) vis[i]=-1;
			vis[0]=ini;
			
			int add = 1;
			for (int i = 0; i<_nVars && vis[i]!=-1; ++i) {
				for (int j =0; j<_nVars; ++j) {
					if (in_array(j, vis)==false && dag.isLink(vis[i],j) == true ) {
						if (j == fin) {
							return true;
						}
						vis[add++] = j;
					}
				
				}
				
				
			}

			return false;
	}




static boolean in_array(int busq, int arr[]) {
	for (int i=0; i<arr.length; i++) {
		if(arr[i] == busq) {
			return true;
		}
	}
	return false;
}





static void printNet(boolean net[][]) {
	System.out.println( "\n\n Net { ");

	for (int i = 0; i< _nVars; ++i ) {
		for (int j = 0; j< _nVars; ++j ) {
			if ( net[i][j] || net[j][i])  { 
				System.out.print((_data.attribute(i)).getName() + " "); 
				j = _nVars;
			}
		}
	}
	System.out.println(";");
	for (int i = 0; i< _nVars; ++i ) {
		for (int j = 0; j< _nVars; ++j ) {
			
			if ( net[i][j] == true && net[j][i] == false)  { 
				System.out.println((_data.attribute(i)).getName() + " -> " + (_data.attribute(j)).getName()); 
			}else if (net[i][j] == true && net[j][i] == true && i<j){
				System.out.println((_data.attribute(i)).getName() + " -> " + (_data.attribute(j)).getName()+"[arrowhead=none];"); 
			}
		}
	}
	System.out.println(" } ");
	
}








// ---------------------------------------------------------------------------------

// rpc=1 if we consider target as a PC of itself.
// cache_if superset allowed for PC, we consider we cannot cache information on the superset pc if there have been 
// deletions in the previous round. If it was allowed, there could be nodes in the superset of PC that are not there anymore 
 static void pc_set( int target, int rpc, int cache_pc_superset_allowed, int pc[], int sep[][] )
{
	// CONSIDERAR: RPC DEVUELVE EL PC del target en el grafo 
	// ESTOS SOLO DEVUELVEN PCPC (PC de cada uno que esta en el PC de target)
	// SI ES RPC SE DEVUELVE PC + TARGET ACORDARSE DESPUES ;

	int pc2[];  pc2 = new int[_nVars];  
	int sep2[][];  sep2 = new int[_nVars][_maxCondSize];
	int i;
	
	int metatarget = -1;
	// Runs with metatarget -1. Only the second round, on each candidate, can force target into the
	// candidate's set when rpc is 1.
	pc_superset(target, metatarget, cache_pc_superset_allowed, pc, sep);
	
	if (rpc ==1) metatarget = target;
		
	
	// only for PC (for target):
	for(i=0; i< _nVars;i++) {
		if (pc[i]==1) {
			pc_superset(i,metatarget,cache_pc_superset_allowed,pc2,sep2);
			
			// remove the parents if it does not  represent causality (in both orientations and if they are not their spouses)
			if (pc2[target]==0) {
				pc[i]=0;
				System.arraycopy(sep2[target], 0, sep[i], 0, _maxCondSize);;
			}
		}
	}

} 



static void	pc_superset(int target, int metatarget, 
					   int cache_pc_superset_allowed, int pc[], int sep[][])
{
	int stop,last_added,i,j;
	 double dep[];  dep= new double[_nVars];  

	double cache_dep[];  cache_dep = new double[_nVars];  

	boolean cached=false;  


	// sep is reset on every call, so separating sets left from earlier runs for this target are
	// not kept, and this includes a return from the cache.
	for (i = 0; i< _nVars; i++ )  for (j = 0; j< _maxCondSize; j++ )  sep[i][j] = -1;

	
	if (cache_pc_superset_allowed == 1)  {
		// -2 in the first slot marks a target whose superset has never been computed. Every other
		// filled row uses -1 as padding.
		if (_cacheSupersetPC[target][0] != -2) {
			cached=true;  
		}
	}

	// if PC is in the cache we build pc from it
	if (cached==true) {
		for (i = 0; i< _nVars; i++ )  pc[i] = 0;
		// A cache hit rebuilds pc only. sep stays all -1, so callers get no separating sets for
		// cached results.
		for (i = 0; i< MAX_SIZE_CACHE_SUPERSET_PC; i++ )  if ( _cacheSupersetPC[target][i] != -1)  pc[_cacheSupersetPC[target][i]] = 1;
		return;
	}


// if pc is not in the cache we compute new superset of PC:

	for (i = 0; i< _nVars; i++ )  cache_dep[i] = 0.0;

	// initially pc = all variables
	for (i = 0; i< _nVars; i++ )  {
		// Variables with a single state, or every variable when the target has a single state,
		// start excluded (-1). 0 means undecided and 1 means selected.
		if ((_nStates[i] > 1)&&(_nStates[target] > 1)) pc[i] = 0;
		else pc[i] = -1;
	}

	pc[target] = -1;

	if (metatarget != -1) pc[metatarget] = 1;

	last_added = -1;

	
	//expand_pc:
	//-----------
	do {

		stop=1;

		// find MIN_DEP for each variable that is still undecided as a candidate pc
		for (i = 0; i< _nVars; i++ ) dep[i] = 0.0;

		// compute current dep(var,targe)
		for (i = 0; i< _nVars; i++ ) {

			if (pc[i] == 0) {
				int sep2[];  sep2= new int[_maxCondSize];
				// compute current dep(var,targe)
				dep[i] = min_dep(i, target, last_added, pc, sep2);

				// take cached dep into account
				if (dep[i] == 0.0 ) dep[i] = cache_dep[i];  // if current 0s, take cached_dep (may be 0s too)
				else {
					// The weakest dependence seen so far is kept across rounds, because
					// conditioning on a larger pc can only reveal more independence.
					if ((cache_dep[i] != 0.0) && !(dep[i] < cache_dep[i])) {  // if current !=0 and cache !=0, keep the smallest
						dep[i] = cache_dep[i];
					}
					else {
						cache_dep[i] = dep[i];
						if (dep[i] <= -1.0) {  // if we have a separation set, copy it into the cache
							for (j = 0; j< _maxCondSize; j++ ) sep[i][j] = sep2[j];
						}
					}
				}
			}
		}

		// update dep and pc
		for (i = 0; i< _nVars; i++ ) {

			if (dep[i] <= -1.0) {  // var is independent
				pc[i] = -1;
			}
			else {
				if (dep[i] >= 1.0) stop=0;
			}
		}

		// decide to remove or add a candidate
		if (stop==0)    {  // there are still new pc to be found

			// add k-greedy to pc of var
			last_added = k_greedy(dep);
			pc[last_added] = 1;
		}
		else {  // no more new pc to be found

			for (i = 0; i< _nVars; i++ )  dep[i] = 0.0;

			// check pc vars that are still in pc (i.e., they have not been deleted recently)
			for (i = 0; i< _nVars; i++ ) {

				if (pc[i] == 1) {

					if (i != last_added) {
						// calculate min_dep(i,target) conditioned to last added to pc
						pc[i] = 0;
						int sep2[];  sep2= new int[_maxCondSize];

						dep[i] = min_dep(i, target, last_added, pc, sep2);

						pc[i] = 1;

						if (dep[i] <= -1.0) {    // we have a separation set, copy it into the cache
							for (j = 0; j< _maxCondSize; j++ )  sep[i][j] = sep2[j];
						}
					}
				}
			}


			// check
			for (i = 0; i< _nVars; i++ ) {

				if (pc[i] == 1) {

					if (i != last_added) {
						if (dep[i] <= -1.0) {

							pc[i] = -1;
							stop=0;
						}
					}
				}
			}
		}
	}
	while(stop==0);

	for (i = 0; i< _nVars; i++ ) {

		if (pc[i] == -1) pc[i] = 0;
	}

	// write into cache
	for (i = 0; i< MAX_SIZE_CACHE_SUPERSET_PC; i++ )  _cacheSupersetPC[target][i] = -1;

	// Members are written in index order. A target with more than MAX_SIZE_CACHE_SUPERSET_PC
	// members ends the program.
	j = 0;
	for (i = 0; i< _nVars; i++ ) {

		if (pc[i] == 1) {

			if (j >= MAX_SIZE_CACHE_SUPERSET_PC) {
			
				System.out.println( "\n\n Exceeding MAX_SIZE_CACHE_PC_SUPERSET. \n\n");
				System.exit(0);
			}

			_cacheSupersetPC[target][j] = i;

			j++;
		}
	}

}


/**
 * Returns the lowest nonzero score of var vs target over every subset of the current pc members,
 * each subset also holding compulsory. sep gets the first subset that separates the two, and the
 * scan stops there.
 */
static	 double	min_dep(int var,
							   int target,
							   int compulsory,  // either -1 or a parent (fixed, cannot be removed)
							   int pc[],
							   int sep[])
{
	double	dep;
	int	i, j;
	int	cond[]; cond=new int[_maxCondSize];  
	int	cond_index[]; 
	int	cond_size;


	for (i = 0; i<_maxCondSize; i++ ) {
		cond[i] = -1;  
		sep[i] = -1;
	}

	// find the pc set of var (excluding the compulsory pc, if any)
	int n_pc = 0;

	for (i = 0; i<_nVars; ++i ) 	if (pc[i] == 1)	if (i != compulsory)	n_pc++;

	int max_cond_size = _maxCondSize;

	if (compulsory != -1) max_cond_size--;
	if (max_cond_size > n_pc) max_cond_size = n_pc;

	int code[];  code = new int[n_pc];  

	j = 0;

	for (i = 0; i< _nVars; i++ ) {

		if (pc[i] == 1) {

			if (i != compulsory) {

				code[j] = i;

				j++;
			}
		}
	}

	dep = 0.0;


	for (cond_size = 0; cond_size<=max_cond_size; cond_size++ ) {

		cond_index = new int[cond_size];  

		for (i = 0; i<cond_size; i++ )  cond_index[i] = i;

		int	stop = 0;

		do {

			for (i = 0; i<cond_size; i++ ) cond[i] = code[cond_index[i]];

			// cond_size never exceeds max_cond_size, which is already reduced by one when there is
			// a compulsory variable, so this slot is always inside the array.
			if (compulsory != -1) cond[cond_size] = compulsory;

			// compute dep
			double aux = compute_dep(var, target, cond);
			// Zero means untestable and is skipped; the smallest nonzero score wins because it is
			// the closest to independence.
			if (aux !=0 && (dep ==0 || aux < dep) ) {
				dep=aux;

				if (dep <= -1.0) {

					// copy
					for (i = 0; i<_maxCondSize; i++ )  sep[i] = cond[i];
					stop = 1;
					// Finding a separating set ends both loops: this assignment makes the outer
					// for exit after the inner do-while stops.
					cond_size=max_cond_size + 1;
				}
			}

			// get next cond_index
			if (stop==0)   stop = next_cond_index(n_pc, cond_size, cond_index);
		}

		while (stop==0);
	}

	return dep;
}


/**
 * Moves cond_index to the next ascending combination of cond_size indexes out of n_pc, in
 * lexicographic order. Returns 1 when none are left. Example: with n_pc = 4 and size 2, {0,3}
 * becomes {1,2}. With size 0 it returns 1 at once, so only the empty set is tested.
 */
static	int	next_cond_index(int n_pc, int cond_size, int cond_index[])
{
	int	i, j;

	int stop =1;

	for (i = cond_size-1; i>=0; i-- ) {

		if (cond_index[i] < n_pc + i-cond_size) {

			cond_index[i]++;

			if (i < cond_size-1) {

				for (j = i+1; j<cond_size; j++ ) cond_index[j] = cond_index[j-1] + 1;
			}

			stop=0;
			i=-1;
		}
	}

	return stop;
}


  /**
   * Returns a signed score, not a p-value: values >= 1 mean dependence (1 - p <= alpha, mapped to
   * 2 - (1 - p), so it lies in [1.95, 2], or above 2 when the p-value is exactly 0), values <= -1
   * mean independence, and 0 means too few cases to test. Callers rely on these three bands.
   */
  static double compute_dep( int var, int target, int cond[] )
{
	double	dep;
	int	i,j,k;

	// calculate #cases joint combinations of variables in cond and their combined number of values
	int n_cond_states = 1;

	// cond is read up to _maxCondSize entries and -1 marks an unused slot, so callers must pass an
	// array of at least _maxCondSize entries with -1 in the unused positions.
	for (i=0; i<_maxCondSize; i++ )  if (cond[i] != -1)  n_cond_states *= _nStates[cond[i]];

	// in case there is insufficient information for performing the statistical test, return 0 (undecided)
	if (n_cond_states*(_nStates[target] - 1)*(_nStates[var] - 1)*N_CASES_PER_DF > _nInsts) return 0.0;


	// otherwise, initialise the matrices of counters
	int ss_cond[];  ss_cond= new int[n_cond_states];  
	int ss_target[][];  ss_target = new int[n_cond_states][ _nStates[target] ];  
	int ss_var[][];  ss_var = new int[n_cond_states][ _nStates[var] ];  
	int ss[][][];  ss = new int[n_cond_states][_nStates[target]][_nStates[var]];

	// update counters */
	double data[] [];  data = _data.matrix();
	for (i=0; i<_nInsts; i++ ) {

		// Mixed-radix index over the conditioning values in array order. Example: cond vars with 3
		// and 2 states and values 2 and 1 give 2*2 + 1 = 5, which stays below n_cond_states = 6.
		int cond_state = 0;

		for (j=0; j<_maxCondSize; j++ ) {

			if (cond[j] != -1)  // mixed-radix index of the combination of conditioning values
				cond_state = 
				( cond_state * _nStates[ cond[j] ] ) +
				( (int) data[i][cond[j]] );
		}

		//update counters of combination of states
		ss_cond[cond_state]++;
		// Data values are cast to int and used as state indices, so each column must hold codes in
		// 0.._nStates-1 or this indexing goes out of bounds.
		ss_target[cond_state][(int)data[i][target]]++;
		ss_var[cond_state][(int)data[i][var]]++;
		ss[cond_state][(int)data[i][target]][(int)data[i][var]]++;
	}

	// compute statistic
	double statistic = 0.0;

	for (i=0; i<n_cond_states; i++ ) {
		if (ss_cond[i]>0) {
			for (j=0; j< _nStates[target]; j++ ) {
				if (ss_target[i][j]>0) {
					for (k=0; k< _nStates[var]; k++ ) {
						if (ss[i][j][k]>0) {
							// Expected count under conditional independence, row total * column
							// total / stratum size; the loop sums the G statistic, counts *
							// ln(observed / expected).
							double aux = ((double)(ss_target[i][j]*ss_var[i][k]))/ss_cond[i];
							statistic += ss[i][j][k]*(Math.log(ss[i][j][k]) - Math.log(aux));
						}
					}
				}
			}
		}
	}

	// statistic <- statistic multiplied by 2
	statistic *= 2.0;

	// Rounding can make the sum slightly negative, and the chi-square p-value expects a statistic
	// that is not negative.
	if (statistic<0.0)	statistic=0.0;

	// calculate degrees of freedom
	int df = 0;

	for (i=0; i<n_cond_states; i++ ) {
		if (ss_cond[i]>0) {
			int df_target = 0;
			for (j=0; j< _nStates[target]; j++ ) if (ss_target[i][j]>0) df_target++;

			int df_var = 0;
			for (k=0; k< _nStates[var]; k++ ) if (ss_var[i][k]>0) df_var++;

			// Degrees of freedom count only the states actually observed in each non-empty
			// stratum, so empty cells do not inflate df.
			df += (df_target-1)*(df_var-1);
		}
	}

	// df can be 0 when every stratum shows a single value; forcing 1 keeps the p-value and the
	// statistic/df division defined.
	if (df <= 0) df=1;

	dep = 1.0 - selnevo.distributions.ICChiSquareDistribution.getPValue(df, statistic);

		if (dep<0.0) dep=0.0;
		else if (dep>1.0) dep=1.0;

	// positive (dep) and negative (indep) values are adjusted so they make up an increasing function
	if (dep <= 	_alpha ) {
		dep = 2.0 - dep;
		// When the p-value is exactly 0, every strong dependence would tie at 2, so statistic/df
		// is added to keep ranking them.
		if (dep == 2.0) dep = 2.0 + (statistic/df);  // very good dependence
		return dep;
	}
	else {
		dep = -1.0 - dep;
		// Mirror case: a p-value of exactly 1 maps to -2 and is pushed further down by
		// statistic/df.
		if (dep == -2.0) dep = -2.0 - (statistic/df);  // very good independence
		return dep;
	}

}


/**
 * 

 k-greedy stochastic algorithm for addind vars to current PC
 dep (input) vector of values of conditioned dependences w.r.t. current pc (+1s in unselectable vars)
 _kTradeoff specifies the proportion of the current candidates that the best is selected from
 */
static	int	k_greedy( double dep[] )
{
	int	i, j;

	int n_cands = 0;

	for (i = 0; i< _nVars; i++ ) if (dep[i] >= 1.0)	n_cands++;

	// all candidates
	int cand[];  cand = new int[n_cands];

	j = 0;

	for (i = 0; i< _nVars; i++ ) {
		if (dep[i] >= 1.0) {
			cand[j] = i;
			j++;
		}
	}

	// initially no candidate is selected
	int n_cands_left = n_cands;

	// rounding downwards the k regions
	n_cands = (int) (n_cands * _kTradeoff);

	if (n_cands < 1)	n_cands = 1;

	// initialize mas vars
	int max = 0;

	// for each region
	for (i = 0; i<n_cands; i++ ) {

		// choose one of the unselected vars being in the region at random
		j = (int) Math.floor( Math.random()*n_cands_left );

		// select this var if the first in this region or it has a larger dep (conditioned to be higher than 1 to be a candidate).
		if ((i == 0)||( dep[cand[j]] > dep[max]))	max = cand[j];


		// mark this var as selected
		for (int k = j; k<n_cands_left-1; k++ )  cand[k] = cand[k+1];
		n_cands_left--;
	}


	return	max;
}

static	void	report(int target, int pc[], int mb[])
{
	System.out.println( " Tiempo (ms): " + _clock);
	System.out.print(" -> Parents:");
	for (int i=0; i< _nVars; i++)	 if (pc[i] == 1) System.out.print("  " + (_data.getAttList().get(i)).getName() );
	System.out.println();
	System.out.print(" -> MB     :");
	for (int i=0; i< _nVars; i++)	 if (mb[i] > 0) System.out.print("  " + (_data.getAttList().get(i)).getName());
	System.out.println();
	
}

static void inmoralities( int i, int q[], int sep[][], boolean net[][], selnevo.graphs.ICGraph graph) throws selnevo.exceptions.ICParameterException {
	
	for (int j=0; j< _nVars; j++ ) {

		if (j != i && q[j] == -1) {
			
			if ( net[i][j] == false && net[j][i] == false) {
				for (int k=0; k< _nVars; k++)  {
					
					// is a parent but no descendant of target o candidate and is not yet visited
					if (net[i][k] && net[k][i] == true && net[j][k] == true && graph.directedPath(k,i)== false && graph.directedPath(k,j)== false) {
						//re-start cond list
						int in_cond = 0;
						int n_conds = 0;
						int[] cond = new int[_maxCondSize];
						
						for (int l=0; l< _maxCondSize; l++) {
							cond[l] = sep[j][l];
							if ( cond[l] == k) in_cond = 1;
							if (cond[l]!=-1) n_conds++;
						}
						
						if ( in_cond == 0 && n_conds < _maxCondSize) {
							cond[n_conds] = k;
							// Dependence given the separating set plus k marks k as a collider, so
							// both edges are pointed into k.
							if (compute_dep(i,j,cond) >= 1) {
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
	}

}


}
