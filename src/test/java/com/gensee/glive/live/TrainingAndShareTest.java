package com.gensee.glive.live;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;

import com.gensee.Phone;
import com.gensee.app.GLiveSharePreferences;
import com.gensee.core.RTLive;
import com.gensee.stub.SiteServer;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * What a room knows of how it was started: a training room joins as a training by link and by
 * number, a link start keeps the room's share data, and a link start (no site login) offers no
 * reward it could not order.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class TrainingAndShareTest {

    private static SiteServer site;
    private Phone phone;

    @BeforeClass
    public static void startSite() {
        site = SiteServer.start(Integer.getInteger("site.port", 18080));
    }

    @AfterClass
    public static void stopSite() {
        site.stop();
    }

    @Before
    public void agreedInstall() {
        phone = Phone.agreed();
    }

    /** Leaves a room a failed test left joined. */
    @After
    public void leaveRoom() {
        if (RTLive.getIns().getStatus() != RTLive.STATUS_IDLE) {
            phone.leaveRoom();
        }
    }

    private void leave() {
        phone.back().tap("Exit");
        assertEquals(RTLive.STATUS_IDLE, RTLive.getIns().getStatus());
    }

    @Test
    public void trainingLinkJoinsAsTraining() {
        phone.startLink("genseets://lc20001");
        assertTrue(RTLive.getIns().isJoin());
        assertTrue(RTLive.getIns().isTraining());
        leave();
    }

    @Test
    public void linkStartSharesItsRoom() {
        GLiveSharePreferences.getIns().putShareAddr("http://other.example.com/webcast/site/entry/join-1");
        phone.startLink("webcast://lc10001");
        phone.tap("More").tap("Copy link");
        ClipboardManager clip = (ClipboardManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("webcast://lc10001", clip.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Weekly product webcast", GLiveSharePreferences.getIns().getSubject());
        // QQ and Weibo get the subject and the room's link as text
        phone.tap("More").tap("QQ").tap("More").tap("Weibo");
        for (Intent shared : phone.left.subList(phone.left.size() - 2, phone.left.size())) {
            String text = shared.getStringExtra(Intent.EXTRA_TEXT);
            assertTrue(text, text.contains("Weekly product webcast") && text.contains("webcast://lc10001"));
        }
        phone.back();
        leave();

        // a host link shares the room's attendee address, never the host key
        GLiveSharePreferences.getIns().putShareAddr("http://other.example.com/webcast/site/entry/join-1");
        phone.startLink("webcast://host10001");
        phone.tap("More").tap("Copy link");
        assertEquals("webcast://lc10001", clip.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void linkStartOffersNoRewardWithoutASiteLogin() throws IOException {
        String roomsBefore = System.getProperty("webcast.rooms");
        File rooms = File.createTempFile("rooms", ".txt");
        rooms.deleteOnExit();
        try (FileWriter w = new FileWriter(rooms)) {
            w.write(new String(Files.readAllBytes(Paths.get(roomsBefore == null ? "stubs/rooms.txt" : roomsBefore)), "UTF-8"));
            w.write("\n[90000101]\nid = 90101\nsubject = Tipping webcast\nlaunchCode = lc90101\n"
                    + "live.dashang.enable = 1\nlive.dashang.alipay = 1\n");
        }
        System.setProperty("webcast.rooms", rooms.getPath());
        try {
            phone.startLink("webcast://lc90101");
            phone.tap("No video yet").tap("Full screen");
            assertTrue(phone.has("Bullet chat"));
            assertFalse(phone.has("Reward"));
            phone.back().tap("Chat");
            assertFalse(phone.has("Reward"));
            leave();
        } finally {
            if (roomsBefore == null) {
                System.clearProperty("webcast.rooms");
            } else {
                System.setProperty("webcast.rooms", roomsBefore);
            }
        }
    }
}
