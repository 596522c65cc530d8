/*
 * Copies one bundled asset to a given file, in 1 KB chunks, but only while external storage
 * reports MEDIA_MOUNTED. When a write fails, the partial file is deleted and the exception is
 * rethrown to the outer catch, which only prints it, so the caller gets no sign of success or
 * failure.
 */
package com.lormevel.pribadiku.helper.db;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CopyFromAssets {
    private final Context mContext;
    private final String TAG_CopyFromAssets = "CopyFromAssets";

    public CopyFromAssets(Context context) {
        mContext = context;
    }

    /**
     * Writes only byteRead bytes each time, because the last chunk can be shorter than the buffer;
     * it leaves both streams open for the caller to close.
     */
    private void copyFile(InputStream fileInputStream, OutputStream fileOuputStream)
            throws IOException {
        byte[] buffer = new byte[1024];
        int byteRead;
        while ((byteRead = fileInputStream.read(buffer)) != -1) {
            fileOuputStream.write(buffer, 0, byteRead);
        }
    }

    public void copyAsset(String inputPath, File outputPath) {
        AssetManager assetManager = mContext.getApplicationContext().getAssets();
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            // mounted to external storage

            try {
                Log.d(TAG_CopyFromAssets, outputPath.toString());
                Log.d(TAG_CopyFromAssets, outputPath.getName());

                InputStream in = assetManager.open(inputPath);
                try {
                    // FileOutputStream truncates an existing file, so an earlier copy is
                    // overwritten.
                    OutputStream out = new FileOutputStream(outputPath.toString());
                    try {
                        copyFile(in, out);

                        out.flush();
                    } catch (IOException e) {
                        // a partial copy would be taken for the database at the next start
                        outputPath.delete();
                        throw e;
                    } finally {
                        // The output is closed in its own finally block before the input is closed
                        // in the outer one, so both close even when copying throws.
                        out.close();
                    }
                } finally {
                    in.close();
                }

            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            // Read-only and other storage states do nothing and copy no file.
            if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {

                // external storage only readable

            } else {

                // cannot read or no external stories

            }
        }
    }
}
