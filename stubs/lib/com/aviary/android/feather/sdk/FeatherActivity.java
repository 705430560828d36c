// Stands in for the Aviary photo editor's FeatherActivity (not served): edits nothing and hands
// back the image it was given (the intent's data) as its output (EXTRA_OUTPUT).
package com.aviary.android.feather.sdk;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class FeatherActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri in = getIntent().getData();
        Uri out = getIntent().getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        if (!in.getPath().equals(out.getPath())) {
            try {
                Files.copy(new File(in.getPath()).toPath(), new File(out.getPath()).toPath(),
                        StandardCopyOption.REPLACE_EXISTING);
            } catch (IOException e) {
                Log.e("FeatherActivity", "cannot write " + out, e);
                setResult(RESULT_CANCELED);
                finish();
                return;
            }
        }
        setResult(RESULT_OK, new Intent().setData(out));
        finish();
    }
}
