package com.gensee.glive.live;

import com.gensee.Phone;
import com.gensee.core.RTLive;
import com.gensee.stub.SiteServer;
import com.gensee.webcast.R;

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
 * The room's "Switch line": the lines of the site (two in its store), and the rejoin on another.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class SwitchLineTest {

    private static final int PORT = Integer.getInteger("site.port", 18080);
    private SiteServer site;
    private Phone phone;

    @Before
    public void agreedInstallAndSite() {
        phone = Phone.agreed();
        site = SiteServer.start(PORT);
    }

    @After
    public void leaveRoomAndStopSite() {
        if (RTLive.getIns().getStatus() != RTLive.STATUS_IDLE) {
            phone.leaveRoom();
        }
        site.stop();
    }

    @Test
    public void pickingTheOtherLineRejoinsTheRoomOnIt() {
        phone.start(null).waitFor(1100).tap("Join by number");
        phone.type("@join_input_domain_edt", "127.0.0.1:" + PORT).type("@join_input_nubmer_edt", "12345678");
        phone.tap("@join_btn").waitFor(400).type("@join_input_name_edt", "Alice").tap("@join_btn").waitFor(1000);
        assertEquals("LOCAL", RTLive.getIns().roomIDCGetCurrent());

        phone.tap("More").tap("Switch line");
        assertTrue(phone.has("Choose a line"));
        assertTrue(phone.has("Local line"));
        assertFalse(phone.has("No line to choose"));
        phone.tap("Backup line").waitFor(500);

        assertEquals("BACKUP", RTLive.getIns().roomIDCGetCurrent());
        assertTrue(RTLive.getIns().isJoin());
        assertFalse(phone.top().findViewById(R.id.linLoadView).isShown());
        assertFalse(phone.has("Choose a line"));
        phone.back().tap("Exit");
        assertEquals(RTLive.STATUS_IDLE, RTLive.getIns().getStatus());
    }
}
