/*
 * Draws normal values by one of three methods chosen at construction. Each method returns a
 * standard normal value, which getSample then shifts by the mean and scales by the deviation. The
 * mean and deviation are set only in the constructor.
 */
package selnevo.distributions;

import selnevo.core.ICData;
import selnevo.core.ICInstance;
import selnevo.exceptions.ICParameterException;
import selnevo.math.ICRandomGenerator;

public class ICUnivariateNormal implements ICDistribution {

    public enum SimulationMethod {

        Box_Muller,
        Central_Limit_Theorem,
        Polar;
    }

    /**
     * Constructor for the normal distribution
     *
     * @param average mean
     * @param deviation standard deviation
     * @param method method to generate normal values
     */
    public ICUnivariateNormal(double average, double deviation, SimulationMethod method) {
        _average = average;
        _deviation = deviation;
        _simulationMethod = method;
    }

    @Override
    public void estimateFromData(ICData dataset) throws ICParameterException {
    }

    @Override
    public void randomizeParameters() throws ICParameterException {
    }

    @Override
    public double[] getSample() throws ICParameterException {
        double sample[] = new double[1];
        // The method is tested against each enum value in turn; if it were null, no test matches,
        // the standard value stays 0 and the result equals the mean. For example, mean 10,
        // deviation 2 and a standard value of 1.5 give 13.
        if (_simulationMethod == SimulationMethod.Box_Muller) {
            sample[0] = getSampleByBoxMuller();
        }
        if (_simulationMethod == SimulationMethod.Central_Limit_Theorem) {
            sample[0] = getSampleByCentralLimitTheorem();
        }
        if (_simulationMethod == SimulationMethod.Polar) {
            sample[0] = getSampleByPolar();
        }
        // Scale the standard normal value to the given mean and deviation
        sample[0] = _average + _deviation * sample[0];
        return sample;
    }

    double getSampleByBoxMuller() {
        double u;
        double v;
        double w1;
        double w2;
        double sample;

        u = ICRandomGenerator.nextUniform(0.0, 1.0);
        v = ICRandomGenerator.nextUniform(0.0, 1.0);

        // The radius is sqrt(-2 ln u) and the angle is 2πv; only the cosine value is returned. For
        // example, u = 0.5 and v = 0.5 give 1.177 × cos(π) = -1.177.
        w1 = Math.sqrt(-2 * Math.log(u));
        w2 = 2 * Math.PI * v;

        sample = w1 * Math.cos(w2);
        return sample;
    }

    double getSampleByCentralLimitTheorem() {
        double u[] = new double[12];
        int i;
        for (i = 0; i < 12; i++) {
            u[i] = 0.0;
        }
        double sample = 0;
        for (i = 0; i < 12; i++) {
            u[i] = ICRandomGenerator.nextUniform(0.0, 1.0);
            sample += u[i];
        }
        // Twelve uniforms have a total mean of 6 and a variance of 12 × 1/12 = 1, so subtracting 6
        // gives an approximately standard value bounded in [-6, 6].
        sample = sample - 6.0;
        return sample;
    }

    double getSampleByPolar() {
        double sample;
        sample = 0;
        double u1;
        double u2;
        u1 = 0;
        u2 = 0;
        double v1;
        double v2;
        v1 = 0;
        v2 = 0;
        double w;
        w = 0;
        double y;
        Boolean state = false;
        while (!state) // choose v1, v2 on (-1,1), v1^2 + v2^2 <= 1
        {
            u1 = ICRandomGenerator.nextUniform(0.0, 1.0);
            u2 = ICRandomGenerator.nextUniform(0.0, 1.0);
            v1 = 2 * u1 - 1;
            v2 = 2 * u2 - 1;
            w = v1 * v1 + v2 * v2;
            // Points outside the unit disk are rejected and redrawn. For example, v1 = 0.6 and v2
            // = 0 give w = 0.36 and y ≈ 2.382, so the sample is about 1.429; only v1 is used.
            if (w <= 1) {
                y = Math.sqrt(-2 * Math.log(w) / w);
                sample = v1 * y;
                state = true;
            }
        }
        return sample;
    }

    @Override
    public ICData getSampleDataset(int size) throws ICParameterException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public double getProbability(ICInstance instance) throws ICParameterException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * getSample reads these fields on each call; no method in this class changes them after
     * construction.
     */
    SimulationMethod _simulationMethod;
    double _average;
    double _deviation;
}
