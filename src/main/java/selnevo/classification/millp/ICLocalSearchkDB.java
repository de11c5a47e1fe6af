package selnevo.classification.millp;

import selnevo.classification.supervised.ICBNC;
import selnevo.core.ICData;
import selnevo.exceptions.ICParameterException;
import selnevo.graphs.ICDAG;

import java.util.ArrayList;

/**
 * k-DB local search.
 *
 */
public class ICLocalSearchkDB extends ICLocalSearchBNC
{

    /**
     * Parameter k: HC_k
     */
    private int _k;

    /**
     * Current working variable
     */
    private int _d;
  
    /**
     * Current variable parent.
     */
    private int _p;

    /**
     * New networks for the working variables
     */
    ArrayList<int[][]> _nextStruct;

    /**
     * Iterator of the next structure set.
     */
    private int _itNextStruct;

    /**
     * Creator.
     *
     * @param model model to be transformed
     * @param data dataset
     * @param classIndex class index
     * @param k parameter k
     */
    public ICLocalSearchkDB(ICBNC model, ICData data, int classIndex, int k)
    {
        super(model, data, classIndex);
        this._k = k;
        this._d = 0;
        // Skips variables with no parent array or only one parent. The loop has no upper bound, so
        // it assumes at least one variable has more parents.
        while (_parent[_d] == null || _parent[_d].length == 1) {
            _d++;
        }
        this._p = 0;
        this._nextStruct = setNextStructs();
        // Moves through the parents of _d until one yields a candidate. It assumes one does.
        while (_nextStruct.isEmpty()) {
            _p++;
            _nextStruct = setNextStructs();
        }
        this._itNextStruct = 0;
    }

    @Override
    protected int[][] nextLink() 
    {
        // When the current candidates are used up, moves to the next parent of _d, then to the
        // next variable with more than one parent. Null means every variable has been visited.
        if (_itNextStruct == _nextStruct.size()) {
            _p++;
            if (_parent[_d].length <= _p) {
                _p = 0;
                _d++;
                while (_d < _parent.length && (_parent[_d] == null || _parent[_d].length == 1)) {
                    _d++;
                }
                if (_parent.length == _d) {
                    return null;
                }
            }
            _nextStruct = setNextStructs();
            while (_p + 1 < _parent[_d].length && _nextStruct.isEmpty()) {
                _p++;
                _nextStruct = setNextStructs();
            }
            _itNextStruct = 0;
            if (_nextStruct.isEmpty()) {
                // When the remaining parents of _d give no candidates, recursing moves on to the
                // next variable.
                return nextLink();
            }
        }

        return _nextStruct.get(_itNextStruct++);
    }

    /**
     * Determines if a given 'hc' vector is a subset of 'parents'. The vectors are assumed not to contain
     * duplicates.
     *
     * @param hc  vector of integers
     * @param parents vector of integers
     * 
     * @return true if hc is a subset of parents.
     */
    private boolean compare(int[] hc, int[] parents) 
    {
        // Unequal lengths return false, so for duplicate-free inputs this is true only when both
        // hold the same set.
        if (hc == null || parents == null || hc.length!=parents.length) {
            return false;
        }
        for (int i = 0; i < parents.length; i++) {
            boolean res = false;
            for (int j = 0; j < hc.length; j++) {
                if (hc[j] == parents[i]) {
                    res = true;
                }
            }
            if (!res) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns the next set of DAGs to follow in the local search.
     *
     * @return a list of candidatas dags given the current dag.
     */
    private ArrayList<int[][]> setNextStructs() 
    {
        ArrayList<int[][]> struct = new ArrayList<>();
        int pa = _parent[_d][_p];
        // The edge from the class variable is never reversed or replaced.
        if (pa == _classIndex) {
            return struct;
        }

        // Constructing the hill climbing parent set.
        int[] hc = new int[_k+1];
        int j = 0;
        for (int i = 0; i < _parent.length; i++) {
            if (_parent[i] == null || _parent[i].length < _k + 1) {
                hc[j++] = i;
            }
        }

        ICDAG net = null; 
        try {
            net = new ICDAG(_parent, _nodes);
            // Without removing pa->_d first, the path checks below would always find that edge.
            net.removeLink(pa, _d);
        }catch (ICParameterException ex) {
            System.err.println("Error en el setNextStructs()");
        }

        // Now, try to add the reversed edge.
        if (_parent[_d].length < _k + 1) {
            if ((_parent[pa] == null || _parent[pa].length < _k + 1)
                    && net.path(_nodes.get(pa), _nodes.get(_d))==null) {
                // Each candidate is {removed edge, added edge}. Adding _d->pa closes a cycle only
                // if pa still reaches _d.
                int[][] n = {
                        {_parent[_d][_p], _d},
                        {_d, pa}};
                struct.add(n);
            }
        }else {
          if (compare(hc, _parent[_d]) && net.path(_nodes.get(pa), _nodes.get(_d))==null ) {
            int[][] n = {
                        {_parent[_d][_p], _d},
                        {_d, pa}};
                struct.add(n);
          }
          // Zero entries are variables that are neither _d nor already its parents. Each may
          // replace pa unless _d reaches it, since ps->_d would then close a cycle.
          int[] posParent = new int[this._parent.length];
          posParent[_d] = -1;
          for (int i = 0; i < _parent[_d].length; i++) {
            posParent[_parent[_d][i]] = -1;
          }
          int ps = 0;
          while (ps < posParent.length) {
              if (posParent[ps] == 0 && net.path(_nodes.get(_d), _nodes.get(ps))==null) {
                int[][] n = {
                        {_parent[_d][_p], _d},
                        {ps, _d}};
                struct.add(n);
            }
            ps++;
          }
        }
        return struct;
    }
}
