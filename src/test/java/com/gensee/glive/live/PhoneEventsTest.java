/*
 * Robolectric tests put the viewer's room through phone events driven by the Phone helper: the
 * network type, the Home key, the passing of time and call states. They then read the engine's
 * word on the own client through self(). Each test compares the whole status line, so speaker,
 * mic, camera and sharing are all checked at once. The @After leaves the room in every case.
 */
package com.gensee.glive.live;

import com.gensee.Phone;
import com.gensee.app.GLiveSharePreferences;
import com.gensee.core.RTLive;
import com.gensee.stub.EngineServer;
import com.gensee.ui.join.JoinSelectActivity;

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
 * What the rest of the phone does to the viewer's room: the network going and coming back, the
 * Home key (background play and the time limit in the background) and a phone call. The engine's
 * "self" step tells the own client's speaker and mic.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class PhoneEventsTest {

    private Phone phone;

    @Before
    public void agreedInstall() {
        phone = Phone.agreed();
    }

    @After
    public void leaveRoom() {
        phone.leaveRoom();
    }

    /** The engine's word on the own client: "ok NAME: speaker open|closed, mic open|closed, ...". */
    private static String self() {
        // Outside a room the step answers "refused: no room joined", which one test relies on.
        return EngineServer.step("self");
    }

    @Test
    public void losingTheNetworkShowsItAndAMobileNetworkAsksToGoOn() {
        phone.startLink("webcast://lc10001");
        phone.net("none");
        assertTrue(phone.has("The network is disconnected."));
        phone.net("wifi");
        assertFalse(phone.has("The network is disconnected."));
        phone.net("mobile");
        assertTrue(phone.has("You are on a 4G network. Playback uses mobile data."));
        phone.tap("Continue");
        assertFalse(phone.has("Continue"));
    }

    @Test
    public void theNetworkDialogsExitLeavesTheRoom() {
        phone.startLink("webcast://lc10001");
        // "Exit" on the mobile-data dialog leaves the room, so the engine has no room and the live
        // activity is no longer on top.
        phone.net("mobile").tap("Exit").waitFor(500);
        assertEquals("refused: no room joined", self());
        assertFalse(phone.top() instanceof LiveAcitivity);
    }

    @Test
    public void withoutBackgroundPlayTheHomeKeyClosesTheSpeakerUntilTheAppIsBack() {
        phone.startLink("webcast://lc10001");
        phone.home();
        // Background play is on by default (the preference's default in the read below is true),
        // so Home keeps the speaker open.
        assertEquals("ok Guest: speaker open, mic closed, camera closed, not sharing", self());
        // Starting with no intent brings the app back to the front.
        phone.start(null);
        // The settings switch turns background play off, and the preference read then gives false.
        phone.tap("More").tap("Settings").tap("@pad_enable_brackgroun_play_iv");
        assertFalse(GLiveSharePreferences.getIns().getBoolean("glive.enable.backgroud.play", true));
        phone.home();
        assertEquals("ok Guest: speaker closed, mic closed, camera closed, not sharing", self());
        // A call that rings and ends while the app is in the background does not reopen the
        // speaker.
        phone.call("ring").call("idle");
        assertEquals("ok Guest: speaker closed, mic closed, camera closed, not sharing", self());
        phone.start(null);
        assertEquals(LiveAcitivity.class, phone.top().getClass());
        assertEquals("ok Guest: speaker open, mic closed, camera closed, not sharing", self());
    }

    @Test
    public void halfAnHourInTheBackgroundLeavesTheHostsRoom() {
        phone.startLink("webcast://host10001");
        // 29 minutes in the background keeps the room; one more minute makes 30, and on its return
        // the app has left and shows the join screen.
        phone.home().waitFor(29 * 60 * 1000);
        assertTrue(RTLive.getIns().isJoin());
        phone.waitFor(60 * 1000).start(null);
        assertFalse(RTLive.getIns().isJoin());
        assertEquals(JoinSelectActivity.class, phone.top().getClass());
    }

    @Test
    public void aCallClosesTheSpeakerAndTheOpenMicAndItsEndOpensThem() {
        phone.startLink("webcast://lc10001");
        EngineServer.step("open-mic");
        // The 500 ms wait lets the opened mic reach the client before the call rings.
        phone.waitFor(500).call("ring");
        assertEquals("ok Guest: speaker closed, mic closed, camera closed, not sharing", self());
        phone.call("idle");
        assertEquals("ok Guest: speaker open, mic open, camera closed, not sharing", self());
    }
}
