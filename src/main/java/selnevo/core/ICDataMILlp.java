package selnevo.core;

import selnevo.exceptions.ICParameterException;
import selnevo.exceptions.ICParserException;
import selnevo.parsers.ICArffParser;

import java.util.ArrayList;

/**
 * This class extends the superclass ICData and defines the data structure
 * used for learning in the LapMIL algorithm. In this algorithm only the bags
 * will be labeled with its class label. This means that the instances of the dataset are
 * not labeled and that it does not make any sense to keep the information about its
 * class: the instances in the MIL issue do not have any class value, it is really a
 * bag attribute.
 * <p/>
 * In order to use this class the only information needed is the instances,
 * their attributes and the indexes of the class attributes and the information
 * about the bags (that contain the rest of the needed information). From this
 * information the superclass' constructor will be called at first and after that
 * the information about the bags will be set.
 */

public final class ICDataMILlp extends ICData {

    /**
     * A set of bags will be stored in this attribute. The bags save the
     * information about its label and some other information about the
     * instances in the instance set.
     */
    ArrayList<ICBagMILlp> _bags;
    /**
     * This list stores the index of its first instance for every bag in the list.
     */
    ArrayList<Integer> _indexBags;
    /**
     * When splitting the set in constant or random bags it will be created bags with a
     * size near to this value.
     */
    int _defBagSize;

    /**
     * Using this constructor the information about the attributes and the instances in
     * every bag will be expected, together with the information about the number
     * of instances (and attributes) and the index of the class attributes.
     */
    public ICDataMILlp(ArrayList<ICInstance> listOfInstances,
                       ArrayList<ICBagMILlp> listOfBags) throws ICParameterException {

        super(listOfInstances);
        addBags(listOfBags, 0);
    }

    /**
     * This constructor creates a new multiple instance dataset with the instances
     * and the bags in the same position as the indexes in the parameters.
     * The different bags in the bag array are created by using only the class
     * attribute and the number of repetitions in the data (that was generated
     * using the number of instances and the properties of the class attribute.
     * The initialization of the attributes of the object is done using the super
     * class constructor.
     *
     * @param instances
     * @param listOfAttributes
     * @param classIndexes     indices of the class attributes
     * @param listOfBags
     */
    public ICDataMILlp(double[][] instances, ArrayList<ICAttribute> listOfAttributes,
                       ArrayList<Integer> classIndexes, ArrayList<ICBagMILlp> listOfBags) throws ICParameterException {

        super(instances, listOfAttributes, classIndexes);
        addBags(listOfBags, 0);
    }

    /**
     * This constructor makes a deep copy of the dataset passed as parameter.
     *
     * @param dataset
     */
    public ICDataMILlp(ICDataMILlp dataset) throws ICParameterException {
        super(dataset);
        // addBags copies each bag, so the new dataset does not share bag objects with the source.
        addBags(dataset.getBagList(), 0);
    }

    /**
     * This constructor generates a multiple instance dataset from a single instance dataset passed as parameter.
     * According to the classification of the instances constant bags with size 2 will be created.
     *
     * @param dataset
     */
    public ICDataMILlp(ICData dataset) throws ICParameterException {
        super(dataset);
        // Bags of 2 consecutive instances are built on the first class attribute, following the
        // current order of the instances.
        constantBags(0, 2);
    }

    /**
     * This constructor generates a multiple instance dataset from a single instance dataset uploaded from the filesystem
     * by setting an index class and generating constant bags with size 3.
     *
     * @param arffFilePath
     * @param indexes
     * @throws ICParserException
     * @throws selnevo.exceptions.ICParameterException
     *
     */
    public ICDataMILlp(String arffFilePath, int[] indexes) throws ICParserException, ICParameterException {
        super(arffFilePath);
        // The class indexes must be set before bags are built, because constantBags reads the
        // first class index.
        setClassIndexes(indexes);
        constantBags(0, 3);
    }

    /**
     * This method sets the bag information of the object.
     *
     * @param bags
     */
    public void addBags(ArrayList<ICBagMILlp> bags, int prevSize)
            throws ICParameterException {
        // A prevSize of 0 starts a fresh bag list. Any other value appends after bags that already
        // cover prevSize instances, which is how addInstances extends the dataset.
        if (prevSize == 0) {
            _bags = new ArrayList<>();
            _indexBags = new ArrayList<>();
        }
        for (int i = 0; i < bags.size(); i++) {
            // _indexBags.get(i) and the first index of bag i must always be equal. Methods that
            // shift bags update both together.
            _indexBags.add(prevSize);
            // The bag is copied and its first index is rebased to prevSize. Bags taken from
            // another dataset therefore keep their lengths and labels but not their old positions.
            ICBagMILlp b = new ICBagMILlp(bags.get(i));
            b.setFirst(prevSize);
            prevSize += b.length();
            _bags.add(b);
        }
        // Every bag must cover a contiguous run of instances, and the bags together must cover the
        // whole list exactly once. A mismatch here means the bag lengths do not add up to the
        // number of instances.
        if (_instances.size() != prevSize) {
            throw new ICParameterException("The bags are not correct!!!");
        }
    }

    /**
     * Constructor made in order to create different bags in a data set. It reserves space for the bags and calls the
     * method constantBags to set its content. The method constantBag is sequential so every bag will contain a number
     * of consecutive instances.
     *
     * @param prevSize numInstances up to now in the dataset.
     * @param bagSize  size of the bags that will be created. If the number of remaining instances is lower thant this
     *                 value the remaining instances will make another bag with size less than this parameter.
     * @throws selnevo.exceptions.ICParameterException
     *
     */
    public void constantBags(int prevSize, int bagSize) throws ICParameterException {
        _defBagSize = bagSize;
        constantBags(prevSize);
    }

    /**
     * Method for creating constant size bags without having the bag size.
     *
     * @param prevSize
     */
    public void constantBags(int prevSize) {
        if (_defBagSize < 1) {
            throw new IllegalStateException("The default bag size has not been set");
        }
        int nInsts = _instances.size();
        if (prevSize == 0) {
            _bags = new ArrayList<>();
            _indexBags = new ArrayList<>();
        }
        // Bags are made from consecutive instances starting at prevSize. Only the last bag can be
        // shorter. For example, 7 instances with size 3 give bags of 3, 3 and 1.
        for (int i = prevSize; i < nInsts; i += _defBagSize) {
            _indexBags.add(i);
            int ult = _defBagSize;
            if (i + ult > nInsts) {
                ult = nInsts - i;         // In the last bag not all the subinstances will be creating a bag of different size.
            }

            ArrayList<ICInstance> arr = new ArrayList<>();
            for (int u = 0; u < ult; u++) {
                arr.add(_instances.get(i + u));
            }
            // A bag that cannot be built is only reported. Its start index has already been added
            // to _indexBags, so the two lists then differ in length.
            try {
                ICBagMILlp bag = new ICBagMILlp(arr, i, _classIndexes.get(0));
                _bags.add(bag);
            } catch (ICParameterException e) {
                System.out.println("The instances used to create the bag are not compatible");
                System.out.println(e);
            }
        }
    }

    /**
     * Method for creating the stratified bags (with similar number of instances for each class
     * and with the same size) for this dataset. Because the number of instances of each class is not necessarily a
     * multiple of the bagSize some of the bags will not be full (the instances of the last bag will contain less
     * instances of the ones in the rest of the bag).
     *
     * @param size
     */
    public void stratifiedBagSize(int size) {

        int nInsts = _instances.size();
        // Rounding the bag count up gives about size instances per bag. For example, 10 instances
        // with size 3 give ceil(3.33) = 4 bags.
        int num = (int) Math.ceil(((float) nInsts) / size);
        stratifiedBags(num);
    }

    /**
     * This method creates the bags of the dataset. In this case there are no given constraints in the properties of
     * the bags created so every bag will contain instances of different tags and when it is possible, the distribution
     * of tags of the bag will mimic the one of the dataset but always creating full bags with the number of instances
     * indicated.
     *
     * @param nBags
     */
    public void stratifiedBags(int nBags) {

        int nInsts = _instances.size();
        // At least 2 bags are required, each with at least 2 instances on average. For example, 7
        // instances cannot make 4 bags, since 7 / 4 = 1.
        if (nBags < 2 || nInsts / nBags < 2) {
            System.out.println("El numero de bags no es admisible.");
            return;
        }
        // First it is created a temporal set in which the instances will be covered by tag
        int card = _attList.get(_classIndexes.get(0)).getAttCardinality();
        int counts[] = new int[card];
        ArrayList<ArrayList<Integer>> dist = new ArrayList<>();
        ArrayList<ArrayList<ICInstance>> newBags = new ArrayList<>();
        for (int i = 0; i < card; i++) {
            dist.add(new ArrayList<Integer>());
        }
        for (int i = 0; i < nBags; i++) {
            newBags.add(new ArrayList<ICInstance>());
        }
        // The indexes of instances are separated by tag
        for (int i = 0; i < nInsts; i++) {
            int lloc = (int) _instances.get(i).getAttValue(_classIndexes.get(0));
            counts[lloc]++;
            dist.get(lloc).add(i);
        }

        // The instances are copied using the index of the list and taking randomly the instances of every tag.
        int actCard = 0, actInst = 0, actBag = 0;
        for (int i = 0; i < nInsts; i++) {

            // This skips tags whose instances have all been placed. Tags are consumed in order, so
            // every instance of tag 0 is dealt before any of tag 1, and so on.
            while (actInst >= counts[actCard]) {
                actCard++;
                actInst = 0;
            }
            // A random remaining index of the current tag is picked, so the order inside a tag is
            // shuffled.
            int j = (int) Math.floor(Math.random() * dist.get(actCard).size());
            int iInst = dist.get(actCard).remove(j);
            newBags.get(actBag).add(_instances.get(iInst));
            actInst++;
            // Instances are dealt round-robin across the bags, so each tag spreads evenly over the
            // bags. For example, 10 instances into 3 bags gives sizes 4, 3 and 3.
            actBag++;
            actBag %= nBags;
        }
        _bags.clear();
        _indexBags.clear();
        // The instance list is rebuilt bag by bag below, so instance order always follows bag
        // order after this call.
        _instances.clear();
        // Finally the bags are created using these sets of instances.
        actInst = 0;
        for (int i = 0; i < nBags; i++) {
            _instances.addAll(newBags.get(i));
            _indexBags.add(actInst);
            try {
                _bags.add(new ICBagMILlp(newBags.get(i), actInst, _classIndexes.get(0)));
            } catch (ICParameterException e) {
                System.out.println("The instances used to create the bag are not compatible2");
            }
            actInst += newBags.get(i).size();
        }
    }

    /**
     * This method creates constant bags with the same size that will be sampled from all the instances of the dataset.
     * This method does not create stratified bags so the classification problem is low.
     *
     * @param bagSize
     * @throws selnevo.exceptions.ICParameterException
     */
    public void uniformSamplingBags(int bagSize) throws ICParameterException {

        int nInsts = _instances.size();
        // The bag size must be at least 2 and smaller than the number of instances. Otherwise
        // nothing changes.
        if (bagSize >= nInsts || bagSize < 2) {
            System.out.println("El bag size no es admisible.");
            return;
        }

        ArrayList<ICInstance> newInstances = new ArrayList<>();

        //	 The instances are copied in a random order.
        for (; nInsts > 0; nInsts--) {
            int i = (int) Math.floor(nInsts * Math.random());
            ICInstance aux = _instances.remove(i);
            newInstances.add(aux);
        }

        _instances = newInstances;
        constantBags(0, bagSize);
    }

    /**
     * Method for generating a bag size by using a default bag size and a displacement.
     *
     * @param k
     */
    public int generateBagSize(int k) {
        // act falls in 0..2k, so the size falls in _defBagSize-k .. _defBagSize+k. For example, a
        // default of 5 with k = 1 gives 4, 5 or 6.
        int act = (int) Math.floor((2 * k + 1) * Math.random());
        return (_defBagSize - k + act);
    }

    /**
     * Method for creating varying size bags for the dataset
     *
     * @param prevSize
     * @param bagSize
     * @param k
     */
    public void randomBags(int prevSize, int bagSize, int k) {
        _defBagSize = bagSize;
        randomBags(prevSize, k);
    }

    /**
     * Method for creating random size bags in the dataset.
     *
     * @param prevSize
     * @param k
     */
    public void randomBags(int prevSize, int k) {
        int nInsts = _instances.size();
        if (prevSize == 0) {
            _bags = new ArrayList<>();
            _indexBags = new ArrayList<>();
        }
        int var = 0;
        // i moves forward by the size used for the bag just built, so bags stay contiguous.
        for (int i = prevSize; i < nInsts; i += var) {
            var = generateBagSize(k);
            // The start index is recorded before the size is clipped at the end of the list. A
            // drawn size of 0 or less would make the loop stop advancing.
            _indexBags.add(i);
            if (i + var > nInsts) {
                var = nInsts - i;         // On the last bag not all the subinstances will be creating a bag of different size.
            }
            ArrayList<ICInstance> arr = new ArrayList<>();
            for (int u = 0; u < var; u++) {
                arr.add(_instances.get(i + u));
            }
            try {
                ICBagMILlp bag = new ICBagMILlp(arr, i, _classIndexes.get(0));
                _bags.add(bag);
            } catch (ICParameterException e) {
                System.out.println("The instances used to create the bag are not compatible");
            }
        }
    }

    /**
     * This method adds instances and bags to the object itself. The instances
     * are referenced in the list, not copied, while the bags are copied.
     *
     * @param instances List of instances to be added to the dataset.
     * @param bags      List of bags to be added to the dataset.
     */
    public void addInstances(
            ArrayList<ICInstance> instances, ArrayList<ICBagMILlp> bags) throws ICParameterException {

        int nInsts = _instances.size();
        super.addInstances(instances);
        addBags(bags, nInsts);
    }

    /**
     * This method filters the instances of the dataset, removing the bags that contain
     * the instances specified by its index if the flag is true or leaving only these
     * bags if the flag is false. The instances are filtered using the removeAll and
     * retainAll method of the List class.
     *
     * @param indexes List of instance indexes to be removed or maintained.
     * @param remove  flag with mode of operation.
     */
    @Override
    public void filterInstances(ArrayList<Integer> indexes, boolean remove) {

        if (_instances == null) {
            return;
        }

        int size = indexes.size();
        ArrayList<Integer> res = new ArrayList<>();
        ArrayList<ICBagMILlp> resbag = new ArrayList<>();

        for (int i = 0; i < size; i++) {
            // Once a bag is selected, its instances are put into res. Later indexes in the same
            // bag are then skipped and the bag is added only once.
            if (!res.contains(indexes.get(i))) {
                // The whole bag holding each index is selected, so filtering always keeps or drops
                // complete bags.
                int b = whichBag(indexes.get(i));
                resbag.add(_bags.get(b));
                int l = _bags.get(b).length();
                for (int j = 0; j < l; j++) {
                    res.add(_indexBags.get(b) + j);
                }
            }
        }

        // It is removed the instances passed as parameters, and its labels if needed
        size = res.size();
        ArrayList<ICInstance> instances = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            instances.add(_instances.get(res.get(i)));
        }

        if (remove) {
            // Instances are removed by object equality rather than by position.
            _instances.removeAll(instances);
            _bags.removeAll(resbag);
        } else {
            _instances.retainAll(instances);
            _bags.retainAll(resbag);
        }

        // The indexes and the bags' first attribute are recalculated
        size = _bags.size();

        // After removal, the first index of each surviving bag is repacked from 0 so that the bags
        // again cover the list contiguously.
        _indexBags = new ArrayList<>();
        int insts = 0;
        for (int i = 0; i < size; i++) {
            _indexBags.add(insts);
            ICBagMILlp b = _bags.get(i);
            b.setFirst(insts);
            _bags.set(i, b);
            insts += _bags.get(i).length();
        }
    }

    /**
     * That method returns the number of the bag in which the instance index passed as parameter is.
     *
     * @param ind index of the instance that we are searching for
     */
    public int whichBag(int ind) {
        if (_bags == null || _bags.size() < 1) {
            return -1;
        }
        int i = 0;
        // This is a linear scan for the last bag starting at or before ind. It returns -1 when
        // there are no bags, and the last bag when ind is past the end.
        while (i < _indexBags.size() && _indexBags.get(i) <= ind) {
            i++;
        }
        return i - 1;
    }

    /**
     * This method returns a new dataset that contains a copy of the current one
     * followed by the instances and bags of the dataset passed as parameter.
     * It returns null or an incomplete dataset if the parameters are not correct.
     *
     * @return merged dataset
     */
    public ICDataMILlp merge(ICDataMILlp dataset) {

        ICDataMILlp newData = null;
        try {
            // The copy keeps this dataset unchanged. If addInstances fails, the partly built copy
            // is returned, or null if the copy itself failed.
            newData = new ICDataMILlp(this);
            newData.addInstances(dataset._instances, dataset._bags);
            newData.setName("merge.of." + _name + ".and." + dataset.getName());
        } catch (ICParameterException e) {
        }
        return newData;
    }

    /**
     * This method adds the instances of the dataset passed as parameter to the current data.
     *
     * @param dataset The dataset to be copied from.
     */
    public void join(ICDataMILlp dataset) {

        try {
            addInstances(dataset._instances, dataset._bags);
            // An exception from addInstances is swallowed, so the dataset may end up partly
            // joined.
            setName("merge.of." + _name + ".and." + dataset.getName());
        } catch (ICParameterException e) {
        }
    }

    /**
     * This method returns a list containing all the bags of the current object.
     */
    public ArrayList<ICBagMILlp> getBagList() {
        return _bags;
    }

    /**
     * This method returns a bag of the current object using the index passed
     * as parameter.
     *
     * @param i index of bag
     */
    public ICBagMILlp getBag(int i) {
        return _bags.get(i);
    }

    /**
     * This method returns an array of bags using a set of bag indexes
     * passed as parameter.
     *
     * @param iBags indexes of the bags that wanted to be retrieved
     */
    public ArrayList<ICBagMILlp> getBags(ArrayList<Integer> iBags) {
        ArrayList<ICBagMILlp> bags = new ArrayList<>();
        for (int i = 0; i < iBags.size(); i++) {
            bags.add(_bags.get(iBags.get(i)));
        }
        return bags;
    }

    /**
     * @return The number of bags in the object.
     */
    public int numBags() {
        return _bags.size();
    }

    /**
     * This method deletes a bag (in particular the bag with
     * index i) from the instance set, together with their instances and
     * returns the instances removed from the instance set.
     *
     * @param iBag Index of bag to be removed.
     */
    public ArrayList<ICInstance> delBag(int iBag) {
        if (iBag >= _bags.size()) {
            return null;
        }

        ArrayList<ICInstance> res = new ArrayList<>();

        int first = _bags.get(iBag).getFirst();
        int length = _bags.get(iBag).length();
        // Removing at index first every time takes out the next instance, since the list shifts
        // left after each removal.
        for (int i = first; i < first + length; i++) {
            res.add(_instances.remove(first));
        }
        // Every later bag moves left by the length of the removed bag, and its entry in _indexBags
        // moves with it.
        for (int i = iBag + 1; i < _bags.size(); i++) {
            int n = _bags.get(i).getFirst() - length;
            _bags.get(i).setFirst(n);
            _indexBags.set(i, n);
        }
        // The index entry and the bag are removed last, after the later bags have been shifted, so
        // their positions i still match.
        _indexBags.remove(iBag);     // The bag index is also removed
        _bags.remove(iBag);
        return res;
    }

    /**
     * This method creates a new bag using the instances passed as parameter and
     * adds it to the dataset.
     *
     * @param insts List with the instances of the bag.
     */
    public void addBag(ArrayList<ICInstance> insts) {

        try {
            // The new bag starts at the current end of the instance list, and the instances are
            // appended after it.
            ICBagMILlp nBag = new ICBagMILlp(insts, _instances.size(), _classIndexes.get(0));
            _bags.add(nBag);
        } catch (ICParameterException ex) {
            System.out.println("There is a problem with the new bag.");
        }

        _indexBags.add(_instances.size());
        _instances.addAll(insts);
    }

    /**
     * This method sets a bag of the dataset by using its index and the bag passed
     * as parameter. It is not required that the instances are consistent with the
     * multiple instance dataset so it can lead to inconsistences in the dataset.
     *
     * @param i   Index of bag to be changed.
     * @param bag New bag to be added to the dataset.
     */
    public void setBag(int i, ICBagMILlp bag) {
        // Only the bag object is replaced. Neither _indexBags nor the instances are touched, so
        // the caller must keep the lengths and start indexes consistent.
        _bags.set(i, bag);
    }

    /**
     * This method adds a list of instances to a bag, which is indicated by
     * its index.
     *
     * @param insts List of instances to be added.
     * @param iBag  Index of bag that will contain the instances.
     */
    public void setInstancesBag(ArrayList<ICInstance> insts, int iBag) {

        if (iBag >= _bags.size()) {
            return;
        }

        int nInsts = insts.size();
        _bags.get(iBag).addInstances(insts, _classIndexes.get(0));

        // The first index of every following bag is shifted by the number of added instances.
        for (int i = iBag + 1; i < _bags.size(); i++) {
            int n = _bags.get(i).getFirst() + nInsts;
            _bags.get(i).setFirst(n);
            _indexBags.set(i, n);
        }
        // The instances are inserted at the start of the target bag. The bag's own first index is
        // unchanged, and only the bags after it are shifted.
        _instances.addAll(_bags.get(iBag).getFirst(), insts);
    }

    /**
     * This method adds an instance to a bag by using the instance and the index of the
     * bag passed as parameter. The instance is inserted in the dataset at the
     * beginning of the bag, without being copied.
     *
     * @param inst Instance to be added to the bag and the dataset.
     * @param iBag Index of bag to be modified.
     */
    public void setInstanceBag(ICInstance inst, int iBag) {

        if (iBag >= _bags.size()) {
            return;
        }
        // The bag is given only the tag value, because the instance object itself lives in the
        // shared list.
        _bags.get(iBag).addInstance(inst.getAttValue(_classIndexes.get(0)));

        for (int i = iBag + 1; i < _bags.size(); i++) {
            int n = _bags.get(i).getFirst() + 1;
            _bags.get(i).setFirst(n);
            _indexBags.set(i, n);
        }
        _instances.add(_bags.get(iBag).getFirst(), inst);

    }

    /**
     * This method removes several instances from a bag by using the indexes of
     * those instances in the total instance dataset and the index of the bag from which
     * the instances will be removed. The method returns the generated ICinstance arrays and
     * removes the bag from the dataset if the bag gets empty after removing the instances.
     *
     * @param iInsts Indexes of instances to be removed, must be in increasing order!!!
     * @param iBag   Index of bag to be changed.
     */
    public ArrayList<ICInstance> delInstances(ArrayList<Integer> iInsts, int iBag) {
        ICBagMILlp bag = _bags.get(iBag);
        // Asking to remove more instances than the bag holds returns null and changes nothing.
        if (iInsts.size() > bag.length()) {
            return null;
        }

        // Removing every instance of the bag deletes the whole bag instead of leaving it empty.
        if (bag.length() == iInsts.size()) {
            return delBag(iBag);
        }

        // 1- Changes of the inside of the bag
        double val;
        for (int i = 0; i < iInsts.size(); i++) {
            val = _instances.get(iInsts.get(i)).getAttValue(_classIndexes.get(0));
            bag.delInstance(val);
        }
        // 2- Delete the instances of the instance list
        for (int i = iBag + 1; i < _bags.size(); i++) {
            int n = _bags.get(i).getFirst() - iInsts.size();
            _bags.get(i).setFirst(n);
            _indexBags.set(i, n);
        }

        ArrayList<ICInstance> ret = new ArrayList<>();
        // Removal goes from the highest index to the lowest so that earlier indexes stay valid.
        // This is why iInsts must be increasing, and why the result comes back in reverse order.
        for (int i = iInsts.size() - 1; i >= 0; i--) {
            ret.add(_instances.remove((int) iInsts.get(i)));
        }

        return ret;
    }

    /**
     * Method used to remove an instance by giving its index but no bag index.
     *
     * @param iInst
     */
    public ICInstance delInstance(int iInst) {

        // Search the bag in which is the instance (fixing to the current value).
        int i = 0;
        // This finds the first bag whose end lies beyond iInst, meaning the bag that contains it.
        while (i < _bags.size() && _bags.get(i).getFirst() + _bags.get(i).length() <= iInst) {
            i++;
        }

        return delInstance(iInst, i);

    }

    /**
     * This method removes an instance from a bag by using the index
     * of that instance.
     *
     * @param iInst Index of the instance to be removed.
     * @param iBag  Index of the bag that will contain the instances.
     */
    public ICInstance delInstance(int iInst, int iBag) {

        if (iInst >= _instances.size()) {
            return null;
        }
        // A bag with a single instance is deleted whole, so an empty bag is never left behind.
        if (_bags.get(iBag).length() == 1) {
            ArrayList<ICInstance> res = delBag(iBag);
            return res.get(0);
        }

        // Changes in the inside of the bag
        double val = _instances.get(iInst).getAttValue(_classIndexes.get(0));
        _bags.get(iBag).delInstance(val);

        // The first index of every following bag is shifted by one.
        for (int i = iBag + 1; i < _bags.size(); i++) {
            int n = _bags.get(i).getFirst() - 1;
            _bags.get(i).setFirst(n);
            _indexBags.set(i, n);
        }
        // The instance is removed last, after the tag counts have read its class value.
        return _instances.remove(iInst);
    }

    /**
     * This method returns an instance set that contains the subset
     * of bags passed as parameter.
     *
     * @param iBags List of bag indexes to be retrieved.
     */
    public ICDataMILlp subSet(ArrayList<Integer> iBags) throws ICParameterException {

        ArrayList<ICInstance> insts = new ArrayList<>();

        int first, last;
        for (int i = 0; i < iBags.size(); i++) {
            first = _bags.get(iBags.get(i)).getFirst();
            last = _bags.get(iBags.get(i)).length() + first;

            for (int j = first; j < last; j++) {
                // Instances are copied, and they are placed one bag after another in the order of
                // iBags. The new dataset's bag positions are rebuilt from this order by addBags.
                insts.add(new ICInstance(_instances.get(j)));
            }
        }

        return new ICDataMILlp(insts, getBags(iBags));
    }

    /**
     * This method converts the current dataset to a semi supervised
     * ICData dataset.
     */
    public ICData toSemiSupervised() throws ICParameterException {

        ArrayList<ICInstance> insts = new ArrayList<>();
        ICBagMILlp act;

        for (int i = 0; i < _bags.size(); i++) {
            act = _bags.get(i);
            // Instances of full bags keep their class label. Instances of other bags have their
            // label set to NaN, which marks them as unlabeled.
            if (act.isFull()) {
                int last = act.getFirst() + act.length();

                for (int j = act.getFirst(); j < last; j++) {
                    insts.add(new ICInstance(_instances.get(j)));
                }
            } else {
                int last = act.getFirst() + act.length();
                for (int j = act.getFirst(); j < last; j++) {
                    ICInstance iact = new ICInstance(_instances.get(j));
                    // The class value is cleared only on the copy, so this dataset is left
                    // unchanged.
                    iact.setAttValue(_classIndexes.get(0), Double.NaN);
                    insts.add(iact);
                }
            }
        }
        return new ICData(insts);
    }

    /**
     * This method converts the current set to a standard multiple instance dataset.
     */
    public ICData toMIL() throws ICParameterException {

        ArrayList<ICInstance> insts = new ArrayList<>();
        ArrayList<ICBagMIL> bags = new ArrayList<>();
        ICBagMIL act;

        for (int i = 0; i < _bags.size(); i++) {

            act = _bags.get(i).toMIL();
            int last = act.getFirst() + act.length();

            for (int j = act.getFirst(); j < last; j++) {
                insts.add(new ICInstance(_instances.get(j)));
            }
            bags.add(act);
        }
        return new ICDataMIL(insts, bags);
    }

    /**
     * This method swaps two instances of the dataset, for a given
     * tag. In order to prevent inconsistencies, the instances
     * should have the same tag and should not be contained in the same
     * bag.
     *
     * @param a  Index of the first instance.
     * @param b  Index of the second instance.
     * @param bA Index of the first instance's bag.
     * @param bB Index of the second instance's bag.
     */
    public void swapInstancesByBags(int a, int b, int bA, int bB) {

        ICInstance instA = _instances.get(a);
        ICInstance instB = _instances.get(b);

        _instances.set(a, instB);
        _instances.set(b, instA);

        ICBagMILlp bag = _bags.get(bA);
        bag.delInstance(instA.getAttValue(_classIndexes.get(0)));
        bag.addInstance(instB.getAttValue(_classIndexes.get(0)));

        bag = _bags.get(bB);
        bag.delInstance(instB.getAttValue(_classIndexes.get(0)));
        bag.addInstance((instA.getAttValue(_classIndexes.get(0))));
    }

    /**
     * This method swaps two instances without updating the bags, so
     * they should have the same tag and not be in the same bag.
     *
     * @param a Index of the first instance.
     * @param b Index of the second instance.
     */
    public void swapInstances(int a, int b) {

        ICInstance instA = _instances.get(a);
        ICInstance instB = _instances.get(b);

        _instances.set(a, instB);
        _instances.set(b, instA);
    }

    /**
     * This method computes the entropy of the bags in the current
     * dataset. The distribution in the bags is assumed to be unknown and
     * is computed using the relative distribution between the bags
     * in the dataset.
     */
    public double entropy() {

        // The first bag's distribution is copied so that summing does not change that bag. At
        // least one bag must exist.
        ArrayList<Integer> counts = new ArrayList<>(_bags.get(0).getTagsDist());
        ArrayList<Integer> nc;

        int card = counts.size();

        for (int i = 1; i < _bags.size(); i++) {
            nc = _bags.get(i).getTagsDist();
            for (int j = 0; j < card; j++) {
                counts.set(j, counts.get(j) + nc.get(j));
            }
        }

        double p;
        double res = 0;
        for (int i = 0; i < card; i++) {
            p = (double) counts.get(i) / _instances.size();
            // This is entropy in base 10. A tag with a count of 0 adds nothing to the result.
            if (p > 0) {
                res -= p * Math.log10(p);
            }
        }
        return res;
    }

    /**
     * This method orders the instances by tag and then clears the bag
     * information because this information will not be correct after ordering
     * the instances. After that calling the addBags method will create the
     * bags in the data.
     */
    public void orderInstances() {

        int nInsts = _instances.size();
        int card = _attList.get(_classIndexes.get(0)).getAttCardinality();

        ArrayList<ArrayList<Integer>> dist = new ArrayList<>();

        // cargar regiones de cada clase
        for (int i = 0; i < card; i++) {
            dist.add(new ArrayList<Integer>());
        }

        for (int i = 0; i < nInsts; i++) {
            dist.get((int) _instances.get(i).getAttValue(_classIndexes.get(0))).add(i);
        }

        ArrayList<ICInstance> newList = new ArrayList<>();

        for (int i = 0; i < card; i++) {
            for (int j = 0; j < dist.get(i).size(); j++) {
                newList.add(_instances.get(dist.get(i).get(j)));
            }
        }
        // The instances are grouped by tag while the original order is kept within each tag. The
        // bags are cleared, but _indexBags is left as it was, so addBags or constantBags must be
        // called with prevSize 0 afterwards.
        _instances = newList;
        _bags.clear();
    }

    /**
     * This method unifies all the full bags in one dataset. So the full bags
     * that contain the same tag will be joined in a bag, leaving only non-full bags
     * in the original dataset. After running this method it can be possible that the
     * resulting dataset still contains full bags with the same tag.
     */
    public void unifyFullBags() {

        ArrayList<ArrayList<ICInstance>> insts = new ArrayList<>();

        ICAttribute attClass = _instances.get(0).getAttribute(_classIndexes.get(0));
        int nTags = attClass.getAttCardinality();

        for (int i = 0; i < nTags; i++) {
            insts.add(new ArrayList<ICInstance>());
        }

        ArrayList<ICInstance> ali;
        double val;

        // The loop runs from the last bag to the first, because delBag shifts the indexes of the
        // bags after the one it removes.
        for (int i = (_bags.size() - 1); i >= 0; i--) {
            if (_bags.get(i).isFull()) {
                // If the bag is full it will be removed and its instances stored in other list.
                ali = delBag(i);
                // A full bag holds a single tag, so its first instance gives the tag for all of
                // them.
                val = ali.get(0).getAttValue(_classIndexes.get(0));
                insts.get((int) val).addAll(ali);
            }
        }

        for (int i = 0; i < nTags; i++) {
            if (insts.get(i).size() > 0) {
                // Each merged bag is appended at the end of the dataset, after the bags that were
                // not full.
                addBag(insts.get(i));         // the instances of the same tag are added in the same bag
            }
        }
    }

    /**
     * This method returns the object converted to a String
     * so it can be saved in a file or printed in the screen.
     */
    @Override
    public String toString() {
        return ICArffParser.print(this);
    }
}
