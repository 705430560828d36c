// Stands in for Almalence OpenCamera's MainScreen (not served), a camera device: its frame is the
// image file named by the setting "almalence.frame" (default stubs/camera-frame.png), shown under
// the GUI's controls. The shutter writes the frame as JPEG to the intent's EXTRA_OUTPUT (or the
// forced file name) and calls imageCaptured; with the extra "WidgetBarcodeMode" the screen reads
// the QR code in the frame and finishes with it under "SCAN_RESULT".
package com.almalence.opencam;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.almalence.opencam.ui.AlmalenceGUI;
import com.almalence.opencam.ui.GUI;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.Map;

public class MainScreen extends Activity implements Handler.Callback {

    public static final String FLASH_MODE_KEY = "FlashModeValue";
    private static final String TAG = "MainScreen";

    /** The live camera screen. */
    public static MainScreen thiz;
    private static String forceFilename;

    private Bitmap frame;

    public static void setForceFilename(String filename) {
        forceFilename = filename;
    }

    /** The frame file has no device orientation. */
    public static int getOrientation() {
        return 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        thiz = this;
        String framePath = System.getProperty("almalence.frame", "stubs/camera-frame.png");
        frame = BitmapFactory.decodeFile(framePath);
        if (frame == null) {
            throw new IllegalStateException("no camera frame at " + framePath);
        }
        ApplicationScreen.guiManager = getNewGui();
        FrameLayout root = new FrameLayout(this);
        ImageView preview = new ImageView(this);
        preview.setScaleType(ImageView.ScaleType.CENTER_CROP);
        preview.setImageBitmap(frame);
        root.addView(preview);
        int layoutId = ApplicationScreen.guiManager.getLayoutId();
        if (layoutId != 0) {
            getLayoutInflater().inflate(layoutId, root);
        }
        setContentView(root);
        afterOnCreate();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (getIntent().getBooleanExtra("WidgetBarcodeMode", false)) {
            new Handler(this).post(new Runnable() {
                @Override
                public void run() {
                    scanBarcode();
                }
            });
        }
    }

    private void scanBarcode() {
        int w = frame.getWidth();
        int h = frame.getHeight();
        int[] pixels = new int[w * h];
        frame.getPixels(pixels, 0, w, 0, 0, w, h);
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)));
        // A frame that is the code's image alone is read as such; ZXing's search for the code in a
        // scene misses some clean codes, which a real camera would read on a later frame.
        Map<DecodeHintType, Object> pure = new EnumMap<>(DecodeHintType.class);
        pure.put(DecodeHintType.PURE_BARCODE, Boolean.TRUE);
        for (Map<DecodeHintType, Object> hints : Arrays.asList(pure, null)) {
            try {
                String text = new MultiFormatReader().decode(image, hints).getText();
                setResult(RESULT_OK, new Intent().putExtra("SCAN_RESULT", text));
                finish();
                return;
            } catch (NotFoundException e) {
                // try the next way
            }
        }
        Log.i(TAG, "no code in the frame");
    }

    /** Called by the GUI's shutter. */
    public void takePicture() {
        Uri output = getIntent().getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        String path = forceFilename != null ? forceFilename : output != null ? output.getPath() : null;
        if (path != null) {
            try (OutputStream os = new FileOutputStream(path)) {
                frame.compress(Bitmap.CompressFormat.JPEG, 90, os);
            } catch (IOException e) {
                Log.e(TAG, "cannot write " + path, e);
            }
        }
        imageCaptured();
    }

    /** Called after a picture is written. */
    public void imageCaptured() {
    }

    /** Called at the end of onCreate, once the GUI's controls are in place. */
    protected void afterOnCreate() {
    }

    public GUI getNewGui() {
        return new AlmalenceGUI();
    }

    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }

    public int getFlashModePref(int defaultMode) {
        return PreferenceManager.getDefaultSharedPreferences(this).getInt(FLASH_MODE_KEY, defaultMode);
    }

    public Context getMainContext() {
        return this;
    }
}
