package selnevo.estimation.dag;

import selnevo.core.ICAttribute;
import selnevo.core.ICData;
import selnevo.core.ICInstance;
import selnevo.distributions.ICChiSquareDistribution;
import selnevo.exceptions.ICParameterException;
import selnevo.graphs.ICDAG;

import java.util.ArrayList;

public class ICMBStructureLearnerPCMB  implements ICDAGStructureLearner {

    private int MAX_SIZE_CACHE_SUPERSET_PC = 100;
    private int N_CASES_PER_DF=2; // max cond size set so that the avg cases per df is this quantity
    private int _RADIUS = 2;
    private double _kTradeoff;
    private double _alpha;
    private ICData _data;
    private int _nInsts;
    private int _nVars;
    private int _nStates[]; // the number of states for each variable
    private int _maxCondSize; // do not allow conditioning sets beyond this size

    private int _cacheSupersetPC[][]; // cache the superset of the PC set of all the vertices

    //Empty Constructor
    public ICMBStructureLearnerPCMB() {
        _kTradeoff=0.5;
        _alpha=0.05;
    }

    //Constructor with parameters
    public ICMBStructureLearnerPCMB( double k, double alpha) {
        _kTradeoff=k;
        _alpha=alpha;
    }

    public ICDAG learnStructure(ICData dataset) throws ICParameterException {
        int i,j,k;

        int target= dataset.getClassIndexes().get(0);
        ICDAG dag=new ICDAG();
        ArrayList<ICAttribute> attList= dataset.getAttList();

        _data=dataset;
        _nInsts = dataset.weightedNumInstances();
        _nVars = attList.size();

        _nStates = new int[_nVars];
        int maxNStates = 0; // the largest num states among the vars which have more than 1 state
        for (i = 0; i < attList.size(); i++) {
            dag.addNode(attList.get(i));
            _nStates[i] = attList.get(i).getAttCardinality();
            // record the largest number of states of a var with more than 1 state
            if (_nStates[i] > 1 & _nStates[i] > maxNStates) {
                maxNStates = _nStates[i];
            }
        }
        // Returns null when no variable has more than one state, since no test could then be run.
        if (maxNStates == 0) {
            return null;
        }

        // initialise the cache for superset of PC
        _cacheSupersetPC = new int[_nVars][MAX_SIZE_CACHE_SUPERSET_PC];
        for (i = 0; i < _nVars; i++) {
            // A value of -2 in slot 0 marks a vertex whose pc superset has not been computed yet.
            // A value of -1 marks an empty slot in a filled cache row.
            _cacheSupersetPC[i][0] =  -2;
        }

        // set the max conditioning set size k so that the average number of cases per contingency cell is no less than N_CASES_PER_DF
        _maxCondSize = (int) Math.round(Math.log( dataset.numInstances() / (N_CASES_PER_DF * maxNStates * maxNStates) ) / Math.log(maxNStates));

        // compute the parent and child set of the given node
        int pc[] = new int[_nVars]; // 1: parent/child; 0: not parent/child
        int sep[][] = new int[_nVars][_maxCondSize]; // separation sets
        pc_set(target, -1, 0, pc, sep);



        // group the nodes in the parent and child set into one set
        int mb[]= new int[_nVars];
        System.arraycopy(pc, 0, mb, 0, _nVars);
        // establish links between mb and pc
        for (i = 0; i < _nVars; i++) {
            if (pc[i] == 1) {
                // compute the parent and child set of the given node
                int pc2[] = new int[_nVars];
                int sep2[][] = new int[_nVars][_maxCondSize];
                pc_set(i, -1, 1, pc2, sep2);
                // search all spouses
                for (j = 0; j < _nVars; j++) {
                    if ((pc2[j] == 1) && (pc[j] == 0) && (j != target) && (mb[j] == 0)) {
                        // test for independence of target and the spouse j conditioned on the node i and separation set sep[j]
                        boolean in_cond = false;
                        int n_conds = 0;
                        int cond[] = new int[_maxCondSize];
                        for (k = 0; k < _maxCondSize; k++) {
                            cond[k] = sep[j][k];
                            if (cond[k] == i) {
                                in_cond = true;
                            } // i is already in the separation set
                            if (cond[k] != -1) {
                                n_conds++;
                            }
                        }
                        // The test is skipped when i is already in sep[j] or when adding it would
                        // exceed _maxCondSize.
                        if (!in_cond && n_conds < _maxCondSize) {
                            cond[n_conds] = i; // condition on the node i
                            if ( compute_dep(j, target, cond) >= 1) {
                                // After this, mb[j] becomes 2 and mb[i] is incremented. So only
                                // parents or children left at exactly 1 get the link from target
                                // in the final loop below.
                                mb[j] = 1;
                                if (!dag.isLink(j,i)) {
                                    dag.addLink(j, i);
                                }
                                if (!dag.isLink(target,i)) {
                                    dag.addLink(target, i);
                                }
                                mb[j]++;
                                mb[i]++;
                            }
                        }
                    }
                }
            }
        }

        //Ajuste de links target
        for (i = _nVars - 1; i >= 0; i--) {
            if ( (i!=target) && (mb[i] == 1)) {
                dag.addLink(attList.get(target),attList.get(i));
            }
        }
        return dag;
    }



    /* do the PC/MB discovery around the target and return the oriented network */
    public ICDAG learnXXStructure(ICData dataset) throws ICParameterException {
        int i, j, k;

        int target= dataset.getClassIndexes().get(0);
        ICDAG dag=new ICDAG();
        ArrayList<ICAttribute> attList= dataset.getAttList();

        _data=dataset;
        _nInsts = dataset.weightedNumInstances();
        _nVars = attList.size();


        _nStates = new int[_nVars];
        int maxNStates = 0; // the largest num states among the vars which have more than 1 state
        for (i = 0; i < attList.size(); i++) {
            dag.addNode(attList.get(i));
            _nStates[i] = attList.get(i).getAttCardinality();
            // record the largest number of states of a var with more than 1 state
            if (_nStates[i] > 1 & _nStates[i] > maxNStates) {
                maxNStates = _nStates[i];
            }
        }
        if (maxNStates == 0) {
            return null;
        }

        // initialise the cache for superset of PC
        _cacheSupersetPC = new int[_nVars][MAX_SIZE_CACHE_SUPERSET_PC];
        for (i = 0; i < _nVars; i++) {
            _cacheSupersetPC[i][0] = -2;
        }

        // set the max conditioning set size k so that the average number of cases per contingency cell is no less than N_CASES_PER_DF
        _maxCondSize = (int) Math.round(Math.log(dataset.numInstances() / (N_CASES_PER_DF * maxNStates * maxNStates)) / Math.log(maxNStates));




        // inicializa esqueleto
        boolean net[][]=new boolean[_nVars][_nVars];


        // discover the parents and children of each node and search for opposite links
        // search the network starting from this var
        int q[] = new int[_nVars]; // the list of variables yet to be visited
        // q states are 0 for unseen, 1 for due this round, -2 for found this round and due next
        // round, and -1 for visited. Deferring with -2 limits the search to _RADIUS+1 levels from
        // target.
        q[target] = 1; // target must be the first variable to be visited
        for (k = 1; k <= _RADIUS + 1; k++) {
            for (i = 0; i < _nVars; i++) {
                if ((q[i] == 1)) {
                    q[i] = -1; // set not to visit next time
                    int sep[][] = new int[_nVars][_maxCondSize]; // separation sets
                    int q2[] = new int[_nVars];
                    pc_set(i, 1, 0, q2, sep); // q2 stores the pc set of i
                    for (j = 0; j < _nVars; j++) {
                        if ((q2[j] == 1) && (q[j] == 0)) {
                            q[j] = -2; // schedule j for visiting next time
                        }
                    }
                    // create links between i and the nodes in q2
                    for (j = 0; j < _nVars; j++) {
                        if ((q2[j] == 1) && !net[i][j] && !net[j][i]) {
                            net[i][j] = true;
                            net[j][i] = true;
                        }
                    }

                    // compute the inmoralities of i
                    inmoralities(i, q, sep, net);
                }
            }
            // schedule vars to be visited next time
            for (i = 0; i < _nVars; i++) {
                if (q[i] == -2) {
                    q[i] = 1;
                }
            }
        }


        // Orient the skeleton

        //1. prune all the links of nodes that are more than _RADIUS links away from target in the skeleton
        int dist[] = new int[_nVars]; // marks the nodes within _RADIUS of target
        dist[target] = 1;
        // Breadth-first marking with the same deferral scheme as q. After _RADIUS steps, every
        // node within _RADIUS links of target has a nonzero dist.
        for (k = 0; k < _RADIUS; k++) {
            for (i = 0; i < _nVars; i++) {
                if (dist[i] == 1) {
                    dist[i] = -1;
                    for (j = 0; j < _nVars; j++) {
                        if ((net[i][j] || net[j][i]) && (dist[j] == 0)) {
                            dist[j] = -2;
                        }
                    }
                }
            }
            for (i = 0; i < _nVars; i++) {
                if (dist[i] == -2) {
                    dist[i] = 1;
                }
            }
        }
        // The last frontier, still marked -1, is reset to 1 so that only nodes with dist 0 lie
        // beyond the radius.
        for (i = 0; i < _nVars; i++) {
            if (dist[i] == -1) {
                dist[i] = 1;
            }
        }
        for (i = 0; i < _nVars - 1; i++) {
            for (j = i + 1; j < _nVars; j++) {
                if ((net[i][j] || net[j][i]) && ((dist[i] == 0) || (dist[j] == 0))) {
                    net[i][j] = false;
                    net[j][i] = false;
                }
            }
        }

        // 2. orient the links
        int done[] = new int[_nVars]; // record whether the var is done
        done[target] = 1;
        // Links are oriented level by level outward from target. A link marked in both directions
        // is first oriented to agree with any existing directed path. If there is none, it is
        // oriented so as not to create a v-structure at the head. Otherwise it is oriented i -> j.
        for (k = 0; k <= _RADIUS; k++) {
            for (i = 0; i < _nVars; i++) {
                if (done[i] == 1) {
                    done[i] = -1;
                    for (j = 0; j < _nVars; j++) {
                        if (net[i][j] && net[j][i]) {
                            if (hayCaminoDirigido(i, j, net)) { // keep the direction of an existing directed path
                                net[j][i] = false;
                                if (!dag.isLink(i, j)) {
                                    dag.addLink(i, j);
                                }
                            } else if (hayCaminoDirigido(j, i, net)) {
                                net[i][j] = false;
                                if (!dag.isLink(j, i)) {
                                    dag.addLink(j, i);
                                }
                            } else if (creaNuevaVStructure(i, j, net) && !creaNuevaVStructure(j, i, net)) { // avoid a new v-structure
                                net[i][j] = false;
                                if (!dag.isLink(j, i)) {
                                    dag.addLink(j, i);
                                }
                            } else {
                                // otherwise orient i -> j
                                net[j][i] = false;
                                if (!dag.isLink(i, j)) {
                                    dag.addLink(i, j);
                                }
                            }
                        } else if (net[i][j]) { // ensure a link in the dag
                            if (!dag.isLink(i, j)) {
                                dag.addLink(i, j);
                            }
                        } else if (net[j][i]) {
                            if (!dag.isLink(j, i)) {
                                dag.addLink(j, i);
                            }
                        }
                        // increment the distance from the target
                        if ((net[i][j] || net[j][i]) && (done[j] == 0)) {
                            done[j] = -2;
                        }
                    }
                }
            }
            for (i = 0; i < _nVars; i++) {
                if (done[i] == -2) {
                    done[i] = 1;
                }
            }
        }



        return dag;
    }



    /**
     * Returns true if some node has a one-way link into fin and is not adjacent to ini. In that
     * case, orienting ini -> fin would make an unshielded collider at fin.
     */
    boolean creaNuevaVStructure(int ini, int fin, boolean[][] net){
        int i, vis[], add;
        vis = new int[_nVars];
        for (i = 0; i < _nVars; i++) {
            vis[i] = -1;
        }
        vis[0] = ini;

        add = 1;
        // look for a node pointing into fin that is not adjacent to ini
        for (i = 0; i < _nVars; i++){
            if (net[i][fin] && !net[fin][i] && !net[ini][i] && !net[i][ini]){
                return true;
            }
        }
        return false;
    }

    /**
     * Breadth-first search over one-way links only, where net[a][b] is set and net[b][a] is not.
     * vis is both the queue and the visited list; -1 marks the unused tail.
     */
    boolean hayCaminoDirigido(int ini, int fin, boolean[][] net) {
        int i, j, vis[], add;
        vis = new int[_nVars];
        for (i = 0; i < _nVars; i++) {
            vis[i] = -1;
        }
        vis[0] = ini; // presume a dag

        add = 1;
        // search the directed graph starting from ini
        for (i = 0; (i < _nVars) && (vis[i] != -1); i++) {
            for (j = 0; j < _nVars; j++) {
                if (!in_array(j, vis) && net[vis[i]][j] && !net[j][vis[i]]) {
                    if (j == fin) {
                        return true;
                    } else {
                        vis[add++] = j;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Linear search; unused slots hold -1, so it never matches a valid index.
     */
    boolean in_array(int busq, int[] arr) {
        for (int i = 0; i < arr.length; i++) {
            if (arr[i] == busq) {
                return true;
            }
        }
        return false;
    }


    /* compute the parent and child set of a given node */
    private void pc_set(int target, int rpc, int cache_pc_superset_allowed, int[] pc, int[][] sep) {
        int i, j;

        int pc2[]=new int[_nVars]; // the pc superset of each candidate node
        int sep2[][]=new int[_nVars][_maxCondSize]; // separation sets

        // compute the parents and children of target
        int metatarget = -1;
        pc_superset(target, metatarget, cache_pc_superset_allowed, pc, sep);
        if (rpc == 1) {
            metatarget = target;
        }
        // search the parent/children set
        for (i = 0; i < _nVars; i++) {
            if (pc[i] == 1) {
                pc_superset(i, metatarget, cache_pc_superset_allowed, pc2, sep2);
                if (pc2[target] == 0) { //record the separation set when a var is removed from pc set
                    pc[i] = 0;
                    System.arraycopy(sep2[target], 0, sep[i], 0, _maxCondSize);
                }
            }
        }
    }

    /**
     * Compute the superset of a parent/child set of a given node
     * The resultant pc set is stored in an array parament pc[]. If pc[i] = 1 then i is in the parc set; else not
     * cache_pc_superset_allowed = 1, using the cache of superset of pc;
     * metatarget: if it is not -1, then it is always in the pc set of the target and does not need checking
     */
    private void pc_superset(int target, int metatarget, int cache_pc_superset_allowed, int[] pc, int[][] sep) {
        int i, j, last_added;
        boolean stop;

        double dep[];
        double cache_dep[];
        int sep2[];

        // initialisation
        for (i = 0; i < _nVars; i++) {
            for (j = 0; j < _maxCondSize; j++) {
                sep[i][j] = -1;
            }
        }

        // Reuses a stored superset only when the caller allows it. In that case sep is left all
        // -1, so no separation sets are returned.
        if ( cache_pc_superset_allowed == 1 && _cacheSupersetPC[target][0] != -2) {
            // use the cache and return the superset
            for (i = 0; i < _nVars; i++) {
                pc[i] = 0;
            }
            for (i = 0; i < MAX_SIZE_CACHE_SUPERSET_PC; i++) {
                if (_cacheSupersetPC[target][i] != -1) {
                    pc[_cacheSupersetPC[target][i]] = 1;
                }
            }
            return;
        }

        // initialise and enter the nodes that are dependent with the target in the pc set
        dep = new double[_nVars];

        cache_dep = new double[_nVars]; // cache the min dep that has been computed; used for updating dependence
        for (i = 0; i < _nVars; i++) {
            cache_dep[i] = 0.0;
        }

        // enter the nodes that are dependent with the target in the pc set
        for (i = 0; i < _nVars; i++) {
            // pc states are 0 for undecided, 1 for in the set, and -1 for excluded for good.
            // Variables with a single state can never show dependence, so they are excluded at
            // once.
            if ( (_nStates[i] > 1) && (_nStates[target] > 1)) {
                pc[i] = 0; // possible member in the pc set
            } else {
                pc[i] = -1; // not in the pc set and will never be
            }
        }
        pc[target] = -1; // exclude target itself
        if (metatarget != -1) {
            pc[metatarget] = 1; // always include metatarget in the pc set
        }
        last_added = -1; // no node has been added to the pc set yet

        do {
            stop = true;
            // compute dependence
            for (i = 0; i < _nVars; i++) {
                dep[i] = 0;
            }
            for (i = 0; i < _nVars; i++) {
                if (pc[i] == 0) { // i has not been determined to be in or not in the pc set
                    sep2 = new int[_maxCondSize];
                    dep[i] = min_dep(i, target, last_added, pc, sep2);
                    // A result of 0 means no test was possible, so the smallest value seen earlier
                    // is kept instead. cache_dep holds the minimum seen over all rounds, because
                    // conditioning sets change as pc grows.
                    if (dep[i] == 0) {
                        dep[i] = cache_dep[i];
                    } else {
                        if ((cache_dep[i] != 0) && !(dep[i] < cache_dep[i])) {
                            dep[i] = cache_dep[i];
                        } else {
                            cache_dep[i] = dep[i];
                            // sep is overwritten only by a result that separates, so a later
                            // dependent result never replaces a recorded separating set.
                            if (dep[i] <= -1) { // record sep only when d-separated
                                System.arraycopy(sep2, 0, sep[i], 0, _maxCondSize);
                            }
                        }
                    }
                }
            }
            // enter or retract the nodes
            for (i = 0; i < _nVars; i++) {
                if (dep[i] <= -1) {
                    pc[i] = -1; // never consider i again
                } else {
                    if (dep[i] >= 1) {
                        stop = false; // need to continue
                    }
                }
            }
            if (!stop) {
                // Adds one node per round, chosen from the currently dependent candidates. Every
                // undecided node is then retested against a conditioning set that must contain it.
                last_added = k_greedy(dep);
                pc[last_added] = 1;
            } else {
                // compute the dependence of nodes that have been entered in pc
                for (i = 0; i < _nVars; i++) {
                    dep[i] = 0;
                }
                for (i = 0; i < _nVars; i++) {
                    // Shrink phase. Each member is briefly marked 0 so that it does not appear in
                    // its own conditioning set. It is then retested with last_added as the
                    // compulsory member. Any removal forces another round.
                    if ((pc[i] == 1) && (i != last_added)) {
                        pc[i] = 0;
                        sep2 = new int[_maxCondSize];
                        dep[i] = min_dep(i, target, last_added, pc, sep2);
                        pc[i] = 1;
                        if (dep[i] <= -1) { // record sep only when d-separated
                            System.arraycopy(sep2, 0, sep[i], 0, _maxCondSize);
                        }
                    }
                }
                for (i = 0; i < _nVars; i++) {
                    if ((pc[i] == 1) && (i != last_added)) {
                        if (dep[i] <= -1) {
                            pc[i] = -1;
                            stop = false;
                        }
                    }
                }
            }
        }
        while (!stop);

        // now we have the superset of pc set
        // mark the excluded nodes as not in the pc set
        for (i = 0; i < _nVars; i++) {
            if (pc[i] == -1) {
                pc[i] = 0;
            }
        }

        //write the superset of pc set to the cache
        for (i = 0; i < MAX_SIZE_CACHE_SUPERSET_PC; i++) {
            _cacheSupersetPC[target][i] = -1; // initialise the cache array
        }
        j = 0;
        for (i = 0; i < _nVars; i++) {
            if (pc[i] == 1) {
                // The cache row has a fixed width of MAX_SIZE_CACHE_SUPERSET_PC. A superset larger
                // than this stops the whole process.
                if (j >= MAX_SIZE_CACHE_SUPERSET_PC ) { // the size of cache array exceeded, need to expand the array for the correct working
                    System.out.println("\n\n Exceeding MAX_SIZE_CACHE_PC_SUPERSET. \n\n");
                    System.exit(0);
                }
                _cacheSupersetPC[target][j] = i;
                j++;
            }
        }
    }



    /* compute the minimum dependence of 2 variables with different subsets
       of a conditioning set including compulsory
    */
    private double min_dep(int var, int target, int compulsory, int[] pc, int[] sep) {
        int cond[] = new int[_maxCondSize]; // conditioning set array
        int i;


        for (i = 0; i < _maxCondSize; i++) {
            cond[i] = -1;
            sep[i] = -1;
        }
        // compute the number of nodes in the conditioning set
        int n_pc = 0;
        for (i = 0; i < _nVars; i++) {
            if ((pc[i] == 1) && (i != compulsory)) {
                n_pc++;
            }
        }

        int max_cond_size = _maxCondSize;
        if (compulsory != -1) {
            // One slot is reserved for compulsory, which is written at cond[cond_size].
            max_cond_size--;
        }
        if (max_cond_size > n_pc) {
            max_cond_size = n_pc;
        }

        int code[] = new int[n_pc];
        int j = 0;
        for (i = 0; i < _nVars; i++) {
            if ( (pc[i] == 1) && (i != compulsory)) {
                code[j] = i;
                j++;
            }
        }

        double dep = 0;
        for (int cond_size = 0; cond_size <= max_cond_size; cond_size++) {
            int cond_index[] = new int[cond_size];
            for (i = 0; i < cond_size; i++) {
                cond_index[i] = i;
            }
            // check conditional dependence independence
            boolean stop;
            do {
                stop = false;
                for (i = 0; i < cond_size; i++) {
                    cond[i] = code[cond_index[i]];
                }
                if (compulsory != -1) {
                    cond[cond_size] = compulsory;
                }

                // check the conditional dependence independence
                double aux = compute_dep(var, target, cond);
                // 0 means "untested" and is never taken as a minimum. The first nonzero result is
                // always accepted.
                if ((aux != 0) && ((dep == 0) || (aux < dep))) {
                    dep = aux;
                    // record the sep
                    if (dep <= -1) { // record when d-separated
                        for (i = 0; i < _maxCondSize; i++) {
                            sep[i] = cond[i];
                        }
                        stop = true;
                        // Setting cond_size past the limit also ends the outer loop over subset
                        // sizes.
                        cond_size = max_cond_size + 1;
                    }
                }

                if (!stop) {
                    stop = next_cond_index(n_pc, cond_size, cond_index) == 1;
                }
            }
            while (!stop);
        }
        return dep;
    }

    /**
     * Advances cond_index to the next combination of cond_size positions out of n_pc, in
     * lexicographic order. Example with n_pc=4 and size 2: [0,1], [0,2], [0,3], [1,2], and so on
     * up to [2,3]. It returns 1 when the combinations are used up. With size 0 it returns 1 at
     * once, so the empty set is tested exactly once.
     */
    private int next_cond_index(int n_pc, int cond_size, int[] cond_index) {
        boolean stop = true;
        for (int i = cond_size - 1; i >= 0; i--) {
            if (cond_index[i] < n_pc + (i) - cond_size) {
                cond_index[i]++;
                if (i < cond_size - 1) {
                    for (int j = i + 1; j < cond_size; j++) {
                        cond_index[j] = cond_index[j - 1] + 1;
                    }
                }
                stop = false;
                i = -1;
            }
        }
        return stop ? 1 : 0;
    }

    /* compute dependence between var and tar, where cond is the conditioning set;
     */
    private double compute_dep(int var, int target, int[] cond) {
        int i, j, k;

        // count the number of states in the conditioning set
        int n_cond_states = 1;
        for (i = 0; i < _maxCondSize; i++) {
            if (cond[i] != -1) {
                n_cond_states *= _nStates[cond[i]];
            }
        }

        // Returns 0 to mean "no test" when the table would average fewer than N_CASES_PER_DF cases
        // per degree of freedom. Example: 4 conditioning states, target with 3 states, var with 2
        // states gives 4*2*1*2 = 16, so any data set with fewer than 16 instances gets 0. Callers
        // treat 0 as neither dependent nor separated.
        if (n_cond_states * (_nStates[target] - 1) * (_nStates[var] - 1) * N_CASES_PER_DF > _nInsts) {
            return 0;
        }

        double ss_cond[]=new  double[n_cond_states]; // statitics of the conditioning set
        double ss_target[][]=new  double[n_cond_states][ _nStates[target]]; // statistics of the target
        double ss_var[][]=new  double[n_cond_states][ _nStates[var]]; // statistics of the var
        double ss[][][]=new  double[n_cond_states][ _nStates [target]][ _nStates[var]]; // statistics of the target & var

        for (i = 0; i < _data.numInstances(); i++) {
            int cond_state = 0;
            ICInstance inst = _data.instance(i);
            // determine the state of the instance
            for (j = 0; j < _maxCondSize; j++) {
                if (cond[j] != -1) {
                    // Mixed-radix index over the conditioning variables, taken in the order they
                    // appear in cond. Example: variables with 3 and 2 states and values (2,1) give
                    // 2*2+1 = 5, out of 6 cells. Attribute values must lie in 0..states-1, or the
                    // arrays are indexed out of range.
                    cond_state = cond_state * _nStates[cond[j]] + (int) inst.getAttValue(cond[j]);
                }
            }
            ss_cond[cond_state] += inst.weight();
            ss_target[cond_state][(int)inst.getAttValue(target)] += inst.weight();
            ss_var[cond_state][(int)inst.getAttValue(var)] += inst.weight();
            ss[cond_state][(int)inst.getAttValue(target)][(int)inst.getAttValue(var)] += inst.weight();
        }

        double statistic = 0;
        for (i = 0; i < n_cond_states; i++) {
            if (ss_cond[i] > 0) {
                for (j = 0; j < _nStates[target]; j++) {
                    if (ss_target[i][j] > 0) {
                        for (k = 0; k < _nStates[var]; k++) {
                            if (ss[i][j][k] > 0) {
                                double aux = (ss_target[i][j] * ss_var[i][k]) / ss_cond[i]; // mij
                                // Sums o*ln(o/e) over the observed cells, where e is the expected
                                // count under independence within each conditioning state. After
                                // doubling this is the G statistic. Cells with zero count add
                                // nothing, which is why they are skipped.
                                statistic += ss[i][j][k] * (Math.log(ss[i][j][k]) - Math.log(aux));
                            }
                        }
                    }
                }
            }
        }

        statistic *= 2;
        // Rounding in the logarithms can push a near-zero total slightly below 0; it is clamped to
        // 0.
        if (statistic < 0) {
            statistic = 0;
        }

        int df = 0;
        // Degrees of freedom count only the target and var states actually seen in each
        // conditioning state. Unseen states do not inflate df. A df of 0 is raised to 1 so the
        // chi-square call and the division by df stay defined.
        for (i = 0; i < n_cond_states; i++) {
            if (ss_cond[i] > 0) {
                int df_target = 0;
                for (j = 0; j < _nStates[target]; j++) {
                    if (ss_target[i][j] > 0) {
                        df_target++;
                    }
                }
                int df_var = 0;
                for (k = 0; k < _nStates[var]; k++) {
                    if (ss_var[i][k] > 0) {
                        df_var++;
                    }
                }
                df += (df_target - 1) * (df_var - 1);
            }
        }
        if (df <= 0) {
            df = 1;
        }

        double dep= 1 - ICChiSquareDistribution.getPValue(df, statistic);




        if (dep < 0) {
            dep = 0;
        } else if (dep > 1) {
            dep = 1;
        }

        // Encodes the result on one scale that callers compare against thresholds. Values of at
        // least 1 count as dependent and values of at most -1 count as separated. Here dep is 1
        // minus the p-value. When dep <= _alpha the result is 2 - dep, for example 0.03 gives
        // 1.97. Otherwise the result is -1 - dep, for example 0.5 gives -1.5. Lower values are
        // taken as stronger evidence of separation.
        if (dep <= _alpha) {
            dep = 2 - dep;
            // When dep is exactly 0, 2 + statistic/df keeps tied results ordered by the strength
            // of the statistic. For example, a statistic of 10 with 2 degrees of freedom gives 7.
            if (dep == 2) // need to differentiate when the p-value is 1 and when it is 0
                dep = 2 + statistic / df;
            return dep;
        } else {
            dep = -1 - dep;
            if (dep == -2) // need to differentiate when the p-value is 1 and when it is 0
                dep = -2 - statistic / df;
            return dep;
        }
    }

    /**
     * Samples floor(n*_kTradeoff) of the dependent candidates, with at least 1, without
     * replacement. It returns the sampled one with the largest dep. Example: 5 candidates and a
     * trade-off of 0.5 give 2 samples. Because Math.random is used, results can differ between
     * runs.
     */
    private int k_greedy(double[] dep) {
        int max, i, j, k, n_cands, n_cands_left;
        int cand[];

        // enter the candidates for growth
        n_cands = 0; // number of vars to be considered in the pc set
        for (i = 0; i < _nVars; i++) {
            if (dep[i] >= 1) {
                n_cands++;
            }
        }

        cand = new int[n_cands];
        j = 0;
        for (i = 0; i < _nVars; i++) {
            if (dep[i] >= 1) {
                cand[j] = i;
                j++;
            }
        }

        n_cands_left = n_cands;
        n_cands = (int) ((double) n_cands * _kTradeoff);
        if (n_cands < 1) {
            n_cands = 1;
        }

        max = 0;
        for (i = 0; i < n_cands; i++) {
            // randomly choose a member i from the cands set
            j = (int) Math.floor(Math.random() * n_cands_left);
            // The i == 0 test makes the first sample the starting best. This is needed because max
            // holds a variable index, not a dep value.
            if (i == 0 || dep[cand[j]] > dep[max]) {
                max = cand[j];
            }

            // remove cand[j] from cands by shifting the rest of the set left
            for ( k = j; k < n_cands_left - 1; k++) {
                cand[k] = cand[k + 1];
            }
            n_cands_left--;
        }
        return max;
    }

    void inmoralities(int i, int[] q, int[][] sep, boolean[][] net) {
        int j, k, l;
        int cond[];

        for (j = 0; j < _nVars; j++) {
            // Only already-visited nodes not adjacent to i are paired with i. If i and j stay
            // dependent given k added to sep[j], k is made a collider by removing its outgoing
            // links to i and j, leaving i -> k <- j.
            if (j != i && q[j] == -1 && !net[i][j] && !net[j][i]) {
                for (k = 0; k < _nVars; k++) {
                    if (net[i][k] && net[k][i] && net[j][k]) { // k is adjacent to both i and j
                        // test for independence of i and j conditioned on k and the sep[j]
                        boolean in_cond = false;
                        int n_conds = 0;

                        cond = new int[_maxCondSize];
                        for (l = 0; l < _maxCondSize; l++) {
                            cond[l] = sep[j][l];
                            if (cond[l] == k) {
                                in_cond = true;
                            }
                            if (cond[l] != -1) {
                                n_conds++;
                            }
                        }
                        if (!in_cond && n_conds < _maxCondSize) {
                            cond[n_conds] = k; // condition on k
                            if ( compute_dep(i, j, cond) >= 1) {
                                net[k][i] = false;
                                net[k][j] = false;
                            }
                        }
                    }
                }
            }
        }
    }
}
