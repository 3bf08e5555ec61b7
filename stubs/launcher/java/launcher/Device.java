// Stand-in for the phone's hardware and system services that the app's screens use: the camera
// (a QR code held before it), the surface a camera preview draws on, the location fix, the
// fingerprint sensor, the text-to-speech engine and how URLConnection reads images. Robolectric's
// shadows play each part; this class only does what the device itself would (deliver frames,
// fixes, touches, speech state).
// It holds no app logic.
package launcher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.hardware.biometrics.BiometricManager;
import android.hardware.biometrics.BiometricPrompt;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.io.IOException;
import java.io.PrintStream;
import java.net.ContentHandler;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.Locale;
import java.util.Map;

final class Device {
    /** The side of the printed code in camera pixels, and the step the user moves it by. */
    private static final int CODE_SIDE = 200;
    private static final int AIM_STEP = 40;

    /** The camera the app opened last. */
    @Implements(Camera.class)
    public static class PhoneCamera extends ShadowCamera {
        private static Camera sLast;

        @Implementation
        protected static Camera open() {
            sLast = ShadowCamera.open();
            return sLast;
        }

        @Implementation
        protected static Camera open(int cameraId) {
            sLast = ShadowCamera.open(cameraId);
            return sLast;
        }
    }

    /** A SurfaceView whose surface exists once it is on the screen, as the display gives it. */
    @Implements(SurfaceView.class)
    public static class PhoneSurfaceView extends ShadowSurfaceView {
        @RealObject
        private SurfaceView realView;
        private final Holder holder = new Holder();

        static final class Holder extends FakeSurfaceHolder {
            private final Surface surface = new Surface();

            @Override
            public Surface getSurface() {
                return surface;
            }
        }

        @Implementation
        @Override
        protected SurfaceHolder getHolder() {
            return holder;
        }

        @Override
        public FakeSurfaceHolder getFakeSurfaceHolder() {
            return holder;
        }

        @Implementation
        @Override
        protected void onAttachedToWindow() {
            realView.post(() -> {
                for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
                    callback.surfaceCreated(holder);
                    callback.surfaceChanged(holder, PixelFormat.OPAQUE, realView.getWidth(), realView.getHeight());
                }
            });
        }
    }

    /** The speech engine: speaking from speak() until stop(), voices per language and country. */
    @Implements(TextToSpeech.class)
    public static class PhoneTextToSpeech extends ShadowTextToSpeech {
        @Implementation
        protected boolean isSpeaking() {
            // Stays true after the text would have been spoken, until stop() or shutdown(); a real
            // engine reports false once its queue has played.
            return getLastSpokenText() != null && !isStopped() && !isShutdown();
        }

        @Implementation
        @Override
        protected int isLanguageAvailable(Locale locale) {
            int available = super.isLanguageAvailable(locale);
            return available == TextToSpeech.LANG_COUNTRY_VAR_AVAILABLE && locale.getVariant().isEmpty()
                    ? TextToSpeech.LANG_COUNTRY_AVAILABLE : available;
        }
    }

    private final Application app;
    private final PrintStream out;
    private TextToSpeech initialisedSpeech;

    Device(Application app, PrintStream out) {
        this.app = app;
        this.out = out;
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
        ShadowBiometricManager biometrics = Shadow.extract(app.getSystemService(BiometricManager.class));
        biometrics.setCanAuthenticate(true);
        ShadowTextToSpeech.addLanguageAvailability(Locale.US);
        ShadowTextToSpeech.addLanguageAvailability(Locale.CHINESE);
        ShadowTextToSpeech.addLanguageAvailability(new Locale("yue", "HKG"));
        // Android's URLConnection has no content handler for images: getContent() gives the
        // stream, where the JDK's gives an AWT image source.
        URLConnection.setContentHandlerFactory(type -> !type.startsWith("image/") ? null : new ContentHandler() {
            @Override
            public Object getContent(URLConnection connection) throws IOException {
                return connection.getInputStream();
            }
        });
    }

    /** What the device does by itself between commands: the speech engine comes up. */
    void afterIdle() {
        TextToSpeech speech = ShadowTextToSpeech.getLastTextToSpeechInstance();
        if (speech != null && speech != initialisedSpeech) {
            initialisedSpeech = speech;
            TextToSpeech.OnInitListener listener = shadowOf(speech).getOnInitListener();
            if (listener != null) {
                // Always SUCCESS here, where a real engine can also call onInit with ERROR.
                listener.onInit(TextToSpeech.SUCCESS);
            }
        }
    }

    /**
     * The user holds a QR code of text before the running camera and moves it across the view,
     * a frame at a time, until the app's scanner stops the preview or leaves the screen.
     */
    void scan(Activity top, String text) throws WriterException {
        Camera camera = PhoneCamera.sLast;
        ShadowCamera shadow = camera == null ? null : shadowOf(camera);
        if (shadow == null || shadow.isReleased() || !shadow.isPreviewing()) {
            out.println("scan: no camera preview is running on the screen");
            return;
        }
        Camera.Size size = camera.getParameters().getPreviewSize();
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.MARGIN, 2);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, CODE_SIDE, CODE_SIDE, hints);
        int frames = 0;
        for (int top0 = 0; top0 + code.getHeight() <= size.height; top0 += AIM_STEP) {
            for (int left = 0; left + code.getWidth() <= size.width; left += AIM_STEP) {
                shadow.invokePreviewCallback(frame(code, left, top0, size.width, size.height));
                frames++;
                if (!shadow.isPreviewing() || shadow.isReleased() || top.isFinishing()) {
                    out.println("scan: the app read the code after " + frames + " frame(s)");
                    return;
                }
            }
        }
        out.println("scan: the app did not stop the preview after " + frames + " frames");
    }

    /** An NV21 preview frame: white, with the code's dark modules at (left, top). */
    private static byte[] frame(BitMatrix code, int left, int top, int width, int height) {
        byte[] frame = new byte[width * height * 3 / 2];
        Arrays.fill(frame, 0, width * height, (byte) 0xff);
        Arrays.fill(frame, width * height, frame.length, (byte) 0x80);
        for (int y = 0; y < code.getHeight(); y++) {
            for (int x = 0; x < code.getWidth(); x++) {
                if (code.get(x, y)) {
                    frame[(top + y) * width + left + x] = 0;
                }
            }
        }
        return frame;
    }

    /** A location fix from the satellites and the network, as LocationManager reports it. */
    void gps(double latitude, double longitude) {
        ShadowLocationManager locations = shadowOf(app.getSystemService(LocationManager.class));
        for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            locations.setProviderEnabled(provider, true);
            Location fix = new Location(provider);
            fix.setLatitude(latitude);
            fix.setLongitude(longitude);
            // Every fix has the same 5 m accuracy, where real fixes vary from one to the next.
            fix.setAccuracy(5);
            fix.setTime(System.currentTimeMillis());
            fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            locations.simulateLocation(fix);
        }
        out.println("gps: the device is at " + latitude + ", " + longitude);
    }

    /** A finger on the sensor while the system's fingerprint prompt shows. */
    void finger(boolean recognised) {
        if (ShadowBiometricPrompt.getCurrentPrompt() == null) {
            out.println("finger: no fingerprint prompt is showing");
        } else if (recognised) {
            out.println("finger: recognised");
            ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        } else {
            out.println("finger: not recognised");
            ShadowBiometricPrompt.failCurrentSessionOnce();
        }
    }

    /** Back while the fingerprint prompt shows cancels it; false when none shows. */
    boolean backOnPrompt() {
        if (ShadowBiometricPrompt.getCurrentPrompt() == null) {
            return false;
        }
        ShadowBiometricPrompt.cancelCurrentSession();
        return true;
    }

    boolean promptShowing() {
        return ShadowBiometricPrompt.getCurrentPrompt() != null;
    }

    /** The system's own parts on the screen: the fingerprint prompt and the speech heard. */
    void show() {
        BiometricPrompt prompt = ShadowBiometricPrompt.getCurrentPrompt();
        if (prompt != null) {
            out.println("system dialog (fingerprint):");
            out.println("  - TextView \"" + prompt.getTitle() + "\"");
            for (CharSequence line : new CharSequence[] {prompt.getSubtitle(), prompt.getDescription()}) {
                if (line != null) {
                    out.println("  - TextView \"" + line + "\"");
                }
            }
            if (prompt.getNegativeButtonText() != null) {
                out.println("  - Button \"" + prompt.getNegativeButtonText() + "\" (back)");
            }
            out.println("  (finger ok | finger fail | back)");
        }
        TextToSpeech speech = ShadowTextToSpeech.getLastTextToSpeechInstance();
        if (speech != null && speech.isSpeaking()) {
            String spoken = shadowOf(speech).getLastSpokenText();
            out.println("speaking: \"" + (spoken.length() > 300 ? spoken.substring(0, 300) + "..." : spoken) + "\"");
        }
    }
}
