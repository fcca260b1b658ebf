/*
 * Lets the user pick the image that ScratchService shows, from a grid built on the imageValues
 * array. Tapping an item saves its position as "imagensel" and moves the highlight. On creation it
 * also requests an interstitial ad and shows it as soon as it loads.
 */
package com.evberen.pantalla.rota.broma;

import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class SeleccionarScreen extends AppCompatActivity {
    private RecyclerView.LayoutManager layout;
    private RecyclerView rv;
    int selectedPosition = 0;
    private SharedPreferences prefs;
    ImageAdapter adapter;
    InterstitialAd mInterstitialAd;

    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.imageneslayout);

        //INTERSTICIAL
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.banner_ad_unit_id));
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // Shown right from onAdLoaded, so the ad appears whenever loading finishes, even
                // while the user is picking.
                mInterstitialAd.show();
            }
        });

        requestNewInterstitial();

        prefs = PreferenceManager.getDefaultSharedPreferences(this.getBaseContext());

        TypedArray imgs = getResources().obtainTypedArray(R.array.imageValues);
        // The highlight starts on the saved position, or 0 if nothing has been saved;
        // ScratchService treats 0 as a random pick.
        selectedPosition = prefs.getInt("imagensel",0);

        adapter = new ImageAdapter(this, imgs, selectedPosition);
        rv = findViewById(R.id.recyclerscreen);

        rv.setAdapter(adapter);

        // With HORIZONTAL orientation the span count means rows: three rows that scroll sideways.
        layout = new GridLayoutManager(this, 3, GridLayoutManager.HORIZONTAL, false);

        rv.setLayoutManager(layout);

        // createHolder copies this listener onto each item view, so it has to be set before the
        // items are created.
        adapter.setOnItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Gives the tapped item's adapter index, or -1 (NO_POSITION) if the view is no
                // longer tied to one; ScratchService maps -1 to its default image.
                selectedPosition = rv.getChildAdapterPosition(v);
                adapter.setSelectedPosition(selectedPosition);
                // Rebinds every item, so the old frame is cleared and the new one drawn.
                adapter.notifyDataSetChanged();

                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("imagensel", selectedPosition);
                // apply writes asynchronously; ScratchService reads the value the next time
                // showWallpaper runs.
                editor.apply();
            }
        });
    }
}
