package com.gensee.glive.pad;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.view.View;

import com.gensee.Phone;
import com.gensee.core.RTLive;
import com.gensee.glivesdk.holder.pad.PadVideoViewTouchHolder;
import com.gensee.webcast.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The tablet viewer room from a room link on a tablet.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h1280dp")
public class PadRoomTest {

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
    public void linkOnATabletOpensThePortraitRoomWithDocAndTabsOnScreen() throws Exception {
        phone.startLink("webcast://lc10001");
        Activity room = phone.top();
        assertEquals(PadReceiverActivity.class, room.getClass());
        assertTrue(RTLive.getIns().isJoin());
        // the room stands in portrait, as the phone room does (full screen turns it itself)
        ActivityInfo info = room.getPackageManager().getActivityInfo(room.getComponentName(), 0);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, info.screenOrientation);

        View window = room.getWindow().getDecorView();
        assertOnScreen(window, room.findViewById(R.id.docLayout));
        for (String tab : new String[]{"Doc", "Chat", "Q&A", "Intro"}) {
            assertOnScreen(window, phone.find(window, tab));
        }
        View videoArea = room.findViewById(R.id.videoLayout);
        assertTrue(shadowOf(videoArea).getOnTouchListener() instanceof PadVideoViewTouchHolder);
        assertSame(videoArea, room.findViewById(R.id.pad_receiver_localvideo_rl).getParent());

        phone.back().tap("Exit");
        assertEquals(RTLive.STATUS_IDLE, RTLive.getIns().getStatus());
    }

    private static void assertOnScreen(View window, View v) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        assertTrue(v + " shown", v.isShown() && v.getWidth() > 0 && v.getHeight() > 0);
        assertTrue(v + " inside the window", at[0] >= 0 && at[1] >= 0
                && at[0] + v.getWidth() <= window.getWidth() && at[1] + v.getHeight() <= window.getHeight());
    }
}
