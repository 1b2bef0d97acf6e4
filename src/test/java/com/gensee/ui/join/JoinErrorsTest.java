/*
 * Checks how the join page reacts to refusals from a local HTTP site whose answer to each path is
 * set per test. startSite clears the saved preferences and starts the site. textJoin opens the
 * number page pointed at that site. tapJoin taps Join and returns only the paths requested during
 * that tap. A path with no answer gets a 404, so an unset path shows up in the recorded calls but
 * never succeeds.
 */
package com.gensee.ui.join;

import android.content.Intent;

import com.gensee.Phone;
import com.gensee.app.GLiveSharePreferences;
import com.gensee.glive.ErrorActivity;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * How a join answers the site's refusals: the retry as training and the messages of the codes.
 * The site here answers each call with the refusal the test sets.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class JoinErrorsTest {

    private static final String WEBCAST_ACCESS = "/webcast/api/access";
    private static final String TRAINING_ACCESS = "/training/api/access";
    private static final String WEBCAST_LOGIN = "/webcast/api/login";

    private HttpServer site;
    /**
     * Keyed by request path, with the JSON body to return as the value. The test thread writes it
     * while the server's handler thread reads it, hence a concurrent map.
     */
    private final Map<String, String> answers = new ConcurrentHashMap<>();
    /**
     * The handler thread appends each requested path while the test thread clears and copies the
     * list, so it must accept concurrent use.
     */
    private final List<String> calls = new CopyOnWriteArrayList<>();

    @Before
    public void startSite() throws IOException {
        // Clears stored settings so nothing saved by an earlier test changes how the join runs.
        GLiveSharePreferences.getIns(RuntimeEnvironment.getApplication()).edit().clear().commit();
        // Port 0 lets the system pick a free port, which textJoin reads back from getAddress, so
        // runs never clash on a fixed port.
        site = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        site.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String path = exchange.getRequestURI().getPath();
                calls.add(path);
                String answer = answers.get(path);
                if (answer == null) {
                    // A length of -1 sends the headers with no body at all.
                    exchange.sendResponseHeaders(404, -1);
                } else {
                    byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
                    exchange.sendResponseHeaders(200, bytes.length);
                    OutputStream out = exchange.getResponseBody();
                    out.write(bytes);
                    out.close();
                }
                exchange.close();
            }
        });
        site.start();
    }

    @After
    public void stopSite() {
        site.stop(0);
    }

    /**
     * For example, refusal(4) gives {"result":"fail","code":4}.
     */
    private static String refusal(int code) {
        return "{\"result\":\"fail\",\"code\":" + code + "}";
    }

    private Phone textJoin(String number) {
        Phone phone = new Phone().start(new Intent(RuntimeEnvironment.getApplication(), JoinTextActivity.class));
        phone.type("@join_input_domain_edt", "127.0.0.1:" + site.getAddress().getPort());
        return phone.type("@join_input_nubmer_edt", number);
    }

    private List<String> tapJoin(Phone phone) {
        // Cleared before the tap so the result holds only this tap's requests. The copy keeps
        // later requests from changing what the test compares.
        calls.clear();
        phone.tap("@join_btn").waitFor(400);
        return new ArrayList<>(calls);
    }

    @Test
    public void aRefusedNumberIsTriedOnceMoreAsTrainingUnlessThePasswordOrLoginWasRefused() {
        answers.put(WEBCAST_ACCESS, refusal(2));
        answers.put(TRAINING_ACCESS, refusal(2));
        Phone phone = textJoin("12345678");
        assertEquals(Arrays.asList(WEBCAST_ACCESS, TRAINING_ACCESS), tapJoin(phone));
        assertTrue(phone.has("Your role can not join this webcast."));
        phone.tap("OK");
        // A second tap makes the same two calls, so the fall back to training happens on each try
        // rather than being remembered.
        assertEquals(Arrays.asList(WEBCAST_ACCESS, TRAINING_ACCESS), tapJoin(phone));

        phone.tap("OK");
        answers.put(WEBCAST_ACCESS, refusal(4));
        // Training is still set to refuse, yet it is not requested: code 4 ends the join after the
        // webcast call alone.
        assertEquals(Arrays.asList(WEBCAST_ACCESS), tapJoin(phone));
        assertTrue(phone.has("Wrong password."));

        phone.tap("OK");
        answers.put(WEBCAST_ACCESS, refusal(18));
        assertEquals(Arrays.asList(WEBCAST_ACCESS), tapJoin(phone));

        phone.tap("OK");
        answers.put(WEBCAST_ACCESS, refusal(-108));
        assertEquals(Arrays.asList(WEBCAST_ACCESS), tapJoin(phone));
        assertEquals(ErrorActivity.class, phone.top().getClass());
    }

    @Test
    public void aRefusedLoginOpensTheErrorPageAndOtherRefusalsShowTheirMessage() {
        answers.put(WEBCAST_ACCESS, "{\"result\":\"success\",\"subject\":\"Launch\",\"webcastId\":\"1\","
                + "\"watchword\":\"0\",\"loginTag\":\"0\"}");
        answers.put(WEBCAST_LOGIN, refusal(6));
        Phone phone = textJoin("12345678");
        // This first tap's calls are not checked. It leads to the watchword page, whose Join then
        // makes only the login call.
        tapJoin(phone);
        assertEquals(Arrays.asList(WEBCAST_LOGIN), tapJoin(phone));
        assertEquals(JoinWatchWordActivity.class, phone.top().getClass());
        assertTrue(phone.has("The webcast has not started yet."));

        // Dismisses the message and goes back so the next tap uses the number page's Join button
        // again.
        phone.tap("OK").back();
        answers.put(WEBCAST_ACCESS, refusal(5));
        answers.put(TRAINING_ACCESS, refusal(5));
        assertEquals(Arrays.asList(WEBCAST_ACCESS, TRAINING_ACCESS), tapJoin(phone));
        assertEquals(ErrorActivity.class, phone.top().getClass());
        assertTrue(phone.has("The login failed. Please check the account and the password."));
    }
}
