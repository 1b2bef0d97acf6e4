package com.gensee.routine;

/**
 * One server line (IDC) the room can connect through; the engine builds the list.
 */
public class IDCInfo {
    private String id = "";
    private String name = "";

    public IDCInfo() {
    }

    public IDCInfo(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return "IDCInfo [id=" + id + ", name=" + name + "]";
    }
}
