/*
 * Robolectric tests drive the live app through a Phone helper and play the room's other members
 * through EngineServer steps, text commands that answer with "ok ..." or "refused: ..." lines.
 * They then assert on what the viewer or the publisher sees. Each test gets a new Phone in the
 * @Before. The @After undoes the steps the tests may have taken, so the next test does not inherit
 * them. Small helpers check screen text with a screen dump for failures, count bullet-chat lines
 * by reflection, and capture the broadcast tip's drawing with a fake Canvas.
 */
package com.gensee.glive.live;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import com.gensee.Phone;
import com.gensee.core.RTLive;
import com.gensee.stub.EngineServer;
import com.gensee.webcast.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The room's other parties through the server steps (EngineServer): other attendees and the
 * organizer's console act, and the viewer (or the publisher) sees it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class OtherPartiesTest {

    private Phone phone;

    @Before
    public void agreedInstall() {
        phone = Phone.agreed();
    }

    /** The other parties go and the room is left, so the next test starts idle. */
    @After
    public void leaveRoom() {
        // Skipped when RTLive is already idle, so a test that never joined or already left runs
        // none of the steps.
        if (RTLive.getIns().getStatus() != RTLive.STATUS_IDLE) {
            EngineServer.step("leave Bob");
            EngineServer.step("leave Tom");
            // Puts the chat mode back after the test that switches it to none and then to public.
            EngineServer.step("chatmode all");
            phone.leaveRoom();
        }
    }

    @Test
    public void anotherAttendeesPublicLineShowsInTheChatNotUnderMineAndAsBulletChatInFullScreen() throws Exception {
        phone.startLink("webcast://lc10001");
        phone.tap("Chat");
        // Only the answer's start is checked; the rest of the join line is not pinned down.
        assertTrue(phone.server("join Bob").startsWith("ok Bob joined as attendee"));
        assertEquals("ok Bob said in public: Hello from Bob", phone.server("chat Bob Hello from Bob"));
        sees("Hello from Bob");
        // "Mine" filters the chat to the viewer's own lines, so Bob's line must be absent and the
        // empty-state text shows.
        phone.tap("Mine");
        View mine = phone.top().findViewById(R.id.public_chat_my_ly);
        assertTrue(mine.isShown());
        assertEquals(null, phone.find(mine, "Hello from Bob"));
        sees("You have not sent any messages yet");
        phone.tap("Mine");
        assertFalse(mine.isShown());

        // Touching the video placeholder brings up its controls, then the test switches to full
        // screen and turns bullet chat on.
        phone.touch("No video yet").tap("@imgSwitchScreen").tap("@imgSwitchDanmaku");
        View bullets = phone.top().findViewById(R.id.danmukuView);
        assertTrue(bullets.isShown());
        // Bob's earlier line is not replayed into the bullet view; only lines that arrive after
        // the switch are counted.
        assertEquals(0, onScreen(bullets));
        phone.server("chat Bob Hello in full screen");
        assertEquals(1, onScreen(bullets));
    }

    /** The Q&A list takes new rows at most once a second of real time. */
    private void qaRows() throws InterruptedException {
        // The sleep is real time, longer than the one-second limit, so the waiting rows may be
        // added; the phone then gets 300 ms to show them.
        Thread.sleep(1100);
        phone.waitFor(300);
    }

    private void sees(String text) {
        // The message carries the whole screen dump, so a failure shows what was on screen instead
        // of the missing text.
        assertTrue(text + " on\n" + phone.screen(), phone.has(text));
    }

    private void seesNo(String text) {
        assertFalse(text + " on\n" + phone.screen(), phone.has(text));
    }

    /** Lines the bullet-chat view is scrolling. */
    private static int onScreen(View bullets) throws Exception {
        // getDeclaredField looks only at the view's own runtime class, not its superclasses, so
        // the field must be declared there or NoSuchFieldException is thrown.
        Field items = bullets.getClass().getDeclaredField("items");
        items.setAccessible(true);
        return ((List<?>) items.get(bullets)).size();
    }

    @Test
    public void tappingTheirLineOpensPrivateChatAndPrivateLinesGoBothWays() {
        phone.startLink("webcast://lc10001");
        phone.tap("Chat");
        phone.server("join Bob");
        phone.server("chat Bob Anyone here?");
        // Tapping Bob's public line opens a private chat with him, titled with his name.
        phone.tap("Anyone here?");
        sees("Chat with Bob");
        // The server calls the viewer Guest, the name the phone joined with.
        assertEquals("ok Bob said to Guest: Just you and me", phone.server("private Bob Just you and me"));
        sees("Bob to Me says");
        phone.type("@chat_content_edt", "Hi Bob").tap("Send");
        sees("Me to Bob says");
        sees("Hi Bob");
    }

    @Test
    public void theHostMutesTheViewerAndSetsTheChatMode() {
        phone.startLink("webcast://lc10001");
        phone.tap("Chat");
        // Mute is checked both in the server's answer and in the client's own self state.
        assertEquals("ok Guest's chat muted", phone.server("mute"));
        assertTrue(RTLive.getIns().getSelf().IsChatMute());
        // a muted user's line stays on the phone
        phone.type("@chat_content_edt", "Am I heard").tap("Send");
        sees("Am I heard");
        assertEquals("ok Guest's chat unmuted", phone.server("unmute"));
        assertFalse(RTLive.getIns().getSelf().IsChatMute());

        // The answers give each mode's number: none is 0 and public is 2.
        assertEquals("ok chat mode none (0)", phone.server("chatmode none"));
        sees("Chat is closed by the host");
        // A text starting with @ names a view id: the chat input box is gone while chat is closed.
        seesNo("@chat_content_edt");
        assertEquals("ok chat mode public (2)", phone.server("chatmode public"));
        sees("@chat_content_edt");
    }

    @Test
    public void questionsOfTheViewerAndOthersAndTheHostsAnswerWithItsTip() throws InterruptedException {
        phone.startLink("webcast://lc10001");
        phone.tap("Q&A");
        phone.type("@chat_content_edt", "What time is it").tap("Send");
        phone.type("@chat_content_edt", "Is there a replay").tap("Send");
        // A question of spaces is sent too; the checks below only look for the two real questions.
        phone.type("@chat_content_edt", "   ").tap("Send");
        phone.server("join Tom host");
        qaRows();
        sees("What time is it");
        sees("Is there a replay");
        // Before the host answers, no answer tip is on screen.
        seesNo("Tom answered your question");
        // "last" picks the most recent question, here "Is there a replay", which the viewer asked.
        assertTrue(phone.server("answer Tom last Yes, tonight").startsWith("ok Tom answered q"));
        qaRows();
        sees("Tom answered your question");
        sees("Me asks: Is there a replay");
        sees("Yes, tonight");

        phone.server("join Bob");
        assertTrue(phone.server("ask Bob Where are the slides").startsWith("ok Bob asked q"));
        phone.server("answer Tom last On the site");
        qaRows();
        // Bob's question is answered but not yet published, so the viewer does not see it.
        seesNo("Where are the slides");
        assertTrue(phone.server("publish Tom last").startsWith("ok Tom published q"));
        qaRows();
        sees("Bob asks: Where are the slides");
        sees("On the site");
    }

    @Test
    public void aBroadcastShowsAsASystemLineAndTheTopTip() {
        phone.startLink("webcast://lc10001");
        phone.tap("Chat");
        assertEquals("ok broadcast: Doors close at nine", phone.server("broadcast Doors close at nine"));
        sees("System");
        sees("Doors close at nine");
        // the tip scrolls the text it draws itself, white on the dark bar, frame after frame
        assertTrue(phone.top().findViewById(R.id.sys_msg_tip_ly).isShown());
        // The colour part is Integer.toHexString of the paint's ARGB int; opaque white, -1, prints
        // as ffffffff.
        assertEquals("Doors close at nine ffffffff", tipDrawn());
        // A second broadcast replaces the text the tip draws.
        phone.server("broadcast Bring your badge");
        assertEquals("Bring your badge ffffffff", tipDrawn());
    }

    /** The text the broadcast tip draws on its second frame, with its colour. */
    private String tipDrawn() {
        final StringBuilder drawn = new StringBuilder();
        Canvas canvas = new Canvas() {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                // Each drawText call resets the builder, so only the last text drawn and its
                // colour are kept.
                drawn.setLength(0);
                drawn.append(text).append(' ').append(Integer.toHexString(paint.getColor()));
            }
        };
        View tip = phone.top().findViewById(R.id.sys_msg_content_tv);
        tip.draw(canvas);
        // Drawn twice so that the result is what the tip draws on its second frame.
        tip.draw(canvas);
        return drawn.toString();
    }

    @Test
    public void thePublisherSeesAnAttendeeMutesOpensTheMicAnswersAndRemovesThem() {
        // the watchword room: starting the live here leaves the plain room's state alone
        phone.startLink("webcast://host10002");
        phone.server("join Bob");
        phone.tap("Users");
        sees("Bob");
        // Muting from the users list makes the server refuse Bob's public chat below.
        phone.tap("@ivUserMore").tap("Mute chat");
        assertEquals("refused: Bob may not chat in public now", phone.server("chat Bob Can I talk?"));
        phone.tap("@ivUserAudio").waitFor(1000); // the users list takes updates after 300 ms of quiet
        // The selected audio button marks Bob's mic as opened.
        assertTrue(phone.find(phone.top().getWindow().getDecorView(), "@ivUserAudio").isSelected());

        phone.server("ask Bob Is this recorded?");
        phone.tap("Q&A").tap("Reply");
        phone.type("@chat_content_edt", "Yes it is").tap("Send");
        // in the tests' graphics the answered question runs past the list's bottom: the user scrolls
        // until its end is in sight
        View row = (View) phone.find(phone.top().getWindow().getDecorView(), "@btnPublishQ").getParent().getParent();
        android.widget.AbsListView list = (android.widget.AbsListView) row.getParent();
        // Scrolls by how far the row runs past the list: a row bottom of 700 in a 640-high list
        // scrolls 60, which brings the row's end to the list's bottom edge.
        list.scrollListBy(row.getBottom() - list.getHeight());
        phone.tap("Publish");
        sees("Yes it is");
        sees("Unpublish");

        phone.tap("Start live");
        phone.tap("Users").tap("@ivUserMore").tap("Remove");
        sees("Remove Bob from the room?");
        // Waits past the users list's 300 ms quiet time so the removal shows.
        phone.tap("Remove").waitFor(1000);
        seesNo("Bob");
        // After removal, the server no longer knows Bob.
        assertEquals("refused: no user Bob in the room", phone.server("chat Bob back again"));

        // Back closes the users panel; "End" ends the live and opens the summary, which counts one
        // attended user.
        phone.back().tap("End");
        assertEquals(LiveAchievedActivity.class, phone.top().getClass());
        assertEquals("1", phone.text("@tv_attended_users"));
    }
}
