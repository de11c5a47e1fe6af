package selnevo.utils;

import static org.junit.Assert.*;

import org.junit.Test;

public class ICUtilsTest {

    @Test
    public void sortsAscendingWithoutTouchingTheInput() {
        double[] v = { 3, 1, 2 };
        assertArrayEquals(new double[] { 1, 2, 3 }, ICUtils.sort(v, false), 0);
        assertArrayEquals(new double[] { 3, 1, 2 }, v, 0);
    }
}
