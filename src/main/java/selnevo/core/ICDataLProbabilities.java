package selnevo.core;

import selnevo.exceptions.ICParameterException;
import selnevo.exceptions.ICParserException;
import selnevo.parsers.ICArffParser;

import java.util.ArrayList;
import java.util.List;

/**
 * Class representing a multi-instance dataset using the
 * LlpMILP technology. The bags are represented using object of class
 * ICBagLProbabilities.
 */
public final class ICDataLProbabilities extends ICData
{
	ArrayList<ICBagLProbabilities> _bags; // Bags of instances
	ArrayList<Integer> _indexBags; // The index of the first instance of each bag
	int _defBagSize; // The size of the bags when using a constant BagSize

	/**
	 * Construct of the class ICDataLProbabilities
	 * @param listOfInstances An array list of instances representing the
	 * dataset
	 * @param listOfBags An array list of bags representing the dataset
	 * @throws selnevo.exceptions.ICParameterException If the list of parameters
	 * is not correct
	 */
	public ICDataLProbabilities(ArrayList<ICInstance> listOfInstances, ArrayList<ICBagLProbabilities> listOfBags) throws ICParameterException
	{
		super(listOfInstances);
		addBags(listOfBags,0);
	}

	/**
	 * Construct of the class ICDataLProbabilities. A new data set
	 * is built based on the input parameters
	 * @param instances array of double. Each row is an example.
	 * @param listOfAttributes List with the description of each attribute.
	 * The attribute in column position j is in listOfAttributes(j).
	 * @param classIndexes The index of the classes in the dataset.
	 * @param listOfBags List of bags
	 * @throws selnevo.exceptions.ICParameterException If the list of parameters
	 * is not correct
	 */
	public ICDataLProbabilities(double[][] instances, ArrayList<ICAttribute> listOfAttributes, ArrayList<Integer> classIndexes, ArrayList<ICBagLProbabilities> listOfBags) throws ICParameterException
	{
		super(instances, listOfAttributes, classIndexes);
		addBags(listOfBags,0);
	}

	/**
	 * Constructor of the class ICDataLProbabilities.
	 * Other dataset from where all the information is copied.
	 * The data from other dataset are deeply copied.
	 * @param other data set to be copied
	 * @throws selnevo.exceptions.ICParameterException If the list of parameters
	 * is not correct
	 */
	public ICDataLProbabilities(ICDataLProbabilities other) throws ICParameterException
	{
		super(other);
		addBags(other.getBagList(),0);
	}

	/**
	 * Constructor of the class ICDataLProbabilities.
	 * @param dataset original representation of the dataset whose information is
	 * copied. The bags are generated using a constant size of 2
	 * @throws selnevo.exceptions.ICParameterException If the list of parameters
	 * is not correct
	 */
	public ICDataLProbabilities(ICData dataset) throws ICParameterException
	{
		super(dataset);
		// Bags are rebuilt from position 0 with a constant size of 2.
		constantBags(0,2);
	}

	/**
	 * Constructor of the class ICDataLProbabilities
	 * @param arffFilePath The path of the arff file with the data information
	 * @param indexes the class indexes
	 * @throws selnevo.exceptions.ICParserException If there are problems with the
	 * arff file, the method throws an exception
	 * @throws selnevo.exceptions.ICParameterException When the list of parameters
	 * are not correct
	 */
	public ICDataLProbabilities(String arffFilePath, int[] indexes) throws ICParserException, ICParameterException
	{
		super(arffFilePath);
		setClassIndexes(indexes);
		// The class indexes are set before the bags are built, with a constant size of 3.
		constantBags(0,3);
	}

	/**
	 * Method to add a set of bags to the dataset
	 * @param bags The set of bags to be added
	 * @param prevSize The number of instances previously in the dataset
	 * @throws selnevo.exceptions.ICParameterException when the list of bags
	 * is not consistent
	 */
	public void addBags(ArrayList<ICBagLProbabilities> bags, int prevSize) throws ICParameterException
	{
		// A prevSize of zero starts the bag lists afresh; any other value appends to the existing
		// lists, which must already exist.
		if(prevSize == 0)
		{
			_bags = new ArrayList<ICBagLProbabilities>();
			_indexBags = new ArrayList<Integer>();
		}
		for(int i=0;i<bags.size();i++)
		{
			// Bag starts are running sums of the lengths. For example, lengths 3 and 2 with
			// prevSize 0 give starts 0 and 3, for a total of 5.
			_indexBags.add(prevSize);
			ICBagLProbabilities b = new ICBagLProbabilities(bags.get(i));
			// Each bag is copied and its first position is overwritten with the running total, so
			// any first value carried by the incoming bags is ignored.
			b.setFirst(prevSize);
			prevSize += b.length();
			_bags.add(b);
		}
		// The bags must cover every instance exactly: after the loop, prevSize is the old count
		// plus all bag lengths, and it has to equal the instance count.
		if(_instances.size()!=prevSize)
			throw new ICParameterException("The bags are not correct!!!");
	}

	/**
	 * Method to create a set of bags of constant size
	 * @param prevSize the number of instances previously stored in the dataset
	 * @param bagSize the bag size
	 * @throws selnevo.exceptions.ICParameterException If the list of parameter
	 * is not correct
	 */
	public void constantBags(int prevSize, int bagSize) throws ICParameterException
	{
		_defBagSize = bagSize;
		constantBags(prevSize);
	}
	
	/**
	 * Method to create a set of bags of constant size
	 * @param prevSize the number of instances previously stored in the dataset
	 */
	public void constantBags(int prevSize)
	{
		if(_defBagSize < 1)
			throw new IllegalStateException("The default bag size has not been set");
		int nInsts = _instances.size();
		if(prevSize == 0)
		{
			_bags = new ArrayList<ICBagLProbabilities>();
			_indexBags = new ArrayList<Integer>();
		}
		// Bags start every _defBagSize positions from prevSize. With 7 instances and size 3, the
		// starts are 0, 3 and 6.
		for(int i=prevSize;i<nInsts;i+=_defBagSize)
		{
			_indexBags.add(i);
			int bagLen = _defBagSize;
			// The last bag takes whatever remains, so in the example above it holds a single
			// instance.
			if(i+bagLen>nInsts)
				bagLen = nInsts-i;
			addBagOfInstances(_instances.subList(i, i+bagLen), i);
		}
	}

	/**
	 * Adds the bag of these instances, whose first one is at position first, to the bag list.
	 */
	private void addBagOfInstances(List<ICInstance> instances, int first)
	{
		ArrayList<Double> arr = new ArrayList<Double>();
		for(ICInstance inst : instances)
			arr.add(inst.getAttValue(_classIndexes.get(0)));
		try
		{
			_bags.add(new ICBagLProbabilities(arr, first, _attList.get(_classIndexes.get(0))));
		}
		catch (ICParameterException ex)
		{
			System.out.println("The instances used to create the bag are not compatible");
		}
	}

	/**
	 * Method to use the Stratified Bag Method of size.
	 * @param size the desired size of the bags.
	 */
	public void stratifiedBagSize(int size)
	{
		int nInsts = _instances.size();
		// The bag count is rounded up so no instance is left over. For example, 10 instances with
		// size 3 give 4 bags.
		int num = (int)Math.ceil(((float)nInsts)/((float)size));
		stratifiedBags(num);
	}

	/**
	 * Method to use the Stratified Bag Method in order to reoarder the
	 * instances.
	 * @param nBags is the number of bags to register.
	 */
	public void stratifiedBags(int nBags)
	{
		int nInsts = _instances.size();
		// The integer division requires at least two instances per bag. With 5 instances and 3
		// bags, 5/3 is 1, so the call is rejected and nothing changes.
		if(nBags<2 || (nInsts/nBags) < 2)
		{
			System.out.println("El numero de bags no es admisible.");
			return;
		}
		int card = _attList.get(_classIndexes.get(0)).getAttCardinality();
		int[] counts = new int[card];
		ArrayList<ArrayList<Integer>> dist = new ArrayList<ArrayList<Integer>>();
		ArrayList<ArrayList<ICInstance>> newBags = new ArrayList<ArrayList<ICInstance>>();
		for(int i=0;i<card;i++)
			dist.add(new ArrayList<Integer>());
		for(int i=0;i<nBags;i++)
			newBags.add(new ArrayList<ICInstance>());
		for(int i=0;i<nInsts;i++)
		{
			// The class value is cast to int and used as an index, so it must lie in 0 to card-1.
			int classValue = (int)_instances.get(i).getAttValue(_classIndexes.get(0));
			counts[classValue]++;
			dist.get(classValue).add(i);
		}
		int actCard = 0, actInst = 0, actBag = 0;
		for(int i=0;i<nInsts;i++)
		{
			// The loop walks the classes in order, moving to the next class once every instance of
			// the current one has been placed. Empty classes are skipped here.
			while(actInst>=counts[actCard])
			{
				actCard++;
				actInst = 0;
			}
			// A random instance is drawn without replacement from the current class. Because bags
			// are dealt round-robin, each bag receives a nearly equal share of every class.
			int j = (int)Math.floor(Math.random() * dist.get(actCard).size());
			int iInst = dist.get(actCard).remove(j);
			newBags.get(actBag).add(_instances.get(iInst));
			actInst++;
			actBag++;
			actBag %= nBags;
		}
		// The instances are rebuilt bag after bag, and _indexBags records where each bag starts.
		_bags.clear();
		_indexBags.clear();
		_instances.clear();
		actInst = 0;
		for(int i=0;i<nBags;i++)
		{
			_instances.addAll(newBags.get(i));
			_indexBags.add(actInst);
			addBagOfInstances(newBags.get(i), actInst);
			actInst += newBags.get(i).size();
		}
	}

	/**
	 * Method for the Uniform Sampling Method in order to reordering the instances.
	 * @param bagSize the size of the bags.
	 * @throws selnevo.exceptions.ICParameterException If the list of parameters is not correct, the method throws
	 * an selnevo parameter exception.
	 */
	public void uniformSamplingBags(int bagSize) throws ICParameterException
	{
		int nInsts = _instances.size();
		// The bag size must be at least 2 and smaller than the number of instances; otherwise the
		// dataset is left untouched.
		if(bagSize >= nInsts || bagSize < 2)
		{
			System.out.println("El bag size no es admisible.");
			return;
		}
		ArrayList<ICInstance> newInstances = new ArrayList<ICInstance>();
		while(nInsts>0)
		{
			// Drawing a random position and removing it until the list is empty yields a random
			// permutation of the instances.
			int i = (int)Math.floor(nInsts* Math.random());
			ICInstance aux = _instances.remove(i);
			newInstances.add(aux);
			nInsts--;
		}
		_instances = newInstances;
		constantBags(0, bagSize);
	}

	/**
	 *
	 * @param k the new size is in the range defaultBagSize +/- k
	 * @return the new bag size
	 */
	public int generateBagSize(int k)
	{
		// The result is uniform over _defBagSize-k to _defBagSize+k. For example, with a default
		// of 3 and k of 1, act is 0 to 2 and the size is 2 to 4. When k is 0, the default is
		// always returned.
		int act = (int)Math.floor((2*k + 1)*Math.random());
		return _defBagSize-k+act;
	}

	/**
	 * Method to create a set of bags.
	 * @param prevSize the number of instances previously stored in the dataset
	 * @param bagSize the size of the bags
	 * @param k the new size is in the range defaultBagSize +/- k
	 */
	public void randomBags(int prevSize, int bagSize, int k)
	{
		_defBagSize = bagSize;
		randomBags(prevSize, k);
	}

	/**
	 * Method to create a set of bags of random size.
	 * @param prevSize The dataset current size.
	 * @param k the new size is in the range defaultBagSize +/- k
	 */
	public void randomBags(int prevSize, int k)
	{
		int nInsts = _instances.size();
		if(prevSize == 0)
		{
			_bags = new ArrayList<ICBagLProbabilities>();
			_indexBags = new ArrayList<Integer>();
		}
		int size = 0;
		for(int i=prevSize;i<nInsts;i+=size)
		{
			size = generateBagSize(k);
			_indexBags.add(i);
			// The last bag is cut to the instances that remain.
			if(i+size>nInsts)
				size = nInsts-i;
			addBagOfInstances(_instances.subList(i, i+size), i);
		}
	}


	/**
	 * Method to add more bags to the dataset.
	 * @param instances The instances to be added in the dataset.
	 * @param bags bags containing the instances information
	 * @throws selnevo.exceptions.ICParameterException the exception is generated when the list of parameter
	 * are not correct
	 */
	public void addInstances(ArrayList<ICInstance> instances, ArrayList<ICBagLProbabilities> bags) throws ICParameterException
	{
		int nInsts = _instances.size();
		// The old count is taken before the new instances are appended, so the added bags start
		// right after the existing ones.
		super.addInstances(instances);
		addBags(bags,nInsts);
	}

	/**
	 * Filters the dataset by whole bags.
	 * @param indexes indexes of the instances whose bags are filtered
	 * @param remove true to remove the bags, false to keep only them
	 */
	@Override
        public void filterInstances(ArrayList<Integer> indexes, boolean remove)
	{
		if(_instances==null)
			return;
		int size = indexes.size();
		ArrayList<Integer> res = new ArrayList<Integer>();
		ArrayList<ICBagLProbabilities> resbag = new ArrayList<ICBagLProbabilities>();
		for(int i=0;i<size;i++)
		{
			// Indexes already covered by an earlier bag are skipped so a bag's instances are not
			// collected twice.
			if(res.contains(indexes.get(i)))
				continue;
			// pertenece al bag en posicion b
			int b = whichBag(indexes.get(i));
			resbag.add(_bags.get(b));
			int l = _bags.get(b).length();
			for(int j=0;j<l;j++)
				res.add(_indexBags.get(b)+j);
		}
		size = res.size();
		ArrayList<ICInstance> instances = new ArrayList<ICInstance>();
		for(int i=0;i<size;i++)
			instances.add(_instances.get(res.get(i)));
		if(remove)
		{
			_instances.removeAll(instances);
			_bags.removeAll(resbag);
		}
		else
		{
			_instances.retainAll(instances);
			_bags.retainAll(resbag);
		}
		size = _bags.size();
		_indexBags = new ArrayList<Integer>();
		int insts = 0;
		for(int i=0;i<size;i++)
		{
			_indexBags.add(insts);
			_bags.get(i).setFirst(insts);
			insts += _bags.get(i).length();
		}
	}

	/**
	 * Method to find the bag that contains an instance.
	 * @param ind index of the instance
	 * @return the position in the array _bags, it returns -1 when _bags is null
	 * or empty, or the index is before the first bag
	 */
	public int whichBag(int ind)
	{
		if(_bags==null || _bags.size()<1)
			return -1;
		int i = 0;
		// This is a linear scan that returns the last bag whose start is at or before ind. It
		// relies on _indexBags being in ascending order.
		while(i<_indexBags.size() && _indexBags.get(i)<=ind)
			i++;
		return i-1;
	}

	/**
	 *
	 * @param dataset the dataset to be merged with the current one
	 * @return a new ICDataLProbabilities with the information of the
	 * current data set and of the given one, or null on error
	 */
	public ICDataLProbabilities merge(ICDataLProbabilities dataset)
	{
		ICDataLProbabilities newData = null;
		try
		{
			newData = new ICDataLProbabilities(this);
			newData.addInstances(dataset._instances, dataset._bags);
			newData.setName("merge.of." + _name + ".and." + dataset.getName());
		}
		catch(ICParameterException e)
		{
			//Do nothing.
		}
		// The result is null if the copy or the addition of the other dataset's bags throws.
		return newData;
	}

	/**
	 * Method to add the instances and bags of another dataset to the current one.
	 * @param dataset the dataset to be joined
	 */
	public void join(ICDataLProbabilities dataset)
	{
		try
		{
			addInstances(dataset._instances, dataset._bags);
			setName("merge.of." + _name + ".and." + dataset.getName());
		}
		catch(ICParameterException e)
		{
			//Do nothing.
		}
	}

	/**
	 * Method that returns the bags that are in the dataset.
	 * @return An arrayList with the bags that are in the dataset.
	 */
	public ArrayList<ICBagLProbabilities> getBagList()
	{
		return _bags;
	}

	/**
	 * Method which returns a specific bag.
	 * @param i The position of the bag.
	 * @return The bag requested as a parameter.
	 */
	public ICBagLProbabilities getBag(int i)
	{
		return _bags.get(i);
	}

	/**
	 * Method that returns a set of bags.
	 * @param iBags The bags to be returned.
	 * @return The request bags.
	 */
	public ArrayList<ICBagLProbabilities> getBags(ArrayList<Integer> iBags)
	{
		ArrayList<ICBagLProbabilities> bags = new ArrayList<ICBagLProbabilities>();
		for(int i=0;i<iBags.size();i++)
			bags.add(_bags.get(iBags.get(i)));
		return bags;
	}

	/**
	 * Method to know the number of bags that are in the dataset.
	 * @return The number of bags in the dataset.
	 */
	public int numBags()
	{
		return _bags.size();
	}

	/**
	 *
	 * @param iBag position of the bag's instances to be deleted
	 * @return the instances in the bag, null on error
	 */
	public ArrayList<ICInstance> delBag(int iBag)
	{
		if(iBag>=_bags.size())
			return null;
		ArrayList<ICInstance> res = new ArrayList<ICInstance>();
		int first = _bags.get(iBag).getFirst();
		int length = _bags.get(iBag).length();
		// The same position is removed each time because the list shifts left after every removal.
		for(int i=first;i<first+length;i++)
			res.add(_instances.remove(first));
		// Every later bag moves down by the removed length, keeping the bag starts and _indexBags
		// in step.
		for(int i=iBag+1;i<_bags.size();i++)
		{
			int n = _bags.get(i).getFirst()-length;
			_bags.get(i).setFirst(n);
			_indexBags.set(i, n);
		}
		_indexBags.remove(iBag);
		_bags.remove(iBag);
		return res;
	}

	/**
	 * Method that appends the instances of a new bag.
	 * @param insts the instances of the new bag
	 */
	public void addBag(ArrayList<ICInstance> insts)
	{
		_indexBags.add(_instances.size());
		addBagOfInstances(insts, _instances.size());
		_instances.addAll(insts);
	}
	
	public void setBag(int i, ICBagLProbabilities bag)
	{
		_bags.set(i,bag);
	}

	/**
	 * Method in order to add instances to the dataset.
	 * @param insts The instances to be added.
	 * @param iBag the position of the bag added
	 */
	public void setInstancesBag(ArrayList<ICInstance> insts, int iBag)
	{
		if(iBag>=_bags.size())
			return;
		int nInsts = insts.size();
		_bags.get(iBag).addInstances(insts, _classIndexes.get(0));
		// Later bags are shifted by the added count before the insertion, which goes at the bag's
		// first position, so the new instances end up at the front of the bag.
		for(int i=iBag+1;i<_bags.size();i++)
		{
			int n = _bags.get(i).getFirst()+nInsts;
			_bags.get(i).setFirst(n);
			_indexBags.set(i, n);
		}
		_instances.addAll(_bags.get(iBag).getFirst(), insts);
	}

	/**
	 * Method in order to ass only one instance to the
	 * the bag
	 * @param inst instance to add
	 * @param iBag position of the bag
	 */
	public void setInstanceBag(ICInstance inst, int iBag)
	{
		if(iBag>=_bags.size())
			return;
		// Only the class value is passed to the bag; the instance itself goes into _instances at
		// the bag's start.
		_bags.get(iBag).addInstance(inst.getAttValue(_classIndexes.get(0)));
		for(int i=iBag+1;i<_bags.size();i++)
		{
			int n=_bags.get(i).getFirst()+1;
			_bags.get(i).setFirst(n);
			_indexBags.set(i, n);
		}
		_instances.add(_bags.get(iBag).getFirst(),inst);
	}

	/**
	 * Method to delete instances.
	 * @param iInsts The instances to be deleted.
	 * @param iBag The bag associate to be the instances information.
	 * @return the instances removed, null on error
	 */
	public ArrayList<ICInstance> delInstances(ArrayList<Integer> iInsts, int iBag)
	{
		ICBagLProbabilities bag = _bags.get(iBag);
		if(iInsts.size()>bag.length())
			return null;
		if(bag.length()==iInsts.size())
			return delBag(iBag);
		for(int i=0;i<iInsts.size();i++)
		{
			// The class values are read before any removal, while the indexes still refer to the
			// current positions.
			double val = _instances.get(iInsts.get(i)).getAttValue(_classIndexes.get(0));
			bag.delInstance(val);
		}
		for(int i=iBag+1;i<_bags.size();i++)
		{
			int n=_bags.get(i).getFirst()-iInsts.size();
			_bags.get(i).setFirst(n);
			_indexBags.set(i, n);
		}
		ArrayList<ICInstance> ret = new ArrayList<ICInstance>();
		// Instances are removed from the last index to the first, so earlier indexes stay valid.
		// This assumes iInsts is in ascending order.
		for(int i=iInsts.size()-1;i>=0;i--)
			ret.add(_instances.remove((int)iInsts.get(i)));
		return ret;
	}

	/**
	 * Method to delete an instance.
	 * @param iInst The instance to be deleted.
	 * @return the instance removed, or null
	 */
	public ICInstance delInstance(int iInst)
	{
		int i = 0;
		// This finds the first bag whose end lies beyond iInst, which is the bag holding it when
		// the bags are contiguous.
		while(i<_bags.size() && (_bags.get(i).getFirst()+_bags.get(i).length())<=iInst)
			i++;
		return delInstance(iInst,i);
	}

	/**
	 * Method to delete an instance.
	 * @param iInst The instance to be deleted.
	 * @param iBag The bag associate to be the instance information.
	 * @return Instance Removed, of null pointer
	 */
	public ICInstance delInstance(int iInst, int iBag)
	{
		if(iInst>=_instances.size())
			return null;
		// A bag with one instance is removed whole rather than being left empty.
		if(_bags.get(iBag).length() == 1)
		{
			ArrayList<ICInstance> res = delBag(iBag);
			return res.get(0);
		}
		double val = _instances.get(iInst).getAttValue(_classIndexes.get(0));
		_bags.get(iBag).delInstance(val);
		for(int i=iBag+1;i<_bags.size();i++)
		{
			int n=_bags.get(i).getFirst()-1;
			_bags.get(i).setFirst(n);
			_indexBags.set(i, n);
		}
		return _instances.remove(iInst);
	}

	/**
	 * Method that makes a partition of the data set.
	 * @param iBags The indexes of the partition.
	 * @return A partition of the dataset requested as parameters.
	 */
	public ICDataLProbabilities subSet(ArrayList<Integer> iBags) throws ICParameterException
	{
		ArrayList<ICInstance> insts = new ArrayList<ICInstance>();
		for(int i=0;i<iBags.size();i++)
		{
			int first = _bags.get(iBags.get(i)).getFirst();
			int last = _bags.get(iBags.get(i)).length()+first;
			for(int j=first;j<last;j++)
				insts.add(new ICInstance(_instances.get(j)));
		}
		// The copied instances follow the order of iBags, so the new dataset recomputes bag starts
		// from 0 in that same order and the totals match.
		return new ICDataLProbabilities(insts, getBags(iBags));
	}

	/**
	 * Method in order to swap the instances.
	 * @param a the instances to swap
	 * @param b the instances to swap
	 * @param bA the bag of the first instances
	 * @param bB the bag of the second instance
	 */
	public void swapInstancesByBags(int a, int b, int bA, int bB)
	{
		ICInstance instA = _instances.get(a);
		ICInstance instB = _instances.get(b);
		_instances.set(a, instB);
		_instances.set(b, instA);
		// remove a of bA
		ICBagLProbabilities bag = _bags.get(bA);
		// The bags track class values, not positions, so a swap between bags moves one class value
		// out of each bag and the other class value in.
		bag.delInstance(instA.getAttValue(_classIndexes.get(0)));
		bag.addInstance(instB.getAttValue(_classIndexes.get(0)));
		// remove b of bB
		bag = _bags.get(bB);
		bag.delInstance(instB.getAttValue(_classIndexes.get(0)));
		bag.addInstance(instA.getAttValue(_classIndexes.get(0)));
	}

	/**
	 * Method in order to swap the instances.
	 * @param a the instances to swap
	 * @param b the instances to swap
	 */
	public void swapInstances(int a, int b)
	{
		// This swaps positions only, leaving the bags' class values unchanged, so it keeps the
		// bags consistent only when both instances share a bag or a class value.
		ICInstance instA = _instances.get(a);
		ICInstance instB = _instances.get(b);
		_instances.set(a, instB);
		_instances.set(b, instA);
	}

	/**
	 * Method for the entropy of the dataset.
	 * @return always 0.0
	 */
	public double entropy()
	{
		return 0.0;
	}

	/**
	 * Reorders the instances grouped by class value and clears the bags.
	 */
	public void orderInstances()
	{
		int nInsts = _instances.size();
		int card = _attList.get(_classIndexes.get(0)).getAttCardinality();
		ArrayList<ArrayList<Integer>> dist = new ArrayList<ArrayList<Integer>>();
		for(int i=0;i<card;i++)
			dist.add(new ArrayList<Integer>());
		for(int i=0;i<nInsts;i++)
			dist.get((int)_instances.get(i).getAttValue(_classIndexes.get(0))).add(i);
		ArrayList<ICInstance> newList = new ArrayList<ICInstance>();
		for(int i=0;i<card;i++)
			for(int j=0;j<dist.get(i).size();j++)
				newList.add(_instances.get(dist.get(i).get(j)));
		_instances = newList;
		_bags.clear();
		return;
	}

	@Override
	public String toString()
	{
		return ICArffParser.print(this);
	}
}
