/*
 * Holds one point of a gaze trace built from a captured frame: its sequence number, both pupil
 * positions, milliseconds since the first sample, each pupil's shift from the baseline frame and
 * an angular velocity per eye and axis. SessionRepository.calculateGaze creates each sample with
 * the constructor and then fills the shifts and velocities through the setters, reading the shifts
 * back through the getters. Getters of the computed values report NaN or infinite values as 0, so
 * a zero time interval or an impossible square root never reaches callers as a non-number.
 */
package com.raltero.testcpp.core.model;

import org.opencv.core.Point;

public class GazeSample {

    private int index;
    private Point leftPupil;
    private Point rightPupil;
    /**
     * Milliseconds since the first sample of the trace; 0 for the first one.
     */
    private int elapsedTime;
    /**
     * Shift of the left pupil from the baseline frame's left pupil, in the units of the pupil
     * points; the right* fields do the same for the right pupil.
     */
    private double leftDx;
    private double leftDy;
    private double rightDx;
    private double rightDy;
    /**
     * Angular velocity of the left eye along X, in radians per second; the Right variants belong
     * to the right eye.
     */
    private double velocityX;
    private double velocityY;
    private double velocityRightX;
    private double velocityRightY;

    /**
     * Private, so samples can only be made with an index, pupils and elapsed time.
     */
    private GazeSample() {
        super();
    }

    public GazeSample(int index, Point leftPupil, Point rightPupil, int elapsedTime) {
        this.index = index;
        this.leftPupil = leftPupil;
        this.rightPupil = rightPupil;
        this.elapsedTime = elapsedTime;
    }

    /**
     * The stored value may be infinite; reading it here yields 0, which is what the velocity
     * formula in calculateGaze then uses.
     */
    public double getLeftDx() {
        if (Double.isNaN(leftDx) || Double.isInfinite(leftDx)) {
            return 0;
        }
        return leftDx;
    }

    public double getLeftDy() {
        if (Double.isNaN(leftDy) || Double.isInfinite(leftDy)) {
            return 0;
        }
        return leftDy;
    }

    public double getRightDx() {
        if (Double.isNaN(rightDx) || Double.isInfinite(rightDx)) {
            return 0;
        }
        return rightDx;
    }

    public double getRightDy() {
        if (Double.isNaN(rightDy) || Double.isInfinite(rightDy)) {
            return 0;
        }
        return rightDy;
    }

    public Point getLeftPupil() {
        return leftPupil;
    }

    public int getIndex() {
        return index;
    }

    public Point getRightPupil() {
        return rightPupil;
    }

    public double getVelocityX() {
        if (Double.isNaN(velocityX) || Double.isInfinite(velocityX)) {
            return 0;
        }
        return velocityX;
    }

    public double getVelocityY() {
        if (Double.isNaN(velocityY) || Double.isInfinite(velocityY)) {
            return 0;
        }
        return velocityY;
    }

    public double getVelocityRightX() {
        if (Double.isNaN(velocityRightX) || Double.isInfinite(velocityRightX)) {
            return 0;
        }
        return velocityRightX;
    }

    public double getVelocityRightY() {
        if (Double.isNaN(velocityRightY) || Double.isInfinite(velocityRightY)) {
            return 0;
        }
        return velocityRightY;
    }

    public int getElapsedTime() {
        return elapsedTime;
    }

    public void setLeftDx(double leftDx) {
        this.leftDx = leftDx;
    }

    public void setLeftDy(double leftDy) {
        this.leftDy = leftDy;
    }

    public void setRightDx(double rightDx) {
        this.rightDx = rightDx;
    }

    public void setRightDy(double rightDy) {
        this.rightDy = rightDy;
    }

    /**
     * NaN is replaced by 0 at write time, but an infinite value is stored as given and only hidden
     * by the getter; e.g. for the first sample time is 0, so 0 divided by 0 is NaN and stores 0,
     * while a nonzero angle over 0 stores infinity and reads as 0.
     */
    public void setVelocityX(double velocityX) {
        this.velocityX = velocityX;
        if (Double.isNaN(velocityX)) {
            this.velocityX = 0;
        }
    }

    public void setVelocityY(double velocityY) {
        if (Double.isNaN(velocityY)) {
            this.velocityY = 0;
        } else {
            this.velocityY = velocityY;
        }
    }

    public void setVelocityRightX(double velocityRightX) {
        if (Double.isNaN(velocityRightX)) {
            this.velocityRightX = 0;
        } else {
            this.velocityRightX = velocityRightX;
        }
    }

    public void setVelocityRightY(double velocityRightY) {
        if (Double.isNaN(velocityRightY)) {
            this.velocityRightY = 0;
        } else {
            this.velocityRightY = velocityRightY;
        }
    }
}
