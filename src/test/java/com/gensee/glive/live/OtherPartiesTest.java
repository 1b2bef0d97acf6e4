package com.gensee.glive.live;

import com.gensee.Phone;
import com.gensee.app.GLiveSharePreferences;
import com.gensee.core.RTLive;
import com.gensee.stub.EngineServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The room's other parties through the server steps: other attendees and the organizer's console
 * act, and the viewer (or the publisher) sees it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class OtherPartiesTest {

    private Phone phone;

    @Before
    public void agreedInstall() {
        GLiveSharePreferences prefs = GLiveSharePreferences.getIns(RuntimeEnvironment.getApplication());
        prefs.edit().clear().commit();
        prefs.putBoolean("KEY_PRIVACY_POLICY_AGREE", true);
        prefs.putBoolean("isStep2Showed", true);
        phone = new Phone();
    }

    /** The other parties go and the room is left, so the next test starts idle. */
    @After
    public void leaveRoom() {
        if (RTLive.getIns().getStatus() != RTLive.STATUS_IDLE) {
            EngineServer.step("leave Bob");
            RTLive.getIns().leave(false);
            phone.waitFor(300);
        }
    }

    private String server(String line) {
        String answer = EngineServer.step(line);
        phone.waitFor(300);
        return answer;
    }

    @Test
    public void anotherAttendeeJoinsAndTheirPublicLineShowsInTheChat() {
        assertEquals("refused: no room joined", EngineServer.step("join Bob"));
        phone.startLink("webcast://lc10001");
        phone.tap("Chat");
        assertTrue(server("join Bob").startsWith("ok Bob joined"));
        assertEquals("refused: Bob is in the room already", server("join Bob"));
        assertEquals("ok Bob said in public: Hello from Bob", server("chat Bob Hello from Bob"));
        assertTrue(phone.has("Hello from Bob"));
        assertEquals("refused: no user Eve in the room", server("chat Eve hi"));
        assertEquals("refused: unknown action dance", server("dance Bob"));
    }
}
