/*
 * Logs in as organizer against the local site, taps More on the first row of the lives list and
 * then Edit. It then checks that the edit screen opens with that live's subject.
 */
package com.gensee.ui.sitemanage;

import com.gensee.Phone;
import com.gensee.stub.SiteServer;
import com.gensee.ui.sitemanage.activity.EditItemActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;

/**
 * The organizer's list of lives and recordings (site stand-in): a row's More shows its actions.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class LiveListMoreTest {

    private static SiteServer site;

    @BeforeClass
    public static void startSite() {
        // The port comes from the site.port system property, or 18080 when it is unset; the login
        // below types the same port.
        site = SiteServer.start(Integer.getInteger("site.port", 18080));
    }

    @AfterClass
    public static void stopSite() {
        site.stop();
    }

    @Test
    public void moreOnTheLivesPageEditsTheFirstLive() {
        Phone phone = Phone.agreed().start(null).waitFor(1100).tap("Organizer login");
        phone.type("@join_input_domain_edt", "127.0.0.1:" + Integer.getInteger("site.port", 18080))
                .type("@join_input_nubmer_edt", "demo").type("@join_input_password_edt", "demo123").tap("Log in").waitFor(500);
        phone.tap("More").tap("Edit");
        assertEquals(EditItemActivity.class, phone.top().getClass());
        assertEquals("Weekly product webcast", phone.text("@tv_subject"));
    }
}
