/*
 * Drives the host's media into the viewer's room, and the publisher's, by server steps through
 * Phone and EngineServer, then checks what the room shows. Video is checked by reading, via
 * reflection, the raw 320 x 240 RGB 565 frame a video view last received: frame gives one pixel,
 * bars counts distinct colours across eight sample points, and eventually polls either until it
 * holds. Documents are checked through the doc view's private page. join waits for the engine's
 * asynchronous join, and the @After method ends the live on the server so the next test finds an
 * empty room.
 */
package com.gensee.glive.live;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.gensee.Phone;
import com.gensee.app.ConfigApp;
import com.gensee.app.GLiveSharePreferences;
import com.gensee.core.RTLive;
import com.gensee.glive.pad.PadReceiverActivity;
import com.gensee.holder.UpgradeAppHoler;
import com.gensee.media.ViSoftRender;
import com.gensee.pdu.AbsAnno;
import com.gensee.pdu.AnnoFreepenEx;
import com.gensee.pdu.GSDocView;
import com.gensee.pdu.PduPage;
import com.gensee.stub.EngineServer;
import com.gensee.stub.SiteServer;
import com.gensee.view.GSVideoView;
import com.gensee.webcast.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.List;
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
 * room, the live's status and the network report. Pictures are checked by the frames the video
 * views were given (320 x 240, RGB 565) and the page the doc view shows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class MediaStepsTest {

    private Phone phone;

    @Before
    public void agreedInstall() {
        phone = Phone.agreed();
    }

    /**
     * The live ends: the room closes for everyone and starts over, so the next test finds it
     * empty; the viewer leaves by the closed room's Exit.
     */
    @After
    public void endTheLive() {
        if (RTLive.getIns().getStatus() != RTLive.STATUS_IDLE) {
            // A reply starting with ok means the server closed the room for every member, and the
            // closed room's Exit is tapped after 300 ms of app time; any other reply leaves
            // through the engine directly.
            if (EngineServer.step("live end").startsWith("ok")) {
                phone.waitFor(300).tap("Exit");
            } else {
                RTLive.getIns().leave(false);
                phone.waitFor(300);
            }
            // the room's end is heard before the next test joins
            phone.waitUntilLeft();
        }
    }

    /** Opens the link and lets the room join (the engine answers on its own thread). */
    private void join(String link) {
        phone.startLink(link);
        // At most 50 waits of 100 ms, about 5 s, ending early once joined; the loop does not fail
        // by itself and leaves that to the tests' asserts.
        for (int i = 0; i < 50 && !RTLive.getIns().isJoin(); i++) {
            phone.waitFor(100);
        }
    }

    private View view(int id) {
        return phone.top().findViewById(id);
    }

    /** The colour (RGB 565) at (x, y) of the last frame the video view was given; -1 for none. */
    private static int frame(View video, int x, int y) {
        try {
            // The frame lives in GSVideoView's private mRender field; renaming it makes every
            // frame check throw IllegalStateException.
            Field render = GSVideoView.class.getDeclaredField("mRender");
            render.setAccessible(true);
            byte[] data = ((ViSoftRender) render.get(video)).getData();
            // Two bytes per pixel, rows of 320 pixels: for (160, 120) the index is 2 * (120 * 320
            // + 160) = 77120, and the colour is the byte at 77120 plus the byte at 77121 shifted
            // left by 8.
            int i = 2 * (y * 320 + x);
            // No frame, or one shorter than 320 * 240 * 2 = 153600 bytes, gives -1 instead of
            // indexing out of range.
            return data == null || data.length < 320 * 240 * 2 ? -1 : (data[i] & 0xFF) | (data[i + 1] & 0xFF) << 8;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The different colours of the eight bars of a camera's frame. */
    private static int bars(View video) {
        Set<Integer> seen = new HashSet<>();
        for (int i = 0; i < 8; i++) {
            // Samples row 120 at x = 20, 60, ..., 300, the middle of each 40-pixel column of the
            // 320-pixel frame.
            seen.add(frame(video, 20 + 40 * i, 120));
        }
        // A missing frame at any sample gives 0, so 8 means a full frame arrived and all eight
        // samples differ.
        return seen.contains(-1) ? 0 : seen.size();
    }

    /** Lets the app run (a few seconds at most) until the video frames that stream in show it. */
    private boolean eventually(BooleanSupplier shown) {
        // At most 12 waits of 100 ms of app time, then one last check whose result is returned for
        // the caller's assert.
        for (int i = 0; i < 12 && !shown.getAsBoolean(); i++) {
            phone.waitFor(100);
        }
        return shown.getAsBoolean();
    }

    /** The page the doc view shows. */
    private PduPage page() {
        try {
            // Read by reflection from GSDocView's private page field; renaming it breaks every
            // page check with IllegalStateException.
            Field page = GSDocView.class.getDeclaredField("page");
            page.setAccessible(true);
            return (PduPage) page.get(view(R.id.docView));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void theHostsVideoShowsTurnsToAudioOnlyAndBackAndGoesWithTheCamera() {
        join("webcast://lc10001");
        assertTrue(phone.server("join Ann host").startsWith("ok"));
        assertEquals("ok Ann's camera is on, the active video", phone.server("camera Ann on"));
        assertFalse(phone.has("No video yet"));
        assertTrue("the drawn frame's bars", eventually(() -> bars(view(R.id.videoView)) == 8));

        phone.tap("@videoLayout").tap("@imgVideoSwitch");
        assertTrue(phone.has("Audio only"));
        phone.tap("@imgVideoSwitch");
        assertFalse(phone.has("Audio only"));
        // After switching back from audio only, frames must reach the view again, not just the
        // label go away.
        assertTrue(eventually(() -> bars(view(R.id.videoView)) == 8));

        assertEquals("ok Ann's camera is off", phone.server("camera Ann off"));
        assertTrue(phone.has("No video yet"));
    }

    @Test
    public void theHostsDocumentFollowsPagesDrawingAndClearingAndGoesFullScreen() {
        join("webcast://lc10001");
        phone.server("join Ann host");
        assertTrue(phone.server("doc-open Ann stubs/media/page1.png stubs/media/page2.png")
                .startsWith("ok Ann opened page1.png"));
        assertFalse(phone.has("No document yet"));
        // Page ids count from 1: opening two pages shows the first.
        assertEquals(1, page().getPageId());

        assertEquals("ok Ann turned page1.png to page 2", phone.server("doc-page Ann 2"));
        assertEquals(2, page().getPageId());
        assertEquals("ok Ann drew on page 2 (3 points)", phone.server("doc-draw Ann 60,250 200,200 340,250"));
        List<AbsAnno> annos = page().getAnnos();
        assertEquals("one stroke", 1, annos.size());
        // The three drawn points arrive as one freehand stroke holding all three.
        assertEquals(3, ((AnnoFreepenEx) annos.get(0)).getPoints().length);
        assertEquals("ok Ann cleared page 2", phone.server("doc-clear Ann"));
        assertTrue(page().getAnnos().isEmpty());

        // The width is kept to check both that full screen widens the doc and that back restores
        // exactly this width.
        int normalWidth = view(R.id.docView).getWidth();
        phone.tap("@videoLayout").tap("Full screen").tap("@imgSwitchContent");
        assertTrue("the doc fills the turned screen", view(R.id.docView).getWidth() > normalWidth);
        assertEquals(2, page().getPageId());
        phone.back();
        assertEquals(normalWidth, view(R.id.docView).getWidth());
    }

    @Test
    public void aScreenShareShowsAtTheViewerAndStops() {
        join("webcast://lc10001");
        phone.server("join Ann host");
        assertEquals("ok Ann shares the screen", phone.server("share Ann on"));
        assertFalse(phone.has("No video yet"));
        // One pixel at (160, 30), index 2 * (30 * 320 + 160) = 19520, must reach the value the
        // shared window has there.
        assertTrue("the shared window's title bar", eventually(() -> frame(view(R.id.videoView), 160, 30) == 0x1A7F));
        assertEquals("ok Ann stopped sharing", phone.server("share Ann off"));
        assertTrue(phone.has("No video yet"));
    }

    @Test
    public void aPublisherIsToldThatSomeoneElseShares() {
        join("webcast://host10001");
        phone.tap("@videoLayout").tap("@imgLocalVideoSwitch");
        phone.server("join Ann panelist");
        assertEquals("ok Ann shares the screen", phone.server("share Ann on"));
        assertTrue(phone.has("Someone else is sharing the screen. Your camera and mic buttons come back when you close this."));
        phone.server("share Ann off");
        assertFalse(phone.has("Someone else is sharing the screen. Your camera and mic buttons come back when you close this."));
    }

    @Test
    public void anInsertedVideoInterruptsTheHostsVideoUntilItStops() {
        join("webcast://lc10001");
        phone.server("join Ann host");
        phone.server("camera Ann on");
        assertTrue(eventually(() -> bars(view(R.id.videoView)) == 8));
        assertEquals("ok the recorded video Product demo plays", phone.server("lod start Product demo"));
        // The inserted video takes over the view's centre pixel; after it stops, the camera's
        // eight bars must return.
        assertTrue("the recorded video's rings", eventually(() -> frame(view(R.id.videoView), 160, 120) == 0x0010));
        assertEquals("ok the recorded video Product demo stopped", phone.server("lod stop"));
        assertTrue("the host's video again", eventually(() -> bars(view(R.id.videoView)) == 8));
    }

    @Test
    public void theUpgradeNoticeDownloadsThePackageFromTheSiteForTheInstaller() throws Exception {
        // The port comes from the system property site.port, 18080 by default; the finally block
        // stops the site even when an assert fails.
        SiteServer site = SiteServer.start(Integer.getInteger("site.port", 18080));
        try {
            join("webcast://lc10001");
            File apk = new File(ConfigApp.ROOTPAHT, "webcast.apk");
            // Deleting the file first makes the content read below come from this download and not
            // from an earlier run.
            apk.delete();
            assertTrue(phone.server("upgrade").startsWith("ok upgrade notice sent: http://127.0.0.1:"));
            assertTrue(phone.has("A new version is out."));
            // after handing the package to the installer the app ends its process, which would end
            // this test's JVM: the room's listener for that is taken off first
            Activity room = phone.top();
            // The field name mUpgradeAppHoler is looked up by reflection, so renaming it breaks
            // this test.
            Field holder = LiveAcitivity.class.getDeclaredField("mUpgradeAppHoler");
            holder.setAccessible(true);
            ((UpgradeAppHoler) holder.get(room)).setOngradeAppDownloadListener(null);
            // 500 ms of app time lets the download from the local site finish before the file is
            // read.
            phone.tap("Upgrade").waitFor(500);

            assertEquals("stand-in package of the webcast app",
                    new String(Files.readAllBytes(apk.toPath()), StandardCharsets.UTF_8));
            // phone.left collects the intents the app sent out; the install request is the last
            // one.
            Intent install = phone.left.get(phone.left.size() - 1);
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            assertEquals("application/vnd.android.package-archive", install.getType());
            // a content address of the app's provider that the installer may read
            assertEquals("content://com.gensee.webcast.fileprovider/webcast/webcast.apk", install.getDataString());
            // Without the read grant the installer could not open the content address.
            assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        } finally {
            site.stop();
        }
    }

    @Test
    public void aSeatInTheTrainingRoomOpensTheOwnMicAndCameraAndLeavingItClosesThem() {
        join("genseets://lc20001");
        phone.server("join Bob");
        // The first seat taken gets the plain seat name and the next a numbered one; seating the
        // viewer opens its camera and mic, which the next lines check.
        assertEquals("ok Guest is on seat user.asker", phone.server("seat Guest"));
        assertEquals("ok Bob is on seat user.asker.1", phone.server("seat Bob"));
        assertTrue(RTLive.getIns().isVideoCameraOpen());
        assertFalse(RTLive.getIns().isMicNotOpened());
        assertTrue("the own preview", phone.has("@receiver_mode_localvideo_rl"));
        assertTrue("the mic bar", phone.has("@linMicBar"));

        assertEquals("ok Guest is off seat user.asker", phone.server("unseat Guest"));
        // Leaving the seat closes both again and removes the preview and mic bar.
        assertTrue(RTLive.getIns().isCameraNotOpened());
        assertTrue(RTLive.getIns().isMicNotOpened());
        assertFalse(phone.has("@receiver_mode_localvideo_rl"));
        assertFalse(phone.has("@linMicBar"));
        assertEquals("ok Bob is off seat user.asker.1", phone.server("unseat Bob"));
    }

    /**
     * The method's qualifiers override the class's phone size with a tablet size, which opens the
     * pad room checked below.
     */
    @Test
    @Config(qualifiers = "w800dp-h1280dp")
    public void onATabletTheSeatsFillTheSmallClassStripWithTheOwnPreviewAndOffTheyGo() {
        join("genseets://lc20001");
        assertEquals(PadReceiverActivity.class, phone.top().getClass());
        String bob = phone.server("join Bob");
        // The join reply ends with the new user's id in brackets: for a reply ending "(id 42)" the
        // substring starts 4 characters after "(id " and drops the last character, giving 42.
        long bobId = Long.parseLong(bob.substring(bob.indexOf("(id ") + 4, bob.length() - 1));
        phone.server("seat Guest");
        phone.server("seat Bob");
        phone.tap("More videos");
        // Tiles in the strip are tagged with their user's id, so the other attendee's tile is
        // found by that id and must be gone after unseating.
        ViewGroup strip = (ViewGroup) view(R.id.smallclass_videos_fl);
        assertNotNull("the own preview in the own tile", strip.findViewById(R.id.pad_receiver_localvideo_rl));
        assertTrue("the mic bar", phone.has("@linMicBar"));
        assertTrue("Bob's tile shows his camera",
                eventually(() -> bars(strip.findViewWithTag(bobId).findViewById(R.id.videoViewEx)) == 8));

        phone.server("unseat Guest");
        phone.server("unseat Bob");
        assertNull(strip.findViewWithTag(bobId));
        assertNull(strip.findViewById(R.id.pad_receiver_localvideo_rl));
        assertTrue(RTLive.getIns().isCameraNotOpened());
        assertTrue(RTLive.getIns().isMicNotOpened());
    }

    @Test
    public void theLiveStatusFollowsTheHost() {
        join("webcast://lc10001");
        assertTrue(phone.has("Not started"));
        assertEquals("ok the live runs", phone.server("live start"));
        assertTrue(phone.has("Live"));
        assertEquals("ok the live is paused", phone.server("live pause"));
        assertTrue(phone.has("Paused"));
        phone.server("live start");
        assertTrue(phone.has("Live"));
    }

    @Test
    public void theLandscapePublisherRoomsLineButtonFollowsTheNetworkReports() {
        // Set before the link so the publisher room opens as the pure video activity that the next
        // check expects.
        GLiveSharePreferences.getIns().putInt("glive.pub.video.mode", 1);
        join("webcast://host10001");
        assertEquals(PureVideoLiveActivity.class, phone.top().getClass());
        View decor = phone.top().getWindow().getDecorView();
        assertTrue("the manifest's landscape", decor.getWidth() > decor.getHeight());
        phone.tap("More");
        assertFalse(view(R.id.iv_network).isSelected());
        assertEquals("ok network report 2", phone.server("network 2"));
        // The line icon's selected state follows the last report: 2 selects it, 0 clears it.
        assertTrue("a poor network greys the line button", view(R.id.iv_network).isSelected());
        phone.server("network 0");
        assertFalse(view(R.id.iv_network).isSelected());
    }
}
