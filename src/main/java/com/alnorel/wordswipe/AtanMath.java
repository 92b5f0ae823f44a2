/*
 * Computes atan and atan2 without Math.atan. atan folds a positive argument to within √2−1 of 0
 * around an offset of 0, π/4 or π/2, and evaluates one odd rational function there. atan2 adds or
 * subtracts π when x is negative.
 */
package com.alnorel.wordswipe;

public class AtanMath {
    // Fast atan/atan2 using a rational approximation

    // Rational approximation of atan, valid for small arguments
    private static double atanSeries( double x ) {
        final double x2 = x * x;

        return ( ( ( ( 16.15364129822302D * x2 + 268.42548195503974D ) * x2 + 1153.029351540485D ) * x2 + 1780.406316433197D ) * x2 + 896.7859740366387D )
                / ( x2 * ( ( ( ( 58.95697050844462D + x2 ) * x2 + 536.2653740312153D ) * x2 + 1666.7838148816338D ) * x2 + 2079.33497444541D ) + 896.7859740366387D ) * x;

    }

    /**
     * Between √2−1 and √2+1 it uses atan(x) = π/4 + atan((x−1)/(x+1)), and above that π/2 −
     * atan(1/x); e.g. x = 1 gives π/4 + 0.
     */
    private static double atanReduced( double input ) {

        if ( input < 0.41421356237309503D ) return atanSeries( input );
        if ( input > 2.414213562373095D ) return ( 1.5707963267948966D - atanSeries( 1.0D / input ) );
        return ( 0.7853981633974483D + atanSeries( (input - 1.0D) / (1.0D + input) ) );

    }

    public static double atan( double input ) {

        return ( input > 0.0d ? atanReduced( input ) : -atanReduced( -input ) );
    }

    public static double atan2( final double y, final double x ) {
        double result;

        // This catches x = 0 and any x too small to change y, giving ±π/2; y = 0 with x = 0 also
        // gives +π/2.
        if ( (y + x) == y ) result = (y >= 0.0d ? 1.5707963267948966D : -1.5707963267948966D);

        else {

            result = atan( y / x );

            if ( x < 0.0d ) {

                // e.g. y = 1, x = −1: atan(−1) = −π/4, plus π gives 3π/4.
                if ( result <= 0.0d ) result += Math.PI;

                else result -= Math.PI;

            }
        }

        return ( result );
    }

}
