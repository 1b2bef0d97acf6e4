package com.gensee.ft;

/**
 * A file offered for transfer in the room; the engine builds it.
 */
public class FtFile {
    private int id;
    private String name = "";
    private long size;
    private long owner;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public long getSize() {
        return size;
    }

    public long getOwner() {
        return owner;
    }

    @Override
    public String toString() {
        return "FtFile [id=" + id + ", name=" + name + ", size=" + size + ", owner=" + owner + "]";
    }
}
