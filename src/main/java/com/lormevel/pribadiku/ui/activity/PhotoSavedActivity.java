package com.lormevel.pribadiku.ui.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.viewpager.widget.ViewPager;

import com.lormevel.pribadiku.R;
import com.lormevel.pribadiku.helper.FileHelper;
import com.lormevel.pribadiku.helper.Helper;
import com.lormevel.pribadiku.helper.Utils;
import com.lormevel.pribadiku.helper.db.DBQuery;
import com.lormevel.pribadiku.model.HistoryData;
import com.lormevel.pribadiku.ui.adapters.AdapterPhotoSlider;
import com.lormevel.pribadiku.ui.adapters.AdapterSavedPhotoItem;
import com.lormevel.pribadiku.ui.uihelper.fotoslider.CircleIndicator;

import java.io.File;
import java.util.ArrayList;

/**
 * Saved photos: a grid of the photo of every income, outcome and mutation that has one, and a
 * full-screen slider that opens at the tapped photo. Back closes the slider before the screen.
 */
public class PhotoSavedActivity extends AppCompatActivity implements AdapterSavedPhotoItem.ListenerOnImageClicked {

    private static final int MENU_SHARE = 1;

    private RecyclerView rvSavedPhoto;
    private LinearLayout layoutNoPhoto;
    private AdapterSavedPhotoItem adapterSavedPhoto;

    private ViewPager pagerSlider;
    private CircleIndicator indicatorSlider;
    /**
     * The slider's own copy: the grid adapter clears and refills the list it hands over.
     */
    private final ArrayList<HistoryData> listSlider = new ArrayList<>();

    private void initViews() {
        ((ImageView) findViewById(R.id.iv_no_saved_photo)).setImageResource(
                Helper.isProVersion() ? R.drawable.image_uang_pro : R.drawable.image_money);
        layoutNoPhoto = findViewById(R.id.layout_no_saved_photo);

        rvSavedPhoto = findViewById(R.id.rv_saved_photo);
        // About one column per 100 dp of screen width.
        rvSavedPhoto.setLayoutManager(new StaggeredGridLayoutManager(
                Utils.calculateNoOfColumns(this, 100.0F), StaggeredGridLayoutManager.VERTICAL));
        adapterSavedPhoto = new AdapterSavedPhotoItem(this);
        rvSavedPhoto.setAdapter(adapterSavedPhoto);

        pagerSlider = findViewById(R.id.pager_photo_slider);
        indicatorSlider = findViewById(R.id.indicator_photo_slider);
    }

    /**
     * Reads the photos again; the grid shows them, or the empty message when there is none.
     */
    private void loadPhotos() {
        ArrayList<HistoryData> list = DBQuery.getListImagesHistory();
        adapterSavedPhoto.updateAll(list);

        if (list.size() > 0) {
            rvSavedPhoto.setVisibility(View.VISIBLE);
            layoutNoPhoto.setVisibility(View.GONE);
        } else {
            layoutNoPhoto.setVisibility(View.VISIBLE);
            rvSavedPhoto.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClickImageItem(ArrayList<HistoryData> listData, int position) {
        showSlider(listData, position);
    }

    private void showSlider(ArrayList<HistoryData> listData, int position) {
        listSlider.clear();
        listSlider.addAll(listData);

        AdapterPhotoSlider adapter = new AdapterPhotoSlider(this, listSlider);
        adapter.setListener(new AdapterPhotoSlider.FotoSliderListener() {
            @Override
            public void onImageClickListener(View view) {

            }

            @Override
            public void onLoadImageListener(View view) {

            }
        });
        pagerSlider.setAdapter(adapter);
        indicatorSlider.setViewPager(pagerSlider);
        pagerSlider.setCurrentItem(position, false);

        pagerSlider.setVisibility(View.VISIBLE);
        indicatorSlider.setVisibility(View.VISIBLE);
        invalidateOptionsMenu();
    }

    private void hideSlider() {
        pagerSlider.setVisibility(View.GONE);
        indicatorSlider.setVisibility(View.GONE);
        pagerSlider.setAdapter(null);
        listSlider.clear();
        invalidateOptionsMenu();
    }

    private boolean isSliderShown() {
        return pagerSlider.getVisibility() == View.VISIBLE;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photo_saved_activity);
        setTitle("Foto Tersimpan");

        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Records and their photos may have been added, changed or deleted while this screen was away.
        loadPhotos();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) actionBar.setDisplayHomeAsUpEnabled(true);
        if (isSliderShown())
            menu.add(Menu.NONE, MENU_SHARE, Menu.NONE, "Bagikan")
                    .setIcon(android.R.drawable.ic_menu_share)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == MENU_SHARE) {
            // The kind of record becomes a prefix of the share text, e.g. "pemasukan photo.jpg".
            HistoryData data = listSlider.get(pagerSlider.getCurrentItem());
            File file = new File(data.getImageFullPath());
            FileHelper.shareFile(this, file, HistoryData.getCategoryName(data.getCategory()) + " " + file.getName());
            return true;
        }
        // Any other item, in practice the Up arrow, acts as Back.
        onBackPressed();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        if (isSliderShown())
            hideSlider();
        else
            super.onBackPressed();
    }
}
