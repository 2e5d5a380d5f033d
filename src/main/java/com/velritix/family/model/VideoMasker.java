package com.velritix.family.model;

/**
 * Marks the part of the time line that has video.
 */
public class VideoMasker {

    private int dayNum;

    // hour of the day
    private float startNum;

    private float lenght;

    public int getDayNum() {
        return dayNum;
    }

    public float getStartNum() {
        return startNum;
    }

    public float getLenght() {
        return lenght;
    }
}
