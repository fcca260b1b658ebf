/*
 * Because the fragment sits in the ajustes container, the settings screen and the start button
 * share one layout. The button hands over to ScratchService and then closes the activity.
 */
package com.evberen.pantalla.rota.broma;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

/**
 * Launcher: shows the settings, and its button starts the prank and leaves the app.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        // On recreation the fragment manager restores the fragment itself, so adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.ajustes, new SettingsFragment()).commit();
        }
        findViewById(R.id.iniciar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startService(new Intent(MainActivity.this, ScratchService.class));
                finish();
            }
        });
    }
}
