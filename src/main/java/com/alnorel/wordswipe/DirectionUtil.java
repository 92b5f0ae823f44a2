package com.alnorel.wordswipe;

public class DirectionUtil {
    public static int angleToSector(float deltaX, float deltaY) {
        // Angle is measured from the y axis: (0, 1) gives sector 4 and (0, -1) gives sector 0.
        double angle = AtanMath.atan2( deltaX, deltaY );
        return (int)((Math.round(angle * 4 / Math.PI) + 4) % 8); // divide into slices of PI/4 (45 degrees each)
    }
}
