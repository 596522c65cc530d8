/*
 * Full-screen onboarding activity that builds a fixed list of nine OnBoardObject pages, with ids 0
 * to 8. Each page has a title, a description, an icon and colors for its title and description
 * text. The list is passed under the key "data" in the arguments of one OnBoardingFragment, which
 * is placed in frame_container. Utils.isDoRestart is checked at the start of onCreate, which
 * returns early when it is true. It is called again on every resume, where its result is ignored.
 */
package com.lormevel.pribadiku.ui;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.lormevel.pribadiku.R;
import com.lormevel.pribadiku.helper.Helper;
import com.lormevel.pribadiku.helper.Utils;
import com.lormevel.pribadiku.ui.tutorials.OnBoardObject;
import com.lormevel.pribadiku.ui.tutorials.OnBoardingFragment;

import java.util.ArrayList;

public class TutorialsActivity extends FragmentActivity {

  /**
   * The order of additions is the page order. An ArrayList is used because putSerializable needs a
   * Serializable value, and its elements must be serializable for the Bundle to be written.
   */
  private ArrayList<OnBoardObject> listPages = new ArrayList<>();
  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // When this returns true, onCreate stops before any layout or fragment is set up.
    if(Utils.isDoRestart(this)) return;
    // The full-screen flag always applies. Translucent navigation and status bars are added only
    // from KitKat on, where those flags exist.
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
      getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    }
    setContentView(R.layout.onboarding_main_layout);
    // The welcome page uses the same pro-or-free icon choice as the other screens, with white
    // text.
    OnBoardObject obj = new OnBoardObject()
        .setId(0)
        .setTitle("Selamat Datang!")
        .setDescription("Aplikasi Mobile Android pencatatan Keuangan Pribadi sehari-hari anda.")
        .setIcon(Helper.isProVersion()? R.mipmap.icon_pro : R.mipmap.icon_free)
        .setDescriptionColorText(Color.WHITE)
        .setTitleColorText(Color.WHITE);
    listPages.add(obj);
    // Text colors differ from page to page, set together for title and description so that each
    // pair matches.
    obj = new OnBoardObject()
        .setId(1)
        .setTitle("Pemasukan")
        .setDescription("Pastikan anda mempunyai pemasukan untuk dapat melakukan aktifitas keuangan anda.\n" +
            "Selalu perhatikan Jenis Tunai atau Transfer:\n" +
            "1. Tipe Pemasukan Tunai akan dimasukkan ke dalam dompet,\n" +
            "2. Tipe Pemasukan Transfer akan dimasukkan ke Saldo Rekening.")
        .setIcon(R.drawable.ic_income)
        .setDescriptionColorText(Color.BLACK)
        .setTitleColorText(Color.BLACK);
    listPages.add(obj);

    obj = new OnBoardObject()
        .setId(2)
        .setTitle("Mutasi")
        .setDescription("Pastikan anda sudah  mengisi Pemasukan dengan tipe Tunai atau Transfer untuk dapat melakukan aktifitas Mutasi.\n\n" +
            "1. Tarik Tunai merupakan pengambilan Tunai dari Saldo Rekening anda.\n" +
            "2. Simpan Ke Rekening merupakan penyimpanan Tunai ke Saldo Rekening.\n" +
            "3. Transfer Antar Rekening.")
        .setIcon(R.drawable.ic_wallet_money)
        .setDescriptionColorText(Color.WHITE)
        .setTitleColorText(Color.WHITE);
    listPages.add(obj);
    obj = new OnBoardObject()
        .setId(3)
        .setTitle("Pengeluaran")
        .setDescription("Perhatikan Jenis Pembayaran (Tunai/Transfer) :\n\n" +
            "1. jenis Tunai akan mengurangi nilai Tunai Dompet anda.\n" +
            "2. Jenis Transfer akan mengambil nilai Saldo Rekening anda")
        .setIcon(R.drawable.ic_handshake)
        .setDescriptionColorText(Color.WHITE)
        .setTitleColorText(Color.WHITE);
    listPages.add(obj);

    // Resource colors are resolved once here while the list is built, so each page stores plain
    // color ints.
    obj = new OnBoardObject()
        .setId(4)
        .setTitle("Riwayat")
        .setDescription("Riwayat berisi list data dari tiap Pemasukan, Kegiatan Mutasi, dan Pengeluaran, atau berisi ringkasan Pemasukan dan Pengeluaran perbulan.")
        .setIcon(R.drawable.ic_history)
        .setDescriptionColorText(getResources().getColor(R.color.colorPrimary))
        .setTitleColorText(getResources().getColor(R.color.colorPrimary));
    listPages.add(obj);

    obj = new OnBoardObject()
        .setId(5)
        .setTitle("Laporan")
        .setDescription("Laporan berisi tabel data yang dapat anda pilih berdasarkan Pemasukan, Kegiatan Mutasi, dan Pengeluaran.\n" +
            "Data Laporan yang ditampilkan dapat di export ke Excel (format csv).")
        .setIcon(R.drawable.ic_excel)
        .setDescriptionColorText(getResources().getColor(android.R.color.white))
        .setTitleColorText(getResources().getColor(android.R.color.white));
    listPages.add(obj);

    obj = new OnBoardObject()
        .setId(6)
        .setTitle("Grafik")
        .setDescription("Fitur ini menyediakan grafik garis dan grafik lingkar berdasarkan waktu yang anda tentukan dengan disertai export gambar ke memori internal anda, dan dapat memilih.")
        .setIcon(R.drawable.ic_graph_dollar)
        .setDescriptionColorText(getResources().getColor(android.R.color.white))
        .setTitleColorText(getResources().getColor(android.R.color.white));
    listPages.add(obj);

    obj = new OnBoardObject()
        .setId(7)
        .setTitle("Rencana Anggaran")
        .setDescription("Dengan Rencana Anggaran, anda dapat membuat perencanaan pengeluaran bulanan dengan nama dan jumlah anggaran yang anda tentukan sendiri.")
        .setIcon(R.drawable.ic_menu_calendar)
        .setDescriptionColorText(getResources().getColor(R.color.colorPrimaryDark))
        .setTitleColorText(getResources().getColor(R.color.colorPrimaryDark));
    listPages.add(obj);

    obj = new OnBoardObject()
        .setId(8)
        .setTitle("Backup & Restore")
        .setDescription("Anda dapat menyimpan data keuangan anda secara offline ke memori internal (format bck) atau menyimpannya ke Google drive.")
        .setIcon(R.drawable.ic_google_drive)
        .setDescriptionColorText(getResources().getColor(R.color.colorPrimaryDark))
        .setTitleColorText(getResources().getColor(R.color.colorPrimaryDark));
    listPages.add(obj);

    // savedInstanceState is not checked, so every time onCreate runs past the restart check, a new
    // fragment with a freshly built list replaces whatever is in the container.
    FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
    Bundle args = new Bundle();
    args.putSerializable("data", listPages);
    Fragment fragment = new OnBoardingFragment();
    fragment.setArguments(args);
    fragmentTransaction.replace(R.id.frame_container, fragment).commit();

  }

  @Override
  protected void onResume() {
    super.onResume();
    // Checked again on each resume, not just at creation, and the returned value is not used here.
    Utils.isDoRestart(this);
  }
}
