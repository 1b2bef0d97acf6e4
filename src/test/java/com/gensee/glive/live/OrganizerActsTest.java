/*
 * Plays the organizer's console against the viewer's room through EngineServer steps: a vote, a
 * quiz card, a lottery and roll calls reach the viewer, and the viewer's answers come back in the
 * step replies. The tests tap the viewer's side through Phone and read the console's side from the
 * reply strings, so the asserts pin those exact texts. The rooms live in process memory, so the
 * @After method deletes the vote and card and removes the other attendee before leaving. choose
 * finds a vote option across every window and clicks its mark.
 */
package com.gensee.glive.live;

import android.view.View;
import android.view.ViewGroup;

import com.gensee.Phone;
import com.gensee.core.RTLive;
import com.gensee.stub.EngineServer;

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
 * The organizer's console in the viewer's room, through the server steps: a vote, a quiz card, a
 * lottery and a roll call reach the viewer, and the viewer's answers reach the console.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class OrganizerActsTest {

    private Phone phone;

    @Before
    public void agreedInstall() {
        phone = Phone.agreed();
    }

    /** The organizer's vote and card and the other attendee go (rooms stay in process memory). */
    @After
    public void leaveRoom() {
        // The replies are ignored, since a test may not have made a vote, a card or the other
        // attendee.
        if (RTLive.getIns().getStatus() != RTLive.STATUS_IDLE) {
            EngineServer.step("vote-del");
            EngineServer.step("card-end");
            EngineServer.step("leave Bob");
            phone.leaveRoom();
        }
    }

    /** Taps the choice mark of the vote option with that text. */
    private void choose(String option) {
        // Keeps the first match across all windows; a later window cannot replace it.
        View text = null;
        for (View root : phone.windows()) {
            text = text != null ? text : phone.find(root, option);
        }
        ViewGroup row = (ViewGroup) text.getParent();
        // Clicks every shown, clickable child in the option's row, which is the choice mark, and
        // settle lets the click take effect.
        for (int i = 0; i < row.getChildCount(); i++) {
            View mark = row.getChildAt(i);
            if (mark.isShown() && mark.hasOnClickListeners()) {
                mark.performClick();
            }
        }
        phone.settle();
    }

    @Test
    public void theViewerAnswersAVoteAndGetsItsResult() throws InterruptedException {
        phone.startLink("webcast://lc10001");
        assertTrue(phone.server("vote stubs/vote-example.txt").startsWith("ok vote vote"));
        // a vote that comes in the first 3 s (real time) after the join is held back until then
        Thread.sleep(3000);
        phone.settle();
        assertTrue(phone.has("Weekly product survey"));
        assertTrue(phone.has("2.  [Multiple choice]  Which topics do you want to hear about?"));

        // nothing chosen: Submit does nothing
        assertFalse(phone.find(phone.top().getWindow().getDecorView(), "@vote_commit_btn").isEnabled());
        phone.tap("Submit");
        assertTrue(phone.has("Weekly product survey"));

        choose("B.  Thursday");
        choose("A.  Pricing");
        choose("C.  Support");
        phone.type("@vote_text_edt", "More demos");
        phone.tap("Submit");
        assertFalse(phone.has("Weekly product survey"));

        // Thursday is B of question 1, Pricing and Support are A and C of the multiple-choice
        // question 2, and the typed text answers question 3, which gives "1. A 0, B 1; 2. A 1, B
        // 0, C 1; 3. 1 answered".
        assertTrue(phone.server("vote-result").endsWith("1 voted; 1. A 0, B 1; 2. A 1, B 0, C 1; 3. 1 answered"));
        // When the result arrives the vote shows again, read only, without Submit.
        assertTrue(phone.has("Weekly product survey"));
        assertTrue(phone.has("1 people answered"));
        assertFalse(phone.has("Submit"));
    }

    @Test
    public void theViewerAnswersAQuizCardSeesItsResultUntilItEnds() {
        phone.startLink("webcast://lc10001");
        assertEquals("ok card published: 4 options, single choice", phone.server("card 4"));
        assertTrue(phone.has("Quiz"));
        assertFalse(phone.find(phone.top().getWindow().getDecorView(), "@card_publish_commit_btn").isEnabled());
        phone.tap("B").tap("Submit");
        assertFalse(phone.has("Quiz"));

        assertEquals("ok card result published: 1 answered (A 0, B 1, C 0, D 0), right: B", phone.server("card-result B"));
        assertTrue(phone.has("Correct answer: B"));
        assertTrue(phone.has("My answer: B"));
        // One answer of one answerer gives B 1 (100%).
        assertTrue(phone.has("1 (100%)"));
        assertTrue(phone.has("Correct"));
        assertEquals("ok card ended", phone.server("card-end"));
        assertFalse(phone.has("Correct answer: B"));
    }

    @Test
    public void tappingTheChosenAnswerOfARightOrWrongCardAgainLeavesNothingToSubmit() {
        phone.startLink("webcast://lc10001");
        assertEquals("ok card published: 2 options, single choice", phone.server("card 2"));
        // A second tap on the chosen answer unselects it, so Submit turns off again.
        phone.tap("Right").tap("Right");
        assertFalse(phone.find(phone.top().getWindow().getDecorView(), "@card_publish_commit_btn").isEnabled());
    }

    @Test
    public void aLotteryDrawsThenNamesItsWinners() {
        phone.startLink("webcast://lc10001");
        phone.server("join Bob");
        assertEquals("ok lottery drawing", phone.server("lottery-begin"));
        assertTrue(phone.has("Drawing…"));
        assertEquals("ok lottery winners: Bob, Guest", phone.server("lottery-end Bob Guest"));
        assertTrue(phone.has("Winners"));
        assertTrue(phone.has("Bob"));
        assertTrue(phone.has("Guest"));
        assertFalse(phone.has("Drawing…"));
    }

    @Test
    public void theViewerChecksInAtOneRollCallAndMissesTheNext() {
        phone.startLink("webcast://lc10001");
        // The count down shows the 30 seconds as "00 : 30".
        assertEquals("ok roll call for 30 s", phone.server("rollcall 30"));
        assertTrue(phone.has("00 : 30"));
        phone.tap("Check in");
        assertFalse(phone.has("Roll call"));
        // Checking in closes the roll call at once, and the console lists the viewer among those
        // checked in.
        assertTrue(phone.server("rollcall-result").contains("checked in: Guest;"));

        assertEquals("ok roll call for 1 s", phone.server("rollcall 1"));
        assertTrue(phone.has("Check in"));
        // the count down runs in real time, which a busy machine stretches
        phone.waitFor(6000);
        // After the 6 s, up to 50 more waits of 100 ms, so the over message has about 11 s in all
        // before the assert fails.
        for (int i = 0; i < 50 && !phone.has("Roll call is over"); i++) {
            phone.waitFor(100);
        }
        assertTrue(phone.has("Roll call is over"));
        assertTrue(phone.has("You missed this roll call"));
        assertFalse(phone.has("Check in"));
        assertTrue(phone.server("rollcall-result").startsWith("ok roll call over; checked in: nobody; missed: Guest"));
    }
}
