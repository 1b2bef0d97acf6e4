package com.gensee.glive.live;


import com.gensee.Phone;
import com.gensee.core.RTLive;
import com.gensee.webcast.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The host invites the viewer to speak: opens the viewer's mic and camera, lowers the viewer's
 * raised hand and closes them again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class InvitationTest {

    private Phone phone;

    @Before
    public void agreedInstall() {
        phone = Phone.agreed();
    }

    @After
    public void leaveRoom() {
        if (RTLive.getIns().getStatus() != RTLive.STATUS_IDLE) {
            phone.leaveRoom();
        }
    }

    @Test
    public void theHostOpensTheViewersMicAndCameraLowersTheRaisedHandAndClosesThem() {
        // a hand is raised while the live runs: the host of room 34567890 starts it and leaves
        // (the room stays live for later tests; the other tests' rooms are left alone)
        phone.startLink("webcast://host10003");
        phone.tap("Start live").back().tap("End");
        phone.startLink("webcast://lc10003");
        phone.touch("No video yet").tap("@linHand");
        assertTrue(phone.has("60"));

        assertEquals("ok the host opened Guest's mic", phone.server("open-mic"));
        assertTrue(phone.has("Close mic"));
        assertTrue(phone.has("00:00"));
        assertEquals("ok the host lowered Guest's hand", phone.server("hand-down"));
        assertFalse(phone.has("60"));

        assertEquals("ok the host opened Guest's camera", phone.server("open-camera"));
        assertTrue(RTLive.getIns().isVideoCameraOpen());
        assertTrue(phone.top().findViewById(R.id.receiver_mode_localvideo_rl).isShown());
        assertEquals("ok the host closed Guest's camera", phone.server("close-camera"));
        assertFalse(phone.top().findViewById(R.id.receiver_mode_localvideo_rl).isShown());

        assertEquals("ok the host closed Guest's mic", phone.server("close-mic"));
        assertEquals("Your mic is closed.", phone.toast());
        assertFalse(phone.has("Close mic"));
    }
}
