/*
 * Wraps a byte code with four shared instances for codes 0 through 3; the package-private Is
 * checks compare the byte itself, so a new State((byte) 1) still counts as running.
 */
package com.gensee.routine;

public class State {
    public static final State S_NONE = new State((byte) 0);
    public static final State S_RUNNING = new State((byte) 1);
    public static final State S_STOPPED = new State((byte) 2);
    public static final State S_PAUSED  = new State((byte) 3);
    protected byte  value;
    public State() {}  
    public byte getValue(){return value;}
    public State(byte x)
    {
        value = x;
    }
    boolean IsNone() { return value == 0; }
    boolean IsRunning() { return value == 1; }
    boolean IsStopped() { return value == 2; }
    boolean IsPaused() { return  value == 3; }
};
