/*
 * Streams the file to the request body in 4096-byte chunks and reports the whole-number percentage
 * written after each chunk, skipping repeats.
 */
package com.allavo.retrofit;

import com.allavo.interfaces.ProgressListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;

import retrofit.mime.TypedFile;

/**
 * A TypedFile that tells its listener the percentage of the file written so far, each time it
 * changes.
 */
public class CountingTypedFile extends TypedFile {
    private static final int BUFFER_SIZE = 4096;

    private final ProgressListener listener;

    public CountingTypedFile(String mimeType, File file, ProgressListener listener) {
        super(mimeType, file);
        this.listener = listener;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        byte[] buffer = new byte[BUFFER_SIZE];
        long length = length();
        long total = 0;
        // -1 matches no real percentage, so the first chunk always reports. For a 10,000-byte
        // file, chunks of 4096, 4096 and 1808 bytes report 40, 81 and 100.
        int lastPercent = -1;
        FileInputStream in = new FileInputStream(file());
        try {
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
                total += read;
                // Multiplying as a long before the cast keeps total * 100 from overflowing an int
                // on large files.
                int percent = (int) (total * 100 / length);
                if (percent != lastPercent) {
                    lastPercent = percent;
                    listener.transferred(percent);
                }
            }
        } finally {
            in.close();
        }
    }
}
