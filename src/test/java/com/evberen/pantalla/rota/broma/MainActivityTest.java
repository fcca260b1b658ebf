/*
 * Drives MainActivity under Robolectric and checks what it hands on to the rest of the app. That
 * covers the stored settings values, the service intent from the start button, the volume slider's
 * link to the music stream, and the share chooser.
 */
package com.evberen.pantalla.rota.broma;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.preference.SeekBarPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private MainActivity activity;

    /**
     * Each test calls this first. Idling the looper lets the fragment commit run, and the cast
     * fails if the ajustes container holds anything but a SettingsFragment.
     */
    private SettingsFragment open() {
        activity = Robolectric.setupActivity(MainActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        return (SettingsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.ajustes);
    }

    @Test
    public void showsTheSettingsAndSavesWhatTheServiceReads() {
        SettingsFragment settings = open();
        for (String key : new String[] {"listmodo", "lsttiempo", "seeksensible", "seekPref", "chksonido",
                "chkvibrador", "seleccionarimage", "compartirkey"}) {
            assertNotNull(key, settings.findPreference(key));
        }
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        // Nothing in the test writes these values, so they pass only if opening the settings
        // stores defaults: listmodo as the string "1", lsttiempo as a numeric string and
        // seeksensible as the int 5.
        assertEquals("1", prefs.getString("listmodo", null));
        assertTrue(Integer.parseInt(prefs.getString("lsttiempo", null)) > 0);
        assertEquals(5, prefs.getInt("seeksensible", 0));
        assertTrue(prefs.getBoolean("chksonido", false));
        assertTrue(prefs.getBoolean("chkvibrador", false));
    }

    @Test
    public void startButtonStartsTheServiceAndLeaves() {
        open();
        activity.findViewById(R.id.iniciar).performClick();
        Intent started = shadowOf(activity).getNextStartedService();
        assertEquals(ScratchService.class.getName(), started.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void volumeSliderShowsAndSetsTheMusicVolume() {
        AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        // A maximum of 12 and a level of 4, both unlike any default, show that the slider copies
        // the stream's range and level when the settings open rather than holding fixed values.
        shadowOf(audio).setStreamMaxVolume(12);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 4, 0);
        SeekBarPreference volume = (SeekBarPreference) open().findPreference("seekPref");
        assertEquals(12, volume.getMax());
        assertEquals(4, volume.getValue());
        // Setting the value through the preference, with no drag and no save step, is enough to
        // change the stream.
        volume.setValue(9);
        assertEquals(9, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void shareSendsTheDownloadMessageAndTheWebsite() {
        open().findPreference("compartirkey").performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals(activity.getString(R.string.app_name), send.getStringExtra(Intent.EXTRA_SUBJECT));
        // The text is the download message and the website on two lines. Only the second line is
        // trimmed, so spaces are tolerated after the newline but not around the first line.
        String[] lines = send.getStringExtra(Intent.EXTRA_TEXT).split("\n");
        assertEquals(2, lines.length);
        assertEquals(activity.getString(R.string.msj_descargar), lines[0]);
        assertEquals(activity.getString(R.string.ruta_website), lines[1].trim());
    }
}
