package com.wellato.TaskFramework.Utils.ThirdParty.JAMA.util;

/**
 * Utility class providing static methods for mathematical operations.
 */
public class Maths {

    /**
     * Calculate the hypotenuse of an orthogonal triangle without under-/overflow.
     * 
     * @param x
     *            One side of the triangle
     * @param y
     *            The other side of the triangle
     * @return Length of the hypotenuse of the triangle
     */
    public static double hypot(double x, double y) {
        double r;
        // Dividing the smaller side by the larger keeps r at most 1, so r*r cannot overflow. For
        // x=3, y=4: r=0.75, and 4*sqrt(1.5625) gives 5.
        if (Math.abs(x) > Math.abs(y)) {
            r = y / x;
            r = Math.abs(x) * Math.sqrt(1 + r * r);
        } else if (y != 0) {
            r = x / y;
            r = Math.abs(y) * Math.sqrt(1 + r * r);
        } else {
            // Both sides are zero here.
            r = 0.0;
        }
        return r;
    }

}
