package com.gensee.pdu;

/**
 * A point of a freehand stroke, in page pixels.
 */
public class AnnoFPoint {
    private short x;
    private short y;

    public AnnoFPoint() {
    }

    public AnnoFPoint(short x, short y) {
        this.x = x;
        this.y = y;
    }

    public short getX() {
        return x;
    }

    public short getY() {
        return y;
    }

    @Override
    public String toString() {
        return "(" + x + "," + y + ")";
    }
}
