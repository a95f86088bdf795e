/*
 * Starts the app through AppStart and prints the name of each attached row of the station list. It
 * then draws the whole window into a bitmap and writes it as a PNG.
 */
package com.valdafen.radio.islam;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The app's start under Robolectric, run by the README's start command and not by the test run:
 * starts the manifest's launcher activity as Android's launcher would, lets it load the stations
 * and open the main screen, prints the station names shown and saves a screenshot.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {
    @Test
    public void start() throws Exception {
        Activity main = AppStart.launch().get();

        RecyclerView list = main.findViewById(R.id.rvStationList);
        // Only rows the RecyclerView has laid out are children, so stations below the visible area
        // are not printed.
        for (int i = 0; i < list.getChildCount(); i++) {
            System.out.println(((TextView) list.getChildAt(i).findViewById(R.id.tvRadioName)).getText());
        }
        View screen = main.getWindow().getDecorView();
        // The NATIVE graphics mode on the class is what makes this drawing produce real pixels.
        // The size is the decor view's laid-out size.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The target folder must already exist, or FileOutputStream throws.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
