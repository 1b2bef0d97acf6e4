package com.gensee.glive.live;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import com.gensee.Phone;
import com.gensee.app.ConfigApp;
import com.gensee.app.GLiveSharePreferences;
import com.gensee.core.RTLive;
import com.gensee.glive.pad.PadReceiverActivity;
import com.gensee.holder.UpgradeAppHoler;
import com.gensee.stub.EngineServer;
import com.gensee.stub.SiteServer;
import com.gensee.ui.join.JoinSelectActivity;
import com.gensee.webcast.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The host's media at the viewer (and the publisher) through the server steps: the host's video,
 * documents, screen share, an inserted recorded video, the upgrade notice, seats in a training
 * room, the live's status and the network report. Pictures are checked by the pixels the views
 * draw.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MediaStepsTest {

    private Phone phone;

    @Before
    public void agreedInstall() {
        GLiveSharePreferences prefs = GLiveSharePreferences.getIns(RuntimeEnvironment.getApplication());
        prefs.edit().clear().commit();
        prefs.putBoolean("KEY_PRIVACY_POLICY_AGREE", true);
        prefs.putBoolean("isStep2Showed", true);
        phone = new Phone();
    }

    /**
     * The live ends: the room closes for everyone and starts over, so the next test finds it
     * empty; the viewer leaves by the closed room's Exit.
     */
    @After
    public void endTheLive() {
        if (RTLive.getIns().getStatus() != RTLive.STATUS_IDLE) {
            if (EngineServer.step("live end").startsWith("ok")) {
                phone.waitFor(300).tap("Exit");
            } else {
                RTLive.getIns().leave(false);
                phone.waitFor(300);
            }
        }
    }

    /** Opens the link and lets the room join (the engine answers on its own thread). */
    private void join(String link) {
        phone.startLink(link);
        for (int i = 0; i < 50 && !RTLive.getIns().isJoin(); i++) {
            phone.waitFor(100);
        }
    }

    private String server(String line) {
        String answer = EngineServer.step(line);
        phone.waitFor(300);
        return answer;
    }

    private View view(int id) {
        return phone.top().findViewById(id);
    }

    /** The colour the view draws at (fx, fy), fractions of its size. */
    private static int pixel(View v, float fx, float fy) {
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        return b.getPixel((int) (fx * (v.getWidth() - 1)), (int) (fy * (v.getHeight() - 1)));
    }

    /** Different colours across the middle of the view: the eight bars of a camera frame. */
    private static int colours(View v) {
        Set<Integer> seen = new HashSet<>();
        for (int i = 0; i < 8; i++) {
            seen.add(pixel(v, (i + 0.5f) / 8, 0.5f));
        }
        return seen.size();
    }

    /** The colour of the page at (px, py), pixels of a 400 x 300 page fitted into the doc view. */
    private static int pagePixel(View doc, int px, int py) {
        float scale = Math.min(doc.getWidth() / 400f, doc.getHeight() / 300f);
        float left = (doc.getWidth() - 400 * scale) / 2, top = (doc.getHeight() - 300 * scale) / 2;
        return pixel(doc, (left + px * scale) / (doc.getWidth() - 1), (top + py * scale) / (doc.getHeight() - 1));
    }

    /** Lets the app run (two seconds at most) until the video frames that stream in show it. */
    private boolean eventually(BooleanSupplier shown) {
        for (int i = 0; i < 12 && !shown.getAsBoolean(); i++) {
            phone.waitFor(100);
        }
        return shown.getAsBoolean();
    }

    private static boolean near(int colour, int r, int g, int b) {
        return Math.abs(Color.red(colour) - r) < 24 && Math.abs(Color.green(colour) - g) < 24
                && Math.abs(Color.blue(colour) - b) < 24;
    }

    @Test
    public void theHostsVideoShowsTurnsToAudioOnlyAndBackAndGoesWithTheCamera() {
        join("webcast://lc10001");
        assertTrue(server("join Ann host").startsWith("ok"));
        assertEquals("ok Ann's camera is on, the active video", server("camera Ann on"));
        assertFalse(phone.has("No video yet"));
        assertTrue("the drawn frame's bars", eventually(() -> colours(view(R.id.videoView)) == 8));

        phone.tap("@videoLayout").tap("@imgVideoSwitch");
        assertTrue(phone.has("Audio only"));
        phone.tap("@imgVideoSwitch");
        assertFalse(phone.has("Audio only"));
        assertTrue(eventually(() -> colours(view(R.id.videoView)) == 8));

        assertEquals("refused: Ann's camera is on already", server("camera Ann on"));
        assertEquals("ok Ann's camera is off", server("camera Ann off"));
        assertTrue(phone.has("No video yet"));
    }

    @Test
    public void theHostsDocumentFollowsPagesDrawingAndClearingAndGoesFullScreen() {
        join("webcast://lc10001");
        server("join Ann host");
        assertEquals("refused: no document is shown", server("doc-page Ann 2"));
        assertTrue(server("doc-open Ann stubs/media/page1.png stubs/media/page2.png")
                .startsWith("ok Ann opened page1.png"));
        assertFalse(phone.has("No document yet"));
        assertTrue("page 1's blue header", near(pagePixel(view(R.id.docView), 200, 25), 30, 90, 200));

        assertEquals("ok Ann turned page1.png to page 2", server("doc-page Ann 2"));
        assertTrue("page 2's green header", near(pagePixel(view(R.id.docView), 200, 25), 20, 150, 80));
        assertEquals("ok Ann drew on page 2 (3 points)", server("doc-draw Ann 60,250 200,200 340,250"));
        assertTrue("the red stroke", near(pagePixel(view(R.id.docView), 130, 225), 255, 0, 0));
        assertEquals("ok Ann cleared page 2", server("doc-clear Ann"));
        assertTrue("the stroke is gone", near(pagePixel(view(R.id.docView), 130, 225), 255, 255, 255));

        int normalWidth = view(R.id.docView).getWidth();
        phone.tap("@videoLayout").tap("Full screen").tap("@imgSwitchContent");
        assertTrue("the doc fills the turned screen", view(R.id.docView).getWidth() > normalWidth);
        assertTrue(near(pagePixel(view(R.id.docView), 200, 25), 20, 150, 80));
        phone.back();
        assertEquals(normalWidth, view(R.id.docView).getWidth());
    }

    @Test
    public void aScreenShareShowsAtTheViewerAndStops() {
        join("webcast://lc10001");
        server("join Ann host");
        assertEquals("ok Ann shares the screen", server("share Ann on"));
        assertFalse(phone.has("No video yet"));
        assertTrue("the shared window's title bar",
                eventually(() -> near(pixel(view(R.id.videoView), 0.5f, 0.125f), 24, 77, 255)));
        assertEquals("refused: the room's media token is in use", server("lod start"));
        assertEquals("ok Ann stopped sharing", server("share Ann off"));
        assertTrue(phone.has("No video yet"));
    }

    @Test
    public void aPublisherIsToldThatSomeoneElseShares() {
        join("webcast://host10001");
        phone.tap("@videoLayout").tap("@imgLocalVideoSwitch");
        server("join Ann panelist");
        assertEquals("ok Ann shares the screen", server("share Ann on"));
        assertTrue(phone.has("Someone else is sharing the screen. Your camera and mic buttons come back when you close this."));
        server("share Ann off");
        assertFalse(phone.has("Someone else is sharing the screen. Your camera and mic buttons come back when you close this."));
    }

    @Test
    public void anInsertedVideoInterruptsTheHostsVideoUntilItStops() {
        join("webcast://lc10001");
        server("join Ann host");
        server("camera Ann on");
        assertTrue(eventually(() -> colours(view(R.id.videoView)) == 8));
        assertEquals("ok the recorded video Product demo plays", server("lod start Product demo"));
        assertTrue("the recorded video's rings",
                eventually(() -> near(pixel(view(R.id.videoView), 0.5f, 0.5f), 0, 0, 132)));
        assertEquals("ok the recorded video Product demo stopped", server("lod stop"));
        assertTrue("the host's video again", eventually(() -> colours(view(R.id.videoView)) == 8));
        assertEquals("refused: no recorded video is playing", server("lod stop"));
    }

    @Test
    public void theUpgradeNoticeDownloadsThePackageFromTheSiteForTheInstaller() throws Exception {
        SiteServer site = SiteServer.start(Integer.getInteger("site.port", 18080));
        try {
            join("webcast://lc10001");
            File apk = new File(ConfigApp.ROOTPAHT, "webcast.apk");
            apk.delete();
            assertTrue(server("upgrade").startsWith("ok upgrade notice sent: http://127.0.0.1:"));
            assertTrue(phone.has("A new version is out."));
            // after handing the package to the installer the app ends its process, which would end
            // this test's JVM: the room's listener for that is taken off first
            Activity room = phone.top();
            Field holder = LiveAcitivity.class.getDeclaredField("mUpgradeAppHoler");
            holder.setAccessible(true);
            ((UpgradeAppHoler) holder.get(room)).setOngradeAppDownloadListener(null);
            phone.tap("Upgrade").waitFor(500);

            assertEquals("stand-in package of the webcast app",
                    new String(Files.readAllBytes(apk.toPath()), StandardCharsets.UTF_8));
            Intent install = phone.left.get(phone.left.size() - 1);
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            assertEquals("application/vnd.android.package-archive", install.getType());
            assertEquals(apk.getPath(), install.getData().getPath());
        } finally {
            site.stop();
        }
    }

    @Test
    public void aSeatInTheTrainingRoomOpensTheOwnMicAndCameraAndLeavingItClosesThem() {
        join("genseets://lc20001");
        server("join Bob");
        assertEquals("ok Guest is on seat user.asker", server("seat Guest"));
        assertEquals("ok Bob is on seat user.asker.1", server("seat Bob"));
        assertEquals("refused: Bob is on a seat already", server("seat Bob"));
        assertTrue(RTLive.getIns().isVideoCameraOpen());
        assertFalse(RTLive.getIns().isMicNotOpened());
        assertTrue("the own preview", phone.has("@receiver_mode_localvideo_rl"));
        assertTrue("the mic bar", phone.has("@linMicBar"));

        assertEquals("ok Guest is off seat user.asker", server("unseat Guest"));
        assertTrue(RTLive.getIns().isCameraNotOpened());
        assertTrue(RTLive.getIns().isMicNotOpened());
        assertFalse(phone.has("@receiver_mode_localvideo_rl"));
        assertFalse(phone.has("@linMicBar"));
        assertEquals("ok Bob is off seat user.asker.1", server("unseat Bob"));
    }

    @Test
    @Config(qualifiers = "w800dp-h1280dp")
    public void onATabletTheSeatsFillTheSmallClassStripWithTheOwnPreviewAndOffTheyGo() {
        join("genseets://lc20001");
        assertEquals(PadReceiverActivity.class, phone.top().getClass());
        String bob = server("join Bob");
        long bobId = Long.parseLong(bob.substring(bob.indexOf("(id ") + 4, bob.length() - 1));
        server("seat Guest");
        server("seat Bob");
        phone.tap("More videos");
        ViewGroup strip = (ViewGroup) view(R.id.smallclass_videos_fl);
        assertNotNull("the own preview in the own tile", strip.findViewById(R.id.pad_receiver_localvideo_rl));
        assertTrue("the mic bar", phone.has("@linMicBar"));
        assertTrue("Bob's tile shows his camera",
                eventually(() -> colours(strip.findViewWithTag(bobId).findViewById(R.id.videoViewEx)) == 8));

        server("unseat Guest");
        server("unseat Bob");
        assertNull(strip.findViewWithTag(bobId));
        assertNull(strip.findViewById(R.id.pad_receiver_localvideo_rl));
        assertTrue(RTLive.getIns().isCameraNotOpened());
        assertTrue(RTLive.getIns().isMicNotOpened());
    }

    @Test
    public void theLiveStatusFollowsTheHostAndItsEndClosesTheRoom() {
        join("webcast://lc10001");
        assertTrue(phone.has("Not started"));
        assertEquals("ok the live runs", server("live start"));
        assertTrue(phone.has("Live"));
        assertEquals("ok the live is paused", server("live pause"));
        assertTrue(phone.has("Paused"));
        server("live start");
        assertTrue(phone.has("Live"));

        assertEquals("ok the live ended, the room closed", server("live end"));
        assertTrue(phone.has("The live was closed."));
        phone.tap("Exit");
        assertEquals(JoinSelectActivity.class, phone.top().getClass());
        assertEquals(RTLive.STATUS_IDLE, RTLive.getIns().getStatus());
    }

    @Test
    public void theLandscapePublisherRoomsLineButtonFollowsTheNetworkReports() {
        GLiveSharePreferences.getIns().putInt("glive.pub.video.mode", 1);
        join("webcast://host10001");
        assertEquals(PureVideoLiveActivity.class, phone.top().getClass());
        phone.tap("More");
        assertFalse(view(R.id.iv_network).isSelected());
        assertEquals("ok network report 2", server("network 2"));
        assertTrue("a poor network greys the line button", view(R.id.iv_network).isSelected());
        server("network 0");
        assertFalse(view(R.id.iv_network).isSelected());
    }
}
