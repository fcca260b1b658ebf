/*
 * Shows the preference screen from R.xml.preferences and adds behavior to three entries. A volume
 * seek bar mirrors the music stream, a share entry sends a text through a chooser, and another
 * entry opens SeleccionarScreen. The fragment listens for preference changes only while resumed,
 * and a change to the volume key sets the music stream volume at once.
 */
package com.evberen.pantalla.rota.broma;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.SeekBarPreference;

public class SettingsFragment extends PreferenceFragmentCompat implements SharedPreferences.OnSharedPreferenceChangeListener {
    private Preference pickImagePref;
    private SeekBarPreference volumePref;
    private SeekBarPreference sensitivityPref;
    private Preference sharePref;
    private Context context;
    int spare = 0;
    /**
     * Static, so it is shared across fragment instances and reassigned by each
     * onCreatePreferences; onSharedPreferenceChanged reads it.
     */
    public static AudioManager audioManager;

    @Override
    public void onAttach(Context context){
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreatePreferences(final Bundle savedInstanceState, final String rootKey) {
        setPreferencesFromResource(R.xml.preferences, rootKey);
        final SharedPreferences sharedPreferences = this.getPreferenceManager().getSharedPreferences();
        sharedPreferences.registerOnSharedPreferenceChangeListener(this);

        sensitivityPref = (SeekBarPreference) this.findPreference("seeksensible");
        sharePref = this.findPreference("compartirkey");
        pickImagePref = this.findPreference("seleccionarimage");
        volumePref = (SeekBarPreference) findPreference("seekPref");
        try {
            audioManager = (AudioManager)getActivity().getSystemService(Context.AUDIO_SERVICE);
            // The range is set before the value because the seek bar clamps a value to its
            // maximum. The bar therefore opens at the device's current music volume, within
            // 0..max.
            volumePref.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) );
            volumePref.setValue(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) );
            volumePref.setMin(0);
        } catch (Exception e) {}

        sharePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference p) {
                // Message text, a newline, then the indented website string.
                shareText(getString(R.string.app_name), getString(R.string.msj_descargar) + "\n   " + getString(R.string.ruta_website));
                return true;
            }
        });
        pickImagePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference p) {
                Intent intent = new Intent(getActivity(), SeleccionarScreen.class);
                startActivity(intent);
                return true;
            }
        });
    }
    /**
     * Sends plain text with ACTION_SEND, wrapped in a chooser so the user picks the receiving app;
     * the title becomes the subject.
     */
    public void shareText(String title, String content) {
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, title);
        shareIntent.putExtra(Intent.EXTRA_TEXT, content);
        startActivity(Intent.createChooser(shareIntent, getString(R.string.share)));
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if (key.equals("seekPref")) {
            try {
                // Applies immediately, and FLAG_PLAY_SOUND plays a feedback tone at the new level.
                // 10 is used only if the key is absent, and failures such as a null audioManager
                // are swallowed.
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, sharedPreferences.getInt(key, 10), AudioManager.FLAG_PLAY_SOUND);
            } catch (Exception e) {}
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregistered while paused, so only changes made while this screen is active reach the
        // volume.
        getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }
}
