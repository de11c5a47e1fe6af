package selnevo.evaluation;

import selnevo.core.ICBagMILlp;
import selnevo.core.ICData;
import selnevo.core.ICDataMILlp;
import selnevo.core.ICInstance;
import selnevo.exceptions.ICParameterException;

import java.util.ArrayList;

/**
 * k-fold test
 *
 */
public class ICMILlpKFold extends ICTraintTestPartitionGenerator {

    private int _k;
    private ArrayList<ArrayList<Integer>> _folds;
    private ICData _data;

    public ICMILlpKFold(int k, boolean stratified, ICData data) {
        _k = k;
        if (stratified) {
            _data = stratified((ICDataMILlp) data);
        } else {
            try {
            boolean flag = false;
                // repeat the folding until no fold is empty
                while (!flag){
                    _data = noStratified((ICDataMILlp) data);
                    flag = true;
                    for (int i =0; i< _folds.size(); i++) {
                        if (_folds.get(i).isEmpty()) flag=false;
                    }
                }
            } catch (ICParameterException ex) {
                System.out.println(ex);
            }
        }
    }

    @Override
    public int getNumberOfPartitions() {
        return _k;
    }

    public ICData getData() {
        return _data;
    }

    @Override
    public int[] getTest(int partitionIndex) {

        int[] test = null;

        if (partitionIndex < _k) {
            test = arrayListToArray(_folds.get(partitionIndex));
        }

        return test;
    }

    @Override
    public int[] getTrain(int partitionIndex) {

        int[] train = null;

        if (partitionIndex < _k) {

            ArrayList<Integer> bags = new ArrayList<Integer>();

            for (int i=0; i<_k; i++){
                if (i!=partitionIndex)bags.addAll(_folds.get(i));
            }

            train = arrayListToArray(bags);
        }

        return train;
    }

    /**
     * Assumes stratifiedBags leaves at least as many bags as folds; bag i goes to fold i, so more
     * bags than folds throws.
     */
    private ICDataMILlp stratified(ICDataMILlp data) {
        //We use the aleatory functuion of ICDataMILlp
        data.stratifiedBags(_k);
        //We create the folds
        _folds = new ArrayList<ArrayList<Integer>>();


        for (int i = 0; i < _k; i++) {
            _folds.add(new ArrayList<Integer>());
        }


        int bags = data.numBags();
        for (int i = 0; i < bags; i++) {
            _folds.get(i).add(i);
        }

        return data;
    }

    private ICDataMILlp noStratified(ICDataMILlp data) throws ICParameterException{
        
        ArrayList<ICBagMILlp> bags = data.getBagList();

        if (bags.size()<_k) throw new ICParameterException("The number of folds is lower than the number of bags!!!");

        ArrayList<Integer> inds = new ArrayList<Integer>(); //Bags non full
        ArrayList<Integer> fulls = new ArrayList<Integer>(); //Bags full index
        _folds = new ArrayList<ArrayList<Integer>>();
        // Label dimension is taken from the first bag; an empty bag list throws here.
        int dim = bags.get(0).getTagsDist().size();
        int length = 0; //Length of all
        ArrayList<ArrayList<Integer>> tags = new ArrayList<ArrayList<Integer>>(); // index tags * index folds
        ArrayList<Integer> aux = new ArrayList<Integer>();
        for (int i=0; i< dim; i++) aux.add(0);
        for (int i=0; i< bags.size(); i++){
            length += bags.get(i).length();
            ArrayList<Integer> actTags = bags.get(i).getTagsDist();
            for (int j =0; j<dim; j++) aux.set(j,actTags.get(j)+aux.get(j));
            if (bags.get(i).isFull()) fulls.add(i);
            else inds.add(i);
        }
        // Row 0 of tags holds the overall label counts; row f+1 holds the counts for fold f.
        tags.add(new ArrayList<Integer>(aux));

        //General inds are aux and tags.get(0)
        int[] lengths = new int[inds.size()];
        for (int i =0; i < inds.size(); i++){
            lengths[i] = bags.get(inds.get(i)).length(); // lengths of non full bags;
        }

        int[] nixf = new int[_k]; // this array is for put the number of elements of instance non full in each fold!
        aux.clear();
        for (int i=0; i< dim; i++) aux.add(0);
        for (int i = 0; i < _k; i++) {
            tags.add(new ArrayList<Integer>(aux)); //Adding folds for each tags
            _folds.add(new ArrayList<Integer>());

        }

        //Folding the non full bags
        for (int i =0; i<lengths.length; i++){
            int iMin= min(nixf);
            int iMax = max(lengths); //folding the max
            _folds.get(iMin).add(inds.get(iMax));
            //Rising the tags
            ArrayList<Integer> nou = bags.get(inds.get(iMax)).getTagsDist();
            for (int j =0; j<dim; j++) tags.get(iMin+1).set(j,nou.get(j)+tags.get(iMin+1).get(j));
            nixf[iMin]+=lengths[iMax]; //Rising the counter and cero the length
            // Zeroing marks a bag used; max then picks among zeros once all are used, but the loop
            // stops before that.
            lengths[iMax] = 0; //in the sorting to choose max I havent considered only pos the 0
        }
        // Folds left empty take a full bag; if no full bags remain, this throws.
        for (int i=0; i<nixf.length; i++){
            //If fold is empy we add a full bag!
            if (nixf[i]==0){
                _folds.get(i).add(fulls.get(0));
                ArrayList<Integer> nou = bags.get(fulls.remove(0)).getTagsDist();
                for (int j =0; j<dim; j++) {
                    nixf[i] +=nou.get(j);
                    tags.get(i+1).set(j,nou.get(j));
                }
            }
        }
        //Separing full bags
        for( int i= 0; i<fulls.size(); i++){
            ICBagMILlp ibag = bags.get(fulls.get(i));
            int size = ibag.length();
            int lab = noZero(ibag.getTagsDist()); //take the first tag that appear
            double genp = ((double) tags.get(0).get(lab))/length;
            //We compute the folding
            double[] actp = new double[_k]; //counter for each bag
            for (int j=0; j< _k ; j++) actp[j] = tags.get(j+1).get(lab) -(nixf[j]*genp) ;

            int[] rep = new int[_k]; //counter for each bag
            for (int j=0; j<size; j++){
                // Instances go to the fold least over the expected count for this label.
                int ik= min(actp);
                rep[ik]++;
                actp[ik]+=1-genp;
                nixf[ik]++;
            }
            //Separing the bags
            for(int j =0; j<_k; j++){
                if (rep[j]==0) ;
                else if (rep[j]==size) {
                    _folds.get(j).add(fulls.get(i));
                    break;
                }
                else{
                    ArrayList<ICInstance> insts = new ArrayList<ICInstance>();
                    // Split-off instances are removed from the front of the bag and appended as a
                    // new bag with the next bag index.
                    int fir = data.getBag(fulls.get(i)).getFirst(); //Minor inds->bags prior
                    for(int h = 0; h<rep[j]; h++) insts.add(data.delInstance(fir,fulls.get(i)));
                    _folds.get(j).add(data.numBags()); //The data isnt ordered
                    data.addBag(insts);
                    size -= rep[j];
                }
            }
        }
        return data;
    }

    private int noZero(ArrayList<Integer> ind){
        for (int i = 0; i< ind.size(); i++){
            if (ind.get(i)>0) return i;
        }
        return -1; //This position no exists
    }

    private int zero(ArrayList<Integer> ind){
        for (int i = 0; i< ind.size(); i++){
            if (ind.get(i)==0) return i;
        }
        return -1; //This position no exists
    }

    /**
     * Return the index of lower value of the array, if there are similar it returns anyone.
     * @param vect
     * @return
     */
    private int min(double[] vect){
        if (vect==null || vect.length<1) return -1;
        ArrayList<Integer> indexs = new ArrayList<Integer>();
        double val = vect[0];
        indexs.add(0);
        for (int j=1; j<vect.length;j++){
            if (vect[j]==val) indexs.add(j);
            else if(vect[j]<val) {
                indexs.clear();
                indexs.add(j);
                val=vect[j];
            }
        }
        // Ties are broken at random, so fold assignment is not reproducible.
        return indexs.get((int) Math.floor(indexs.size()* Math.random()));
    }

    /**
     * Return the index of lower value of the array, if there are similar it returns anyone.
     * @param vect
     * @return
     */
    private int min(int[] vect){
        if (vect==null || vect.length<1) return -1;
        ArrayList<Integer> indexs = new ArrayList<Integer>();
        int val = vect[0];
        indexs.add(0);
        for (int j=1; j<vect.length;j++){
            if (vect[j]==val) indexs.add(j);
            else if(vect[j]<val) {
                indexs.clear();
                indexs.add(j);
                val=vect[j];
            }
        }
        return indexs.get((int) Math.floor(indexs.size()* Math.random()));
    }

    /**
     * Return the index of higher value of the array, if there are similar it returns anyone.
     * @param vect
     * @return
     */
    private int max(int[] vect){
        if (vect==null || vect.length<1) return -1;
        ArrayList<Integer> indexs = new ArrayList<Integer>();
        int val = vect[0];
        indexs.add(0);
        for (int j=1; j<vect.length;j++){
            if (vect[j]==val) indexs.add(j);
            else if(vect[j]>val) {
                indexs.clear();
                indexs.add(j);
                val=vect[j];
            }
        }
        return indexs.get((int) Math.floor(indexs.size()* Math.random()));
    }

}
