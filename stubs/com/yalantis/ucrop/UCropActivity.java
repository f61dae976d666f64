// Stand-in/replacement for uCrop's UCropActivity, written for this project (not the real library).
// No cropping UI: copies the source Uri's bytes unchanged to the destination Uri and finishes with
// RESULT_OK and the destination under "com.yalantis.ucrop.OutputUri", or with UCrop.RESULT_ERROR
// and the exception under "com.yalantis.ucrop.Error". Aspect-ratio and max-size options are ignored.
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class UCropActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri source = getIntent().getParcelableExtra(UCrop.EXTRA_INPUT_URI);
        Uri destination = getIntent().getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        try {
            if (source == null || destination == null) throw new IOException("Missing input or output Uri");
            try (InputStream in = open(source); OutputStream out = create(destination)) {
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            }
            setResult(RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, destination));
        } catch (Exception e) {
            setResult(UCrop.RESULT_ERROR, new Intent().putExtra(UCrop.EXTRA_ERROR, e));
        }
        finish();
    }

    // file: Uris are opened directly; others go through the ContentResolver.
    private InputStream open(Uri uri) throws IOException {
        if ("file".equals(uri.getScheme())) return new FileInputStream(uri.getPath());
        InputStream in = getContentResolver().openInputStream(uri);
        if (in == null) throw new IOException("Cannot read " + uri);
        return in;
    }

    private OutputStream create(Uri uri) throws IOException {
        if ("file".equals(uri.getScheme())) return new FileOutputStream(uri.getPath());
        OutputStream out = getContentResolver().openOutputStream(uri);
        if (out == null) throw new IOException("Cannot write " + uri);
        return out;
    }
}
