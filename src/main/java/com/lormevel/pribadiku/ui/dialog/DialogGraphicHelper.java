/*
 * Builds and runs a chart-interval dialog. The user picks either a standard interval (one of the
 * four STANDAR_INTERVAL_* values) or a custom date range. The choice is saved per chart kind
 * through the app's preferences helper, and the listener is then told to redraw that chart.
 * showInterval is the entry point: initViews inflates a fresh layout and wires its spinners, date
 * pickers and buttons, then refreshSpinners restores the saved selection. The OK button runs
 * confirmGraph, which validates, saves, calls onRefreshChart and dismisses. Month and year are
 * kept separately for GRAPH_PEMASUKAN and GRAPH_PENGELUARAN, while one custom start/end pair is
 * shared by every chart kind, and the getters expose this state.
 */
package com.lormevel.pribadiku.ui.dialog;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.lormevel.pribadiku.App;
import com.lormevel.pribadiku.R;
import com.lormevel.pribadiku.helper.DateTimeHelper;
import com.lormevel.pribadiku.helper.Utils;
import com.lormevel.pribadiku.ui.activity.MainActivity;
import com.lormevel.pribadiku.ui.uihelper.DialogHelper;
import com.lormevel.pribadiku.ui.uihelper.EdittextDateTimePicker;
import com.lormevel.pribadiku.ui.uihelper.TextDateTimePicker;

/**
 * Helper class untuk menangani dialog interval pada grafik
 */
public class DialogGraphicHelper {

    /**
     * Chart kinds received as jenis and passed on to the preferences helper when the interval type
     * and standard interval are read or written.
     */
    public static final String GRAPH_PEMASUKAN = "pemasukan";
    public static final String GRAPH_PENGELUARAN = "pengeluaran";
    public static final String GRAPH_KEPERLUAN_PENGELUARAN = "keperluan_pengeluaran";
    public static final String GRAPH_ASAL_PEMASUKAN = "asal_pemasukan";
    /**
     * Values saved as the interval type; they correspond to spinnerTipe positions 0 and 1.
     */
    public static final String TIPE_INTERVAL_STANDAR = "standar";
    public static final String TIPE_INTERVAL_CUSTOM = "custom";
    /**
     * Values saved as the standard interval; confirmGraph and refreshSpinners map them to
     * spinnerStandar positions 0 through 3 in this order.
     */
    public static final String STANDAR_INTERVAL_PERHARI = "perhari";
    public static final String STANDAR_INTERVAL_PERMINGGU = "perminggu";
    public static final String STANDAR_INTERVAL_PERBULAN = "perbulan";
    public static final String STANDAR_INTERVAL_PERTAHUN = "pertahun";
    /**
     * Recreated by initViews on every showInterval call, so this and the view fields below always
     * refer to the most recently built dialog.
     */
    private DialogHelper.CustomDialog customDialog;
    private Spinner spinnerTipe;
    private Spinner spinnerStandar;
    private Spinner spinnerPilihTahun;
    private Spinner spinnerPilihBulan;

    private LinearLayout viewCustomInterval;
    private LinearLayout viewBulanInterval;
    private LinearLayout viewTahunInterval;
    private TextView textStartInterval;
    private TextView textEndInterval;
    /**
     * Custom range bounds as yyyy-MM-dd text. They are seeded with the current month's first and
     * last day and overwritten only when a custom interval is confirmed. One pair is shared by all
     * chart kinds.
     */
    private String startIntervalString;
    private String endIntervalString;
    /**
     * Month as 1 to 12, converted to and from spinnerPilihBulan positions by subtracting or adding
     * one.
     */
    private int bulanIntervalPemasukan;

    private int bulanIntervalPengeluaran;
    /**
     * Year text, matched case-insensitively against spinnerPilihTahun items to restore the
     * selection.
     */
    private String tahunIntervalPemasukan;
    private String tahunIntervalPengeluaran;

    private IntervalGrafikListener mListener;

    /**
     * Implemented by the chart owner; onRefreshChart receives the jenis whose settings were just
     * confirmed.
     */
    public interface IntervalGrafikListener {
        void onRefreshChart(String jenis);
    }

    /**
     * Membuat object baru kelas DialogGraphicHelper
     *
     * @param listener Class yang mengimplementasikan interface kelas
     */
    public DialogGraphicHelper(IntervalGrafikListener listener) {
        this.mListener = listener;
        // Seeds month and year with today, so the first dialog opens on the current month;
        // parseInt turns "03" into 3.
        String monthString = DateTimeHelper.getDateNowCustomString("MM");
        int monthInt = Integer.parseInt(monthString);
        bulanIntervalPemasukan = monthInt;
        bulanIntervalPengeluaran = monthInt;

        String yearString = DateTimeHelper.getDateNowCustomString("yyyy");
        tahunIntervalPemasukan = yearString;
        tahunIntervalPengeluaran = yearString;

        startIntervalString = DateTimeHelper.convertFormatDate(DateTimeHelper.getStartDateMonth(), "yyyy-MM-dd");

        endIntervalString = DateTimeHelper.convertFormatDate(DateTimeHelper.getEndDateMonth(), "yyyy-MM-dd");
    }

    /**
     * Handles OK: reads the spinners, writes the interval type and standard interval for jenis,
     * records the range or the month and year, and announces the choice in a toast. It then
     * refreshes the chart and closes the dialog. A rejected custom range returns early and leaves
     * the dialog open with nothing saved.
     */
    private void confirmGraph(String jenis) {
        String posisiPemasukanString = "";
        // Position 0 is the standard type. The toast names the month for option 0 and the year for
        // options 1 and 2, matching which picker setSpinnerStandard shows for those options.
        if (spinnerTipe.getSelectedItemPosition() == 0) {
            App.app().preferencesHelper.setTipeInterval(jenis, TIPE_INTERVAL_STANDAR);
            if (spinnerStandar.getSelectedItemPosition() == 0) {
                App.app().preferencesHelper.setStandarInterval(jenis, STANDAR_INTERVAL_PERHARI);
                posisiPemasukanString = "Interval Perhari di Bulan " + spinnerPilihBulan.getSelectedItem().toString();
            } else if (spinnerStandar.getSelectedItemPosition() == 1) {
                App.app().preferencesHelper.setStandarInterval(jenis, STANDAR_INTERVAL_PERMINGGU);
                posisiPemasukanString = "Interval Perminggu di Tahun " + spinnerPilihTahun.getSelectedItem().toString();
            } else if (spinnerStandar.getSelectedItemPosition() == 2) {
                App.app().preferencesHelper.setStandarInterval(jenis, STANDAR_INTERVAL_PERBULAN);
                posisiPemasukanString = "Interval Perbulan di Tahun " + spinnerPilihTahun.getSelectedItem().toString();
            } else if (spinnerStandar.getSelectedItemPosition() == 3) {
                App.app().preferencesHelper.setStandarInterval(jenis, STANDAR_INTERVAL_PERTAHUN);
                posisiPemasukanString = "Interval Pertahun";
            }

        } else if (spinnerTipe.getSelectedItemPosition() == 1) {

            // A negative day count from start to end is treated as an end before the start, as the
            // toast says. For example, a start on the 10th and an end on the 1st of the same month
            // gives a negative count; the end is then reset to the start and the method returns.
            if (DateTimeHelper.countDate("day",
                    DateTimeHelper.convertStringToDate(textStartInterval.getText().toString(), "yyyy-MM-dd"),
                    DateTimeHelper.convertStringToDate(textEndInterval.getText().toString(), "yyyy-MM-dd")) < 0) {
                textEndInterval.setText(textStartInterval.getText().toString());
                Toast.makeText(MainActivity.main(), "Tanggal awal tidak boleh lebih dari tanggal akhir", Toast.LENGTH_SHORT).show();
                return;
            } else {
                // The custom type still saves the selected spinnerStandar option as the standard
                // interval, next to the range.
                App.app().preferencesHelper.setTipeInterval(jenis, TIPE_INTERVAL_CUSTOM);
                if (spinnerStandar.getSelectedItemPosition() == 0) {
                    App.app().preferencesHelper.setStandarInterval(jenis, STANDAR_INTERVAL_PERHARI);
                } else if (spinnerStandar.getSelectedItemPosition() == 1) {
                    App.app().preferencesHelper.setStandarInterval(jenis, STANDAR_INTERVAL_PERMINGGU);
                } else if (spinnerStandar.getSelectedItemPosition() == 2) {
                    App.app().preferencesHelper.setStandarInterval(jenis, STANDAR_INTERVAL_PERBULAN);
                } else if (spinnerStandar.getSelectedItemPosition() == 3) {
                    App.app().preferencesHelper.setStandarInterval(jenis, STANDAR_INTERVAL_PERTAHUN);
                }
                // Only this custom branch updates the shared range; the standard branch keeps the
                // previous values.
                startIntervalString = textStartInterval.getText().toString();
                endIntervalString = textEndInterval.getText().toString();
                posisiPemasukanString = "Custom interval " + spinnerStandar.getSelectedItem().toString() + " " + startIntervalString + " sampai " + endIntervalString;
            }
        }
        Toast.makeText(MainActivity.main(), posisiPemasukanString, Toast.LENGTH_SHORT).show();
        // Month and year are stored only for the two chart kinds that have their own fields; other
        // kinds keep neither. Position 0 of the month spinner becomes month 1.
        if (jenis.equalsIgnoreCase(GRAPH_PEMASUKAN)) {
            bulanIntervalPemasukan = spinnerPilihBulan.getSelectedItemPosition() + 1;
            tahunIntervalPemasukan = spinnerPilihTahun.getSelectedItem().toString();
        } else if (jenis.equalsIgnoreCase(GRAPH_PENGELUARAN)) {
            bulanIntervalPengeluaran = spinnerPilihBulan.getSelectedItemPosition() + 1;
            tahunIntervalPengeluaran = spinnerPilihTahun.getSelectedItem().toString();
        }
        // The listener runs after the fields are updated and before dismissal, so it can read the
        // new values through the getters.
        mListener.onRefreshChart(jenis);
        customDialog.dismiss();
    }

    /**
     * Returns the first index whose item text equals cek ignoring case, or 0 when nothing matches,
     * so an unknown year selects the first item.
     */
    private int getSpinnerPosition(Spinner spinner, String cek) {
        int position = 0;
        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).toString().equalsIgnoreCase(cek)) {
                position = i;
                break;
            }
        }
        return position;
    }


    /**
     * Menginisiasi view yang berada di dalam grafik
     */
    private void initViews(final String jenis) {

        // A new layout is inflated on each call, so the spinners, pickers and listeners below are
        // bound to fresh views rather than reused ones.
        View view = View.inflate(MainActivity.main(), R.layout.interval_grafik_activity, null);
        spinnerTipe = view.findViewById(R.id.spinner_interval_select_grafik);
        spinnerStandar = view.findViewById(R.id.spinner_interval_date_grafik);
        spinnerPilihBulan = view.findViewById(R.id.spinner_pilih_bulan);
        spinnerPilihTahun = view.findViewById(R.id.spinner_pilih_tahun);
        viewCustomInterval = view.findViewById(R.id.interval_custom_view_grafik);
        viewBulanInterval = view.findViewById(R.id.linear_bulan_interval_view);
        viewTahunInterval = view.findViewById(R.id.linear_tahun_interval_view);
        textStartInterval = view.findViewById(R.id.text_start_date_interval_grafik);
        textEndInterval = view.findViewById(R.id.text_end_date_interval_grafik);
        Button btnOk = view.findViewById(R.id.btn_ok_interval_grafik);
        Button btnCancel = view.findViewById(R.id.btn_cancel_interval_grafik);
        spinnerTipe.setAdapter(setSpinnerAdapter(R.array.spinner_interval_type));
        spinnerStandar.setAdapter(setSpinnerAdapter(R.array.spinner_interval_type_standar));
        spinnerPilihBulan.setAdapter(setSpinnerAdapter(R.array.spinner_interval_month));
        spinnerPilihTahun.setAdapter(setSpinnerAdapter(R.array.spinner_interval_years));

        // Shows the last confirmed custom range, or the current month if none has been confirmed
        // yet.
        textStartInterval.setText(startIntervalString);
        textEndInterval.setText(endIntervalString);
        customDialog = new DialogHelper.CustomDialog(MainActivity.main(), view);
        final TextDateTimePicker start = new TextDateTimePicker(MainActivity.main(), textStartInterval, TextDateTimePicker.DATE_TYPE, "yyyy-MM-dd");
        final TextDateTimePicker end = new TextDateTimePicker(MainActivity.main(), textEndInterval, TextDateTimePicker.DATE_TYPE, "yyyy-MM-dd");
        // Stops the end picker from going before the start date. The start picker's listener below
        // refreshes this bound each time a new start date is confirmed.
        end.setMinDate(DateTimeHelper.convertStringToDate(textStartInterval.getText().toString(), "yyyy-MM-dd"));
        start.setListener(new EdittextDateTimePicker.DateTimeListener() {
            @Override
            public void onDateTimeConfirmed(String date) {
                end.setMinDate(DateTimeHelper.convertStringToDate(textStartInterval.getText().toString(), "yyyy-MM-dd"));
            }
        });
        // Position 0 hides the custom range and reapplies the month/year visibility for the
        // current standard option. Any other position shows the range and hides both pickers.
        spinnerTipe.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) {
                    spinnerStandar.setVisibility(View.VISIBLE);
                    viewCustomInterval.setVisibility(View.GONE);
                    setSpinnerStandard(spinnerStandar.getSelectedItemPosition());
                } else {
                    spinnerStandar.setVisibility(View.VISIBLE);
                    viewCustomInterval.setVisibility(View.VISIBLE);
                    viewTahunInterval.setVisibility(View.GONE);
                    viewBulanInterval.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // OK runs validation and saving; cancel closes without touching preferences or fields.
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmGraph(jenis);
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                customDialog.dismiss();
            }
        });

    }

    /**
     * Mengatur ulang values di spinner
     */
    private void refreshSpinners(String jenis) {
        // Stays empty for an unrecognised jenis, in which case neither branch at the end changes
        // the type or standard spinner.
        String tipeInterval = "";
        if (jenis.equalsIgnoreCase(GRAPH_PEMASUKAN)) {
            tipeInterval = App.app().preferencesHelper.getTipeInterval(jenis, TIPE_INTERVAL_STANDAR);
            Utils.LoggingError("tipeInterval", " tipe : " + tipeInterval);
            // Converts the stored month to a spinner position, so month 3 selects position 2.
            spinnerPilihBulan.setSelection(bulanIntervalPemasukan - 1);
            spinnerPilihTahun.setSelection(getSpinnerPosition(spinnerPilihTahun, tahunIntervalPemasukan));
        } else if (jenis.equalsIgnoreCase(GRAPH_PENGELUARAN)) {
            tipeInterval = App.app().preferencesHelper.getTipeInterval(jenis, TIPE_INTERVAL_STANDAR);
            Utils.LoggingError("tipeInterval", " tipe : " + tipeInterval);
            spinnerPilihTahun.setSelection(getSpinnerPosition(spinnerPilihTahun, tahunIntervalPengeluaran));
            spinnerPilihBulan.setSelection(bulanIntervalPengeluaran - 1);
        } else if (jenis.equalsIgnoreCase(GRAPH_KEPERLUAN_PENGELUARAN) || jenis.equalsIgnoreCase(GRAPH_ASAL_PEMASUKAN)) {
            tipeInterval = App.app().preferencesHelper.getTipeInterval(jenis, TIPE_INTERVAL_CUSTOM);
            Utils.LoggingError("tipeInterval", " tipe : " + tipeInterval);
            spinnerTipe.setSelection(1);
            spinnerTipe.setEnabled(false);
            spinnerStandar.setSelection(0);
            spinnerStandar.setEnabled(false);
        }
        // When restoring the standard option, GRAPH_PEMASUKAN defaults to STANDAR_INTERVAL_PERHARI
        // and every other kind to STANDAR_INTERVAL_PERBULAN. An unrecognised saved value leaves
        // spinnerStandar where it is.
        if (tipeInterval.equalsIgnoreCase(TIPE_INTERVAL_STANDAR)) {

            spinnerTipe.setSelection(0);

            String standarInterval = "";
            if (jenis.equalsIgnoreCase(GRAPH_PEMASUKAN)) {
                standarInterval = App.app().preferencesHelper.getStandarIntervall(jenis, STANDAR_INTERVAL_PERHARI);
            } else {
                standarInterval = App.app().preferencesHelper.getStandarIntervall(jenis, STANDAR_INTERVAL_PERBULAN);
            }

            if (standarInterval.equalsIgnoreCase(STANDAR_INTERVAL_PERHARI)) {
                spinnerStandar.setSelection(0);
            } else if (standarInterval.equalsIgnoreCase(STANDAR_INTERVAL_PERMINGGU)) {
                spinnerStandar.setSelection(1);
            } else if (standarInterval.equalsIgnoreCase(STANDAR_INTERVAL_PERBULAN)) {
                spinnerStandar.setSelection(2);
            } else if (standarInterval.equalsIgnoreCase(STANDAR_INTERVAL_PERTAHUN)) {
                spinnerStandar.setSelection(3);
            }

        } else if (tipeInterval.equalsIgnoreCase(TIPE_INTERVAL_CUSTOM)) {
            spinnerTipe.setSelection(1);
        }
    }

    /**
     * Mengatur spinner adapter dari array yang diberikan
     *
     * @param arrID Integer Array asal spinner adapter dibuat
     * @return ArrayAdapter baru yang berasal dari array string yang diberikan
     */
    private ArrayAdapter<String> setSpinnerAdapter(int arrID) {
        // Rows use list_item_checked as their layout, and the items come from the string array
        // with the given resource id.
        return new ArrayAdapter<>(MainActivity.main(),
                R.layout.list_item_checked, App.app().getResources().getStringArray(arrID));
    }

    /**
     * Mengatur visibilitas komponen-komponen view di bawah spinner standar
     *
     * @param posisiStandar Posisi spinner standar yang dipilih sekarang
     */
    private void setSpinnerStandard(int posisiStandar) {
        // The custom type hides both pickers. Otherwise option 0 shows the month picker, options 1
        // and 2 the year picker, and option 3 neither.
        if (spinnerTipe.getSelectedItemPosition() == 1) {
            viewBulanInterval.setVisibility(View.GONE);
            viewTahunInterval.setVisibility(View.GONE);
        } else {
            if (posisiStandar == 0) {
                viewBulanInterval.setVisibility(View.VISIBLE);
                viewTahunInterval.setVisibility(View.GONE);
            } else if (posisiStandar == 1 || posisiStandar == 2) {
                viewBulanInterval.setVisibility(View.GONE);
                viewTahunInterval.setVisibility(View.VISIBLE);
            } else {
                viewBulanInterval.setVisibility(View.GONE);
                viewTahunInterval.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Read by the chart code after onRefreshChart; each value stays at the constructor's default
     * until a matching dialog is confirmed.
     */
    public int getBulanIntervalPemasukan() {
        return bulanIntervalPemasukan;
    }

    public int getBulanIntervalPengeluaran() {
        return bulanIntervalPengeluaran;
    }

    public String getEndIntervalString() {
        return endIntervalString;
    }

    public String getStartIntervalString() {
        return startIntervalString;
    }

    public String getTahunIntervalPemasukan() {
        return tahunIntervalPemasukan;
    }

    public String getTahunIntervalPengeluaran() {
        return tahunIntervalPengeluaran;
    }

    /**
     * Menampilkan dialog interval grafik
     */
    public void showInterval(String jenis) {
        // initViews must run first because refreshSpinners and the listener below use the views it
        // creates.
        initViews(jenis);
        refreshSpinners(jenis);
        // Attached after refreshSpinners has set the restored positions; each later change of
        // standard option updates which picker is visible.
        spinnerStandar.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                setSpinnerStandard(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        customDialog.show();
    }
}
