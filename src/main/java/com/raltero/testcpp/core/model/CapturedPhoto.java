/*
 * Holds one captured camera frame: its encoded image bytes, capture time, pixel size and the
 * positions of both pupils as OpenCV points. SessionRepository.calculateGaze reads the selection
 * flag, timestamp and pupil points of these objects to build gaze samples, and treats the first
 * selected frame as the baseline.
 */
package com.raltero.testcpp.core.model;

import org.opencv.core.Point;

public class CapturedPhoto {

    private String id;
    private long timestamp;
    private int width;
    private int height;
    private String label;
    /**
     * Left and right pupils stay null until set; calculateGaze skips a frame missing either one,
     * and fails the whole run if the first selected frame lacks them.
     */
    private Point leftPupil;
    private Point rightPupil;
    private byte[] imageData;
    /**
     * Starts true, so every new frame takes part in the gaze calculation until it is unselected.
     */
    private boolean selected = true;
    private boolean faceFound = true;

    public CapturedPhoto() {
    }

    public CapturedPhoto(String id, long timestamp) {
        this.id = id;
        this.timestamp = timestamp;
    }

    /**
     * Id and label stay null with this constructor, and both pupils are unset.
     */
    public CapturedPhoto(byte[] imageData, long timestamp, int width, int height) {
        this.imageData = imageData;
        this.timestamp = timestamp;
        this.width = width;
        this.height = height;
    }

    public byte[] getImageData() {
        return imageData;
    }

    public int getHeight() {
        return height;
    }

    public Point getLeftPupil() {
        return leftPupil;
    }

    public String getLabel() {
        return label;
    }

    public String getId() {
        return id;
    }

    public Point getRightPupil() {
        return rightPupil;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public int getWidth() {
        return width;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setImageData(byte[] imageData) {
        this.imageData = imageData;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setLeftPupil(Point leftPupil) {
        this.leftPupil = leftPupil;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setRightPupil(Point rightPupil) {
        this.rightPupil = rightPupil;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setFaceFound(boolean faceFound) {
        this.faceFound = faceFound;
    }
}
