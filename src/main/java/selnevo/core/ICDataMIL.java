package selnevo.core;

import selnevo.exceptions.ICParameterException;
import selnevo.exceptions.ICParserException;
import selnevo.parsers.ICArffParser;

import java.util.ArrayList;

/**
 * A class for storing multi-instance datasets.
 */
public final class ICDataMIL extends ICData {
    //Bags are given as an array of values mapped by the ICInstances
    ArrayList<ICBagMIL> _bags;
    //Begining of the instances belonging to each bag. It is useful to make the search easier
    ArrayList<Integer> _indexBags;
    //Default size of the bags created by constantBags and randomBags
    int _defBagSize;

    /**
     * Constructor. Load a dataset with instances and bags. The dataset will be
     * constructed in the order used as parameters directly, so the instances
     * and bags will be not resorted nor modified.
     *
     * @param listOfInstances instances that form our dataset
     * @param listOfBags List of the bags that contain our dataset
     * @throws ICParameterException
     */
    public ICDataMIL( ArrayList<ICInstance> listOfInstances, ArrayList<ICBagMIL> listOfBags )
            throws ICParameterException {
        super( listOfInstances );
        addBags( listOfBags, 0 );
    }

    /**
     * Constructor. Load a dataset with the instances structured in an array and
     * a list of bags
     *
     * @param instances array of instances and their value for the attributes
     * @param listOfAttributes list of the attributes
     * @param classIndexes indexing of the class attributes in the data
     * @param listOfBags List of the bags that contain our dataset
     * @throws ICParameterException
     */
    public ICDataMIL( double[][] instances, ArrayList<ICAttribute> listOfAttributes, ArrayList<Integer> classIndexes,
            ArrayList<ICBagMIL> listOfBags ) throws ICParameterException {
        super( instances, listOfAttributes, classIndexes );
        addBags( listOfBags, 0 );
    }

    /**
     * Copy constructor
     *
     * @param dataset instance of the dataset to be copied
     * @throws ICParameterException
     */
    public ICDataMIL( ICDataMIL dataset ) throws ICParameterException {
        super( dataset );
        addBags( dataset.getBagList(), 0 );
    }

    /**
     * Convertion constructor from ICData
     *
     * @param dataset instance of the dataset to be copied
     * @throws ICParameterException
     */
    public ICDataMIL( ICData dataset ) throws ICParameterException {
        super( dataset );
        constantBags( 0, 2 );
    }

    /**
     * Constructor: reads the MI in arff format located in <code>File</code>
     * file and stores it.
     *
     * @param fileName Name of the arff data file to read
     * @param indexes Integer[] with the indexes of the class attributes
     * @throws ICParserException
     * @throws ICParameterException
     */
    public ICDataMIL ( String fileName, int[] indexes ) throws ICParserException,
            ICParameterException {
        super( fileName );
        this.setClassIndexes( indexes );
        this.constantBags( 0, 3 );
    }

    /**
     * Add a list of bags to the dataset. It is an auxiliary function
     *
     * @param bags list of bags to be added
     * @param prevSize desplacement of the data in the bag (only != 0 if
     * functions for adding instances)
     * @throws ICParameterException
     */
    public void addBags( ArrayList<ICBagMIL> bags, int prevSize ) throws ICParameterException {
        // A prevSize of 0 rebuilds both bag lists from scratch; any other value appends after the
        // existing bags, whose instances must already occupy positions 0 to prevSize-1.
        if (prevSize == 0) {
            _bags = new ArrayList<ICBagMIL>();
            _indexBags = new ArrayList<Integer>();
        }
        for (int i = 0; i < bags.size(); i++) {
            //At the end of the dataset
            _indexBags.add( prevSize );
            // Each bag is copied before its start is rewritten, so the caller's bag objects keep
            // their own first index.
            ICBagMIL b = new ICBagMIL( bags.get( i ) );
            b.setFirst( prevSize );
            // Bags are laid out back to back: with lengths 3, 2 and 4 starting at 0, the starts
            // become 0, 3 and 5 and prevSize ends at 9.
            prevSize += b.length();
            _bags.add( b );
        }
        // The bags must cover every instance exactly; with 10 instances and bags adding up to 9
        // this throws, but the bags added so far stay in the lists.
        if (_instances.size() != prevSize) {
            throw new ICParameterException( "The bags are not correct!!!" );
        }
    }

    /**
     * Create the bags in the dataset using constant bag size. The last bag
     * could have a different size
     *
     * @param prevSize desplacement of the data in the bag (only != 0 if
     * functions for adding instances)
     * @param length lenght of the bags
     * @throws ICParameterException
     */
    public void constantBags( int prevSize, int length ) throws ICParameterException {
        _defBagSize = length;
        constantBags( prevSize );
    }

    /**
     * Create the bags in the dataset using constant bag size. The last bag
     * could have a different size. Lenght of the bags is taken from the
     * default bag size (_defBagSize).
     *
     * @param prevSize desplacement of the data in the bag (only != 0 if
     * functions for adding instances)
     */
    public void constantBags( int prevSize ) {
        if (_defBagSize < 1) {
            throw new IllegalStateException( "The default bag size has not been set" );
        }
        int nInsts = _instances.size();
        if (prevSize == 0) {
            _bags = new ArrayList<ICBagMIL>();
            _indexBags = new ArrayList<Integer>();
        }
        int len = 0;
        // Bags are consecutive slices of size _defBagSize, so 10 instances with size 3 give bags
        // starting at 0, 3, 6 and 9, the last holding one instance.
        for (int i = prevSize; i < nInsts; i += _defBagSize) {
            _indexBags.add( i );
            len = _defBagSize;
            // Only the final bag can be shorter, and it takes whatever instances are left.
            if (i + len > nInsts) {
                len = nInsts - i;
            }
            ArrayList<ICInstance> bagInstances = new ArrayList<ICInstance>();
            for (int u = 0; u < len; u++) {
                bagInstances.add( _instances.get( i + u ) );
            }
            // A bag that cannot be built is reported and skipped, but its start was already
            // recorded in _indexBags, so the two lists can then disagree in length.
            try {
                ICBagMIL bag = new ICBagMIL( bagInstances, i, _classIndexes.get( 0 ) );
                _bags.add( bag );
            } catch (ICParameterException e) {
                System.out.println( "The instances used to create the bag are not compatible" );
                System.out.println( e );
            }
        }
    }

    /**
     * Create the bags in the dataset using a stratified seleccion of the
     * instances.
     *
     * @param nBags number of bags to create in the dataset
     */
    public void stratifiedBags( int nBags ) {
        int nInsts = _instances.size();
        // At least two bags are needed, each getting at least two instances on average; with 7
        // instances and 4 bags, 7/4 is 1 and nothing changes.
        if (nBags < 2 || nInsts / nBags < 2) { //There is no need for sort or change the bags
            System.out.println( "El numero de bags no es admisible." );
            return;
        }
        // The class attribute is taken to be nominal, and every class value is used as an index
        // into counts and dist, so it must lie between 0 and card-1.
        int card = _attList.get( _classIndexes.get( 0 ) ).getAttCardinality();
        int counts[] = new int[card];
        //Share the indexes of the instances between the classes
        ArrayList<ArrayList<Integer>> dist = new ArrayList<ArrayList<Integer>>();
        ArrayList<ArrayList<ICInstance>> newBags =
                new ArrayList<ArrayList<ICInstance>>();
        for (int i = 0; i < card; i++) {
            dist.add( new ArrayList<Integer>() );
        }
        for (int i = 0; i < nBags; i++) {
            newBags.add( new ArrayList<ICInstance>() );
        }
        //Stratified division in the origian data
        for (int i = 0; i < nInsts; i++) {
            int classValue = (int) _instances.get( i ).getAttValue( _classIndexes.get( 0 ) );
            counts[classValue]++;
            dist.get( classValue ).add( i );
        }
        //Select a bag to put the data
        int actCard = 0, actInst = 0, actBag = 0, iInst, j;
        // Instances are dealt out class by class in round-robin order over the bags, so each class
        // is spread as evenly as possible; with 5 instances of one class and 2 bags, the bags get
        // 3 and 2.
        for (int i = 0; i < nInsts; i++) {
            // This moves on to the next class once all of its instances have been placed; empty
            // classes are skipped because their count is 0.
            while (actInst >= counts[actCard]) {
                actCard++;
                actInst = 0;
            }
            //Select the next instance of the current class (random)
            j = (int) Math.floor( Math.random() * dist.get( actCard ).size() );
            iInst = dist.get( actCard ).remove( j );
            newBags.get( actBag ).add( _instances.get( iInst ) );
            actInst++;
            actBag++;
            actBag %= nBags;
        }
        // The instance list is rebuilt in bag order, so each bag once again covers one contiguous
        // range of positions.
        _bags.clear();
        _indexBags.clear();
        _instances.clear();
        actInst = 0;
        for (int i = 0; i < nBags; i++) {
            _instances.addAll( newBags.get( i ) );
            _indexBags.add( actInst );
            try {
                _bags.add( new ICBagMIL( newBags.get( i ), actInst, _classIndexes.get( 0 ) ) );
            } catch (ICParameterException e) {
                System.out.println( "The instances used to create the bag are not compatible2" );
            }
            actInst += newBags.get( i ).size();
        }
    }
    
    /**
     * Auxiliary method to generate the random size of a bag
     * 
     * @param k maximum (and minimum) displacement of the bag size
     * @return random integer between defBagSize-k and defBagSize+k
     */
    public int generateBagSize (int k) {
        // The offset is uniform over 0 to 2k, so with _defBagSize 5 and k 2 the size is between 3
        // and 7.
        double offset = Math.floor( (2*k+1)*Math.random() );
        return (int)offset + (_defBagSize - k);
    }
    /**
     * Create the bags in the dataset using a random selection of the
     * instances.
     *
     * @param prevSize desplacement of the data in the bag (only != 0 if
     * functions for adding instances are given)
     * @param length lenght of the bags
     * @param k maximum deviation from the default bag size
     */
    public void randomBags( int prevSize, int length, int k ) {
        _defBagSize = length;
        randomBags( prevSize, k );
    }
    
    /**
     * Create the bags in the dataset using a random selection of the
     * instances. The default size of the bags is taken from class (_defBagSize)
     * 
     * @param prevSize desplacement of the data in the bag (only != 0 if
     * functions for adding instances are given)
     * @param k maximum deviation from the default bag size
     */
    public void randomBags( int prevSize, int k ){
        int nInsts = _instances.size();
        if (prevSize == 0) {
            _bags = new ArrayList<ICBagMIL>();
            _indexBags = new ArrayList<Integer>();
        }
        int bagSize = 0;
        for (int i = prevSize; i < nInsts; i += bagSize) {
            // A generated size of 0 or less, which happens when k is at least _defBagSize, leaves
            // i unchanged or moves it back, and the loop stops making progress.
            bagSize = this.generateBagSize( k );
            _indexBags.add( i );
            // The last bag is cut down to the instances that remain.
            if (i + bagSize > nInsts) {
                bagSize = nInsts - i;
            }
            ArrayList<ICInstance> bagInstances = new ArrayList<ICInstance>();
            for (int u = 0; u < bagSize; u++) {
                bagInstances.add( _instances.get( i + u ) );
            }
            try {
                ICBagMIL bag = new ICBagMIL( bagInstances, i, _classIndexes.get( 0 ) );
                _bags.add( bag );
            } catch (ICParameterException e) {
                System.out.println( "The instances used to create the bag are not compatible" );
            }
        }
    }
    /**
     * Add a set of new instances to the dataset, together with the bags
     * that contain them. The new bags are placed after the existing ones.
     * 
     * @param instances array with the instances to be added to the dataset
     * @param bags list of bags with the instances to be added
     * @throws ICParameterException 
     */
    public void addInstances( ArrayList<ICInstance> instances, ArrayList<ICBagMIL> bags )
            throws ICParameterException {
        // The old instance count has to be read before the new instances are appended, because it
        // becomes the start offset of the first new bag.
        int nInsts = _instances.size();
        super.addInstances( instances );
        addBags( bags, nInsts );
    }

    /**
     * Remove a set of instances at once (selected instances and bags)
     *
     * @param indexes index of the instances to be removed
     * @param remove true if the selected instances (and their bags) are
     * removed, false if only they are kept
     */
    @Override
    public void filterInstances( ArrayList<Integer> indexes, boolean remove ) {
        if (_instances == null) {
            return;
        }
        int size = indexes.size(), i, j, b, l;
        ArrayList<Integer> res = new ArrayList<Integer>();
        ArrayList<ICBagMIL> resbag = new ArrayList<ICBagMIL>();
        // Every requested index pulls in its whole bag, so removal and retention always work on
        // whole bags. A bag is added again if it is reached through a different instance of the
        // same bag.
        for (i = 0; i < size; i++) {
            if (!res.contains( indexes.get( i ) )) {
                // whichBag returns -1 for an index before the first bag or when there are no bags,
                // and get(-1) then throws.
                b = whichBag( indexes.get( i ) );
                resbag.add( _bags.get( b ) );
                l = _bags.get( b ).length();
                for (j = 0; j < l; j++) {
                    res.add( _indexBags.get( b ) + j );
                }
            }
        }
        size = res.size();
        ArrayList<ICInstance> instances = new ArrayList<ICInstance>();
        for (i = 0; i < size; i++) {
            instances.add( _instances.get( res.get( i ) ) );
        }
        if (remove) { //Remove the intances passed as parameters
            // removeAll and retainAll compare instances with equals, so an instance equal to one
            // in a selected bag is affected too, even if it sits in another bag.
            _instances.removeAll( instances );
            _bags.removeAll( resbag );
        } else { //Only leave the parameter instances
            _instances.retainAll( instances );
            _bags.retainAll( resbag );
        }
        size = _bags.size();
        // Once filtering is done, the starts are rebuilt from 0 in the order of the remaining
        // bags, so the bags stay contiguous.
        _indexBags = new ArrayList<Integer>();
        int insts = 0;
        ICBagMIL b2;
        for (i = 0; i < size; i++) {
            _indexBags.add( insts );
            b2 = _bags.get( i );
            b2.setFirst( insts );
            _bags.set( i, b2 );
            insts += _bags.get( i ).length();
        }
    }

    /**
     * Return which bag corresponds to the index given as parameter
     *
     * @param ind index of the instance to be searched
     * @return the associated bag if it exists and -1 if nor
     */
    public int whichBag( int ind ) {
        int i;
        if (_bags == null || _bags.size() < 1) {
            return -1;
        }
        // This depends on _indexBags being in ascending order. The result is the last bag whose
        // start is not greater than ind, so any index past the end falls in the last bag.
        for (i = 0; i < _indexBags.size(); i++) {
            if (_indexBags.get( i ) > ind) {
                break;
            }
        }
        return i - 1;
    }

    /**
     * Merge two ICDataMIL. It is based in add objects function. It creates a
     * new dataset
     *
     * @param dataset instances of the dataset to be aggregated
     * @return new dataset with the aggregation of the datasets
     */
    public ICDataMIL merge( ICDataMIL dataset ) {
        // If the copy or the append fails, the exception is swallowed and null or a partly built
        // dataset is returned.
        ICDataMIL newData = null;
        try {
            newData = new ICDataMIL( this );
            newData.addInstances( dataset._instances, dataset._bags );
            newData.setName( "merge.of." + _name + ".and." + dataset.getName() );
        } catch (ICParameterException e) {
        }
        return newData;
    }
    
    /**
     * Join two ICDataML datasets, based on addInstances function. 
     * See the warnings in that particular function. 
     * 
     * @param dataset 
     */
    public void join( ICDataMIL dataset ) {
        // A failure is swallowed here, leaving the instances appended and the name unchanged.
        try {
            this.addInstances( dataset._instances, dataset._bags );
            this.setName( "merge.of." + _name + ".and." + dataset.getName() );
        } catch (ICParameterException e) {
        }
    }

    /**
     * Get the list of all the bags in the dataset
     *
     * @return complete list of bags
     */
    public ArrayList<ICBagMIL> getBagList() {
        // The live list is returned, so changes made through it act on this dataset directly.
        return _bags;
    }

    /**
     * Get the bag at some specified position.
     *
     * @param i index of the bag to be returned
     * @return an ICbag object form the list
     */
    public ICBagMIL getBag( int i ) {
        return _bags.get( i );
    }

    /**
     * Returns a list of bags set at the positions passes as a List.
     *
     * @param iBags Array which indicates which bags are important.
     * @return An list of bags
     */
    public ArrayList<ICBagMIL> getBags( ArrayList<Integer> iBags ) {
        ArrayList<ICBagMIL> bags = new ArrayList<ICBagMIL>();
        for (int i = 0; i < iBags.size(); i++) {
            bags.add( _bags.get( iBags.get( i ) ) );
        }
        return bags;
    }

    /**
     * How many bags are in the dataset
     *
     * @return Number of bags in the dataset
     */
    public int numBags() {
        return _bags.size();
    }

    /**
     * Delete a bag of the dataset. It will remove all the instances
     *      associated to the bag
     * @param iBag Which bag has to be removed
     * @return list with the instances removed from the dataset
     */
    public ArrayList<ICInstance> delBag( int iBag ) {
        // Only the upper bound is checked; a negative index throws.
        if (iBag >= _bags.size()) {
            return null;
        }
        ArrayList<ICInstance> res = new ArrayList<ICInstance>();
        int first = _bags.get( iBag ).getFirst();
        int length = _bags.get( iBag ).length();
        // Each pass removes the element at first, because every removal shifts the rest of the bag
        // down into that position.
        for (int i = first; i < first + length; i++) {
            res.add( _instances.remove( first ) );
        }
        // The bags after the removed one move back by its length, so that starts remain
        // contiguous.
        for (int i = iBag + 1; i < _bags.size(); i++) {
            int n = _bags.get( i ).getFirst() - length;
            _bags.get( i ).setFirst( n );
            _indexBags.set( i, n );
        }
        _indexBags.remove( iBag );
        _bags.remove( iBag );
        return res;
    }

    /**
     * Add a new bag to the dataset. The index of the bag will be the final
     *      number
     * @param insts Set of ICInstances that form up the new bag
     */
    public void addBag( ArrayList<ICInstance> insts ) {
        try {
            // The new bag starts at the current instance count, so the count has to be read before
            // the instances are appended.
            ICBagMIL nBag = new ICBagMIL( insts, _instances.size(), _classIndexes.get( 0 ) );
            _bags.add( nBag );
        } catch (ICParameterException ex) {
            System.out.println( "There is a problem with the new bag." );
        }
        _indexBags.add( _instances.size() );
        _instances.addAll( insts );
    }

    /**
     * Set a bag at an specific index of the list
     *
     * @param i index of the bag to be set or modified
     * @param bag new bag
     */
    public void setBag( int i, ICBagMIL bag ) {
        // The bag's first index and _indexBags are left untouched, so the new bag has to cover the
        // same range as the old one.
        _bags.set( i, bag );
    }

    /**
     * Add some instances to the dataset in a specific bag
     *
     * @param insts Set of ICInstances to be added to a bag
     * @param iBag Which bag has to be modified
     */
    public void setInstancesBag( ArrayList<ICInstance> insts, int iBag ) {
        if (iBag >= _bags.size()) {
            return;
        }
        int nInsts = insts.size();
        // The bag is updated before the later starts are shifted; the new instances are then put
        // at the bag's start, which itself does not move.
        _bags.get( iBag ).addInstances( insts, _classIndexes.get( 0 ) );
        for (int i = iBag + 1; i < _bags.size(); i++) {
            int n = _bags.get( i ).getFirst() + nInsts;
            _bags.get( i ).setFirst( n );
            _indexBags.set( i, n );
        }
        // Because the insertion is at the bag's start and not at its end, the new instances come
        // before the bag's existing ones.
        _instances.addAll( _bags.get( iBag ).getFirst(), insts );
    }

    /**
     * Add an instance to a specific bag
     *
     * @param inst ICInstance to be added to the dataset
     * @param iBag Which bag has to be modified
     */
    public void setInstanceBag( ICInstance inst, int iBag ) {
        if (iBag >= _bags.size()) {
            return;
        }
        _bags.get( iBag ).addInstance( inst.getAttValue( _classIndexes.get( 0 ) ) );
        for (int i = iBag + 1; i < _bags.size(); i++) {
            int n = _bags.get( i ).getFirst() + 1;
            _bags.get( i ).setFirst( n );
            _indexBags.set( i, n );
        }
        _instances.add( _bags.get( iBag ).getFirst(), inst );
    }

    /**
     * Removes some instances from a specific bag. If all the instances of
     *      the bag are selected, the whole bag is removed.
     *
     * @param iInsts Which instances to be removed in the bag
     * @param iBag Which bag has to be modified
     * @return A list of removed instances
     */
    public ArrayList<ICInstance> delInstances( ArrayList<Integer> iInsts, int iBag ) {
        ICBagMIL bag = _bags.get( iBag );
        // The indexes in iInsts are absolute positions in the dataset and are not checked to be
        // inside the bag.
        if (iInsts.size() > bag.length()) {
            return null;
        }
        if (bag.length() == iInsts.size()) {
            return delBag( iBag );
        }
        //delete instances and class
        double val;
        for (int i = 0; i < iInsts.size(); i++) {
            val = _instances.get( iInsts.get( i ) ).getAttValue( _classIndexes.get( 0 ) );
            bag.delInstance( val );
        }
        //Decrement the indexes of the following bags
        for (int i = iBag + 1; i < _bags.size(); i++) {
            int n = _bags.get( i ).getFirst() - iInsts.size();
            _bags.get( i ).setFirst( n );
            _indexBags.set( i, n );
        }
        ArrayList<ICInstance> ret = new ArrayList<ICInstance>();
        // Removal runs from the last index to the first so that earlier removals do not shift
        // positions still waiting to be removed. This only holds when iInsts is in ascending
        // order, and the instances come back in reverse order.
        for (int i = iInsts.size() - 1; i >= 0; i--) {
            ret.add( _instances.remove( iInsts.get( i ).intValue() ) );
        }
        return ret;
    }

    /**
     * Returns a ICInstance selected. This method will determine in which
     *      bag is the instance and will remove it.
     *
     * @param iInst Which instance to be removed
     * @return A instance which is removed from the bag and
     *      the data set
     */
    public ICInstance delInstance( int iInst ) {
        int i;
        // This finds the first bag whose end lies beyond iInst. For an index past the last bag, i
        // equals the number of bags and the lookup below throws.
        for (i = 0; i < _bags.size(); i++) {
            if ((_bags.get( i ).getFirst() + _bags.get( i ).length()) > iInst) {
                break;
            }
        }
        return delInstance( iInst, i );
    }

    /**
     * Removes a selected instance from a bag. If the bag is only composed
     *      of the selected instance, it will also remove the bag.
     *
     * @param iInst Which instance has to be removed
     * @param iBag Which bag has to be modified
     * @return A instance which is removed from the bag and
     *      the data set
     */
    public ICInstance delInstance( int iInst, int iBag ) {
        if (iInst >= _instances.size()) {
            return null;
        }
        // When a bag has a single instance, the whole bag is removed and its starts are kept
        // consistent by delBag.
        if (_bags.get( iBag ).length() == 1) {
            ArrayList<ICInstance> res = delBag( iBag );
            return res.get( 0 );
        }
        double val = _instances.get( iInst ).getAttValue( _classIndexes.get( 0 ) );
        _bags.get( iBag ).delInstance( val );
        for (int i = iBag + 1; i < _bags.size(); i++) {
            int n = _bags.get( i ).getFirst() - 1;
            _bags.get( i ).setFirst( n );
            _indexBags.set( i, n );
        }
        return _instances.remove( iInst );
    }

    /**
     * Returns a subset of the current dataset where only some bags are
     *      related to the new set.
     *
     * @param iBags A list of indexes referring to the bags that have to be
     *      keeped and inserted into the new dataset.
     * @return A new dataset which contains only a subset of the bags
     *      originally stored in this dataset.
     * @throws selnevo.exceptions.ICParameterException
     */
    public ICDataMIL subSet( ArrayList<Integer> iBags ) throws ICParameterException {
        // The bags are copied in the order given, and their instances are copied in the same
        // order, so the new dataset is laid out to match them.
        ArrayList<ICInstance> insts = new ArrayList<ICInstance>();
        int first, last;
        for (int i = 0; i < iBags.size(); i++) {
            first = _bags.get( iBags.get( i ) ).getFirst();
            last = _bags.get( iBags.get( i ) ).length() + first;
            for (int j = first; j < last; j++) {
                insts.add( new ICInstance( _instances.get( j ) ) );
            }
        }
        return new ICDataMIL( insts, getBags( iBags ) );
    }

    /**
     * This function converts the dataMIL into a dataML without bags. The negative
     * examples are inserted as they arrive, nut the bag index is not added into 
     * the dataset
     * 
     * Notice that the negative bags are those with label = 0
     * 
     * @return the dataset without bags
     * @throws ICParameterException 
     */
    public ICData toSemiSupervised() throws ICParameterException {
        ArrayList<ICInstance> insts = new ArrayList<ICInstance>();
        int first, last;
        for (int i=0; i<_bags.size(); i++) {
            ICBagMIL act = _bags.get(i);
            // Every instance in a bag labelled 0 keeps its class value. Instances in any other bag
            // get NaN as their class, so they become unlabelled.
            if ( act.getLabel() == 0 ) { //Negative bag: instances are copied as they are
                first = act.getFirst();
                last = act.getFirst() + act.length();
                for (int j = first; j < last; j++) {
                    insts.add( new ICInstance( _instances.get( j ) ) );
                }
            } else { //If it is positive, only figure out the unlabeled instances
                first = act.getFirst();
                last = act.getFirst() + act.length();
                for (int j = first; j < last; j++) {
                    ICInstance copy = new ICInstance(_instances.get( j ) );
                    copy.setAttValue(_classIndexes.get(0), Double.NaN);
                    insts.add( copy );
                }
            }
        }
        return new ICData(insts);
    }

    /**
     * Swap two specific instances in the dataset and change the bags of them.
     *      This movement would change the distribution of the instances inside
     *      bags.
     * 
     * @param a index of the first instance
     * @param b index of the second instance
     * @param bA bag that contains the first instance
     * @param bB bag that contains the second instance
     */
    public void swapInstancesByBags( int a, int b, int bA, int bB ) {
        ICInstance instA = _instances.get( a );
        ICInstance instB = _instances.get( b );
        _instances.set( a, instB );
        _instances.set( b, instA );
        ICBagMIL bag = _bags.get( bA );
        // Only the bags' class tallies change here; the bags' positions stay as they are, so the
        // instances have to lie inside bA and bB respectively.
        bag.delInstance( instA.getAttValue( _classIndexes.get( 0 ) ) );
        bag.addInstance( instB.getAttValue( _classIndexes.get( 0 ) ) );
        bag = _bags.get( bB );
        bag.delInstance( instB.getAttValue( _classIndexes.get( 0 ) ) );
        bag.addInstance( instA.getAttValue( _classIndexes.get( 0 ) ) );
    }

    /**
     * Swap two specific instances in the dataset without changing the bags.
     *
     * @param a index of the first instance
     * @param b index of the second instance
     */
    public void swapInstances( int a, int b ) {
        // The bag tallies are not updated, so swapping instances across bags leaves those tallies
        // stale.
        ICInstance instA = _instances.get( a );
        ICInstance instB = _instances.get( b );
        _instances.set( a, instB );
        _instances.set( b, instA );
    }

    /**
     * Order the instances by their class value. The list of bags is cleared.
     */
    public void orderInstances() {
        int nInsts = _instances.size();
        int card = _attList.get( _classIndexes.get( 0 ) ).getAttCardinality();
        ArrayList<ArrayList<Integer>> dist = new ArrayList<ArrayList<Integer>>();
        for (int i = 0; i < card; i++) {
            dist.add( new ArrayList<Integer>() );
        }
        for (int i = 0; i < nInsts; i++) {
            // The sort is stable: within each class value, instances keep their original relative
            // order.
            dist.get( (int) _instances.get( i ).getAttValue( _classIndexes.get( 0 ) ) ).
                    add( i );
        }
        ArrayList<ICInstance> newList = new ArrayList<ICInstance>();
        for (int i = 0; i < card; i++) {
            for (int j = 0; j < dist.get( i ).size(); j++) {
                newList.add( _instances.get( dist.get( i ).get( j ) ) );
            }
        }
        // The instance list is replaced while _indexBags is left as it was, and the bag list is
        // cleared. Bags have to be rebuilt before anything that uses the bag indexes is called.
        _instances = newList;
        _bags.clear();
    }

    /**
     * Returns a String representing the dataset using the ARFF format.
     *
     * @return A String representing the complete dataset
     */
    @Override
    public String toString() {
        return ICArffParser.print( this );
    }
}
