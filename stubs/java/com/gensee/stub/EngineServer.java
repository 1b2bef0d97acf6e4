// Stand-in for the webcast server's other parties (console, attendees); see the class comment.
package com.gensee.stub;

import com.gensee.routine.Routine;

/**
 * Stand-in for the webcast server's other parties: the organizer's web console and the other
 * attendees. A step is one act of theirs, "ACTION ARGS" (e.g. "join Bob", "chat Bob hello");
 * the room engine's stand-in (stubs/native/android_routine.c, section "server steps") applies it
 * to the room the own client has joined and tells the own client as a server relays another
 * party's act. It returns "ok ..." or "refused: why".
 */
public final class EngineServer {

    static {
        // the natives live in the engine's library, which Routine loads
        Routine.loadLibrarys();
    }

    private EngineServer() {
    }

    /** Applies the step on the engine's next heartbeat and returns its answer (waits up to 5 s). */
    public static native String step(String line);
}
