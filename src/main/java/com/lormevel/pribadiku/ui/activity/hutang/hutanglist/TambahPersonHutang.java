/*
 * Shows a dialog where the user types a full name and an optional note, stores them as a new row
 * in tbl_hutang_person through the app's local database helper, and hands the new person to a
 * listener. The constructor builds the dialog at once, so show() can be called straight away, and
 * show() rebuilds it only when the dialog field is null. On a successful insert the fields are
 * cleared, the listener is told and the dialog closes. If anything in the insert path throws, a
 * failure toast appears and the dialog stays open with the typed text kept.
 */
package com.lormevel.pribadiku.ui.activity.hutang.hutanglist;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.lormevel.pribadiku.App;
import com.lormevel.pribadiku.R;
import com.lormevel.pribadiku.ui.activity.hutang.others.PersonObject;

public class TambahPersonHutang
{
    private Dialog dialog;
    private Context context;
    /**
     * May be null; tambahPenghutang checks it before calling, so the dialog also works without a
     * listener.
     */
    private final HutangPersonListener listener;
    private EditText etNamaLengkap, etKeterangan;

    public TambahPersonHutang(Context context, HutangPersonListener listener)
    {
        this.context = context;
        this.listener = listener;
        initDialog();
    }

    private void initDialog()
    {
        dialog = new Dialog(context, R.style.DialogTheme);
        // Inflated with no parent, so the layout is attached only later through addContentView.
        View v = LayoutInflater.from(context).inflate(R.layout.hutang_tambah_person_view, null, false);
        v.findViewById(R.id.btn_batalkan_penghutang).setOnClickListener(onCLickListener);
        v.findViewById(R.id.btn_tambah_penghutang).setOnClickListener(onCLickListener);
        etNamaLengkap = v.findViewById(R.id.et_nama_lengkap_penghutang);
        etKeterangan = v.findViewById(R.id.et_keterangan_penghutang);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT
        );
        dialog.addContentView(v, params);
    }

    private View.OnClickListener onCLickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // Both buttons share this listener; any other view id falls through and does nothing.
            switch (v.getId())
            {
                case R.id.btn_batalkan_penghutang:
                    dismiss();
                    break;
                case R.id.btn_tambah_penghutang:
                    tambahPenghutang();
                    break;
            }
        }
    };

    // Doubles single quotes so a value cannot break out of its SQL string literal
    private static String escape(String value)
    {
        // String.valueOf turns a null value into the text "null" instead of throwing; for example
        // it's becomes it''s.
        return String.valueOf(value).replace("'", "''");
    }

    private void tambahPenghutang()
    {
        // Only an exactly empty name is rejected: text made of spaces passes, and on rejection
        // nothing is stored.
        if(etNamaLengkap.getText().toString().equalsIgnoreCase(""))
        {
            etNamaLengkap.setError("Inputkan Nama");
        }
        else
        {
            try
            {
                // One timestamp is used for both the id and tgl_input, so the two always
                // agree.
                long time = System.currentTimeMillis();
                // The id joins username, millis and a suffix with underscores, e.g. user ana at
                // time 1000 gives ana_1000_person.
                String idPerson = App.USER_DATA.getUsername()+"_"+time+"_person";
                String nama = etNamaLengkap.getText().toString();
                String keterangan = etKeterangan.getText().toString();
                String username = App.USER_DATA.getUsername();
                String qry = "insert into tbl_hutang_person (id_person,nama_lengkap, keterangan, username, tgl_input) VALUES ('"
                        + escape(idPerson)+"','"+escape(nama)+"','"+escape(keterangan)+"','"+escape(username)+"','"+time+"')";
                App.app().dbLocalHelper.executeQuery(qry);
                // Reads the name from the field before the next lines clear it; read after
                // clearing, the toast would show an empty name.
                Toast.makeText(context, "Berhasil menambahkan "+etNamaLengkap.getText().toString(), Toast.LENGTH_LONG).show();
                etNamaLengkap.setText("");
                etKeterangan.setText("");
                // Built from the local copies taken before the fields were cleared; idData is
                // never set here and keeps its default 0.
                PersonObject personObject = new PersonObject();
                personObject.setIdPerson(idPerson);
                personObject.setNamaLengkap(nama);
                personObject.setKeterangan(keterangan);
                personObject.setTanggalInput(time);
                if(listener !=null)
                    listener.onAddedPenghutang(personObject);
                dismiss();
            }catch (Exception e){
                e.printStackTrace();
                Toast.makeText(context, "Gagal menambahkan Penghutang baru", Toast.LENGTH_LONG).show();
            }
        }
    }

    public interface HutangPersonListener{
        void onAddedPenghutang(PersonObject personObject);
        /**
         * Not called anywhere in this class; only onAddedPenghutang is fired here.
         */
        void onDeletedPenghutang(PersonObject personObject);
    }

    public void dismiss()
    {
        dialog.dismiss();
    }

    public void show()
    {
        if(dialog == null)
            initDialog();
        dialog.show();
    }
}
