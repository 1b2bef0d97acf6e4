/*
 * Robolectric tests of the publisher's side in room host10001. Pictures from the gallery and the
 * camera app are checked through the names of the room's documents. The camera permission request
 * is tested for a decline and for a cancel, checking the intents the app sent out. The own
 * camera's preview is read through a private capture field. Each test starts with a new Phone and
 * leaves the room afterwards.
 */
package com.gensee.glive.live;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.MediaStore;
import android.view.View;

import com.gensee.Phone;
import com.gensee.core.RTLive;
import com.gensee.pdu.PduDoc;
import com.gensee.view.VideoCamera2Capture;
import com.gensee.view.VideoCapture;
import com.gensee.view.beauty.GSLocalVideoView;
import com.gensee.webcast.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The publisher's pictures and own camera: a picture from the gallery and a photo from the camera
 * app as the room's documents, and the own camera through camera2.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class PublisherPicturesCameraTest {

    private Phone phone;

    @Before
    public void agreedInstall() {
        phone = Phone.agreed();
    }

    @After
    public void leaveRoom() {
        phone.leaveRoom();
    }

    /**
     * Document names in the order the document module returns them, so the tests can compare the
     * whole list as one string.
     */
    private List<String> docs() {
        List<String> names = new ArrayList<>();
        for (PduDoc doc : RTLive.getIns().getRtSdk().getDocModule().getDocs()) {
            names.add(doc.getDocName());
        }
        return names;
    }

    @Test
    public void aGalleryPictureAndACameraPhotoOpenAsTheRoomsDocuments() {
        // Touching the document view and waiting 400 ms brings up its controls before "Docs" is
        // tapped.
        phone.startLink("webcast://host10001").touch("@docView").waitFor(400).tap("Docs").tap("From album");
        // The picked picture becomes a document named "Photo 1".
        phone.pick("stubs/media/page1.png");
        assertEquals("[Photo 1]", docs().toString());
        assertFalse(phone.has("No document yet"));

        // allow() grants the camera permission, and photo() returns the captured image, which
        // becomes "Photo 2".
        phone.tap("Docs").tap("Take photo").allow().photo("stubs/media/page2.png");
        assertEquals("[Photo 1, Photo 2]", docs().toString());
    }

    @Test
    public void declinedCameraForTakePhotoAsksTheCameraAppNothing() {
        // Back on the permission request declines the camera.
        phone.startLink("webcast://host10001").touch("@docView").waitFor(400).tap("Docs").tap("Take photo").back();
        // phone.left holds the intents the app sent out; none of them may be an image-capture
        // request.
        for (Intent out : phone.left) {
            assertFalse(MediaStore.ACTION_IMAGE_CAPTURE.equals(out.getAction()));
        }
        // Back must only turn down the camera, not reach the room's end-live question.
        assertFalse("back said no to the camera, not to the room", phone.has("End the live?"));
    }

    /** Android answers a request that was cancelled (not answered) with empty arrays. */
    @Test
    public void aCancelledCameraRequestForTakePhotoIsARefusal() {
        phone.startLink("webcast://host10001").touch("@docView").waitFor(400).tap("Docs").tap("Take photo");
        // The last intent sent out is the permission request.
        Intent asked = phone.left.get(phone.left.size() - 1);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, asked.getAction());
        // Delivers a cancelled result with no data to the activity, as Robolectric's shadow
        // allows.
        shadowOf(phone.top()).receiveResult(asked, Activity.RESULT_CANCELED, null);
        phone.waitFor(100);
        // The last intent is still the same request, so nothing new went out after the cancel.
        assertEquals("neither asked again nor sent to the camera app", asked, phone.left.get(phone.left.size() - 1));
    }

    /** The capture behind the own camera's view. */
    private static VideoCapture capture(View own) throws ReflectiveOperationException {
        // The field is looked up on GSLocalVideoView itself, so this works whatever subclass the
        // view's runtime class is.
        Field capture = GSLocalVideoView.class.getDeclaredField("mVideoCapture");
        capture.setAccessible(true);
        return (VideoCapture) capture.get(own);
    }

    @Test
    public void theOwnCameraPreviewsWithTheFrontCameraAndTurnsToTheBackOneWithItsFlash() throws Exception {
        // Granted before the live starts, so opening the camera raises no permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Taps the video area and then the local video switch, and waits a second for the camera
        // to open.
        phone.startLink("webcast://host10001").tap("@videoLayout").tap("@imgLocalVideoSwitch").waitFor(1000);
        GSLocalVideoView own = phone.top().findViewById(R.id.localvideoview);
        assertTrue(capture(own) instanceof VideoCamera2Capture);
        assertTrue(capture(own).isPreviewing());
        assertFalse("the front camera has no flash", own.isSupportFlashOnOrOff());

        // After the turn, the back camera is previewing and reports a flash.
        phone.tap("Turn camera").waitFor(1000);
        assertTrue(capture(own).isPreviewing());
        assertTrue(own.isSupportFlashOnOrOff());
    }
}
