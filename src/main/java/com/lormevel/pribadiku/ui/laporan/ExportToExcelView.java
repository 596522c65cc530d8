/*
 * Lets the user export a header and rows to a CSV file through a dialog, then share or open the
 * result. The constructor picks a default export folder. showExportDialog binds the file-name
 * field and path label, lets the user switch folders through StorageChooser, and calls
 * exportToExcel on the export button. On a write failure it retries once in the default folder. If
 * the writer throws "create new file", it falls back to the system document picker. The host
 * activity then routes the result back into onActivityResult, which writes through an OutputStream
 * instead of a folder path.
 */
package com.lormevel.pribadiku.ui.laporan;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.zalnorix.storagechooser.StorageChooser;
import com.lormevel.pribadiku.R;
import com.lormevel.pribadiku.helper.AdmobHelper;
import com.lormevel.pribadiku.helper.ExportToExcel;
import com.lormevel.pribadiku.helper.FileHelper;
import com.lormevel.pribadiku.helper.Helper;
import com.lormevel.pribadiku.helper.Utils;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

public class ExportToExcelView {
    /**
     * The single entry only fills the format spinner; its selection is not read, and every export
     * writes a .csv file.
     */
    private String[] tipeFormatExcel = {"Comma-Separated Values (CSV)"};
    private File exportDir;
    private Activity activity;

    private ExportToExcel exportToExcel;
    private EditText edittextNamaFile;
    private TextView textViewPath;
    /**
     * Fallback file name, shown as the hint of the name field and used when the user leaves that
     * field empty; success, failure and share messages all read it.
     */
    private String namaFileString = "";
    private AdmobHelper admobHelper;

    public ExportToExcelView(Activity activity) {
        this.activity = activity;
        exportToExcel = new ExportToExcel(activity);

        exportDir = FileHelper.makeDirInternalStorage("/KeuanganPribadi/export/",null);
        if (!exportDir.exists()) {
            exportDir.mkdirs();
        }
        admobHelper = new AdmobHelper(activity);
    }


    /**
     * On success it offers Kirim File and Buka File. Both rebuild the path from exportDir and
     * namaFileString at click time, so they point at the file only while those fields still match
     * the last export.
     */
    private void exportStatus(boolean status) {
        if (status) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity,5);
            alertDialog.setTitle("Sukses Export");

            alertDialog.setMessage("Sukses Export Data '" + namaFileString + "' ke '" + exportDir.getPath() + "'");
            alertDialog.setNegativeButton("OK", null);
            alertDialog.setNeutralButton("Kirim File", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    File file = new File(exportDir.getPath()+"/"+namaFileString+".csv");
                    FileHelper.shareCSVFile(activity,file,"Kirim file "+namaFileString);
                }
            });
            alertDialog.setPositiveButton("Buka File", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    File file = new File(exportDir.getPath()+"/"+namaFileString+".csv");
                    // If no app can open a CSV, the user is told where the file was saved rather
                    // than being left with only the toast.
                    try {
                            FileHelper.openFile(activity,file);

                    }catch (Exception e){
                        e.printStackTrace();
                        Toast.makeText(activity, "File +"+ namaFileString+".csv"+" gagal dibuka", Toast.LENGTH_SHORT).show();
                        Helper.showDialog(activity,"Gagal Membuka File","Tidak ada aplikasi yang cocok untuk membuka File CSV di device anda.\n" +
                                "File Export telah tersimpan di "+exportDir.getPath()+"/"+namaFileString+".csv");
                    }

                }
            });
            alertDialog.show();
            Toast.makeText(activity, "Sukses Export Data '" + namaFileString + "'", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(activity, "Gagal Export Data '" + namaFileString + "'", Toast.LENGTH_SHORT).show();
        }
    }

    private void exportToExcel(String[] header, ArrayList<String[]> dataList) {

        // An empty field keeps the previous namaFileString. For example, with the hint "laporan"
        // and nothing typed, the export writes laporan.csv into exportDir.
        if (edittextNamaFile.getText().toString().length() > 0) {
            namaFileString = edittextNamaFile.getText().toString();
        }

        try {
            boolean status;
            File file = new File(exportDir,namaFileString+".csv");
            // Existing files are never overwritten: only a toast is shown, and exportStatus is not
            // called.
            if(file.exists()){
                Toast.makeText(activity, "Nama file '"+ namaFileString+".csv"+"' Sudah ada", Toast.LENGTH_SHORT).show();
            }else {
                status = exportToExcel.exportDataBaseIntoCSV(exportDir, namaFileString, header, dataList);
                // A failed write resets exportDir to the default folder, dropping any folder
                // picked through StorageChooser, and retries once. The path label is updated so
                // the dialog shows where the file went.
                if (!status) {
                    exportDir = FileHelper.makeDirInternalStorage("/KeuanganPribadi/export/", null);
                    status = exportToExcel.exportDataBaseIntoCSV(exportDir, namaFileString, header, dataList);
                    try {
                        textViewPath.setText(exportDir.getPath());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // When the first write failed, this reports the result of the second attempt.
                exportStatus(status);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // The ACTION_CREATE_DOCUMENT intent is pre-filled with the file name. Its request code
            // 1259 must equal the value checked in onActivityResult, or the result is ignored.
            if(e.getMessage()!=null &&e.getMessage().equalsIgnoreCase("create new file") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
                Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
                File file = new File(exportDir,namaFileString+".csv");
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("text/csv");
                intent.putExtra(Intent.EXTRA_TITLE, file.getName());
                activity.startActivityForResult(intent, 1259);
            }else {
                Toast.makeText(activity, "Gagal Export Data '" + namaFileString + "'", Toast.LENGTH_SHORT).show();
                Toast.makeText(activity, e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Must be called from the host activity's onActivityResult with its data and the same header
     * and dataList. It writes to the document the user picked via csvWriter.
     */
    public void onActivityResult(final int requestCode,final int resultCode,Intent data,String[] header,ArrayList<String[]> dataList){

        Utils.LoggingError("OnActivityResult", "ResultCode : " + requestCode);
        if (requestCode == 1259) {
            if (resultCode == Activity.RESULT_OK) {
                // try-with-resources closes the stream opened on the picked document's Uri. When
                // csvWriter returns false, no message is shown, and an IOException leads to the
                // failure toast via exportStatus(false).
                try (OutputStream out = activity.getContentResolver().openOutputStream(data.getData())) {
                    if (exportToExcel.csvWriter(header, dataList, out))
                        Toast.makeText(activity, "Sukses Export Data '" + namaFileString + "'", Toast.LENGTH_SHORT).show();
                }catch (IOException e){
                    e.printStackTrace();
                    exportStatus(false);
                }

            }else{
                Toast.makeText(activity, "Gagal Export Data '" + namaFileString + "'", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Call this before showExportDialog, because the hint is read from this field when the dialog
     * is built.
     */
    public void setNamaFileString(String namaFileString) {
        this.namaFileString = namaFileString;
    }

    /**
     * Each call inflates a new view and rebinds edittextNamaFile and textViewPath, so
     * exportToExcel always works on the dialog shown last.
     */
    public void showExportDialog(String[] header, ArrayList<String[]> dataList) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
        @SuppressLint("InflateParams") View view = View.inflate(activity, R.layout.data_export_dialog, null);
        Spinner spinnerFormat = view.findViewById(R.id.spinner_export_format);
        textViewPath = view.findViewById(R.id.textview_export_path);
        edittextNamaFile = view.findViewById(R.id.edittext_export_file_name);
        edittextNamaFile.setHint(namaFileString);
        textViewPath.setSelected(true);
        ImageButton btnSelectPath = view.findViewById(R.id.btn_select_export_path);
        Button btnBatalkan = view.findViewById(R.id.btn_batalkan_export);
        Button btnExport = view.findViewById(R.id.btn_export_data);
        spinnerFormat.setAdapter(new ArrayAdapter(activity, R.layout.list_item_checked, tipeFormatExcel));

        textViewPath.setText(exportDir.getPath());
        alertDialog.setView(view);


        final AlertDialog dialog = alertDialog.create();

        btnSelectPath.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The chosen directory replaces exportDir for every later export from this
                // instance, not just the current dialog.
                final StorageChooser chooser = new StorageChooser.Builder()
                        .withActivity(activity)
                        .setDialogTitle("Pilih Folder")
                        .withFragmentManager(activity.getFragmentManager())
                        .withMemoryBar(true)
                        .allowCustomPath(true)
                        .setType("dir")
                        .allowAddFolder(true)
                        .skipOverview(true)
                        .build();
                chooser.show();
                chooser.setOnSelectListener(new StorageChooser.OnSelectListener() {
                    @Override
                    public void onSelect(String path) {
                        Utils.LoggingError("SELECTED_PATH", path);
                        Toast.makeText(activity, "Folder : " + path, Toast.LENGTH_SHORT).show();
                        exportDir = new File(path);
                        textViewPath.setText(path);
                    }
                });
            }
        });
        final AlertDialog finalDialog1 = dialog;
        btnBatalkan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finalDialog1.dismiss();
            }
        });
        // The export button does not dismiss the dialog. Pressing it again with the same name
        // stops at the existing-file check.
        btnExport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                exportToExcel(header, dataList);
            }
        });
        // The window is made transparent so that only the inflated layout's own background shows.
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        dialog.show();
    }

}
