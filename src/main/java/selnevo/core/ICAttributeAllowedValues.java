package selnevo.core;

import selnevo.exceptions.ICInvalidMethodException;
import selnevo.exceptions.ICParameterException;

import java.util.ArrayList;

/**
 * This class manages the attributes set which can be accepted by a classifier
 */
public class ICAttributeAllowedValues {
    /**
     * After any constructor, a numeric attribute has an interval and null labels, and any other
     * type has labels and a null interval.
     */
    private ICAttribute _att;
    private ArrayList<Integer> _labels;
    private double[] _interval;

    /**
     * Constructor with categorical values
     * @param name name
     * @param type type, must not be numeric
     * @param listOfValues list of values
     * @param listOfAllowed list of allowed values (using the indexes)
     * @throws ICParameterException exception
     */
    public ICAttributeAllowedValues(String name,
                                    ICAttribute.ICAttType type,
                                    ArrayList<String> listOfValues,
                                    ArrayList<Integer>  listOfAllowed)
            throws ICParameterException {
        int size;

        if (type==ICAttribute.ICAttType.numeric) throw
                new ICParameterException("Continuous attributes cannot" +
                        " be constructed with a list of values");
        // The allowed indexes below are checked against the size of the given value list.
        _att=new ICAttribute(name,type,listOfValues);

        size = listOfValues.size();

        if (_att.getAttCardinality()<size) throw
                new ICParameterException("The number of allowed labels " +
                        "has to be, at maximum, " +
                        "equal to the total number of labels");

        // A null list means every value index, 0 to size-1, is allowed.
        if (listOfAllowed==null) {
            _labels=new ArrayList<>();
            for (int i=0; i<size;i++) _labels.add(i);
        }
        else {
            if (listOfAllowed.isEmpty()) throw
                    new ICParameterException("At least one value has " +
                            "to be allowed");

            // Check that all indexes are correct

            for (int i=0; i<listOfAllowed.size();i++) {
                // Only the upper bound is checked. Duplicate indexes are kept as given.
                if (listOfAllowed.get(i)>=size) throw
                        new ICParameterException("The index is larger than " +
                                "the number of instances");
            }
            // The caller's list is copied, so later edits to it do not change the allowed set.
            _labels=new ArrayList<>(listOfAllowed);
        }

        _interval=null;
    }

    /**
     * Constructor with continuous values
     * @param name name
     * @param type type must be numeric
     * @param interval the interval. If null all real line is included
     * @throws ICParameterException exception
     * @throws ICInvalidMethodException exception
     */
    public ICAttributeAllowedValues(String name,
                                    ICAttribute.ICAttType type,
                                    double[] interval)
            throws ICParameterException, ICInvalidMethodException {
        if (type!=ICAttribute.ICAttType.numeric) throw
                new ICParameterException("Only continuous attributes can be " +
                        "constructed with interval");
        _att=new ICAttribute(name,type);
        // Only the first two entries are read, as minimum and maximum; a shorter array throws.
        if (interval!=null) {
            _interval=new double[2];
            _interval[0] = interval[0];
            _interval[1] = interval[1];
        } else {
            // A null interval means the whole real line, from negative to positive infinity.
            _interval=new double[2];
            _interval[0] = Double.NEGATIVE_INFINITY;
            _interval[1] = Double.POSITIVE_INFINITY;
        }

        _labels=null;
    }

    /**
     * Constructor with an existing attribute and a list of allowed values
     * @param att existing attribute
     * @param listOfAllowed list of allowed values (indexes)
     * @throws ICParameterException exception
     */
    public ICAttributeAllowedValues(ICAttribute att,
                                    ArrayList<Integer>  listOfAllowed)
            throws ICParameterException {
        int size;

        if (att.getType()==ICAttribute.ICAttType.numeric) throw
                new ICParameterException("Continuous attributes cannot be " +
                        "constructed with a list of values");
        _att=att;

        // Valid indexes run from 0 to the attribute's cardinality minus 1.
        size = att.getAttCardinality();

        if (_att.getAttCardinality()<size) throw
                new ICParameterException("The number of allowed labels has to" +
                        " be, at maximum, equal to the total number of labels");

        // A null list allows every label of the existing attribute.
        if (listOfAllowed==null) {
            _labels=new ArrayList<>();
            for (int i=0; i<size;i++) _labels.add(i);
        }
        else {
            if (listOfAllowed.isEmpty()) throw
                    new ICParameterException("At least one value has to be allowed");

            // Check that all indexes are correct

            for (int i=0; i<listOfAllowed.size();i++) {
                if (listOfAllowed.get(i)>=size) throw
                        new ICParameterException("The index is larger " +
                                "than the number of instances");
            }
            // The list is copied, so the caller keeps ownership of its own list.
            _labels=new ArrayList<>(listOfAllowed);
        }

        _interval=null;
    }


    /**
     * Constructor with a interval
     * @param att existing attribute
     * @param interval interval
     * @throws ICParameterException exception
     */
    public ICAttributeAllowedValues(ICAttribute att, double[] interval)
            throws ICParameterException {
        if  (att.getType() != ICAttribute.ICAttType.numeric) throw
                new ICParameterException("Only continuous attributes can be " +
                        "constructed with interval");
        _att=att;
        // Only the first two entries are taken, as [minimum, maximum]. The order between them is
        // not checked.
        if (interval!=null) {
            _interval=new double[2];
            _interval[0] = interval[0];
            _interval[1] = interval[1];
        } else {
            _interval=new double[2];
            _interval[0] = Double.NEGATIVE_INFINITY;
            _interval[1] = Double.POSITIVE_INFINITY;
        }

        _labels=null;
    }

    /**
     * Copy constructor
     * @param attr other object
     */
    public ICAttributeAllowedValues(ICAttributeAllowedValues attr) {
        // The attribute object is shared with the source, while the labels and interval are
        // copied.
        _att=attr._att;

        if (attr._labels!=null) {
            _labels = new ArrayList<>();
            _labels.addAll(attr._labels);
        }

        if (attr._interval!=null) {
            _interval=new double[2];
            _interval[0] = attr._interval[0];
            _interval[1] = attr._interval[1];
        }
    }

    /**
     * Set an  interval
     * @param interval the interval
     * @throws ICParameterException exception
     */
    public void setInterval(double[] interval) throws ICParameterException {
        // Only categorical attributes are rejected here.
        if (_att.getType()==ICAttribute.ICAttType.categorical) throw
                new ICParameterException("Categorical attributes do not " +
                        "use intervals");

        // A null interval leaves the current interval as it is.
        if (interval!=null) {
            _interval=new double[2];
            _interval[0] = interval[0];
            _interval[1] = interval[1];
        }
    }

    /**
     * Set the maximum of an  interval
     * @param interval the maximum interval
     * @throws ICParameterException exception
     */
    public void setSupInterval(double interval) throws ICParameterException {
        if (_att.getType()==ICAttribute.ICAttType.categorical) throw
                new ICParameterException("Categorical attributes do not use" +
                        " intervals");

        if (_interval!=null) {
            // A new maximum is applied only if it is above the current minimum. For example, with
            // [2, 5], setSupInterval(1) keeps 5, while setSupInterval(8) gives [2, 8].
            if (interval>_interval[0]) _interval[1]=interval;
        } else {
            // With no interval yet, the range is left open below.
            _interval=new double[2];
            _interval[0] = Double.NEGATIVE_INFINITY;
            _interval[1] = interval;
        }
    }

    /**
     * Set the inf of an  interval
     * @param interval the minimum interval
     * @throws ICParameterException exception
     */
    public void setInfInterval(double interval) throws ICParameterException {
        if (_att.getType()==ICAttribute.ICAttType.categorical) throw
                new ICParameterException("Categorical attributes do not use " +
                        "intervals");

        if (_interval!=null) {
            // A new minimum is applied only if it is below the current maximum. For example, with
            // [2, 5], setInfInterval(6) is ignored, while setInfInterval(0) gives [0, 5].
            if (interval<_interval[1]) _interval[0]=interval;
        } else {
            // With no interval yet, the range is left open above.
            _interval=new double[2];
            _interval[0] = interval;
            _interval[1] = Double.POSITIVE_INFINITY;
        }
    }

    /**
     * Set a list of allowed labels
     * @param listOfAllowed list of allowed values (indexes)
     * @throws ICParameterException exception
     */
    public void setAllowedLabels(ArrayList<Integer> listOfAllowed)
            throws ICParameterException {
        int size;

        if (_att.getType() ==ICAttribute.ICAttType.numeric) throw
                new ICParameterException("Continuous attributes do not use " +
                        "list of values");
        size = _att.getAttCardinality();

        if (_att.getAttCardinality()<size) throw
                new ICParameterException("The number of allowed labels has to" +
                        " be, at maximum, equal to the " +
                        "total number of labels");

        // A null list resets the allowed set to all labels, 0 to cardinality minus 1.
        if (listOfAllowed==null) {
            _labels=new ArrayList<>();
            for (int i=0; i<size;i++) _labels.add(i);
        }
        else {
            if (listOfAllowed.isEmpty()) throw
                    new ICParameterException("At least one value has to be allowed");

            // Check that all indexes are correct

            for (int i=0; i<listOfAllowed.size();i++) {
                if (listOfAllowed.get(i)>=size) throw
                        new ICParameterException("The index is larger than the " +
                                "number of instances");
            }
            // This replaces the previous allowed set entirely; it does not merge with it.
            _labels=new ArrayList<>(listOfAllowed);
        }

    }


    /**
     * Add labels to the current set of allowed labels.
     * If a label is already on the list, it is ignored
     * @param listOfAllowed list of allowed labels (indexes)
     * @throws ICParameterException exception
     */
    public void addAllowedLabels(ArrayList<Integer> listOfAllowed)
            throws ICParameterException {

        if (_att.getType()==ICAttribute.ICAttType.numeric) throw
                new ICParameterException("Continuous attributes do not " +
                        "use list of values");

        // A null or empty list changes nothing.
        if (listOfAllowed==null || listOfAllowed.isEmpty()) return;

        // The list is created only if none exists yet.
        if (_labels==null) _labels=new ArrayList<>();

        // New indexes are added at the end in their given order, skipping any index already
        // present. Unlike the setters, this does not check the index range.
        for (int i=0;i<listOfAllowed.size();i++)
            if (!_labels.contains(listOfAllowed.get(i)))
                _labels.add(listOfAllowed.get(i));
    }

    /**
     * Remove labels from the list of allowed.
     * @param listOfNotAllowed list of labels to remove (indexes)
     * @throws ICParameterException exception
     */
    public void removeAllowedLabels(ArrayList<Integer> listOfNotAllowed)
            throws ICParameterException {
        if (_att.getType()==ICAttribute.ICAttType.numeric) throw
                new ICParameterException("Continuous attributes do not use" +
                        " list of values");

        if (listOfNotAllowed==null || listOfNotAllowed.isEmpty()) return;

        // With no current labels there is nothing to remove.
        if (_labels==null || _labels.isEmpty()) return;

        // A new list is built, so the remaining labels keep their relative order. Any list handed
        // out earlier by getAllowedLabels is not changed.
        ArrayList<Integer> aux = new ArrayList<>();
        for (int i=0;i<_labels.size(); i++)
            if (!listOfNotAllowed.contains(_labels.get(i)))
                aux.add(_labels.get(i));

        _labels=aux;
    }

    /**
     * Get the interval
     * @return the interval
     * @throws ICParameterException exception
     */
    public double[] getInterval() throws ICParameterException {
        if (_att.getType()==ICAttribute.ICAttType.categorical) throw
                new ICParameterException("Categorical attributes do not use" +
                        " intervals");
        // This is the internal array, not a copy, so a caller's writes change the allowed range.
        // It may be null after the copy constructor.
        return _interval;

    }

    /**
     * Get the list of allowed labels
     * @return the list of allowed labels
     * @throws ICParameterException exception
     */
    public ArrayList<Integer> getAllowedLabels() throws ICParameterException {
        if (_att.getType() == ICAttribute.ICAttType.numeric) throw
                new ICParameterException("Continuous attributes do not use list" +
                        " of values");
        // This is the internal list, so a caller's changes alter the allowed labels directly.
        return _labels;
    }

    /**
     * Get the attribute
     * @return the attribute
     */
    public ICAttribute attribute() { return _att; }

}
