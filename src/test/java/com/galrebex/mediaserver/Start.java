/*
 * Starts the media server on a content folder and the launcher, waits until the home tiles stop
 * changing, then prints the screen's texts and saves the drawn window as a PNG. Host is created
 * first, the home activity next, and the box only after the looper has run. The settle loop polls
 * the view tree's texts in 500 ms steps and stops when they repeat with all three tiles enabled,
 * or when ten seconds pass without a change.
 */
package com.galrebex.mediaserver;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galrebex.mediaserver.activity.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;

import mediabox.MediaBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (README): the media server stand-in on a content folder (-Dcontent, stubs/sample by default) and the
 * launcher under Robolectric, with the host's part only (Host). Once the tiles have settled it prints the screen's
 * visible texts and writes a PNG of the window (-Dscreen, target/screens/home.png by default).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h700dp-xhdpi")
public class Start {
    @Test
    public void start() throws Exception {
        new Host("127.0.0.2");
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The box comes up once home has its binder, as a phone's service finds it only after binding.
        Host.idle();
        // The box is given the same loopback address that Host was created with, and ports 8080
        // and 6070.
        MediaBox box = MediaBox.start(new File(System.getProperty("content", "stubs/sample")), InetAddress.getByName("127.0.0.2"), 8080, 6070);
        View[] tiles = {home.findViewById(R.id.layoutMyContent), home.findViewById(R.id.layoutWatchTv), home.findViewById(R.id.layoutWifiCamera)};
        // Settled: all three tiles shown and enabled, or nothing changed for ten seconds.
        String last = "";
        long changed = System.currentTimeMillis();
        // changed is reset whenever the texts differ, so the ten seconds count from the last
        // change rather than from the start.
        while (System.currentTimeMillis() - changed < 10000) {
            // With a condition that never holds, this simply runs the looper for 500 ms before
            // each snapshot.
            Host.idleUntil(500, () -> false);
            String now = texts(home.getWindow().getDecorView(), true, new StringBuilder()).toString();
            // A pass counts as ready only if the texts equal the previous pass, so at least two
            // snapshots are always taken; the empty start value never matches a filled screen.
            boolean ready = now.equals(last);
            for (View tile : tiles)
                ready &= tile.isShown() && tile.isEnabled();
            if (ready)
                break;
            if (!now.equals(last))
                changed = System.currentTimeMillis();
            last = now;
        }
        // When the loop breaks on ready, last equals the final snapshot; on timeout it is the last
        // text that was seen.
        System.out.print(last);

        View window = home.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, which follows the Config qualifiers:
        // 400×700 dp at xhdpi (2 px per dp) gives 800×1400 pixels.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        File png = new File(System.getProperty("screen", "target/screens/home.png"));
        // Creates the folders of the output path, such as target/screens, so the file stream can
        // open.
        png.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + png.getAbsolutePath());
        box.stop();
    }

    /** The texts of the shown views, one a line, marked where they sit in a disabled view. */
    private static StringBuilder texts(View view, boolean enabled, StringBuilder out) {
        // The enabled flag is ANDed down the tree, so a child that is itself enabled is still
        // marked as disabled when any ancestor is disabled.
        enabled &= view.isEnabled();
        // A view that is not shown cuts off its whole subtree; empty TextViews add no line.
        if (!view.isShown())
            return out;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            out.append(((TextView) view).getText()).append(enabled ? "" : "  (disabled)").append('\n');
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                texts(((ViewGroup) view).getChildAt(i), enabled, out);
        return out;
    }
}
