/*
 * Joins, refuses and leaves the viewer's room through room links, all driven through Phone against
 * the app's live engine, RTLive. Each test starts from Phone.agreed() and checks both the screens
 * and the engine's status. The engine's status has to be idle again before the next test can join,
 * so the tests that end joined leave through the exit dialog. The @After method leaves any room a
 * failed test left joined. One test watches activity creation to catch the loading view, which is
 * gone by the time the link's start returns.
 */
package com.gensee.glive.live;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.view.View;

import com.gensee.Phone;
import com.gensee.core.RTLive;
import com.gensee.ui.join.JoinSelectActivity;
import com.gensee.webcast.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The viewer's live room from a room link: joining, a refused link, leaving, and coming back to
 * the room from the launcher.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class LiveRoomTest {

    private Phone phone;

    @Before
    public void agreedInstall() {
        phone = Phone.agreed();
    }

    /** Leaves a room a failed test left joined, so the next test starts idle. */
    @After
    public void leaveRoom() {
        if (RTLive.getIns().getStatus() != RTLive.STATUS_IDLE) {
            phone.leaveRoom();
        }
    }

    @Test
    public void linkOpensTheRoomWhichLoadsThenShowsTheJoinedRoom() {
        // A one-element array, because the anonymous callback can only capture effectively final
        // locals but must still write its result: whether both the load view and the progress bar
        // were visible when the room activity was just created.
        final boolean[] loadingAtOpen = new boolean[1];
        Application.ActivityLifecycleCallbacks watch = new Callbacks() {
            // onActivityPostCreated is a default method of the lifecycle callbacks interface, so
            // Callbacks need not declare it; it runs after onCreate, and activities other than the
            // room are ignored.
            @Override
            public void onActivityPostCreated(Activity a, Bundle b) {
                if (a instanceof LiveAcitivity) {
                    loadingAtOpen[0] = a.findViewById(R.id.linLoadView).getVisibility() == View.VISIBLE
                            && a.findViewById(R.id.progress_bar).getVisibility() == View.VISIBLE;
                }
            }
        };
        // Registered only around the link's start, so the watcher sees the room's creation and is
        // gone before any later activity is created.
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(watch);
        phone.startLink("webcast://lc10001");
        RuntimeEnvironment.getApplication().unregisterActivityLifecycleCallbacks(watch);

        assertEquals(LiveAcitivity.class, phone.top().getClass());
        assertTrue("loading shows while the room joins", loadingAtOpen[0]);
        assertTrue(RTLive.getIns().isJoin());
        assertFalse(phone.top().findViewById(R.id.linLoadView).isShown());
        assertTrue(phone.has("Weekly product webcast"));
        // the room's status strip lies over the status bar, the title bar below it
        int[] status = new int[2];
        phone.find(phone.top().getWindow().getDecorView(), "Not started").getLocationOnScreen(status);
        android.content.res.Resources res = phone.top().getResources();
        // The status bar's height comes from the platform's own dimension resource; a strip drawn
        // from y 0 under the status bar would fail this check.
        assertTrue(status[1] >= res.getDimensionPixelSize(res.getIdentifier("status_bar_height", "dimen", "android")));
        assertTrue(phone.has("No video yet"));
        assertTrue(phone.has("No document yet"));
        for (String tab : new String[]{"Doc", "Chat", "Q&A", "Intro"}) {
            assertTrue(tab, phone.has(tab));
        }
        assertFalse("the users tab is the teacher's", phone.has("Users"));

        phone.tap("Chat");
        assertTrue(phone.has("@input_bottom_ly"));
        assertTrue(phone.has("@chat_content_edt"));
        leave();
    }

    @Test
    public void hostKeyOpensThePublisherRoomWithTheUsersTab() {
        phone.startLink("webcast://host10001");
        assertEquals(LiveAcitivity.class, phone.top().getClass());
        assertTrue(RTLive.getIns().isHost());
        assertTrue(phone.has("Weekly product webcast"));
        assertTrue(phone.has("Start live"));
        assertTrue(phone.has("No document yet. Add a picture from the doc panel."));
        assertTrue(phone.has("Users"));

        phone.back();
        assertTrue(phone.has("End the live?"));
        phone.tap("End");
        assertEquals(RTLive.STATUS_IDLE, RTLive.getIns().getStatus());
    }

    @Test
    public void linkTheEngineRefusesShowsTheErrorWhoseButtonLeaves() {
        phone.startLink("webcast://nosuchcode");
        assertTrue(phone.has("The link is not valid."));
        phone.tap("OK");
        // After OK nothing is left on top and the engine is idle, so the refused link never
        // reaches a joined room.
        assertNull(phone.top());
        assertEquals(RTLive.STATUS_IDLE, RTLive.getIns().getStatus());
    }

    @Test
    public void backAsksThenExitLeavesThroughTheExitOverlayToHome() {
        phone.startLink("webcast://lc10001");
        phone.back();
        assertTrue(phone.has("Exit the live?"));
        phone.tap("Cancel");
        assertFalse(phone.has("Exit the live?"));
        assertTrue(RTLive.getIns().isJoin());

        phone.back();
        Activity room = phone.top();
        List<View> windows = phone.windows();
        // the tap without letting the app run on: the room has asked to leave and not heard back
        phone.find(windows.get(windows.size() - 1), "Exit").performClick();
        assertEquals(RTLive.STATUS_LEAVING, RTLive.getIns().getStatus());
        assertTrue(room.findViewById(R.id.exit_rel).isShown());
        assertTrue(phone.has("Leaving the live…"));

        // settle lets the engine's answer arrive: the status turns idle, the join picker is on top
        // and the room activity is destroyed.
        phone.settle();
        assertEquals(RTLive.STATUS_IDLE, RTLive.getIns().getStatus());
        assertEquals(JoinSelectActivity.class, phone.top().getClass());
        assertTrue(room.isDestroyed());
    }

    @Test
    public void launcherWhileInTheRoomGoesBackToTheRoom() {
        phone.startLink("webcast://lc10001");
        Activity room = phone.top();
        // start(null) launches the app with no link; after the wait the same room instance must
        // still be on top, still joined.
        phone.start(null).waitFor(1100);
        assertEquals(room, phone.top());
        assertTrue(RTLive.getIns().isJoin());
        leave();
    }

    /**
     * Leaves through back and the dialog's Exit, and expects idle right after the tap, with no
     * settle; the tests that end joined rely on this to leave the engine ready for the next join.
     */
    private void leave() {
        phone.back().tap("Exit");
        assertEquals(RTLive.STATUS_IDLE, RTLive.getIns().getStatus());
    }

    /** Lifecycle callbacks that do nothing unless overridden. */
    static class Callbacks implements Application.ActivityLifecycleCallbacks {
        public void onActivityCreated(Activity a, Bundle b) { }
        public void onActivityStarted(Activity a) { }
        public void onActivityResumed(Activity a) { }
        public void onActivityPaused(Activity a) { }
        public void onActivityStopped(Activity a) { }
        public void onActivitySaveInstanceState(Activity a, Bundle b) { }
        public void onActivityDestroyed(Activity a) { }
    }
}
