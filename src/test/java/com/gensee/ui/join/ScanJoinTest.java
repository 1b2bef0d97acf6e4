package com.gensee.ui.join;

import android.Manifest;

import com.gensee.Phone;
import com.gensee.stub.SiteServer;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Scan to join: a QR code from the album or from the camera, against the site stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class ScanJoinTest {

    private static SiteServer site;

    @BeforeClass
    public static void startSite() {
        site = SiteServer.start(Integer.getInteger("site.port", 18080));
    }

    @AfterClass
    public static void stopSite() {
        site.stop();
    }

    private static final String JOIN = "http://127.0.0.1:" + Integer.getInteger("site.port", 18080)
            + "/webcast/site/entry/join-10001";

    /**
     * A picture of side pixels with the 240-pixel QR code of text at its top left. The album's is
     * twice as large: Robolectric's legacy BitmapFactory keeps the top-left part of a picture for an
     * inSampleSize instead of sampling it down, and the album scan decodes at half size at least.
     */
    private static String qr(String text, int side) throws Exception {
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
        BufferedImage image = new BufferedImage(side, side, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < side; y++) {
            for (int x = 0; x < side; x++) {
                image.setRGB(x, y, x < 240 && y < 240 && m.get(x, y) ? 0 : 0xFFFFFF);
            }
        }
        File file = new File("target/qr-" + text.hashCode() + "-" + side + ".png");
        ImageIO.write(image, "png", file);
        return file.getPath();
    }

    /** Lets the site's lookup of the scanned room answer (a few seconds at most), then checks its page. */
    private static void assertNicknamePageOfTheRoom(Phone phone) {
        for (int i = 0; i < 30 && phone.top() instanceof ScanActivity; i++) {
            phone.waitFor(100);
        }
        assertEquals(JoinWatchWordActivity.class, phone.top().getClass());
        assertTrue(phone.has("Weekly product webcast"));
    }

    @Test
    public void anAlbumQrOfPlainTextIsNoJoinCodeAndARoomsQrOpensItsNicknamePage() throws Exception {
        Phone phone = Phone.agreed().start(null).waitFor(1100).tap("Scan to join").allow();

        phone.tap("Album").allow().pick(qr("See you at the product webcast", 480));
        assertTrue(phone.has("This QR code is not a join code"));

        phone.tap("OK").tap("Album").pick(qr(JOIN, 480));
        assertNicknamePageOfTheRoom(phone);
    }

    /** The camera opens only with the user's permission: the scanner asks for it first. */
    @Test
    public void theCameraOnceAllowedReadsARoomsQrAndOpensItsNicknamePage() throws Exception {
        Phone phone = Phone.agreed().start(null).waitFor(1100).tap("Scan to join").allow();

        phone.frame(qr(JOIN, 240));
        assertNicknamePageOfTheRoom(phone);
    }

    /** A room's QR of an https address names the same site: the domain is the host after "https://". */
    @Test
    public void theCameraReadsARoomsHttpsQrAndOpensItsNicknamePage() throws Exception {
        Phone phone = Phone.agreed().start(null).waitFor(1100).tap("Scan to join").allow();

        phone.frame(qr(JOIN.replace("http://", "https://"), 240));
        assertNicknamePageOfTheRoom(phone);
    }
}
