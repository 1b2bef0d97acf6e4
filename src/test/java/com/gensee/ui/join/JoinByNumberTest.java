package com.gensee.ui.join;

import android.view.View;
import android.widget.TextView;

import com.gensee.Phone;
import com.gensee.app.GLiveApplication;
import com.gensee.app.GLiveSharePreferences;
import com.gensee.core.RTLive;
import com.gensee.glive.ErrorActivity;
import com.gensee.glive.live.LiveAcitivity;
import com.gensee.stub.SiteServer;
import com.gensee.util.GSGuardUtils;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.net.ServerSocket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/**
 * Joining by domain and number from home, against the site stand-in (rooms of stubs/rooms.txt).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class JoinByNumberTest {

    private static final String SITE = "127.0.0.1:" + Integer.getInteger("site.port", 18080);
    private static SiteServer site;

    @BeforeClass
    public static void startSite() {
        site = SiteServer.start(Integer.getInteger("site.port", 18080));
    }

    @AfterClass
    public static void stopSite() {
        site.stop();
    }

    @Before
    public void freshInstall() {
        GLiveSharePreferences.getIns(RuntimeEnvironment.getApplication()).edit().clear().commit();
        GLiveSharePreferences.getIns().putBoolean("KEY_PRIVACY_POLICY_AGREE", true);
        GLiveSharePreferences.getIns().putBoolean("isStep2Showed", true);
    }

    /** Leaves a room a failed test left joined. */
    @After
    public void leaveRoom() {
        if (RTLive.getIns().getStatus() != RTLive.STATUS_IDLE) {
            new Phone().leaveRoom();
        }
    }

    /** Home, then "Join by number" with the site and the number typed; taps Join. */
    private Phone joinByNumber(String number) {
        Phone phone = new Phone().start(null).waitFor(1100).tap("Join by number");
        phone.type("@join_input_domain_edt", SITE).type("@join_input_nubmer_edt", number);
        return phone.tap("@join_btn").waitFor(400);
    }

    private void assertInRoomAs(Phone phone, String nickname) {
        assertEquals(LiveAcitivity.class, phone.top().getClass());
        assertTrue(RTLive.getIns().isJoin());
        assertEquals(nickname, RTLive.getIns().getSelf().getName());
        phone.back().tap("Exit").waitFor(500);
        assertEquals(JoinSelectActivity.class, phone.top().getClass());
    }

    @Test
    public void plainRoomAsksANicknameThenJoins() throws Exception {
        // no screen resumed, as in a new process (the test JVM keeps the app's statics)
        java.lang.reflect.Field resumed = GSGuardUtils.class.getDeclaredField("resumed");
        resumed.setAccessible(true);
        resumed.setInt(GSGuardUtils.getinstance(), 0);
        Phone phone = joinByNumber("12345678");
        assertEquals(JoinWatchWordActivity.class, phone.top().getClass());
        assertTrue(phone.has("Weekly product webcast"));
        assertFalse(phone.has("@join_input_pwd_edt"));

        phone.type("@join_input_name_edt", "Alice").tap("@join_btn").waitFor(1000);
        assertInRoomAs(phone, "Alice");
        // home again, the app is in front
        phone.tap("Join by number").waitFor(600);
        assertNotEquals("The app is now running in the background.", phone.toast());
    }

    @Test
    public void watchwordRoomRefusesAWrongWatchwordAndJoinsWithTheRightOne() {
        Phone phone = joinByNumber("23456789");
        assertTrue(phone.has("Partner briefing"));
        phone.type("@join_input_name_edt", "Bob").type("@join_input_pwd_edt", "111111");
        phone.tap("@join_btn").waitFor(400);
        assertTrue(phone.has("Please enter the right password"));

        phone.tap("OK").type("@join_input_pwd_edt", "888888").tap("@join_btn").waitFor(1000);
        assertInRoomAs(phone, "Bob");
    }

    @Test
    public void loginRoomAsksAccountAndPasswordRefusesAWrongOneAndJoinsWithTheRightOne() {
        Phone phone = joinByNumber("34567890");
        assertTrue(phone.has("Members' quarterly review"));
        TextView account = phone.top().findViewById(com.gensee.webcast.R.id.join_input_name_edt);
        assertEquals("Login account", account.getHint().toString());
        assertTrue(phone.has("@login_input_pwd_edt"));
        phone.type("@join_input_name_edt", "member").type("@login_input_pwd_edt", "wrong");
        phone.tap("@join_btn").waitFor(400);
        assertEquals(ErrorActivity.class, phone.top().getClass());
        assertTrue(phone.has("The login failed. Please check the account and the password."));

        phone.tap("OK").tap("@join_btn").waitFor(400);
        phone.type("@join_input_name_edt", "member").type("@login_input_pwd_edt", "member123");
        phone.tap("@join_btn").waitFor(1000);
        assertInRoomAs(phone, "member");
    }

    @Test
    public void tappingTheWatchTabItIsOnKeepsTheTypedLoginPassword() {
        Phone phone = joinByNumber("34567890");
        phone.type("@join_input_name_edt", "member").type("@login_input_pwd_edt", "member123");
        phone.tap("@linWatch");
        assertEquals("member123", phone.text("@login_input_pwd_edt"));
    }

    @Test
    public void trainingRoomIsFoundByTheRetryAsTraining() {
        Phone phone = joinByNumber("45678901");
        assertEquals(JoinWatchWordActivity.class, phone.top().getClass());
        assertTrue(phone.has("New staff training"));

        phone.type("@join_input_name_edt", "Carol").tap("@join_btn").waitFor(1000);
        assertEquals(1, ((GLiveApplication) RuntimeEnvironment.getApplication()).getServiceType());
        assertTrue(RTLive.getIns().isTraining());
        assertInRoomAs(phone, "Carol");
    }

    @Test
    public void joinIsOfferedOnlyForADomainAndANumberOfEightDigits() {
        Phone phone = new Phone().start(null).waitFor(1100).tap("Join by number");
        View join = phone.top().findViewById(com.gensee.webcast.R.id.join_btn);
        phone.type("@join_input_domain_edt", SITE).type("@join_input_nubmer_edt", "1234567");
        assertFalse(join.isEnabled());
        phone.tap("@join_btn");
        assertFalse(phone.has("OK"));
        phone.type("@join_input_domain_edt", "").type("@join_input_nubmer_edt", "12345678");
        assertFalse(join.isEnabled());

        phone.type("@join_input_domain_edt", "live-site").tap("@join_btn");
        assertEquals(JoinTextActivity.class, phone.top().getClass());
        assertTrue(phone.has("Please enter a valid site domain"));
    }

    @Test
    public void unknownNumberAndAnAddressWithoutASiteAreReported() throws Exception {
        Phone phone = joinByNumber("99999999");
        assertEquals(JoinTextActivity.class, phone.top().getClass());
        assertTrue(phone.has("Please check the room number"));

        int freePort;
        try (ServerSocket socket = new ServerSocket(0)) {
            freePort = socket.getLocalPort();
        }
        phone.tap("OK").type("@join_input_domain_edt", "127.0.0.1:" + freePort).tap("@join_btn").waitFor(400);
        assertTrue(phone.has("Please enter a valid site domain"));
    }

    @Test
    public void recentDomainsAreKeptNewestFirstAndOfferedAgain() {
        GLiveSharePreferences.getIns().putDomainSave("a1.example.com,a2.example.com,a3.example.com,"
                + "a4.example.com,a5.example.com,a6.example.com");
        GLiveSharePreferences.getIns().putNumberSave("11111111,22222222,33333333,44444444,55555555,66666666");
        Phone phone = new Phone().start(null).waitFor(1100).tap("Join by number");
        assertEquals("a1.example.com", phone.text("@join_input_domain_edt"));
        assertEquals("11111111", phone.text("@join_input_nubmer_edt"));

        phone.type("@join_input_domain_edt", SITE).type("@join_input_nubmer_edt", "12345678");
        phone.tap("@join_btn").waitFor(400).back();
        phone.type("@join_input_nubmer_edt", "23456789").tap("@join_btn").waitFor(400).back();
        assertEquals(SITE, phone.text("@join_input_domain_edt"));
        assertEquals("23456789", phone.text("@join_input_nubmer_edt"));
        assertEquals(SITE + ",a1.example.com,a2.example.com,a3.example.com,a4.example.com,a5.example.com",
                GLiveSharePreferences.getIns().getDomainSave());

        phone.tap("@join_input_domain_select_iv");
        assertFalse(phone.has("a6.example.com"));
        phone.tap("a3.example.com");
        assertEquals("a3.example.com", phone.text("@join_input_domain_edt"));
        assertEquals("33333333", phone.text("@join_input_nubmer_edt"));
        assertFalse(phone.has("a1.example.com"));
    }

    @Test
    public void homeOffersTheCardForACopiedJoinAddressAndIgnoresOtherText() {
        Phone phone = new Phone().start(null).waitFor(1100);
        phone.home().clip("See you at nine").start(null).waitFor(1500);
        assertFalse(phone.has("@url_join_rl"));
        phone.home().clip("http://" + SITE + "/webcast/site/entry/join-10001").start(null).waitFor(1500);
        assertEquals("Domain:  " + SITE, phone.text("@url_domain_tv"));
        assertEquals("Number:  12345678", phone.text("@url_number_tv"));
    }
}
