/*
 * Declares an empty public class; it has no fields or methods.
 */
package selnevo.parsers;

public class ICDataToWekaInstances {
}
