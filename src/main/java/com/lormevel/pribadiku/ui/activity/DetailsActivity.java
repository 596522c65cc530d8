/*
 * Shows one saved income, outcome or mutation record, which it loads by the category and id extras
 * it receives, and lets the user preview its photo, edit it or delete it. onCreate reads the
 * extras, fills the views through refreshDetails and registers three listeners on the shared view
 * models in App. Those listeners reload the screen on an update, and on a delete they show a toast
 * and close the activity. onResume reloads the screen again, and onDestroy removes the listeners
 * it registered.
 */
package com.lormevel.pribadiku.ui.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.lormevel.pribadiku.App;
import com.lormevel.pribadiku.R;
import com.lormevel.pribadiku.helper.AdmobHelper;
import com.lormevel.pribadiku.helper.CurrencyHelper;
import com.lormevel.pribadiku.helper.DateTimeHelper;
import com.lormevel.pribadiku.helper.Helper;
import com.lormevel.pribadiku.helper.ScalingUtilities;
import com.lormevel.pribadiku.helper.Utils;
import com.lormevel.pribadiku.helper.db.DBQuery;
import com.lormevel.pribadiku.model.HistoryData;
import com.lormevel.pribadiku.model.Income;
import com.lormevel.pribadiku.model.Outcome;
import com.lormevel.pribadiku.model.WalletInOut;
import com.lormevel.pribadiku.viewmodel.VMIncome;
import com.lormevel.pribadiku.viewmodel.VMMutation;
import com.lormevel.pribadiku.viewmodel.VMOutcome;

import java.io.File;

/**
 * Serves as its own click listener, but only the photo preview button is routed here.
 */
public class DetailsActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Used only by the intent logging in onCreate, while refreshDetails logs under a literal tag.
     */
    private static final String TAG = "DetailsFragment";

    private TextView tvCategory, tvDateInput, tvTitle, tvDate, tvSourceNeed, tvTitleData, tvSourceNeedData, tvDateData, tvTotalAmount, tvPaymentType, tvDesc;
    private View vPaymentType;

    private ImageButton btnImage;

    /**
     * Both come from the launching intent, and every load, edit and delete is keyed on this pair.
     */
    private String id;
    private int category;

    /**
     * Kept so that onClick can open the full photo, and onClick checks again that the file exists
     * before using it.
     */
    private File fileImage;

    /**
     * Holds the last toast so the next one can cancel it instead of queueing behind it.
     */
    private Toast toast;

    /**
     * The update and delete callbacks do not read the record they are passed; refreshDetails
     * reloads by this activity's own id, and a delete simply closes the screen.
     */
    private final VMIncome.IncomeListener listenerIncome = new VMIncome.IncomeListener() {
        @Override
        public void onAddIncome(Income income) {

        }

        @Override
        public void onUpdateIncome(Income income) {
            refreshDetails();
        }

        @Override
        public void onDeleteIncome(Income income) {
            showToast("Data Pemasukan Berhasil Terhapus!");
            finish();
        }

        @Override
        public void onIncomeError(String error) {
            showToast(error);
        }
    };

    private final VMOutcome.OutcomeListener listenerOutcome = new VMOutcome.OutcomeListener() {
        @Override
        public void onAddOutcome(Outcome outcome) {

        }

        @Override
        public void onUpdateOutcome(Outcome outcome) {
            refreshDetails();
        }

        @Override
        public void onDeleteOutcome(Outcome outcome) {
            showToast("Data Pengeluaran Berhasil Terhapus!");
            finish();
        }

        @Override
        public void onOutcomeError(String error) {
            showToast(error);
        }
    };

    /**
     * Has no update callback, because mutations are never edited from this screen
     * (refreshMenuAction hides the edit item).
     */
    private final VMMutation.MutationListener listenerMutation = new VMMutation.MutationListener() {
        @Override
        public void onAddMutation(WalletInOut walletInOut) {

        }

        @Override
        public void onDeleteMutation(WalletInOut walletInOut) {
            showToast("Data Mutasi Berhasil Terhapus!");
            finish();
        }

        @Override
        public void onMutationError(String error) {
            showToast(error);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.details_view);
        // Keeps the keyboard closed, since this screen only displays data.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        initViews();

        if (getIntent() != null) {
            Intent it = getIntent();

            // A missing category extra defaults to 0, and refreshDetails then leaves every view
            // untouched.
            category = it.getIntExtra("category", 0);
            id = it.getStringExtra("id");
            Utils.LoggingError(TAG, "category : " + category);
            Utils.LoggingError(TAG, "id : " + id);

            // onResume calls this again, so the screen is rebuilt after returning from an edit
            // screen or the photo preview.
            refreshDetails();
        }

        // Registration is paired with removal in onDestroy, because the App-wide view models would
        // otherwise keep calling back into a finished activity.
        observeData();
    }

    private void initViews() {
        AdmobHelper admobHelper = new AdmobHelper(this);
        admobHelper.loadAdsBanner(R.id.adView_details, getString(R.string.details_activity_banner));

        tvCategory = findViewById(R.id.tv_category_details);
        tvDateInput = findViewById(R.id.tv_input_date_details);
        tvTitle = findViewById(R.id.tv_title_details);
        tvSourceNeed = findViewById(R.id.text_asal_keperluan_rincian);
        tvDate = findViewById(R.id.text_tanggal_rincian);

        tvTitleData = findViewById(R.id.tv_title_info_details);
        tvSourceNeedData = findViewById(R.id.tv_need_or_source_details);
        tvDateData = findViewById(R.id.tv_date_details);
        tvTotalAmount = findViewById(R.id.tv_total_amount_details);

        vPaymentType = findViewById(R.id.v_payment_type_details);
        tvPaymentType = findViewById(R.id.tv_payment_type_details);

        tvDesc = findViewById(R.id.tv_desc_details);
        btnImage = findViewById(R.id.btn_preview_details);
        // The button starts out wired but is hidden or shown by refreshDetails depending on
        // whether an image could be decoded.
        btnImage.setOnClickListener(this);
    }

    // Listen to view model data from this activity
    private void observeData() {
        App.app().vmIncome.addIncomeListener(listenerIncome);
        App.app().vmOutcome.addOutcomeListener(listenerOutcome);
        App.app().vmMutation.addMutationListener(listenerMutation);
    }

    /**
     * Picks the record type from category, reads that record through DBQuery by id, gathers its
     * fields into local strings and numbers, and then writes them all to the views at once. If the
     * record is not found, these defaults stay in place and the views are filled with empty text
     * and zero amounts.
     */
    private void refreshDetails() {
        if (category != 0) {
            // Both label prefixes are followed by the title-cased category name from HistoryData.
            String tvTitleTxt = "Judul " + Helper.toTitle(HistoryData.getCategoryName(category));
            String tvDateTxt = "Tanggal " + Helper.toTitle(HistoryData.getCategoryName(category));
            String tvTitleDataTxt = "";
            long tvDateInputTxt = 0;

            String tvSourceNeedDataTxt = "";
            String tvDateDataTxt = "";
            long tvTotalAmountTxt = 0;

            String tvPaymentTypeTxt = "";
            String tvDescTxt = "";

            String fileName = "";

            if (category == HistoryData.CATEGORY_INCOME) {
                tvSourceNeed.setText(R.string.source_income);
                tvCategory.setText(R.string.income);
                tvCategory.setTextColor(getResources().getColor(android.R.color.holo_green_dark));

                Income data = null;
                // Only the income lookup is guarded, and an exception leaves data null so that the
                // defaults are shown.
                try {
                    data = DBQuery.getIncome(id);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (data != null) {
                    tvTitleDataTxt = data.getTitle();
                    tvDateInputTxt = data.getInputDate();

                    tvTotalAmountTxt = data.getAmount();

                    tvDateDataTxt = data.getDate();
                    tvSourceNeedDataTxt = data.getOriginIncome();
                    // Joins the payment type and the bank account name with one space before
                    // title-casing later, e.g. type "cash" and account "Main" give "cash Main".
                    tvPaymentTypeTxt = data.getType() + " " + data.getBankAccount().getName();

                    tvDescTxt = data.getDesc();

                    fileName = data.getFullPath();
                }
            }
            else if (category == HistoryData.CATEGORY_OUTCOME) {
                tvSourceNeed.setText(R.string.outcome_need);
                tvCategory.setText(R.string.outcome);
                tvCategory.setTextColor(getResources().getColor(android.R.color.holo_red_dark));

                Outcome data = DBQuery.getOutcome(id);
                if (data != null) {
                    tvTitleDataTxt = data.getTitle();
                    tvDateInputTxt = data.getInputTime();

                    tvDateDataTxt = data.getDate();
                    tvTotalAmountTxt = data.getAmount();

                    tvSourceNeedDataTxt = data.getNeed();
                    tvPaymentTypeTxt = data.getPaymentType() + " " + data.getBankAccount().getName();

                    tvDescTxt = data.getDesc();

                    fileName = data.getFullPath();
                }
            }
            else if (category == HistoryData.CATEGORY_MUTATION) {
                // Mutations have no payment row, so that whole block is hidden.
                vPaymentType.setVisibility(View.GONE);
                tvSourceNeed.setText(R.string.need);
                tvCategory.setText(R.string.mutation);
                tvCategory.setTextColor(getResources().getColor(android.R.color.holo_green_light));

                WalletInOut data = DBQuery.getWalletInOut(id);
                if (data != null) {
                    // A mutation has no title of its own, so its title is built from the two
                    // accounts, e.g. "Wallet" and "Savings" give "Wallet -> Savings".
                    tvTitleDataTxt = data.getOriginAccount().getName() + " -> " + data.getDestinationAccount().getName();
                    tvDateInputTxt = data.getInputDate();

                    tvDateDataTxt = data.getDate();
                    tvTotalAmountTxt = data.getAmount();

                    tvSourceNeedDataTxt = data.getStatusName();
                    tvPaymentTypeTxt = data.getDestination();

                    tvDescTxt = data.getDesc();

                    fileName = data.getFullPath();
                }
            }

            // Sets the activity title to a prefix plus the raw category name.
            setTitle("Rincian " + HistoryData.getCategoryName(category));

            tvDate.setText(tvDateTxt);
            tvTitle.setText(tvTitleTxt);

            // "HH" is the 24-hour field, so 14:05 and 02:05 show as distinct times.
            tvDateInput.setText(DateTimeHelper.convertMilisToDate(tvDateInputTxt, "EEEE, dd MMM yyyy HH:mm"));

            tvTitleData.setText(Helper.toTitle(tvTitleDataTxt));

            // The stored date is parsed with the pattern yyyy-MM-dd and shown in the form dd MMM
            // yyyy.
            tvDateData.setText(DateTimeHelper.convertFormatDate(DateTimeHelper.convertStringToDate(tvDateDataTxt, "yyyy-MM-dd"), "dd MMM yyyy"));

            tvSourceNeedData.setText(Helper.toTitle(tvSourceNeedDataTxt));
            // The long amount is turned into a digit string before CurrencyHelper formats it.
            tvTotalAmount.setText(CurrencyHelper.convertToRupiah(String.valueOf(tvTotalAmountTxt)));

            tvPaymentType.setText(Helper.toTitle(tvPaymentTypeTxt));
            tvDesc.setText(tvDescTxt);

            // The thumbnail shows only when the path is non-empty, the file exists and decoding
            // returns a bitmap. Every other branch resets the button to the gallery icon and hides
            // it, so a thumbnail from an earlier refresh cannot linger.
            if (fileName != null && fileName.length() > 0) {
                fileImage = new File(fileName);
                Utils.LoggingError("DetailsActivity", "imageFullPath : " + fileName);
                Utils.LoggingError("DetailsActivity", "exist image : " + fileImage.exists());
                if (fileImage.exists()) {
                    // Asks for a bitmap sampled down for a 300 by 300 target rather than loading
                    // the full image.
                    Bitmap bmp = ScalingUtilities.decodeSampledBitmapFromFile(fileName, 300, 300);
                    if (bmp != null) {
                        btnImage.setImageBitmap(bmp);
                        btnImage.setVisibility(View.VISIBLE);
                    } else {
                        btnImage.setImageResource(android.R.drawable.ic_menu_gallery);
                        btnImage.setVisibility(View.GONE);
                    }
                } else {
                    btnImage.setImageResource(android.R.drawable.ic_menu_gallery);
                    btnImage.setVisibility(View.GONE);
                }
            } else {
                btnImage.setImageResource(android.R.drawable.ic_menu_gallery);
                btnImage.setVisibility(View.GONE);
            }
        }
    }

    private void showToast(String message) {
        // Cancelling first means rapid messages, such as an error followed by a delete, replace
        // each other.
        if (toast != null) toast.cancel();
        toast = Toast.makeText(this, message, Toast.LENGTH_LONG);
        toast.show();
    }

    /**
     * Writes the same "category" and "id" extra keys that onCreate reads, so callers should start
     * this screen through here.
     */
    public static void start(Context context, HistoryData data) {
        Intent intent = new Intent(context, DetailsActivity.class);
        intent.putExtra("category", data.getCategory());
        intent.putExtra("id", data.getIdHistory());
        context.startActivity(intent);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_preview_details: {
                if (fileImage != null && fileImage.exists()) {
                    Intent intent = new Intent(this, PhotoPreviewActivity.class);
                    // Passes the image path as a string under "foto_name", together with a flag
                    // value of 1.
                    intent.putExtra("foto_intent", 1);
                    intent.putExtra("foto_name", fileImage.toString());
                    startActivity(intent);
                }
            } break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The up arrow is enabled here, and the edit item is hidden for mutations before the menu
        // is shown.
        getMenuInflater().inflate(R.menu.menu_details, menu);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        refreshMenuAction(menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the same listener instances that observeData added, which is why they are final
        // fields.
        App.app().vmIncome.removeIncomeListener(listenerIncome);
        App.app().vmOutcome.removeOutcomeListener(listenerOutcome);
        App.app().vmMutation.removeMutationListener(listenerMutation);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Deleting needs confirmation: OK calls deleteDetails, and the null negative listener only
        // dismisses the dialog.
        if (item.getItemId() == R.id.action_delete_rincian) {
            new AlertDialog.Builder(DetailsActivity.this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                    .setTitle("Hapus Rincian")
                    .setMessage("Apakah Anda yakin akan menghapus rincian ini?")
                    .setPositiveButton("OK", (dialogInterface, i) -> deleteDetails())
                    .setNegativeButton("Batal", null)
                    .show();
        } else if (item.getItemId() == R.id.action_edit_rincian) {
            // Only income and outcome have edit screens, and each receives the same category and
            // id extras this activity was started with.
            Intent intent;
            if (category == HistoryData.CATEGORY_INCOME) {
                intent = new Intent(this, IncomeActivity.class);
                intent.putExtra("category", category);
                intent.putExtra("id", id);
                startActivity(intent);
            } else if (category == HistoryData.CATEGORY_OUTCOME) {
                intent = new Intent(this, OutcomeActivity.class);
                intent.putExtra("category", category);
                intent.putExtra("id", id);
                startActivity(intent);
            }
        } else {
            // Every other item, including the up arrow, goes back.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Called while the menu is created, and it relies on category already being set by onCreate.
     */
    public void refreshMenuAction(Menu menu) {
        MenuItem editRincian = menu.findItem(R.id.action_edit_rincian);
        if (category == HistoryData.CATEGORY_MUTATION) {
            editRincian.setVisible(false);
        }
    }

    /**
     * Sends the delete to the view model that matches category. The result arrives through that
     * model's listener above, which either finishes the activity or shows the error in a toast.
     */
    private void deleteDetails() {
        if (category == HistoryData.CATEGORY_INCOME) {
            App.app().vmIncome.deleteIncome(id);
        } else if (category == HistoryData.CATEGORY_OUTCOME) {
            App.app().vmOutcome.deleteOutcome(id);
        } else if (category == HistoryData.CATEGORY_MUTATION) {
            App.app().vmMutation.deleteMutation(id);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshDetails();
    }
}
