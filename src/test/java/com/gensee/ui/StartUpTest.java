package com.gensee.ui;

import android.webkit.WebView;

import com.gensee.Phone;
import com.gensee.app.GLiveSharePreferences;
import com.gensee.ui.join.JoinSelectActivity;
import com.gensee.ui.join.JoinTextActivity;
import com.gensee.ui.join.ScanActivity;
import com.gensee.ui.privacy.PrivacyPolicyDetailActivity;
import com.gensee.ui.sitemanage.activity.SiteConfigActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowProcess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start: consent, permission note, home, and home's buttons.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class StartUpTest {

    @Before
    public void freshInstall() {
        GLiveSharePreferences prefs = GLiveSharePreferences.getIns(RuntimeEnvironment.getApplication());
        prefs.edit().clear().commit();
    }

    @Test
    public void firstLaunchAsksConsentThenNotesPermissionsThenShowsHome() {
        Phone phone = new Phone().start(null);
        assertTrue(phone.has("《Service Agreement》"));
        assertTrue(phone.has("《Privacy Policy》"));

        phone.tap("Agree");
        assertTrue(GLiveSharePreferences.getIns().getBoolean("KEY_PRIVACY_POLICY_AGREE"));
        assertTrue(phone.has("Permissions:"));

        phone.tap("OK").waitFor(1100);
        assertEquals(JoinSelectActivity.class, phone.top().getClass());
        assertEquals("G-Cast", phone.text("@about_name_tv"));
        assertEquals("V1.0", phone.text("@about_version_tv"));
    }

    @Test
    public void disagreeAsksAgainThenExits() {
        Phone phone = new Phone().start(null);
        phone.tap("Disagree");
        assertTrue(phone.has("Disagree and exit"));
        assertFalse(GLiveSharePreferences.getIns().getBoolean("KEY_PRIVACY_POLICY_AGREE"));

        phone.tap("Disagree and exit");
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
        assertEquals(null, phone.top());
    }

    @Test
    public void laterLaunchGoesHomeAfterTheSplash() {
        Phone phone = Phone.agreed().start(null);
        assertEquals(DesktopStartUpActivity.class, phone.top().getClass());
        assertFalse(phone.has("Agree"));

        phone.waitFor(1100);
        assertEquals(JoinSelectActivity.class, phone.top().getClass());
    }

    @Test
    public void policyLinksOpenTheirPages() {
        Phone phone = new Phone().start(null);
        phone.tap("Privacy Policy");
        assertEquals(PrivacyPolicyDetailActivity.class, phone.top().getClass());
        assertEquals("Privacy Policy", phone.text("@gl_title_tv"));
        WebView web = phone.top().findViewById(com.gensee.webcast.R.id.webView);
        assertEquals("http://www.vendor.example/glive_privacy.html", shadowOf(web).getLastLoadedUrl());

        phone.back().tap("Agree").tap("OK").waitFor(1100).tap("《Service Agreement》");
        assertEquals("Service Agreement", phone.text("@gl_title_tv"));
        web = phone.top().findViewById(com.gensee.webcast.R.id.webView);
        assertEquals("http://www.vendor.example/terms.html", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void homeButtonsOpenTheirScreens() {
        Phone phone = Phone.agreed().start(null).waitFor(1100);
        phone.tap("Join by number");
        assertEquals(JoinTextActivity.class, phone.top().getClass());
        phone.back().tap("Organizer login");
        assertEquals(SiteConfigActivity.class, phone.top().getClass());
        phone.back().tap("Scan to join");
        assertEquals(ScanActivity.class, phone.top().getClass());
    }
}
