/*
 * Drives the QR scanner activity by registering a back-facing camera and then handing the
 * activity's camera one synthetic preview frame that holds a QR code. The tests check the result
 * codes: 4 for a web link, which also opens the browser; 3 for back; 1 when a PC session code sent
 * with an app id is accepted; and 2 when it is refused. The stub market server keeps every
 * accepted PC request as "code:appId", so the test can see what was sent.
 */
package com.galvirix.qmzsmarket.qrcode;

import static com.galvirix.qmzsmarket.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;

import com.galvirix.qmzsmarket.TestSupport;
import com.galvirix.qmzsmarket.qrcode.CaptureActivirty.CaptureActivity;
import com.galvirix.server.MarketServer;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class CaptureActivityTest {
    private MarketServer server;

    @Before
    public void setUp() {
        // The returned server is kept so that the tests can inspect what the activity sent to it.
        server = TestSupport.startDevice();
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // Camera 0 is registered as back-facing so the activity has a camera to open under
        // Robolectric.
        ShadowCamera.addCameraInfo(0, back);
    }

    /**
     * The "appid" extra is added only for a non-null id, which matches a scan started from a
     * game's PC-play card; setup() takes the activity through create, start and resume.
     */
    private static CaptureActivity open(String appId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CaptureActivity.class);
        if (appId != null) {
            intent.putExtra("appid", appId);
        }
        return Robolectric.buildActivity(CaptureActivity.class, intent).setup().get();
    }

    /** Feeds the camera one preview frame showing the QR code of the text. */
    private static void show(CaptureActivity activity, String text) throws Exception {
        // The camera the activity opened is private, so it is read by reflection to reach the same
        // instance whose preview callback is registered.
        Field field = CaptureActivity.class.getDeclaredField("mCamera");
        field.setAccessible(true);
        Camera camera = (Camera) field.get(activity);
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The code is encoded at the preview size, so each matrix cell maps to exactly one frame
        // pixel.
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.width, size.height);
        // width*height*3/2 is the YUV 4:2:0 frame size, such as NV21: a full luminance plane
        // followed by a half-size chroma plane; for 640x480 that gives 307200 + 153600 = 460800
        // bytes.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                // Only the luminance plane is filled, with 0 for dark modules and 255 for light
                // ones; the chroma bytes stay zero because the decoder reads luminance.
                frame[y * size.width + x] = (byte) (code.get(x, y) ? 0 : 255);
            }
        }
        // Delivers the frame to the preview callback the activity registered, as a real camera
        // would.
        shadowOf(camera).invokePreviewCallback(frame);
    }

    @Test
    public void linkOpensTheBrowserAndBackCancels() throws Exception {
        CaptureActivity activity = open(null);
        show(activity, "http://www.example.com/game");
        // A link is handled at once, with result code 4, and no wait is needed.
        assertEquals(4, shadowOf(activity).getResultCode());
        Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("http://www.example.com/game", browser.getDataString());

        CaptureActivity cancelled = open(null);
        // Back with no scan cancels with result code 3.
        cancelled.onBackPressed();
        assertEquals(3, shadowOf(cancelled).getResultCode());
    }

    /**
     * A PC code needs a round trip to the server, so the result is read only after the activity
     * starts finishing.
     */
    private static int awaitResult(final Activity activity) {
        waitUntil(activity::isFinishing);
        return shadowOf(activity).getResultCode();
    }

    @Test
    public void pcSessionCodeIsSentAsDownloadpc() throws Exception {
        CaptureActivity activity = open("101");
        show(activity, "pc-session-7");
        assertEquals(1, awaitResult(activity));
        // The server recorded the session code paired with the app id from the intent.
        assertTrue(server.getEnvelope().pcDownloads.contains("pc-session-7:101"));

        CaptureActivity refused = open("999");
        show(refused, "pc-session-8");
        // The test expects result code 2 for app id 999, the refused case.
        assertEquals(2, awaitResult(refused));
    }
}
