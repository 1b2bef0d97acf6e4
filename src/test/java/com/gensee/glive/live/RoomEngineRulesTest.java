package com.gensee.glive.live;

import com.gensee.Phone;
import com.gensee.core.RTLive;
import com.gensee.room.RTRoom;
import com.gensee.ui.join.JoinSelectActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The engine wiring's rules in the room: what a refused join and a leave the server causes show.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class RoomEngineRulesTest {

    private Phone phone;
    private String roomsBefore;

    @Before
    public void agreedInstall() throws IOException {
        phone = Phone.agreed();
        // the engine's room store with rooms whose join the server refuses with code N (launch code refN)
        roomsBefore = System.getProperty("webcast.rooms");
        File rooms = File.createTempFile("rooms", ".txt");
        rooms.deleteOnExit();
        try (FileWriter w = new FileWriter(rooms)) {
            w.write(new String(Files.readAllBytes(Paths.get(roomsBefore == null ? "stubs/rooms.txt" : roomsBefore)), "UTF-8"));
            for (int code : new int[]{1, 2, 3, 4, 5, 6, 7, 8}) {
                w.write("\n[9000000" + code + "]\nid = 9000" + code + "\nsubject = Refused " + code
                        + "\nlaunchCode = ref" + code + "\njoinResult = " + code + "\n");
            }
        }
        System.setProperty("webcast.rooms", rooms.getPath());
    }

    @After
    public void restore() {
        if (RTLive.getIns().getStatus() != RTLive.STATUS_IDLE) {
            phone.leaveRoom();
        }
        if (roomsBefore == null) {
            System.clearProperty("webcast.rooms");
        } else {
            System.setProperty("webcast.rooms", roomsBefore);
        }
    }

    @Test
    public void refusedJoinsShowTheirMessageWhoseButtonLeavesAndTheNextJoinWorks() {
        String[] messages = {null,
                null,
                "The room is locked.",
                "The host's place is already taken.",
                "The site has no valid licence.",
                "The video codec could not be loaded.",
                null,
                "Your network address may not join this room.",
                "The live has not opened yet."};
        for (int code = 1; code <= 8; code++) {
            phone.startLink("webcast://ref" + code);
            assertEquals(LiveAcitivity.class, phone.top().getClass());
            if (messages[code] == null) {
                assertEquals(code + " shows no dialog on\n" + phone.screen(), 1, phone.windows().size());
                phone.back().tap("Exit");
            } else {
                assertTrue(code + " shows " + messages[code] + " on\n" + phone.screen(), phone.has(messages[code]));
                phone.tap("OK");
            }
            assertEquals(JoinSelectActivity.class, phone.top().getClass());
        }
        // a refusal leaves nothing behind: the next link joins
        phone.startLink("webcast://lc10001");
        assertTrue(RTLive.getIns().isJoin());
        phone.back().tap("Exit");
    }

    @Test
    public void leavesTheServerCausesShowTheirMessageWhoseButtonLeaves() {
        String[][] reasons = {
                {"1", "You were removed from the room.", "OK"},
                {"2", "The live is over its time.", "OK"},
                {"3", "The live was closed.", "Exit"},
                {"4", "Your network address was denied.", "OK"}};
        for (String[] reason : reasons) {
            phone.startLink("webcast://lc10001");
            // the engine's server ends the session with that reason
            RTRoom.getIns().OnRoomLeave(Integer.parseInt(reason[0]));
            phone.waitFor(200);
            assertEquals(RTLive.STATUS_IDLE, RTLive.getIns().getStatus());
            assertTrue(reason[0] + " on\n" + phone.screen(), phone.has(reason[1]));
            phone.tap(reason[2]);
            assertEquals(JoinSelectActivity.class, phone.top().getClass());
        }
    }
}
