/*
 * Full-screen onboarding that builds nine tutorial pages and gives them to one TutorialFragment to
 * display. onCreate sets the window flags and layout, then builds each TutorialObject with an id,
 * title, Indonesian description, icon and text colour. The pages are added to listPages in id
 * order from 0 to 8. The whole list goes into the fragment's arguments under the key "data", and
 * the fragment is placed in R.id.frame_container. Before any of this, and again on each resume,
 * Utils.isDoRestart is consulted. A true result in onCreate skips the layout and the pages
 * entirely.
 */
package com.lormevel.pribadiku.ui.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.lormevel.pribadiku.R;
import com.lormevel.pribadiku.helper.Helper;
import com.lormevel.pribadiku.helper.Utils;
import com.lormevel.pribadiku.model.TutorialObject;
import com.lormevel.pribadiku.ui.fragments.TutorialFragment;

import java.util.ArrayList;

public class TutorialsActivity extends FragmentActivity {
    /**
     * Page order in this list is the order the pages are added below; each page's id matches its
     * index, from 0 to 8.
     */
    private ArrayList<TutorialObject> listPages = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When this returns true, onCreate stops here, so no layout, pages or fragment are set up.
        if (Utils.isDoRestart(this)) return;

        // Hides the status bar and makes the navigation and status areas translucent, so the
        // tutorial can draw over the whole screen.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        setContentView(R.layout.onboarding_main_layout);

        // The first page uses the same edition-dependent icon as the splash screen, pro or free,
        // based on Helper.isProVersion().
        TutorialObject tutorialObject0 = new TutorialObject()
                .setId(0)
                .setTitle("Selamat Datang!")
                .setDescription("Aplikasi Mobile Android pencatatan Keuangan Pribadi sehari-hari anda.")
                .setIcon(Helper.isProVersion() ? R.mipmap.icon_pro : R.mipmap.icon_free)
                .setDescriptionColorText(Color.WHITE)
                .setTitleColorText(Color.WHITE);
        listPages.add(tutorialObject0);

        // Explains that cash income goes to the wallet and transfer income goes to the account
        // balance.
        TutorialObject tutorialObject1 = new TutorialObject()
                .setId(1)
                .setTitle("Pemasukan")
                .setDescription("Pastikan anda mempunyai pemasukan untuk dapat melakukan aktifitas keuangan anda.\n" +
                        "Selalu perhatikan Jenis Tunai atau Transfer:\n" +
                        "1. Tipe Pemasukan Tunai akan dimasukkan ke dalam dompet,\n" +
                        "2. Tipe Pemasukan Transfer akan dimasukkan ke Saldo Rekening.")
                .setIcon(R.drawable.ic_income)
                .setDescriptionColorText(Color.BLACK)
                .setTitleColorText(Color.BLACK);
        listPages.add(tutorialObject1);

        // Explains transfers between wallet and accounts, which need cash or transfer income
        // recorded first.
        TutorialObject tutorialObject2 = new TutorialObject()
                .setId(2)
                .setTitle("Mutasi")
                .setDescription("Pastikan anda sudah  mengisi Pemasukan dengan tipe Tunai atau Transfer untuk dapat melakukan aktifitas Mutasi.\n\n" +
                        "1. Tarik Tunai merupakan pengambilan Tunai dari Saldo Rekening anda.\n" +
                        "2. Simpan Ke Rekening merupakan penyimpanan Tunai ke Saldo Rekening.\n" +
                        "3. Transfer Antar Rekening.")
                .setIcon(R.drawable.ic_wallet_money)
                .setDescriptionColorText(Color.WHITE)
                .setTitleColorText(Color.WHITE);
        listPages.add(tutorialObject2);

        // Explains that the payment type chooses which balance is reduced: cash lowers the wallet,
        // transfer lowers the account.
        TutorialObject tutorialObject3 = new TutorialObject()
                .setId(3)
                .setTitle("Pengeluaran")
                .setDescription("Perhatikan Jenis Pembayaran (Tunai/Transfer) :\n\n" +
                        "1. jenis Tunai akan mengurangi nilai Tunai Dompet anda.\n" +
                        "2. Jenis Transfer akan mengambil nilai Saldo Rekening anda")
                .setIcon(R.drawable.ic_handshake)
                .setDescriptionColorText(Color.WHITE)
                .setTitleColorText(Color.WHITE);
        listPages.add(tutorialObject3);

        TutorialObject tutorialObject4 = new TutorialObject()
                .setId(4)
                .setTitle("Riwayat")
                .setDescription("Riwayat berisi list data dari tiap Pemasukan, Kegiatan Mutasi, dan Pengeluaran, atau berisi ringkasan Pemasukan dan Pengeluaran perbulan.")
                .setIcon(R.drawable.ic_history)
                .setDescriptionColorText(getResources().getColor(R.color.colorPrimary))
                .setTitleColorText(getResources().getColor(R.color.colorPrimary));
        listPages.add(tutorialObject4);

        TutorialObject tutorialObject5 = new TutorialObject()
                .setId(5)
                .setTitle("Laporan")
                .setDescription("Laporan berisi tabel data yang dapat anda pilih berdasarkan Pemasukan, Kegiatan Mutasi, dan Pengeluaran.\nData Laporan yang ditampilkan dapat di export ke Excel (format csv).")
                .setIcon(R.drawable.ic_excel)
                .setDescriptionColorText(getResources().getColor(android.R.color.white))
                .setTitleColorText(getResources().getColor(android.R.color.white));
        listPages.add(tutorialObject5);

        TutorialObject tutorialObject6 = new TutorialObject()
                .setId(6)
                .setTitle("Grafik")
                .setDescription("Fitur ini menyediakan grafik garis dan grafik lingkar berdasarkan waktu yang anda tentukan dengan disertai export gambar ke memori internal anda, dan dapat memilih.")
                .setIcon(R.drawable.ic_graph_dollar)
                .setDescriptionColorText(getResources().getColor(android.R.color.white))
                .setTitleColorText(getResources().getColor(android.R.color.white));
        listPages.add(tutorialObject6);

        TutorialObject tutorialObject7 = new TutorialObject()
                .setId(7)
                .setTitle("Rencana Anggaran")
                .setDescription("Dengan Rencana Anggaran, anda dapat membuat perencanaan pengeluaran bulanan dengan nama dan jumlah anggaran yang anda tentukan sendiri.")
                .setIcon(R.drawable.ic_menu_calendar)
                .setDescriptionColorText(getResources().getColor(R.color.colorPrimaryDark))
                .setTitleColorText(getResources().getColor(R.color.colorPrimaryDark));
        listPages.add(tutorialObject7);

        TutorialObject tutorialObject8 = new TutorialObject()
                .setId(8)
                .setTitle("Backup & Restore")
                .setDescription("Anda dapat menyimpan data keuangan anda secara offline ke memori internal (format bck) atau menyimpannya ke Google drive.")
                .setIcon(R.drawable.ic_drive)
                .setDescriptionColorText(getResources().getColor(R.color.colorPrimaryDark))
                .setTitleColorText(getResources().getColor(R.color.colorPrimaryDark));
        listPages.add(tutorialObject8);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        Bundle data = new Bundle();
        // ArrayList is Serializable, so the whole list travels in one argument. When the Bundle is
        // written out, each TutorialObject in it must be serializable too.
        data.putSerializable("data", listPages);
        Fragment tutorialFragment = new TutorialFragment();
        tutorialFragment.setArguments(data);
        // replace drops any fragment already in frame_container, so only this one tutorial
        // fragment is shown.
        fragmentTransaction.replace(R.id.frame_container, tutorialFragment).commit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Repeats the restart check on every resume; nothing else follows it in this method.
        if (Utils.isDoRestart(this)) return;
    }
}
