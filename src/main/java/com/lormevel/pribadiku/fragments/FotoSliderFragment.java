/*
 * Shows a swipeable pager of photos with a circle indicator. Each list entry is a String[] with
 * the file path at index 0 and a category at index 1. start packs the list and the opening
 * position into the arguments and adds the fragment to MainActivity. Menu actions work on the page
 * that is current: share the file, delete it after confirmation and rebuild the pager, or find the
 * record the photo belongs to by its filename and open DetailsFragment. The static currentPage
 * carries the position from the arguments, or from a delete, into refreshPager.
 */
package com.lormevel.pribadiku.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.lormevel.pribadiku.App;
import com.lormevel.pribadiku.R;
import com.lormevel.pribadiku.helper.BroadcastHelper;
import com.lormevel.pribadiku.helper.FileHelper;
import com.lormevel.pribadiku.helper.Utils;
import com.lormevel.pribadiku.ui.MainActivity;
import com.lormevel.pribadiku.ui.fotoslider.FotoSliderAdapter;
import com.lormevel.pribadiku.ui.riwayat.RiwayatObjectHelper;
import com.lormevel.pribadiku.uihelper.DialogHelper;
import com.lormevel.pribadiku.uihelper.fotoslider.CircleIndicator;

import java.io.File;
import java.sql.ResultSet;
import java.util.ArrayList;

public class FotoSliderFragment extends Fragment {

    private ViewPager mPager;
    private CircleIndicator indicator;
    /**
     * Because it is static, every instance shares it. initViews and the delete handler each set it
     * right before refreshPager reads it.
     */
    private static int currentPage;
    private FotoSliderAdapter adapter;
    private ArrayList<String[]> listPath = new ArrayList<>();

    private void initViews(View rootView){
        // Arguments are required here, and start always supplies both keys. The list comes back
        // through an unchecked cast.
        listPath = (ArrayList<String[]>) getArguments().getSerializable("arraylist");
        currentPage = getArguments().getInt("position", 0);
        mPager = rootView.findViewById(R.id.pager_foto_slide);
        indicator = rootView.findViewById(R.id.indicator_foto_slide);
        refreshPager();
    }

    /**
     * Builds a new adapter on each call so the pager reflects listPath after a removal. The
     * indicator is bound only after the pager has its adapter.
     */
    private void refreshPager(){
        adapter = new FotoSliderAdapter(getContext(), listPath);
        adapter.setListener(new FotoSliderAdapter.FotoSliderListener() {
            @Override
            public void onImageClickListener(View view) {

            }

            @Override
            public void onLoadImageListener(View view) {

            }
        });
        mPager.setAdapter(adapter);
        // Set the ViewPager into indicator
        indicator.setViewPager(mPager);
        adapter.notifyDataSetChanged();
        mPager.invalidate();
        indicator.invalidate();

        // The requested position can be at the end after a delete, because currentPage holds the
        // deleted position. For example, deleting at position 2 of 3 leaves size 2, so item
        // 1 (the new last one) is shown.
        if (currentPage >= listPath.size()){
            mPager.setCurrentItem(currentPage - 1);
        }else {
            // Inside the range the pager scrolls smoothly to the requested page.
            mPager.setCurrentItem(currentPage, true);
        }

        // Deleting the last photo empties the list, and the slider then closes itself.
        if (listPath.size() == 0){
            MainActivity.main().onBackPressed();
        }
    }

    /**
     * ArrayList is Serializable, so the list can go into the Bundle as it is. The position
     * defaults to 0 in initViews if it is absent.
     */
    public static void start(ArrayList<String[]> listPath, int position){
        Bundle bundle = new Bundle();
        bundle.putInt("position", position);
        bundle.putSerializable("arraylist", listPath);
        FotoSliderFragment fotoSliderFragment = new FotoSliderFragment();
        fotoSliderFragment.setArguments(bundle);
        MainActivity.main().addFragment(fotoSliderFragment);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.foto_slide_activity, container, false);

        if (getActivity() != null) {
            // Keeps the keyboard closed while photos are shown.
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        }
        initViews(rootView);

        return rootView;
    }

    public void refreshMenuAction(Menu menu) {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_share_foto) {
            // The share text is the category, a space, and the file name, for example "pemasukan"
            // and IMG_1.jpg give "pemasukan IMG_1.jpg".
            String category = listPath.get(mPager.getCurrentItem())[1];
            File file = new File(listPath.get(mPager.getCurrentItem())[0]);
            FileHelper.shareFile(getActivity(), file, category + " " + file.getName());
            return true;

        }else if(id == R.id.action_delete_foto){

            // Logs the path of the photo shown when delete is tapped, before the user confirms.
            Utils.LoggingError("deleteItem", listPath.get(mPager.getCurrentItem())[0]);
            // Only the positive listener acts. Cancelling leaves the file and the list unchanged.
            new DialogHelper.ConfirmationDialog(getContext(), new DialogHelper.DialogListener() {
                @Override
                public void onPositiveListener() {
                    // The path is read again at confirmation time from whichever page is current
                    // then. If the file no longer exists, only the entry is removed.
                    File file = new File(listPath.get(mPager.getCurrentItem())[0]);
                    if (!file.exists() || file.delete()) {
                        // The entry is removed only after the delete succeeds, so the list and the
                        // pager stay in step.
                        currentPage = mPager.getCurrentItem();
                        listPath.remove(currentPage);
                        refreshPager();
                        // Other screens are told to reload because the photo and its entry are
                        // gone.
                        BroadcastHelper.refreshAll(getContext());
                        Utils.LoggingError("deleteItem", "Foto Terhapus");
                    } else {
                        Toast.makeText(getContext(), "Gagal menghapus foto", Toast.LENGTH_SHORT).show();
                    }

                }
            }).show("Hapus Foto?", "Anda yakin menghapus foto ini?", "Batal", "Hapus");



            return true;
        } else if (id == R.id.action_info_foto) {
            // One ResultSet is shared by all three lookups so the finally block can close
            // whichever one was opened.
            ResultSet res = null;
            try {
                // get nama category
                String category = listPath.get(mPager.getCurrentItem())[1];

                // get filename, quotes doubled so they stay inside the SQL literal
                File file = new File(listPath.get(mPager.getCurrentItem())[0]);
                // replace removes every ".jpg" in the name, so IMG_1.jpg becomes IMG_1. In the
                // LIKE '%…%' below, any stored filename containing that text matches.
                String filename = file.getName().replace(".jpg", "").replace("'", "''");

                // The category picks the table: pemasukan uses tbl_pemasukan, pengeluaran uses
                // tbl_pengeluaran, and any other value uses tbl_dompet. Each is joined to
                // tbl_image through id_data.
                if (category.equalsIgnoreCase("pemasukan")) {

                    String statement = "select p.*," +
                            "i.filename," +
                            "i.full_path" +
                            " from tbl_pemasukan p INNER JOIN tbl_image i " +
                            "ON p.id_pemasukan" +
                            " = " + "i.id_data" +
                            " WHERE i.filename" +
                            " like '%" + filename + "%'";


                    // This inner catch shows a toast for a failed income lookup. The other two
                    // branches fail through to the outer catch, which shows the same one.
                    try {
                        res = App.app().dbLocalHelper.executeQuery(statement);

                        if (res != null) {
                            // Only the first matching row is used. With no match, nothing opens
                            // and no toast appears.
                            if (res.first()) {

                                // Build the details and open DetailsFragment
                                RiwayatObjectHelper det = new RiwayatObjectHelper();
                                det.setId(res.getString("id_pemasukan"));
                                det.setCategory("pemasukan");
                                det.setJudul(res.getString("judul_pemasukan"));
                                det.setTanggal(res.getString("tanggal_pemasukan"));
                                det.setAsalKeperluan(res.getString("asal_pemasukan"));
                                det.setNominal(res.getString("jumlah_pemasukan"));
                                det.setJenis(res.getString("jenis_pemasukan"));
                                det.setIdRekening(res.getString("id_rekening"));
                                det.setKeterangan(res.getString("keterangan"));
                                det.setTanggalInput(res.getLong("tgl_input"));
                                det.setImageFileName(res.getString("filename"));
                                det.setImageFullPath(res.getString("full_path"));

                                DetailsFragment.start(det);

                            }
                        }

                    } catch (Exception e) {
                        Toast.makeText(getContext(), "Gagal melihat rincian Foto", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }


                } else if (category.equalsIgnoreCase("pengeluaran")) {

                    // Show Details About Pengeluaran
                    String statement = "select p.*," +
                            "i.filename," +
                            "i.full_path" +
                            " from tbl_pengeluaran p INNER JOIN tbl_image i " +
                            "ON p.id_pengeluaran" +
                            " = " + "i.id_data" +
                            " WHERE i.filename" +
                            " like '%" + filename + "%'";
                    res = App.app().dbLocalHelper.executeQuery(statement);

                    if (res != null) {
                        if (res.first()) {

                            // Build the details and open DetailsFragment
                            RiwayatObjectHelper det = new RiwayatObjectHelper();
                            det.setId(res.getString("id_pengeluaran"));
                            det.setCategory("pengeluaran");
                            det.setJudul(res.getString("judul_pengeluaran"));
                            det.setTanggal(res.getString("tanggal_pengeluaran"));
                            det.setAsalKeperluan(res.getString("keperluan"));
                            det.setNominal(res.getString("jumlah_pengeluaran"));
                            det.setJenis(res.getString("jenis_pembayaran"));
                            det.setIdRekening(res.getString("id_rekening"));
                            det.setKeterangan(res.getString("keterangan_pengeluaran"));
                            det.setTanggalInput(res.getLong("tgl_input_pengeluaran"));
                            det.setImageFileName(res.getString("filename"));
                            det.setImageFullPath(res.getString("full_path"));

                            DetailsFragment.start(det);

                        }
                    }

                }else {
                    // DOMPET
                    String statement = "select p.*, i.filename, i.full_path" +
                            " from tbl_dompet p INNER JOIN tbl_image i" +
                            " ON p.id_dompet" +
                            " = i.id_data" +
                            " WHERE i.filename" +
                            " like '%" + filename + "%'";
                    res = App.app().dbLocalHelper.executeQuery(statement);
                    if (res != null) {
                        if (res.first()){

                            RiwayatObjectHelper helper = new RiwayatObjectHelper();
                            helper.setId(res.getString("id_dompet"));
                            helper.setCategory("dompet");
                            helper.setJudul("Dompet "+ res.getString("status"));
                            helper.setTanggal(res.getString("tanggal_dompet"));
                            helper.setAsalKeperluan(res.getString("asal_dompet"));
                            helper.setNominal(res.getString("jumlah_dompet"));
                            helper.setJenis(res.getString("status"));
                            helper.setKeterangan(res.getString("keterangan"));
                            helper.setTanggalInput(res.getLong("tgl_input"));
                            helper.setImageFileName(res.getString("filename"));
                            helper.setImageFullPath(res.getString("full_path"));

                            DetailsFragment.start(helper);
                        }
                    }

                }
            }catch (Exception e){
                Toast.makeText(getContext(), "Gagal melihat rincian Foto", Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            } finally {
                // Closes whatever cursor res last held, on success or failure.
                if (res != null) {
                    try {
                        res.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

        } else {
            // Any other item, such as the up button, closes the slider.
            MainActivity.main().onBackPressed();
        }
        // Share and delete return true earlier. The info action and all other items end here with
        // the default result.
        return super.onOptionsItemSelected(item);
    }


}
