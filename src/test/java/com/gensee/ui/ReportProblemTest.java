package com.gensee.ui;

import com.gensee.Phone;
import com.gensee.core.RTLive;
import com.gensee.stub.SiteServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.zip.ZipFile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/**
 * Sending the log: home's "Report a problem" and the room's Diagnose upload the log zip to the
 * address the site gives (the setting log.upload.url on home, the login's mainIdc in the room).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class ReportProblemTest {

    private static final int PORT = Integer.getInteger("site.port", 18080);
    private static final File KEPT = new File("target/diagnose");
    private SiteServer site;
    private Phone phone;

    @Before
    public void agreedInstall() {
        phone = Phone.agreed();
    }

    @After
    public void leaveRoomAndStopSite() {
        if (RTLive.getIns().getStatus() != RTLive.STATUS_IDLE) {
            phone.leaveRoom();
        }
        if (site != null) {
            site.stop();
        }
    }

    private static int kept() {
        String[] files = KEPT.list();
        return files == null ? 0 : files.length;
    }

    @Test
    public void reportAProblemOnHomeUploadsTheLogZip() throws Exception {
        site = SiteServer.start(PORT);
        int before = kept();
        phone.start(null).waitFor(1100).tap("Report a problem").waitFor(500);
        assertEquals("The log was sent. Thank you.", phone.toast());
        assertEquals(before + 1, kept());
        try (ZipFile zip = new ZipFile(new File(KEPT, kept() + ".zip"))) {
            assertNotNull(zip.getEntry("gensee.log"));
        }
    }

    @Test
    public void reportAProblemWithTheSiteStoppedSaysItCouldNotBeSent() {
        phone.start(null).waitFor(1100).tap("Report a problem").waitFor(500);
        assertEquals("The log could not be sent.", phone.toast());
    }

    @Test
    public void diagnoseInTheRoomUploadsAndWithTheSiteStoppedFails() {
        site = SiteServer.start(PORT);
        phone.start(null).waitFor(1100).tap("Join by number");
        phone.type("@join_input_domain_edt", "127.0.0.1:" + PORT).type("@join_input_nubmer_edt", "12345678");
        phone.tap("@join_btn").waitFor(400).type("@join_input_name_edt", "Alice").tap("@join_btn").waitFor(1000);
        int before = kept();
        phone.tap("More").tap("Diagnose").waitFor(500);
        assertEquals("Diagnosis sent.", phone.toast());
        assertEquals(before + 1, kept());

        site.stop();
        site = null;
        phone.tap("More").tap("Diagnose").waitFor(500);
        assertEquals("Diagnosis could not be sent.", phone.toast());
    }

    @Test
    public void diagnoseAfterALinkStartUploads() {
        site = SiteServer.start(PORT);
        Phone phone = new Phone().startLink("webcast://lc10001");
        int before = kept();
        phone.tap("More").tap("Diagnose").waitFor(500);
        assertEquals("Diagnosis sent.", phone.toast());
        assertEquals(before + 1, kept());
    }
}
