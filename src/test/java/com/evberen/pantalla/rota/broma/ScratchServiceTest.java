/*
 * Runs ScratchService under Robolectric with a fake accelerometer and shadow window manager, media
 * player and vibrator. Each test writes preferences, calls start(), feeds readings and reads the
 * outcome from the windows the service added. Detection reads the real clock, so readings wait 700
 * ms to pass the 630 ms wait named in the assertions, and an image is told apart by its top-left
 * pixel.
 */
package com.evberen.pantalla.rota.broma;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScratchServiceTest {
    /** 20 m/s² along one axis is about 4.2 g squared, above the default 5/3. */
    private static final float STRONG = 20f;
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    private SensorManager sensors;
    private final Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
    /**
     * The create listener sets this to the shadow of the latest player. It stays null when the
     * service creates no player, which the sound-off test relies on.
     */
    private ShadowMediaPlayer sound;

    @Before
    public void setUp() {
        // Registers the roto sound with a 400 ms length and no preparation delay, so the shadow
        // player can open it when the service plays it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + R.raw.roto),
                new ShadowMediaPlayer.MediaInfo(400, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> sound = shadow);
    }

    /**
     * listmodo is written before create() so the service sees the mode. The accelerometer is added
     * only between create() and startCommand(0, 1), on the service's own SensorManager.
     */
    private ServiceController<ScratchService> start(String modo) {
        prefs.edit().putString("listmodo", modo).commit();
        ServiceController<ScratchService> service = Robolectric.buildService(ScratchService.class).create();
        sensors = (SensorManager) service.get().getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(accelerometer);
        return service.startCommand(0, 1);
    }

    /** A reading along x, after waiting the given milliseconds: the detectors read the real clock. */
    private void reading(long waitMillis, float x) throws InterruptedException {
        Thread.sleep(waitMillis);
        shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[] {x, 0, 0}).build());
    }

    private List<View> windows() {
        // These are the views the service added and has not removed: one means image or overlay,
        // none means ended.
        return ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    /**
     * Only the top-left pixel is compared, so the tests rely on each image having its own colour
     * there.
     */
    private static int colour(int drawable) {
        return BitmapFactory.decodeResource(RuntimeEnvironment.getApplication().getResources(), drawable).getPixel(0, 0);
    }

    /** The colour of the one image over the screen. */
    private int shown() {
        assertEquals(1, windows().size());
        // Also asserts exactly one window, and reads the image from the ImageView's background,
        // not its source.
        return ((BitmapDrawable) ((ImageView) windows().get(0)).getBackground()).getBitmap().getPixel(0, 0);
    }

    private void assertEndedOpeningMain() {
        assertTrue(windows().isEmpty());
        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // A service has no task of its own, so the return to MainActivity must carry
        // FLAG_ACTIVITY_NEW_TASK.
        assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void shakeShowsTheChosenImageWithSoundAndVibrationAndTheNextShakeEndsIt() throws Exception {
        // imagensel counts the eleven images from 1, position 0 being the random choice. So 2
        // gives cc, the second in the list below, just as 1 gives ca and 3 gives ce.
        prefs.edit().putInt("imagensel", 2).commit();
        start("1");
        reading(700, STRONG);
        assertEquals(colour(R.drawable.cc), shown());
        assertEquals(ShadowMediaPlayer.State.STARTED, sound.getState());
        assertEquals(50, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        reading(700, STRONG);
        assertEndedOpeningMain();
    }

    @Test
    public void firstTouchOnTheInvisibleOverlayShowsTheImageAndAShakeEndsIt() throws Exception {
        prefs.edit().putInt("imagensel", 1).commit();
        // Mode "2" adds a window at once, before any image shows, and the first touch on it swaps
        // in the image.
        start("2");
        assertEquals(1, windows().size());
        windows().get(0).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertEquals(colour(R.drawable.ca), shown());
        reading(700, STRONG);
        assertEndedOpeningMain();
    }

    @Test
    public void delayedModeShowsTheImageAfterTheSavedTimeAndAShakeEndsIt() throws Exception {
        prefs.edit().putString("lsttiempo", "1").putInt("imagensel", 3).commit();
        long begin = System.nanoTime();
        start("3");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(windows().isEmpty());
        // The delay runs on real time, so the loop sleeps and idles the main looper every 20 ms
        // until a window appears. It gives up after 5 s, so a broken delay fails the assertions
        // instead of hanging.
        while (windows().isEmpty() && System.nanoTime() - begin < 5_000_000_000L) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // lsttiempo "1" means at least one second from before start() until the image appears.
        assertTrue(System.nanoTime() - begin >= 1_000_000_000L);
        assertEquals(colour(R.drawable.ce), shown());
        reading(700, STRONG);
        assertEndedOpeningMain();
    }

    @Test
    public void destroyingTheServiceRemovesTheImageAndStopsListening() throws Exception {
        ServiceController<ScratchService> service = start("1");
        reading(700, STRONG);
        assertEquals(1, windows().size());
        service.destroy();
        assertTrue(windows().isEmpty());
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
    }

    @Test
    public void destroyingTheServiceBeforeTheOverlayIsTouchedRemovesIt() {
        start("2").destroy();
        assertTrue(windows().isEmpty());
    }

    @Test
    public void onlyAReadingAboveTheSensitivityAndPastTheWaitCounts() throws Exception {
        // Sensitivity 9 puts the threshold at 9/3 = 3 g squared. The first strong reading falls
        // within 630 ms of start and is ignored, and 16 m/s² after 700 ms gives about 2.7, also
        // ignored. The next strong reading shows the image. A strong reading right after falls
        // within 630 ms of the image, the weak one stays below 3, and only the last strong one
        // ends it.
        prefs.edit().putInt("seeksensible", 9).commit();
        start("1");
        reading(0, STRONG);
        assertTrue("within 630 ms of the start", windows().isEmpty());
        reading(700, 16f);
        assertTrue("2.7 g squared is below 9/3", windows().isEmpty());
        reading(0, STRONG);
        assertEquals(1, windows().size());
        reading(0, STRONG);
        assertEquals("within 630 ms of the image", 1, windows().size());
        reading(700, 16f);
        assertEquals(1, windows().size());
        reading(0, STRONG);
        assertTrue(windows().isEmpty());
    }

    @Test
    public void positionZeroPicksOneOfTheElevenImages() throws Exception {
        Set<Integer> images = new HashSet<>();
        for (int drawable : new int[] {R.drawable.ca, R.drawable.cc, R.drawable.ce, R.drawable.ch, R.drawable.ck,
                R.drawable.cl, R.drawable.cm, R.drawable.cn, R.drawable.co, R.drawable.cp, R.drawable.cq}) {
            images.add(colour(drawable));
        }
        // imagensel is not written, so this covers the service's default choice, and any of the
        // eleven images may show.
        start("1");
        reading(700, STRONG);
        assertTrue(images.contains(shown()));
    }

    @Test
    public void soundAndVibrationCanBeTurnedOff() throws Exception {
        prefs.edit().putBoolean("chksonido", false).putBoolean("chkvibrador", false).commit();
        start("1");
        reading(700, STRONG);
        assertEquals(1, windows().size());
        // A null sound means no MediaPlayer was created at all, not merely that one was left
        // unstarted.
        assertNull(sound);
        assertFalse(shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
        assertEquals(0, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
    }
}
