/*
 * Measures the organizer's screens after logging in to a local site. Each test starts the site
 * itself and stops it in finally, even when an assertion fails. The first test creates a live with
 * a long title, then checks the mode tiles' layout, the list row's title against its More icon,
 * and the nickname Save becoming enabled on input. The second test puts a file in the cache and
 * reads the size that Settings shows.
 */
package com.gensee.ui.sitemanage;

import android.view.View;
import android.widget.TextView;

import com.gensee.Phone;
import com.gensee.stub.SiteServer;
import com.gensee.webcast.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/**
 * The organizer's screens read well: the publish settings' mode tiles, a long live title in the
 * list, and the title bar's Save while it is off. Text is measured as on the phone (native
 * graphics; the legacy shadows give every character one pixel).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OrganizerScreensTest {

    /**
     * Read once from the site.port system property, or 18080 when unset, and used both for the
     * site and for the domain typed at login.
     */
    private static final int PORT = Integer.getInteger("site.port", 18080);
    private static final String TITLE = "Quarterly sales kick-off for the whole northern region";

    @Test
    public void aNewLivesSettingsItsRowAndAnUnchangedNicknamesSaveReadWell() {
        SiteServer site = SiteServer.start(PORT);
        try {
            Phone phone = Phone.agreed().start(null).waitFor(1100).tap("Organizer login");
            phone.type("@join_input_domain_edt", "127.0.0.1:" + PORT).type("@join_input_nubmer_edt", "demo")
                    .type("@join_input_password_edt", "demo123").tap("Log in").waitFor(500);
            // The long title forces the list row to cut it short; the 1000 wait lets the publish
            // settings screen open.
            phone.tap("New live").type("@et_title", TITLE).tap("@create_btn").waitFor(1000);
            // both lines of the two-line mode tiles stand inside their row
            for (int id : new int[]{R.id.tvVideoDoc, R.id.tvHorizontalVideo}) {
                TextView tile = (TextView) phone.top().findViewById(id);
                // Each tile's text must wrap to exactly two lines at this screen width.
                assertEquals(2, tile.getLineCount());
                assertTrue(tile.getBottom() <= ((View) tile.getParent()).getHeight());
            }

            phone.tap("Later");
            // Finds the row by its title text, and looks up the More container under the same
            // parent so both belong to one row.
            View title = phone.find(phone.top().getWindow().getDecorView(), TITLE);
            View more = ((View) title.getParent()).findViewById(R.id.rl_showExpansionContainer);
            assertTrue("the title ends before the row's More icon", title.getRight() <= more.getLeft());

            phone.tap("Settings").tap("Account").tap("@nickame_modify_rl");
            TextView save = (TextView) phone.top().findViewById(R.id.gl_title_right_tv);
            assertFalse(save.isEnabled());
            // The disabled color is kept to show that typing changes it.
            int off = save.getCurrentTextColor();
            phone.type("@subject_edt", "Organizer Two");
            assertTrue(save.isEnabled());
            assertNotEquals(off, save.getCurrentTextColor());
        } finally {
            site.stop();
        }
    }

    @Test
    public void theSettingsShowTheCachesSize() throws Exception {
        SiteServer site = SiteServer.start(PORT);
        try {
            Phone phone = Phone.agreed().start(null).waitFor(1100).tap("Organizer login");
            phone.type("@join_input_domain_edt", "127.0.0.1:" + PORT).type("@join_input_nubmer_edt", "demo")
                    .type("@join_input_password_edt", "demo123").tap("Log in").waitFor(500);
            // a 4096-byte file in the cache the screen measures
            Files.write(new File(phone.top().getCacheDir(), "page.tmp").toPath(), new byte[4096]);
            phone.tap("Settings");
            // 4096 bytes are shown as 4096 / 1024 = 4 followed by "kb".
            assertEquals("4kb", phone.text("@iv_cache_size"));
        } finally {
            site.stop();
        }
    }
}
