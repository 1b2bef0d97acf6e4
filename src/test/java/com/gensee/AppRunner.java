package com.gensee;

import com.gensee.stub.SiteServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The start command (see README): runs the app on Robolectric, the phone's stand-in, from its
 * launcher (or from the link in -Dapp.link), on the device of -Dapp.qualifiers if given, and drives it by the steps in -Dapp.steps, separated
 * by '|':
 *   tap:TEXT   tap:@id   touch:TEXT   touch:@id   type:@id=TEXT   back   wait[:ms]   launch   link:URI
 *   server:ACTION ARGS
 * touch: a finger's tap at the view's centre (for views that watch touches, e.g. the video's
 * tap that shows its buttons); tap clicks the view.
 * server: hands another party's act (the organizer's console, another attendee) to the engine's
 * stand-in (EngineServer), prints its answer ("ok ..." / "refused: ...") and lets the app settle.
 * pick:FILE / photo:FILE: the gallery's / camera app's answer to the app's pending picture
 * request; frame:FILE: the open scanner camera's next frame (see Phone).
 * After each step it prints the visible texts and writes target/screens/NN-step.png.
 * The rest of the phone: clip:TEXT (the clipboard), net:wifi|mobile|none (the network and its
 * broadcast; -Dapp.network=mobile starts on a mobile network), home (the Home key; launch brings
 * the app back), call:ring|offhook|idle (the call state's broadcast), allow (allows the system
 * page or prompt the app waits on: a permission request, drawing over other apps, the screen
 * capture; back while one waits declines it), grant:NAME (the user allows a permission in the
 * system's settings). A step's report also names what the app handed to other apps and the
 * clipboard's text when it changed. The phone's shadows refuse what a phone refuses (see Phone).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class AppRunner {

    private boolean screens;

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void run() {
        screens = true;
        drive();
    }

    /** The same without PNGs, where Robolectric has no native graphics (Linux on Arm). */
    @Test
    public void runWithoutScreens() {
        drive();
    }

    private void drive() {
        SiteServer server = SiteServer.start(Integer.getInteger("site.port", 18080));
        Thread ended = null;
        try {
            // another device, e.g. a tablet: -Dapp.qualifiers=w800dp-h1280dp
            String qualifiers = System.getProperty("app.qualifiers", "");
            if (!qualifiers.isEmpty()) {
                RuntimeEnvironment.setQualifiers(qualifiers);
            }
            String link = System.getProperty("app.link", "");
            Phone phone = new Phone();
            // -Dapp.network=mobile: the phone starts on a mobile network
            if ("mobile".equals(System.getProperty("app.network", ""))) {
                phone.onMobileNetwork();
            }
            if (link.isEmpty()) {
                phone.start(null);
            } else {
                phone.startLink(link);
            }
            report(phone, 0, link.isEmpty() ? "start" : "link:" + link, "");
            // the app may end its process in a step (after handing a package to the installer):
            // what it handed out then is still told (not when a step failed), on the process's own
            // stderr: Surefire relays the test's System.out no more once the app called System.exit
            ended = new Thread(() -> new java.io.PrintStream(new java.io.FileOutputStream(java.io.FileDescriptor.err), true)
                    .print("\n### the app ended its process\n" + phone.handedOut()));
            Runtime.getRuntime().addShutdownHook(ended);
            String steps = System.getProperty("app.steps", "");
            int n = 1;
            for (String step : steps.split("\\|")) {
                step = step.trim();
                if (step.isEmpty()) {
                    continue;
                }
                String answer = "";
                if (step.startsWith("tap:")) {
                    phone.tap(step.substring(4));
                } else if (step.startsWith("touch:")) {
                    phone.touch(step.substring(6));
                } else if (step.startsWith("type:")) {
                    String arg = step.substring(5);
                    int eq = arg.indexOf('=');
                    phone.type(arg.substring(0, eq), arg.substring(eq + 1));
                } else if (step.equals("back")) {
                    phone.back();
                } else if (step.startsWith("wait")) {
                    phone.waitFor(step.length() > 5 ? Long.parseLong(step.substring(5)) : 1000);
                } else if (step.equals("launch")) {
                    phone.start(null);
                } else if (step.startsWith("link:")) {
                    phone.startLink(step.substring(5));
                } else if (step.startsWith("server:")) {
                    answer = "server: " + phone.server(step.substring(7).trim()) + "\n";
                } else if (step.startsWith("clip:")) {
                    phone.clip(step.substring(5));
                } else if (step.startsWith("net:")) {
                    phone.net(step.substring(4));
                } else if (step.equals("home")) {
                    phone.home();
                } else if (step.startsWith("call:")) {
                    phone.call(step.substring(5));
                } else if (step.equals("allow")) {
                    phone.allow();
                } else if (step.startsWith("grant:")) {
                    phone.grant(step.substring(6));
                } else if (step.startsWith("pick:")) {
                    phone.pick(step.substring(5));
                } else if (step.startsWith("photo:")) {
                    phone.photo(step.substring(6));
                } else if (step.startsWith("frame:")) {
                    phone.frame(step.substring(6));
                } else {
                    throw new IllegalArgumentException("unknown step: " + step);
                }
                report(phone, n++, step, answer);
            }
        } finally {
            if (ended != null) {
                Runtime.getRuntime().removeShutdownHook(ended);
            }
            server.stop();
        }
    }

    private void report(Phone phone, int n, String step, String answer) {
        String name = String.format("%02d-%s", n, step.replaceAll("[^A-Za-z0-9]+", "_"));
        File png = !screens ? null : phone.shot(new File("target/screens/" + (name.length() > 60 ? name.substring(0, 60) : name) + ".png"));
        System.out.println("\n### step " + n + ": " + step + (png == null ? "" : "   [" + png + "]"));
        System.out.print(answer + phone.screen() + phone.handedOut());
    }
}
