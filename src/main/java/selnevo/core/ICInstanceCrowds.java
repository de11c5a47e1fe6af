package selnevo.core;

import selnevo.exceptions.ICParameterException;

import java.util.ArrayList;

/**
 * Instance that also keeps crowd labels: one row of class-sized values per annotator who labelled
 * it, stored compactly together with each row's index in the full annotator list.
 */
public class ICInstanceCrowds extends ICInstance 
{
    private ArrayList<ICAnnotator> _annList;
    /**
     * Row i belongs to the annotator at _validAnnotator[i]; both arrays are null together when no
     * annotations were given.
     */
    private double[][] _annotations;
    // Indexes (in the annotator list) of the annotators that labelled this instance
    private int[] _validAnnotator;
    
    /**
     * Takes annotations that are already compact: row i pairs with annotators[i]. Both arrays are
     * kept as given, not copied.
     */
    public ICInstanceCrowds(ArrayList<ICAttribute> attList, ArrayList<Integer> classIndexes, 
            double[] instanceValues, ArrayList<ICAnnotator> annList, double[][] annotationValues, 
            int[] annotators) throws ICParameterException {
        super(attList, classIndexes, instanceValues, "N/A", 1.0);
        
        _annList = annList;
        if(annotationValues == null) {
            _annotations = null;
            _validAnnotator = null;
        }
        else {
            // Only the first row's width is checked against the number of class indexes, along
            // with the row count against the index count.
            if(annotationValues.length != annotators.length ||
                    annotationValues[0].length != _classIndexes.size()) {               
                throw new ICParameterException("The new list of annotations is not compatible with the instance");
            }
            _annotations = annotationValues;
            _validAnnotator = annotators;
        }
    }
    
    /**
     * Takes one row per annotator in the full list, with null rows for annotators who gave no
     * label, and keeps only the non-null rows.
     */
    public ICInstanceCrowds(ArrayList<ICAttribute> attList, ArrayList<Integer> classIndexes, 
            double[] instanceValues, ArrayList<ICAnnotator> annList, double[][] annotationValues) 
            throws ICParameterException {
        super(attList, classIndexes, instanceValues, "N/A", 1.0);
        
        _annList = annList;
        if(annotationValues == null) {
            _annotations = null;
            _validAnnotator = null;
        }
        else {
            // Keep only the annotators that provided an annotation
            ArrayList<Integer> annot = new ArrayList<>();

            // Example: rows {a, null, b} give _validAnnotator {0, 2} and _annotations {copy of a,
            // copy of b}.
            for(int i=0; i<annotationValues.length; i++) {
                if(annotationValues[i] != null)
                    annot.add(i);
            }

            _validAnnotator = new int[annot.size()];
            _annotations = new double[annot.size()][_classIndexes.size()];

            for(int i=0; i<_annotations.length; i++) {
                int index = annot.get(i);
                _validAnnotator[i] = index;

                System.arraycopy(annotationValues[index], 0, _annotations[i], 0, annotationValues[index].length);
            }
        }
    }
    
    /**
     * Leaves all annotation fields null, so the annotation accessors cannot be used until
     * addAnnotators sets them.
     */
    public ICInstanceCrowds(ICInstance instance) {
        super(instance);
        
        _annList = null;
        _annotations = null;
        _validAnnotator = null;
    }
    
    /**
     * Copies the annotation rows and index array so the two instances can change them separately,
     * but both share the same annotator list.
     */
    public ICInstanceCrowds(ICInstanceCrowds instance) {
        super(instance);
        
        _annList = instance._annList;
        _annotations = new double[instance._annotations.length][instance._classIndexes.size()];
        
        for(int i=0; i<instance._annotations.length; i++) {
            System.arraycopy(instance._annotations[i], 0, _annotations[i], 0, instance._classIndexes.size());
        }
        
        _validAnnotator = new int[instance._validAnnotator.length];
        System.arraycopy(instance._validAnnotator, 0, _validAnnotator, 0, instance._validAnnotator.length);
    }
    
    /**
     * Replaces any earlier annotations, compacting null rows away exactly as the second
     * constructor does.
     */
    public void addAnnotators(ArrayList<ICAnnotator> annList, double[][] annotationValues) 
            throws ICParameterException {
        
        _annList = annList;
        
        if(annotationValues == null) {
            _annotations = null;
            _validAnnotator = null;
        }
        else {
            // Keep only the annotators that provided an annotation
            ArrayList<Integer> annot = new ArrayList<>();

            for(int i=0; i<annotationValues.length; i++) {
                if(annotationValues[i] != null)
                    annot.add(i);
            }

            _validAnnotator = new int[annot.size()];
            _annotations = new double[annot.size()][_classIndexes.size()];

            for(int i=0; i<_annotations.length; i++) {
                int index = annot.get(i);
                _validAnnotator[i] = index;

                System.arraycopy(annotationValues[index], 0, _annotations[i], 0, annotationValues[index].length);
            }
        }
    }

    /**
     * @param ann index of the annotator in the complete annotator list
     * @return the annotation of that annotator, or null if it did not annotate this instance
     */
    public double[] annotation(int ann) {
        // Linear search turns an index in the full list into a row position; -1 stays only if this
        // annotator gave no label.
        int i = -1;
        
        for(int h=0; h<_validAnnotator.length; h++) {
            if(ann == _validAnnotator[h]) {
                i = h;
                break;
            }
        }
        
        if(i < 0)  return null;
        // Returns the stored row itself, so changes to it alter this instance.
        return _annotations[i];
        
    }
    
    /**
     * @param ann position among the annotators that annotated this instance
     * @return the annotation at that position, or null if out of range
     */
    public double[] validAnnotation(int ann) {
        // Bounds are checked against compact positions, not full-list indexes.
        if(ann >= 0 && ann < _validAnnotator.length) return _annotations[ann];
        return null;
    }
    
    public int numAnnotators() { return _validAnnotator.length; }
    
    /**
     * Returns the internal arrays directly rather than copies.
     */
    public int[] annotators() { return _validAnnotator; }

    public double[][] annotations() { return _annotations; }

    /**
     * @return one row per annotator in the list; null rows for annotators without annotation
     */
    public double[][] completeAnnotations() {
        // Rebuilds the full layout. Example: a list of 3 annotators with _validAnnotator {0, 2}
        // gives rows {copy, null, copy}. Rows are copies, so editing them leaves this instance
        // unchanged.
        double[][] comp = new double[_annList.size()][];
        
        for(int i=0; i<_validAnnotator.length; i++){
            comp[_validAnnotator[i]] = new double[_classIndexes.size()];
            System.arraycopy(_annotations[i], 0, comp[_validAnnotator[i]], 0, _classIndexes.size());
        }
        
        return comp;
    }

    /**
     * Only the list reference changes; the stored indexes must still fit within the new list's
     * size for completeAnnotations.
     */
    public void setAnnotatorsList(ArrayList<ICAnnotator> annots) { _annList = annots; }
    
    @Override
    public String toString() { return super.toString(); }
}
