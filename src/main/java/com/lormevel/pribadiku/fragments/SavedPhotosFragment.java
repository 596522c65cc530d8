/*
 * Shows the current user's saved photos as a staggered grid. It reads rows from the local table
 * tbl_image and keeps only those whose image file still exists on storage. onCreateView calls
 * initViews, which sets the layout manager and starts getFromSdcard. The background task deletes
 * rows whose files are gone, then on the main thread replaces listPath and attaches a fresh
 * ImageGridAdapter that reads it. A local broadcast carrying INTENT_FOTO_TERSIMPAN reruns the
 * load; its receiver is registered in onResume and unregistered in onDestroyView.
 */
package com.lormevel.pribadiku.fragments;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.bumptech.glide.Glide;
import com.lormevel.pribadiku.App;
import com.lormevel.pribadiku.R;
import com.lormevel.pribadiku.helper.FileHelper;
import com.lormevel.pribadiku.helper.Helper;
import com.lormevel.pribadiku.helper.Utils;

import java.io.File;
import java.sql.ResultSet;
import java.util.ArrayList;

@SuppressWarnings("FieldCanBeLocal")
public class SavedPhotosFragment extends Fragment {

    /**
     * Action string that other code broadcasts through LocalBroadcastManager to make this fragment
     * reload; the receiver compares it ignoring case.
     */
    public static final String INTENT_FOTO_TERSIMPAN = "refresh_foto_tersimpan";


    private LinearLayout textTidakAdaFoto;
    private RecyclerView rvImageGrid;
    private ImageGridAdapter imageAdapter;
    /**
     * Each element is a two-item array holding the absolute file path and the category. The
     * adapter reads index 0 for the image, and the slider gets the whole list. A load replaces
     * this list instead of changing it.
     */
    private ArrayList<String []> listPath = new ArrayList<>();
    /**
     * Null while nothing is registered. onResume creates and registers a receiver only when this
     * is null, so repeated resumes register only once.
     */
    private BroadcastReceiver mReceiver;

	@SuppressLint("StaticFieldLeak")
    private void getFromSdcard() {

        new AsyncTask<Void, Void, Void>() {

            // Filled in the background and handed to listPath on the main thread.
            private ArrayList<String []> loadedPath;

            @Override
            protected Void doInBackground(Void... voids) {


                @SuppressLint("Recycle")
                ResultSet rsImage = null;
                try {
                    // Selects rows whose filename begins with the username; a user named ana
                    // matches any filename starting with ana. Quotes in the name are doubled so
                    // the SQL literal stays closed.
                    rsImage = App.app().dbLocalHelper.executeQuery("select id, category,filename from " +
                            "tbl_image where filename like '"+App.USER_DATA.getUsername().replace("'", "''")+"%'");
                    if (rsImage != null) {

                        ArrayList<String []> newPath = new ArrayList<>();
                        /*select from tbl_image*/
                        while (rsImage.next()) {

                            String filename = rsImage.getString("filename");
                            // The extension is appended only when ".jpg" appears nowhere in the
                            // stored name, so "x" becomes "x.jpg" while "x.jpg" is left as is.
                            if (!filename.contains(".jpg")){
                                filename = filename+".jpg";
                            }
                            // FileHelper resolves the name under the app's image folder, and the
                            // existence check below decides whether the row is kept.
                            File file = FileHelper.makeDirInternalStorage("/KeuanganPribadi/imageKeuangan/"
                                    , filename);

                            Utils.LoggingError("LoadFotoTersimpan","file : "+file.getAbsolutePath());
                            Utils.LoggingError("LoadFotoTersimpan","file exists: "+file.exists());

                            // Only files present on disk reach the grid, so a deleted image never
                            // shows as a broken tile.
                            if (file.exists()) {
                                String[] str = new String[2];
                                str[0] = file.getAbsolutePath();
                                str[1] = rsImage.getString("category");
                                newPath.add(str);

                            } else {
                                try {
                                    // A row whose file is missing is deleted by its id, so later
                                    // loads skip it. A failure here is only printed, and the loop
                                    // moves on to the next row.
                                    ResultSet rsDelete = App.app().dbLocalHelper.executeQuery("delete from tbl_image " +
                                            "where id ="+rsImage.getInt("id"));
                                    if (rsDelete != null) rsDelete.close();

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                        }
                        // Set only after the whole loop finishes. If the query or the loop throws,
                        // this stays null and onPostExecute keeps the previous listPath.
                        loadedPath = newPath;
                        Utils.LoggingError("LoadFotoTersimpan", "list size: "+ newPath.size());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // The cursor is closed on every path, including after an exception in the
                    // loop.
                    if (rsImage != null) {
                        try {
                            rsImage.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);

                // Null means the load failed, so the grid keeps showing the last good list.
                if (loadedPath != null) {
                    listPath = loadedPath;
                }
                // The adapter stores no data of its own; it reads the fragment's listPath, so
                // creating it after the assignment above shows the new list.
                imageAdapter = new ImageGridAdapter();
                imageAdapter.notifyDataSetChanged();
                if (rvImageGrid != null) {
                    rvImageGrid.setAdapter(imageAdapter);
                    Utils.LoggingError("LoadFotoTersimpan", "set adapter");
                }

                // A non-empty list shows the grid and hides the "no photo" view; an empty one does
                // the reverse.
                if (listPath != null && listPath.size() > 0) {
                    Utils.LoggingError("LoadFotoTersimpan", "Refresh");
                    rvImageGrid.setVisibility(View.VISIBLE);
                    textTidakAdaFoto.setVisibility(View.GONE);
                } else {
                    textTidakAdaFoto.setVisibility(View.VISIBLE);
                    rvImageGrid.setVisibility(View.GONE);
                }


            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void initViews(View view) {

        ImageView imageViewTidakAdaData = view.findViewById(R.id.image_view_tidak_ada_data);
        // The placeholder image depends on whether the pro version is active.
        int image = Helper.isProVersion() ? R.drawable.image_uang_pro : R.drawable.image_uang;
        imageViewTidakAdaData.setImageResource(image);

        textTidakAdaFoto = view.findViewById(R.id.text_tidak_ada_foto);
        rvImageGrid = view.findViewById(R.id.PhoneImageGrid);
        // The layout manager is set before the load starts, so the adapter attached in
        // onPostExecute always has one.
        refreshGridLayoutManager();

        getFromSdcard();

    }

    private void refreshGridLayoutManager() {
        // Without a context the column count can't be computed, so the current layout manager is
        // left in place.
        if (getContext() == null) return;
        // The column count comes from Utils.calculateNoOfColumns. A new manager replaces the old
        // one each time, so the count is recomputed after a configuration change.
        StaggeredGridLayoutManager mLayoutManager = new StaggeredGridLayoutManager(Utils.calculateNoOfColumns(getContext(), 100.0F)
                , StaggeredGridLayoutManager.VERTICAL);
        rvImageGrid.setLayoutManager(mLayoutManager);
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rebuilds the grid layout for the new configuration, such as a rotation handled without
        // recreating the fragment.
        refreshGridLayoutManager();
    }

    /**
     * getItemCount and onBindViewHolder read the fragment's listPath on every call, so count and
     * positions follow whichever list was assigned last.
     */
    private class ImageGridAdapter extends RecyclerView.Adapter<ImageGridAdapter.GridItemViewHolder> {
        @Override
        public int getItemCount() {
            return listPath.size();
        }

        @Override
        public void onBindViewHolder(ImageGridAdapter.GridItemViewHolder holder, final int position) {

            // Glide loads the image from the absolute path and shows ic_menu_gallery if loading
            // fails.
            Glide.with(holder.itemView.getContext()).load(listPath.get(position)[0])
                    .error(R.drawable.ic_menu_gallery)
                    .into(holder.imageView);


            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The slider gets the full list and the position captured at bind time, so it
                    // opens on the tapped photo.
                    FotoSliderFragment.start(listPath, position);
                }
            });

        }

        @Override
        public ImageGridAdapter.GridItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because RecyclerView adds the item view itself.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.foto_tersimpan_item,parent,false);
            return new ImageGridAdapter.GridItemViewHolder(view);
        }


        private class GridItemViewHolder extends RecyclerView.ViewHolder {
            ImageView imageView;

            GridItemViewHolder(View itemView) {
                super(itemView);
                imageView = itemView.findViewById(R.id.imageView_foto_tersimpan_item);
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.saved_photos_view, container, false);

        if (getActivity() != null) {
            // Keeps the soft keyboard hidden while this screen is shown.
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        }

        initViews(view);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (getContext() == null) return;
        // Clears the field after unregistering, so the next onResume on a recreated view registers
        // a fresh receiver.
        if (mReceiver != null) {
            LocalBroadcastManager
                    .getInstance(getContext()).unregisterReceiver(mReceiver);
            // allow onResume to register again when the view is recreated
            mReceiver = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (getContext() == null) return;

        if (mReceiver == null) {
            mReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {

                    if (intent != null && intent.getAction() != null) {
                        // A matching action reruns the whole load, so newly saved photos appear
                        // without leaving the screen.
                        if (intent.getAction().equalsIgnoreCase(INTENT_FOTO_TERSIMPAN)) {
                            getFromSdcard();
                        }
                    }
                }
            };

            IntentFilter filter = new IntentFilter(INTENT_FOTO_TERSIMPAN);
            LocalBroadcastManager
                    .getInstance(getContext()).registerReceiver(mReceiver, filter);
        }

    }
}
