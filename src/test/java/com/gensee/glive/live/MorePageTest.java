/*
 * Exercises the publisher room's More page through Phone: pausing and resuming the live, screen
 * share and its permission steps, the share targets, and the viewer room's join on a mobile
 * network. Each publisher test starts through startedLive, which opens the room, makes sure the
 * live runs and opens More. The @After method stops a running or paused live before leaving, since
 * the engine keeps the room's state between tests. Outgoing requests are checked through the
 * intents collected in phone.left.
 */
package com.gensee.glive.live;

import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.provider.Settings;

import com.gensee.Phone;
import com.gensee.core.RTLive;
import com.gensee.routine.State;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The More page of the publisher room (host key link): live control, screen share and sharing,
 * and the viewer room's join on a mobile network.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class MorePageTest {

    private Phone phone;

    @Before
    public void agreedInstall() {
        phone = Phone.agreed();
    }

    /** Ends a started live (the engine keeps the room for the next test) and leaves. */
    @After
    public void leaveRoom() {
        // A live still running or paused is stopped by publishing the stopped state, so the next
        // test's room starts with the live not started.
        if (RTLive.getIns().isLiveStart() || RTLive.getIns().isLivePause()) {
            RTLive.getIns().roomPublish(State.S_STOPPED.getValue());
        }
        if (RTLive.getIns().getStatus() != RTLive.STATUS_IDLE) {
            phone.leaveRoom();
        }
    }

    /**
     * The start button is tapped only when it shows, since a kept room may already run; the 500 ms
     * lets the start arrive before More is opened.
     */
    private void startedLive() {
        phone.startLink("webcast://host10001");
        if (phone.has("Start live")) {
            phone.tap("Start live").waitFor(500);
        }
        phone.tap("More");
    }

    @Test
    public void aPausedLiveResumesFromTheLiveControlItem() {
        startedLive();
        phone.tap("Pause live").waitFor(300);
        assertTrue(RTLive.getIns().isLivePause());
        phone.tap("More");
        phone.tap("Resume live").waitFor(300);
        assertTrue(RTLive.getIns().isLiveStart());
        assertTrue(phone.has("Live"));
    }

    @Test
    public void screenShareAsksForTheCaptureAndItsFloatsMicFollowsTheMic() {
        startedLive();
        phone.tap("Share screen");
        // The first request from Share screen is the overlay permission settings page.
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, phone.left.get(phone.left.size() - 1).getAction());
        // allow grants the pending request; the overlay permission must then read as granted
        // before the capture is asked for.
        phone.allow().waitFor(300);
        assertTrue(Settings.canDrawOverlays(phone.top()));
        Intent asked = phone.left.get(phone.left.size() - 1);
        // filterEquals compares action, data, type, component and categories but not extras, so
        // the asked intent must match the platform's own screen capture intent; the message shows
        // every intent sent if it does not.
        assertTrue(phone.left.toString(), asked.filterEquals(((MediaProjectionManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.MEDIA_PROJECTION_SERVICE)).createScreenCaptureIntent()));
        phone.allow();
        assertTrue(phone.has("Sharing your screen"));
        // the float's Mic starts from the mic's state: the first tap opens the closed mic
        assertTrue(RTLive.getIns().isMicNotOpened());
        // The float's Mic starts from the closed mic, so one tap must open it.
        phone.tap("Mic").waitFor(300);
        assertFalse(RTLive.getIns().isMicNotOpened());
    }

    @Test
    public void weChatShareSaysItIsNotInstalled() {
        startedLive();
        phone.tap("WeChat");
        assertTrue(phone.has("The app to share with is not installed."));
    }

    @Test
    public void qqShareHandsTheAppIconAsItsImage() throws IOException {
        startedLive();
        phone.tap("QQ");
        // ImageIO.read returns null for a file no image reader decodes, so a non-null result shows
        // that a real picture was written to the external cache dir.
        File icon = new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), "ic_launcher.png");
        assertNotNull(ImageIO.read(icon));
    }

    @Test
    public void theEndedLivesWeiboShareHandsItsPictureAsAContentAddressToRead() {
        startedLive();
        // back asks to end the live; after End the ended live's page shows its share icons.
        phone.back().tap("End").waitFor(500).tap("@iv_archive_share_sina");
        Intent shared = phone.left.get(phone.left.size() - 1);
        assertEquals("com.sina.weibo", shared.getPackage());
        // The picture goes out as a content address with a read grant, not as a file path.
        assertEquals("content", ((Uri) shared.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());
        assertTrue((shared.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void onAMobileNetworkContinueJoinsTheRoomAndTheDialogCloses() {
        // On a mobile network the join waits behind a Continue dialog and stays unjoined until it
        // is tapped.
        phone.onMobileNetwork().startLink("webcast://lc10001");
        assertTrue(phone.has("Continue"));
        assertFalse(RTLive.getIns().isJoin());
        phone.tap("Continue").waitFor(500);
        assertTrue(RTLive.getIns().isJoin());
        assertFalse(phone.has("Continue"));
    }
}
