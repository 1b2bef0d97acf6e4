package com.gensee.glive.live;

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
        if (RTLive.getIns().getStatus() != RTLive.STATUS_IDLE) {
            EngineServer.step("leave Bob");
            EngineServer.step("leave Tom");
            EngineServer.step("chatmode all");
            phone.leaveRoom();
        }
    }

    private String server(String line) {
        String answer = EngineServer.step(line);
        phone.waitFor(500);
        return answer;
    }

    @Test
    public void anotherAttendeesPublicLineShowsInTheChatNotUnderMineAndAsBulletChatInFullScreen() throws Exception {
        assertEquals("refused: no room joined", EngineServer.step("join Bob"));
        phone.startLink("webcast://lc10001");
        phone.tap("Chat");
        assertTrue(server("join Bob").startsWith("ok Bob joined as attendee"));
        assertEquals("refused: Bob is in the room already", server("join Bob"));
        assertEquals("ok Bob said in public: Hello from Bob", server("chat Bob Hello from Bob"));
        sees("Hello from Bob");
        phone.tap("Mine");
        View mine = phone.top().findViewById(R.id.public_chat_my_ly);
        assertTrue(mine.isShown());
        assertEquals(null, phone.find(mine, "Hello from Bob"));
        sees("You have not sent any messages yet");
        phone.tap("Mine");
        assertFalse(mine.isShown());
        assertEquals("refused: no user Eve in the room", server("chat Eve hi"));
        assertEquals("refused: unknown action dance", server("dance Bob"));

        phone.touch("No video yet").tap("@imgSwitchScreen").tap("@imgSwitchDanmaku");
        View bullets = phone.top().findViewById(R.id.danmukuView);
        assertTrue(bullets.isShown());
        assertEquals(0, onScreen(bullets));
        server("chat Bob Hello in full screen");
        assertEquals(1, onScreen(bullets));
    }

    /** The Q&A list takes new rows at most once a second of real time. */
    private void qaRows() throws InterruptedException {
        Thread.sleep(1100);
        phone.waitFor(300);
    }

    private void sees(String text) {
        assertTrue(text + " on\n" + phone.screen(), phone.has(text));
    }

    private void seesNo(String text) {
        assertFalse(text + " on\n" + phone.screen(), phone.has(text));
    }

    /** Lines the bullet-chat view is scrolling. */
    private static int onScreen(View bullets) throws Exception {
        Field items = bullets.getClass().getDeclaredField("items");
        items.setAccessible(true);
        return ((List<?>) items.get(bullets)).size();
    }

    @Test
    public void tappingTheirLineOpensPrivateChatAndPrivateLinesGoBothWays() {
        phone.startLink("webcast://lc10001");
        phone.tap("Chat");
        server("join Bob");
        server("chat Bob Anyone here?");
        phone.tap("Anyone here?");
        sees("Chat with Bob");
        assertEquals("ok Bob said to Guest: Just you and me", server("private Bob Just you and me"));
        sees("Bob to Me says");
        phone.type("@chat_content_edt", "Hi Bob").tap("Send");
        sees("Me to Bob says");
        sees("Hi Bob");
    }

    @Test
    public void theHostMutesTheViewerAndSetsTheChatMode() {
        phone.startLink("webcast://lc10001");
        phone.tap("Chat");
        assertEquals("ok Guest's chat muted", server("mute"));
        assertTrue(RTLive.getIns().getSelf().IsChatMute());
        // a muted user's line stays on the phone
        phone.type("@chat_content_edt", "Am I heard").tap("Send");
        sees("Am I heard");
        assertEquals("ok Guest's chat unmuted", server("unmute"));
        assertFalse(RTLive.getIns().getSelf().IsChatMute());

        assertEquals("ok chat mode none (0)", server("chatmode none"));
        sees("Chat is closed by the host");
        seesNo("@chat_content_edt");
        assertEquals("ok chat mode public (2)", server("chatmode public"));
        sees("@chat_content_edt");
        assertEquals("refused: chatmode takes none|all|public|private", server("chatmode loud"));
    }

    @Test
    public void questionsOfTheViewerAndOthersAndTheHostsAnswerWithItsTip() throws InterruptedException {
        phone.startLink("webcast://lc10001");
        phone.tap("Q&A");
        phone.type("@chat_content_edt", "What time is it").tap("Send");
        phone.type("@chat_content_edt", "Is there a replay").tap("Send");
        phone.type("@chat_content_edt", "   ").tap("Send");
        server("join Tom host");
        qaRows();
        sees("What time is it");
        sees("Is there a replay");
        seesNo("Tom answered your question");
        assertTrue(server("answer Tom last Yes, tonight").startsWith("ok Tom answered q"));
        qaRows();
        sees("Tom answered your question");
        sees("Me asks: Is there a replay");
        sees("Yes, tonight");

        server("join Bob");
        assertTrue(server("ask Bob Where are the slides").startsWith("ok Bob asked q"));
        assertEquals("refused: Bob may not answer questions", server("answer Bob last Soon"));
        server("answer Tom last On the site");
        qaRows();
        seesNo("Where are the slides");
        assertTrue(server("publish Tom last").startsWith("ok Tom published q"));
        qaRows();
        sees("Bob asks: Where are the slides");
        sees("On the site");
    }

    @Test
    public void aBroadcastShowsAsASystemLineAndTheTopTip() {
        phone.startLink("webcast://lc10001");
        phone.tap("Chat");
        assertEquals("ok broadcast: Doors close at nine", server("broadcast Doors close at nine"));
        sees("System");
        sees("Doors close at nine");
        // the tip scrolls the text it draws itself
        assertTrue(phone.top().findViewById(R.id.sys_msg_tip_ly).isShown());
    }

    @Test
    public void thePublisherSeesAnAttendeeMutesOpensTheMicAnswersAndRemovesThem() {
        // the watchword room: starting the live here leaves the plain room's state alone
        phone.startLink("webcast://host10002");
        server("join Bob");
        phone.tap("Users");
        sees("Bob");
        phone.tap("@ivUserMore").tap("Mute chat");
        assertEquals("refused: Bob may not chat in public now", server("chat Bob Can I talk?"));
        phone.tap("@ivUserAudio").waitFor(1000); // the users list takes updates after 300 ms of quiet
        assertTrue(phone.find(phone.top().getWindow().getDecorView(), "@ivUserAudio").isSelected());

        server("ask Bob Is this recorded?");
        phone.tap("Q&A").tap("Reply");
        phone.type("@chat_content_edt", "Yes it is").tap("Send");
        // in the tests' graphics the answered question runs past the list's bottom: the user scrolls
        // until its end is in sight
        View row = (View) phone.find(phone.top().getWindow().getDecorView(), "@btnPublishQ").getParent().getParent();
        android.widget.AbsListView list = (android.widget.AbsListView) row.getParent();
        list.scrollListBy(row.getBottom() - list.getHeight());
        phone.tap("Publish");
        sees("Yes it is");
        sees("Unpublish");

        phone.tap("Start live");
        phone.tap("Users").tap("@ivUserMore").tap("Remove");
        sees("Remove Bob from the room?");
        phone.tap("Remove").waitFor(1000);
        seesNo("Bob");
        assertEquals("refused: no user Bob in the room", server("chat Bob back again"));

        phone.back().tap("End");
        assertEquals(LiveAchievedActivity.class, phone.top().getClass());
        assertEquals("1", phone.text("@tv_attended_users"));
    }
}
