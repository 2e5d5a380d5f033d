package com.velritix.family.model.data;

/**
 * A file in the cloud store: its name, disk, path and size.
 */
public class CloudFile {

    private String name;

    private Disk disk;

    private String path;

    private long size;

    public String getName() {
        return name;
    }

    public Disk getDisk() {
        return disk;
    }

    public String getPath() {
        return path;
    }

    public long getSize() {
        return size;
    }

    public static class Disk {
        private String name;

        public String getName() {
            return name;
        }
    }
}
