package com.gensee.glive.live;

import android.widget.TextView;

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

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Likes and medals in the training room (45678901, which has them on), from its link: the teacher
 * on the rostrum, the viewer's like button, the counts and the medal ranking.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class PraiseMedalTest {

    private Phone phone;

    @Before
    public void agreedInstall() {
        phone = Phone.agreed();
    }

    /** The rostrum is cleared and the teacher goes (rooms stay in process memory). */
    @After
    public void leaveRoom() {
        if (RTLive.getIns().getStatus() != RTLive.STATUS_IDLE) {
            EngineServer.step("rostrum -");
            EngineServer.step("leave Teacher");
            phone.leaveRoom();
        }
    }

    private String count(int id) {
        return ((TextView) phone.top().findViewById(id)).getText().toString();
    }

    @Test
    public void theViewerLikesTheTeacherOnTheRostrumAndSeesTheCountsAndTheMedalRanking() {
        phone.startLink("genseets://lc20001");
        phone.server("join Teacher host");
        assertEquals("ok Teacher is on the rostrum", phone.server("rostrum Teacher"));
        // the counts and the like button show over the full-screen video
        phone.tap("No video yet").tap("Full screen");
        assertEquals("0", count(R.id.count_praise_tv));
        phone.tap("Like");
        assertEquals("You have no likes left.", phone.toast());

        assertEquals("ok Guest has 1 likes to give", phone.server("likes 1"));
        phone.tap("Like");
        assertEquals("1", count(R.id.count_praise_tv));
        assertEquals("ok the organizer gave Teacher a like (2 in all)", phone.server("praise Teacher"));
        assertEquals("2", count(R.id.count_praise_tv));
        assertEquals("ok the organizer gave Teacher a medal (1 in all)", phone.server("medal Teacher"));
        assertEquals("1", count(R.id.count_medal_tv));

        phone.back().tap("Chat").tap("Medal ranking");
        assertTrue(phone.has("@medal_recycleview"));
        assertTrue(phone.has("Teacher"));
    }
}
