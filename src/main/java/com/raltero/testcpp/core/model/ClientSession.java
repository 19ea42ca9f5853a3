/*
 * Describes one client's capture session: who it is for, when it started, how it is processed and
 * where its photos live. SessionRepository keeps one current instance, fills folderPath lazily in
 * getPhotoDirectory and gives distance a default of 100 in calculateGaze.
 */
package com.raltero.testcpp.core.model;

public class ClientSession implements Cloneable {

    private long timestamp;
    private String name;
    private int shotCount;
    private int direction;
    private int processingType;
    private String firstPhotoPath;
    /**
     * Used by calculateGaze as the eye-to-camera length in the angle formula, in the same units as
     * the pupil shifts; 0 means unset there.
     */
    private int distance;
    /**
     * Null until SessionRepository.getPhotoDirectory first builds and stores the folder path.
     */
    private String folderPath;

    public ClientSession() {

    }

    public ClientSession(String name, int processingType, long timestamp) {
        this.name = name;
        this.processingType = processingType;
        this.timestamp = timestamp;
    }

    /**
     * Object.clone makes a shallow field copy; since every field is a primitive or an immutable
     * String, the copy shares nothing that can change.
     */
    @Override
    public ClientSession clone() throws CloneNotSupportedException {
        return (ClientSession) super.clone();
    }

    public long getTimestamp() {
        return timestamp;
    }

    /**
     * Joins name and timestamp with no separator, e.g. "test" and 1700 give "test1700"; a null
     * name gives "null1700".
     */
    public String getKey() {
        return name + timestamp;
    }

    public String getName() {
        return name;
    }

    public int getShotCount() {
        return shotCount;
    }

    public String getFirstPhotoPath() {
        return firstPhotoPath;
    }

    public String getFolderPath() {
        return folderPath;
    }

    public int getDistance() {
        return distance;
    }

    public int getDirection() {
        return direction;
    }

    public int getProcessingType() {
        return processingType;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setShotCount(int shotCount) {
        this.shotCount = shotCount;
    }

    public void setFirstPhotoPath(String firstPhotoPath) {
        this.firstPhotoPath = firstPhotoPath;
    }

    public void setFolderPath(String folderPath) {
        this.folderPath = folderPath;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    public void setProcessingType(int processingType) {
        this.processingType = processingType;
    }
}
