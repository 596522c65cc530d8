package com.lormevel.pribadiku.helper;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.lormevel.pribadiku.App;

import java.io.File;
import java.io.FileOutputStream;

public class ViewHelper {

    /**
     * True when the field holds no text.
     */
    public static boolean checkField(EditText editText) {
        return editText.getText().toString().length() == 0;
    }

    /**
     * Shows a short toast through the application context, so it needs no activity.
     */
    public static void showToast(String message) {
        Toast.makeText(App.app(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Draws the view as it is laid out onto a white bitmap of its size. A view that has not been
     * laid out yet (width or height 0) gives null.
     */
    public Bitmap viewToBitmap(View view) {
        if (view.getWidth() <= 0 || view.getHeight() <= 0) {
            return null;
        }

        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        view.draw(canvas);
        return bitmap;
    }

    /**
     * Writes the bitmap as a JPEG at quality 100, replacing the file. Returns false on any failure.
     */
    public boolean saveBitmapToFile(Bitmap bitmap, File file) {
        try {
            FileOutputStream out = new FileOutputStream(file);
            boolean isCompressed = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
            return isCompressed;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
