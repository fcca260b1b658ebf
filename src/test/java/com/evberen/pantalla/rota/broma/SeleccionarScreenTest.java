/*
 * Checks the image picker end to end. The settings entry opens SeleccionarScreen, whose grid
 * highlights the saved choice, and a tap both saves the new position and moves the highlight.
 */
package com.evberen.pantalla.rota.broma;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SeleccionarScreenTest {

    private static int background(RecyclerView grid, int position) {
        // findViewHolderForAdapterPosition gives null for a cell that is not laid out, so
        // positions 2 and 5 must be on screen once the looper idles. The highlight is the
        // thumbnail's background colour.
        ImageAdapter.ImageViewHolder cell = (ImageAdapter.ImageViewHolder) grid.findViewHolderForAdapterPosition(position);
        return ((ColorDrawable) cell.thumbnail.getBackground()).getColor();
    }

    @Test
    public void opensFromTheSettingsAndATapSavesTheImageAndMovesTheHighlight() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        prefs.edit().putInt("imagensel", 2).commit();
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        ((SettingsFragment) main.getSupportFragmentManager().findFragmentById(R.id.ajustes))
                .findPreference("seleccionarimage").performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(SeleccionarScreen.class.getName(), opened.getComponent().getClassName());
        // The picker is built from the very intent the settings click started, so whatever that
        // intent carries reaches the screen.
        SeleccionarScreen screen = Robolectric.buildActivity(SeleccionarScreen.class, opened).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView grid = screen.findViewById(R.id.recyclerscreen);
        GridLayoutManager layout = (GridLayoutManager) grid.getLayoutManager();
        // Twelve cells, the random choice plus the eleven images, laid out in three rows that
        // scroll sideways.
        assertEquals(12, grid.getAdapter().getItemCount());
        assertEquals(3, layout.getSpanCount());
        assertEquals(GridLayoutManager.HORIZONTAL, layout.getOrientation());
        assertEquals(Color.GRAY, background(grid, 2));
        assertEquals(Color.WHITE, background(grid, 5));

        grid.findViewHolderForAdapterPosition(5).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The tap writes the adapter position itself, 5, to imagensel and repaints both the old
        // and the new cell.
        assertEquals(5, prefs.getInt("imagensel", 0));
        assertEquals(Color.GRAY, background(grid, 5));
        assertEquals(Color.WHITE, background(grid, 2));
    }
}
