package com.gensee.glive.vod;

import android.view.View;

import com.gensee.Phone;
import com.gensee.app.GLiveSharePreferences;
import com.gensee.stub.SiteServer;
import com.gensee.webcast.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Playback of a recording opened from the organizer's recording list (site stand-in, stubs/vods.txt).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class VodPlaybackTest {

    private static final String SITE = "127.0.0.1:" + Integer.getInteger("site.port", 18080);
    private static SiteServer site;

    @BeforeClass
    public static void startSite() {
        site = SiteServer.start(Integer.getInteger("site.port", 18080));
    }

    @AfterClass
    public static void stopSite() {
        site.stop();
    }

    /** Home, the organizer's login, then the first recording of the list. */
    private Phone playFirstRecording() {
        return playFirstRecording(Phone.agreed());
    }

    private Phone playFirstRecording(Phone phone) {
        phone.start(null).waitFor(1100).tap("Organizer login");
        phone.type("@join_input_domain_edt", SITE).type("@join_input_nubmer_edt", "demo")
                .type("@join_input_password_edt", "demo123").tap("Log in").waitFor(500);
        phone.tap("Recordings").waitFor(500).tap("Weekly produ...").waitFor(1000);
        assertEquals(VodActivity.class, phone.top().getClass());
        return phone;
    }

    @Test
    public void recordingKeepsTheShareDataOfTheList() {
        playFirstRecording();
        assertEquals("Weekly product webcast (recording)", GLiveSharePreferences.getIns().getSubject());
        assertEquals("http://" + SITE + "/webcast/site/entry/join-30001", GLiveSharePreferences.getIns().getShareAddr());
    }

    @Test
    public void backFromFullScreenGivesTheNormalLayoutWithTheTabs() {
        Phone phone = playFirstRecording();
        // the control bar reaches the right edge
        View bar = phone.top().findViewById(R.id.vod_control_bar);
        assertEquals(((View) bar.getParent()).getWidth(), bar.getRight());
        phone.tap("Chat").touch("@videoView").tap("Full screen").tap("Switch video and document");
        assertFalse(phone.has("Chapters"));

        phone.back();
        assertEquals(VodActivity.class, phone.top().getClass());
        assertFalse(phone.has("End"));
        assertTrue(phone.has("Chapters"));
        assertEquals(0, ((VodActivity) phone.top()).getUIMode() & 1);
        // the Chat tab's content, not the document the full screen showed
        assertTrue(phone.has("No chat yet"));
        assertFalse(phone.top().findViewById(R.id.docLayout).isShown());
    }

    @Test
    public void onAMobileNetworkPlaybackAsksFirstAndContinuePlays() {
        Phone phone = playFirstRecording(Phone.agreed().onMobileNetwork());
        assertTrue(phone.has("You are on a 4G network. Playback uses mobile data."));
        assertTrue(phone.has("00:00/00:00"));
        phone.tap("Continue").waitFor(1000);
        assertFalse(phone.has("Continue"));
        assertTrue(phone.has("/03:00"));
    }
}
