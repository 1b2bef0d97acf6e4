package com.gensee.glive.live;

import android.widget.TextView;

import com.gensee.Phone;
import com.gensee.core.RTLive;
import com.gensee.stub.EngineServer;
import com.gensee.stub.SiteServer;
import com.gensee.util.GenseeUtils;
import com.gensee.webcast.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Money in the viewer's room: the organizer's red envelopes (room 23456789 has them on), another
 * attendee's tip and the viewer's own tip up to the payment (room 12345678 has tips on).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class RedEnvelopeRewardTest {

    private Phone phone;

    @Before
    public void agreedInstall() {
        phone = Phone.agreed();
    }

    /** The other attendee goes (rooms stay in process memory) and the room is left. */
    @After
    public void leaveRoom() {
        if (RTLive.getIns().getStatus() != RTLive.STATUS_IDLE) {
            EngineServer.step("leave Bob");
            phone.leaveRoom();
        }
    }

    /** The fen of the first "N.NN yuan" in a server answer. */
    private static int fen(String answer) {
        Matcher m = Pattern.compile("(\\d+)\\.(\\d\\d) yuan").matcher(answer);
        assertTrue(answer, m.find());
        return Integer.parseInt(m.group(1)) * 100 + Integer.parseInt(m.group(2));
    }

    @Test
    public void aRedEnvelopeOpensToAShareUntilAllAreTakenAndMyRedPacketsListsIt() {
        phone.startLink("webcast://lc10002");
        phone.server("join Bob");
        assertTrue(phone.server("hongbao 10 2 Happy new year").endsWith("sent: 10.00 yuan in 2 shares"));
        assertTrue(phone.has("Red packet from Organizer"));
        assertTrue(phone.has("Happy new year"));
        String bobs = phone.server("grab Bob");
        assertTrue(bobs, bobs.contains("(1 shares left)"));

        // the last share is what Bob's left over
        String mine = GenseeUtils.getRMBText(1000 - fen(bobs));
        phone.tap("Open");
        assertTrue(phone.has("You got " + mine));
        assertTrue(phone.has(GenseeUtils.getRMBText(fen(bobs))));
        phone.tap("@hongbao_close_iv");

        phone.server("hongbao 5 1");
        phone.server("grab Bob");
        phone.tap("Open");
        assertTrue(phone.has("Too late, all taken."));
        phone.tap("@hongbao_close_iv");

        phone.tap("Chat");
        assertTrue(phone.has("Guest grabbed a red packet: " + mine));
        phone.tap("@imgMore").tap("Red packets");
        assertTrue(phone.has("My red packets"));
        assertTrue(phone.has("Red packet from Organizer"));
        assertTrue(phone.has(mine));
    }

    @Test
    public void anotherAttendeesTipShowsAndTheViewersOwnTipIsCheckedOrderedAndLeftUnpaid() {
        SiteServer site = SiteServer.start(Integer.getInteger("site.port", 18080));
        try {
            // a tip is ordered at the site the viewer logged in at
            phone.start(null).waitFor(1100).tap("Join by number");
            phone.type("@join_input_domain_edt", "127.0.0.1:" + Integer.getInteger("site.port", 18080))
                    .type("@join_input_nubmer_edt", "12345678").tap("@join_btn").waitFor(400);
            phone.type("@join_input_name_edt", "Alice").tap("@join_btn").waitFor(1000);
            phone.tap("Chat");

            phone.server("join Bob");
            String tip = phone.server("tip Bob 8.8 Great talk");
            assertTrue(tip, tip.startsWith("ok Bob tipped 8.80 yuan"));
            assertTrue(phone.has("Bob tipped ¥8.80"));
            // the tip board's total follows
            String total = tip.substring(tip.indexOf("(total"));
            assertEquals(GenseeUtils.getRMBText(fen(total)),
                    ((TextView) phone.top().findViewById(R.id.tipboard_total_tv)).getText().toString());

            phone.tap("@chat_reward_iv");
            assertTrue(phone.has("Tip the teacher"));
            phone.type("@reward_amount_et", "5").tap("Pay").waitFor(500);
            // the site made the order; the payment (Alipay) answers unpaid
            assertEquals("The payment was not completed.", phone.toast());
            assertTrue(phone.has("Tip the teacher"));
        } finally {
            site.stop();
        }
    }
}
