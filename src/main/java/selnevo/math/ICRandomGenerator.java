package selnevo.math;

import java.util.Random;

/**Singleton class that generates random values according to what is defined.
 * The generator used is taken from the Random class in Java. */
public final class ICRandomGenerator {

    /**Methods that we can use for generate random values of N(0,1)*/
    public enum NormRndMethod {
        /// method to generate random normal values with polar method
        Polar,
        /// method to generate random normal values with Box-Muller method
        Box_Muller,
        /// method to generate random normal values with Central Theorem Limit
        CentralTheoremLimit
    }

    ///An instance of ICRandomGenerator; creating it initializes the generator
    private static ICRandomGenerator _randomGenerator = new ICRandomGenerator();

    ///A generator of random numbers
    private static Random _rnd;

    /**The class constructor is private because is a singleton class.
     * To assign the seed is used the current milliseconds of the system*/
    private ICRandomGenerator(){

        // The static field is set by this constructor, which runs once when the class is
        // initialized through the static instance above.
        _rnd = new Random();
        _rnd.setSeed(System.currentTimeMillis());
    }

    /**Returns the generator of random numbers used
     * \return the generator of random numbers used*/
    public static Random getRandom(){
        return _rnd;
    }

    /**Gives the next random double of the generator
     \return the next random double*/
    public static double nextRandomDouble(){
        return _rnd.nextDouble();
    }

    /**Gives the next random long of the generator
     \return the next random long */
    public static double nextRandomLong(){
        // The long from Random is returned widened to double, so values above 2^53 in magnitude
        // lose their low bits.
        return _rnd.nextLong();
    }

    /**Assigns the initial seed to the used generator
     \param  seed a long with the seed to use*/
    public static void setSeed(long seed){
        // Reseeding affects every caller, since all static methods share this one Random.
        _rnd.setSeed(seed);
    }

    /**Generates a number according to uniform distribution between min and max.
     * \param min is the lower cut point of the sample space
     * \param max is the upper cut point of the sample space
     * \return a random number between min and max*/
    public static double nextUniform(double min, double max){

        double sample;

        sample = _rnd.nextDouble();
        // The sample lies in [min, max); for example min 2, max 6 and a draw of 0.25 give 4*0.25+2
        // = 3.
        sample = (max-min)*sample+min;

        return sample;
    }
}
