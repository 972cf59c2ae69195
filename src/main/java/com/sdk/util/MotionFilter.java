/*
 * High-pass filters accelerometer samples. Each filter call scales the previous output, plus the
 * change since the last raw sample, by a factor alpha set in the constructor, and stores the
 * result in accelX/Y/Z. With filterEnabled set, that factor shrinks toward alpha/3 as the output
 * and input magnitudes drift apart.
 */
package com.sdk.util;

import android.hardware.SensorEvent;

public class MotionFilter {

    public boolean filterEnabled;
    public double accelX, accelY, accelZ;
    private double lastX, lastY, lastZ;
    private double alpha;

    public MotionFilter(double cutoffFrequency, double fps) {
        double dt = 1d / fps;
        // Example: cutoff 1 Hz at 50 fps gives dt 0.02 and alpha 1/(1+0.02), about 0.98.
        alpha = (1d / cutoffFrequency) / (1d / cutoffFrequency + dt);
    }

    double magnitude(double x, double y, double z) {
        return Math.sqrt(x * x + y * y + z * z);
    }

    public void filter(SensorEvent event) {
        double a = alpha;
        if (filterEnabled) {
            double accelMagnitude = magnitude(accelX, accelY, accelZ);
            double eventMagnitude = magnitude(event.values[0], event.values[1], event.values[2]);
            double delta = Math.abs(accelMagnitude - eventMagnitude);
            // Example: a delta of 0.03 gives diff 0.5, sigma 0.5 and a equal to 2/3 of alpha. A
            // delta of 0.02 or less keeps alpha, and 0.04 or more gives alpha/3.
            double diff = delta / 0.02 - 1.0;
            double sigma = clamp(diff, 0.0, 1.0);
            a = (sigma * alpha / 3.0) + ((1.0 - sigma) * alpha);
        }

        accelX = a * (accelX + event.values[0] - lastX);
        accelY = a * (accelY + event.values[1] - lastY);
        accelZ = a * (accelZ + event.values[2] - lastZ);
        lastX = event.values[0];
        lastY = event.values[1];
        lastZ = event.values[2];
    }

    double clamp(double x, double min, double max) {
        if (x > max) return max;
        if (x < min) return min;
        return x;
    }

}
