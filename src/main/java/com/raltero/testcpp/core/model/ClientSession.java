package com.raltero.testcpp.core.model;

/**
 * One client's capture session; the key joins name and timestamp, so equal names stay distinct
 * when timestamps differ.
 */
public class ClientSession implements Cloneable {

    private long timestamp;
    private String name;
    private int width;
    private int height;
    private int age;
    private String note;
    /**
     * Stays 0 until set; calculateGaze treats 0 as unset and substitutes 100.
     */
    private int distance;
    private String folderPath;

    public ClientSession() {

    }

    public ClientSession(String name, int age, long timestamp) {
        this.name = name;
        this.age = age;
        this.timestamp = timestamp;
    }

    @Override
    public ClientSession clone() throws CloneNotSupportedException {
        return (ClientSession) super.clone();
    }

    public long getTimestamp() {
        return timestamp;
    }

    /**
     * Concatenation, e.g. name "ann" with timestamp 1700 gives "ann1700"; a null name becomes
     * "null1700".
     */
    public String getKey() {
        return name + timestamp;
    }

    public String getName() {
        return name;
    }

    public int getWidth() {
        return width;
    }

    public String getNote() {
        return note;
    }

    public String getFolderPath() {
        return folderPath;
    }

    public int getDistance() {
        return distance;
    }

    public int getHeight() {
        return height;
    }

    public int getAge() {
        return age;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setFolderPath(String folderPath) {
        this.folderPath = folderPath;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setAge(int age) {
        this.age = age;
    }
}
