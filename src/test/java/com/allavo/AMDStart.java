/*
 * Launches the app's entrance screen through Host and reports what came up on it. The backend is
 * started first and permissions are granted before the launch. Then main-looper time passes so
 * delayed work runs. Last, the decor view is walked to print what is on screen and drawn into a
 * bitmap.
 */
package com.allavo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.allavo.ui.entrance.AMDEntranceActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The program's start under Robolectric: the backend stand-in, then what Android does at a launch
 * (the manifest's Application, then the launcher activity), then prints the screen and saves a PNG
 * of the window as target/screen.png. Run: see README.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AMDStart {

    @Test
    public void start() throws Exception {
        // Host.backend() runs before anything in the app starts, so the server-address system
        // properties and the Mixpanel meta-data are already set when the Application and the first
        // activity read them.
        System.out.println("backend stand-in at " + Host.backend().url());
        // setClass makes the intent explicit, so Host.launch builds exactly this activity while it
        // still carries the launcher's MAIN action and LAUNCHER category.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(Host.app(), AMDEntranceActivity.class);
        Host.grantPermissions();
        Activity entrance = Host.launch(AMDEntranceActivity.class, launch);
        // The wait comes from the system property start.wait, in milliseconds; Long.getLong falls
        // back to 9000 when the property is unset or not a number, so -Dstart.wait=2000 lets only
        // 2 s pass.
        Host.passTime(Long.getLong("start.wait", 9000));
        View root = entrance.getWindow().getDecorView();
        System.out.println("Screen: " + entrance.getClass().getSimpleName());
        print(root);
        // The size is the decor view's laid-out size; Bitmap.createBitmap throws when either side
        // is 0, so the window must have been laid out by now.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // This path is relative to the working directory, and FileOutputStream fails if the target
        // folder does not exist.
        File png = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved " + png.getAbsolutePath());
    }

    /**
     * Depth-first over the view tree. A view that is not VISIBLE returns before the loop over its
     * children, so its whole subtree is skipped. A TextView with text prints that text, marked
     * [button] when it is a Button or clickable. Any other clickable view prints its content
     * description instead.
     */
    private static void print(View v) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println((v instanceof Button || v.isClickable() ? "  [button] " : "  ") + ((TextView) v).getText());
        } else if (v.isClickable() && v.getContentDescription() != null) {
            System.out.println("  [button] " + v.getContentDescription());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i));
        }
    }
}
