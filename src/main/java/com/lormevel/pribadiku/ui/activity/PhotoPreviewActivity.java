package com.lormevel.pribadiku.ui.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.lormevel.pribadiku.R;
import com.lormevel.pribadiku.helper.ScalingUtilities;
import com.lormevel.pribadiku.ui.uihelper.TouchImageView;

/**
 * Full-screen, zoomable view of one photo. Extras: "foto_intent" 1 with "foto_name" a local file
 * path, or 2 with "foto_name" a URL, which glide loads.
 */
public class PhotoPreviewActivity extends AppCompatActivity {

    private static final int FOTO_FILE = 1;
    private static final int FOTO_URL = 2;

    private void showPhoto(TouchImageView imageView) {
        int type = getIntent().getIntExtra("foto_intent", FOTO_FILE);
        String name = getIntent().getStringExtra("foto_name");

        if (type == FOTO_URL) {
            Glide.with(this)
                    .load(name)
                    .error(R.drawable.ic_menu_gallery_white)
                    .into(imageView);
        } else {
            // Decoded no larger than the screen needs, so a camera-size photo fits in memory.
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            Bitmap bitmap = ScalingUtilities.decodeSampledBitmapFromFile(name, metrics.widthPixels, metrics.heightPixels);
            if (bitmap != null)
                imageView.setImageBitmap(bitmap);
            else
                imageView.setImageResource(R.drawable.ic_menu_gallery_white);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photo_preview_activity);
        setTitle("Foto");

        showPhoto(findViewById(R.id.iv_photo_preview));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) actionBar.setDisplayHomeAsUpEnabled(true);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // No menu is inflated here, so any item, in practice the Up arrow, acts as Back.
        onBackPressed();
        return super.onOptionsItemSelected(item);
    }
}
