/*
 * Copies one bundled asset file byte for byte into a target file, but only when external storage
 * reports it is mounted and writable; in any other storage state nothing is copied. A failed copy
 * closes both streams and deletes the partly written target.
 */
package com.lormevel.pribadiku.helper.database;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Environment;
import android.util.Log;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CopyFromAssets {

	private final String TAG_CopyFromAssets = "CopyFromAssets";
	private final Context mContext;

	public CopyFromAssets(Context mContext) {
		this.mContext = mContext;
	}

	/**
	 * Reads in 1024-byte chunks until read returns -1, and writes only the count each read
	 * reports, so a short final chunk of, say, 300 bytes writes exactly 300.
	 */
	private void copyFile(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[1024];
		int read;
		while ((read = in.read(buffer)) != -1) {
			out.write(buffer, 0, read);
		}
	}

	private void closeQuietly(Closeable stream) {
		if (stream == null) {
			return;
		}
		try {
			stream.close();
		} catch (IOException ignored) {
		}
	}

	public void copyFolder(String assetFileName, File targetFile) {

		AssetManager assetManager = mContext.getApplicationContext().getAssets();
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {

			InputStream in = null;
			OutputStream out = null;
			try {
				Log.d(TAG_CopyFromAssets, targetFile.toString());
				Log.d(TAG_CopyFromAssets, targetFile.getName());
				in = assetManager.open(assetFileName);

				out = new FileOutputStream(targetFile.toString());
				copyFile(in, out);
				in.close();
				out.flush();
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
				closeQuietly(in);
				closeQuietly(out);
				// out is still null if the failure came before the target stream was opened, so in
				// that case an existing target file is left untouched.
				if (out != null) {
					targetFile.delete();
				}
			}
		} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			// We can only read the media
		} else {
			// Something else is wrong. It may be one of many other states, but all we need
			//  to know is we can neither read nor write
		}
	}
}
