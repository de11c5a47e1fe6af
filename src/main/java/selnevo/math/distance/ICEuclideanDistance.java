package selnevo.math.distance;

/**Implements interface ICDistance to represent the Euclidean distance between two points.*/
public class ICEuclideanDistance implements ICDistance{

    /**Returns the Euclidean distance between a and b
     * \param  a a double array with the coordinates of a point
     * \param  b a double array with the coordinates of a point
     * \return the Euclidean distance between a and b (0 if their lengths differ)*/
    public double getDistance( double a[], double b[] ){

        double dist = 0.0;

        // Arrays of different lengths skip the sum and give 0, the same value as two equal points.
        if(a.length==b.length){

            for(int i=0;i<a.length;i++)
                dist += Math.pow( a[ i ] - b[ i ], 2.0 );
        }

        return Math.sqrt(dist);
    }
}
