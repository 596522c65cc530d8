/*
 * Provides the screen for entering a new income or editing an existing one. onCreate builds the
 * views, then getIntentData loads a stored income when the intent carries the income category;
 * that fills the form and puts the screen in edit mode by setting the income field. The save menu
 * item runs checkIncomeField, which validates the form and, after a confirmation dialog, has
 * addNewIncome or updateIncomeData build the Income and pass it with the optional photo file to
 * the shared income view model. Results come back through listeners that observeData registers and
 * onDestroy removes; they show messages, close the screen or reload the source and bank account
 * lists.
 */
package com.lormevel.pribadiku.ui.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.lormevel.pribadiku.App;
import com.lormevel.pribadiku.R;
import com.lormevel.pribadiku.helper.AdmobHelper;
import com.lormevel.pribadiku.helper.CurrencyHelper;
import com.lormevel.pribadiku.helper.CustomDialogHelper;
import com.lormevel.pribadiku.helper.DateTimeHelper;
import com.lormevel.pribadiku.helper.Helper;
import com.lormevel.pribadiku.helper.ScalingUtilities;
import com.lormevel.pribadiku.helper.Utils;
import com.lormevel.pribadiku.helper.ViewHelper;
import com.lormevel.pribadiku.helper.db.DBQuery;
import com.lormevel.pribadiku.model.BankAccount;
import com.lormevel.pribadiku.model.HistoryData;
import com.lormevel.pribadiku.model.Income;
import com.lormevel.pribadiku.model.SourceNeed;
import com.lormevel.pribadiku.ui.uihelper.CurrencyWatcher;
import com.lormevel.pribadiku.ui.uihelper.DateTimePickerDialog;
import com.lormevel.pribadiku.ui.uihelper.DialogHelper;
import com.lormevel.pribadiku.ui.uihelper.PickImageHelper;
import com.lormevel.pribadiku.ui.uihelper.SaldoView;
import com.lormevel.pribadiku.ui.uihelper.SpinnerListBankAccounts;
import com.lormevel.pribadiku.ui.uihelper.sourceneed.SpinnerAdapterSourceNeed;
import com.lormevel.pribadiku.viewmodel.VMBankAccount;
import com.lormevel.pribadiku.viewmodel.VMIncome;
import com.lormevel.pribadiku.viewmodel.VMSourceNeed;

import java.io.File;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class IncomeActivity extends AppCompatActivity implements View.OnClickListener {


  private static final String TAG = "IncomeFragment";
  public Spinner spinnerSourceIncome;
  public Spinner spinnerTypeIncome;
  public EditText etAmount;
  public EditText etTitle;
  public EditText etDesc;
  public EditText etDate;
  public Button btnAddImage;
  public Button btnUpdateImage, btnDeleteImage;
  public ImageButton btnImage;
  public CustomDialogHelper customDialogHelper;
  public View vButtonsImage;
  private SaldoView saldoView;
  /**
   * Filled in place by refreshOriginIncome and shared with adapterSourceIncome, so positions here
   * match spinner positions, which refreshIncomeView relies on when it selects a source by index.
   */
  private final ArrayList<SourceNeed> listSourceIncome = new ArrayList<>();
  public DateTimePickerDialog dateTimePickerDialog;
  /**
   * Null when the source list is empty; the save methods then throw on getName and end in their
   * catch block.
   */
  private SourceNeed selectedSource;
  private final ArrayList<BankAccount> listBankAccount = new ArrayList<>();
  private SpinnerAdapterSourceNeed adapterSourceIncome;
  private LinearLayout viewBankAccount;
  private AdmobHelper admobHelper;
  public SpinnerListBankAccounts spinnerBankAccount;
  private PickImageHelper pickImageHelper;
  /**
   * The current photo for the form, or null; it is passed with the income on insert or update and
   * is replaced by picking, cleared by clear or deletePhoto, and set from the stored path in edit
   * mode.
   */
  private File fileImage;
  /**
   * Kept so showToast can cancel the previous toast before showing the next one.
   */
  private Toast toast;
  /**
   * Null means a new entry and non-null means an edit. refreshTitle and checkIncomeField branch on
   * it, and clear resets it to null.
   */
  private Income income;

  private void addNewIncome() {
    try {
      String title = etTitle.getText().toString();
      String origin = selectedSource.getName();
      // An empty title falls back to the source name, so with a source named Gaji and no title the
      // income is saved with the title Gaji.
      if (title.length() == 0) title = origin;
      (income = new Income())
          .setTitle(title)
          .setAmount(CurrencyHelper.convertRupiahToNumber(etAmount.getText()
                                                              .toString()))
          .setInputDate(Calendar.getInstance().getTimeInMillis())
          .setDate(etDate.getText()
                       .toString())
          .setOriginIncome(origin)
          .setType(spinnerTypeIncome.getSelectedItem()
                                    .toString())
          .setDesc(etDesc.getText()
                         .toString())
          .setUsername(App.USER_DATA.getUsername());
      // A tunai type stores the literal tunai in place of a bank account id; any other type takes
      // the id of the account chosen in the bank account spinner.
      if (income.getType()
                .equalsIgnoreCase("tunai")) {
        income.setIdBankAccount("tunai");
      } else {
        income.setIdBankAccount(spinnerBankAccount.getSelectedItem()
                                                  .getIdBankAccount());
      }

      // The id is derived from the input time in milliseconds together with the username, so it
      // can only be built after setInputDate has run.
      income.setIdIncome(Income.buildIdIncome(String.valueOf(income.getInputDate()), App.USER_DATA.getUsername()));

      // Success or failure is reported back through listenerIncome rather than returned here.
      App.app().vmIncome.insertIncome(income, fileImage);

    } catch(Exception e) {
      e.printStackTrace();
      showToast(getString(R.string.failed_to_save_income_message));
    }
  }

  private void getIntentData() {
    if(getIntent() == null) return;
    Intent i = getIntent();
    // A missing category extra reads as 0, and only the income category loads anything; other
    // categories leave the form in new-entry mode.
    int cat = i.getIntExtra("category", 0);
    String id = i.getStringExtra("id");
    if(cat == HistoryData.CATEGORY_INCOME) {
      try {
        // A failed lookup leaves income null, so the screen stays a blank new-entry form.
        income = DBQuery.getIncome(id);
      } catch(Exception e) {
        e.printStackTrace();
      }
      if(income == null) return;
      // Must run after initViews, because it writes into the views and matches against
      // listSourceIncome, which initViews fills.
      refreshIncomeView();
      refreshTitle();
    }
  }

  private void initViews() {
    saldoView = new SaldoView(this);
    // Loads the balance view once here; listenerBankAccount reloads it whenever an account is
    // added, updated or deleted.
    saldoView.refreshBankAccounts();

    admobHelper = new AdmobHelper(this);
    admobHelper.loadAdsBanner(R.id.adView_income, getString(R.string.main_activity_banner));
    etTitle = findViewById(R.id.et_title_income);
    etAmount = findViewById(R.id.et_amount_income);
    etDesc = findViewById(R.id.et_desc_income);
    etTitle.setFilters(Helper.inputFilters);
    etDesc.setFilters(Helper.inputFilters);

    final CurrencyWatcher currencyWatcher = new CurrencyWatcher(etAmount);
    // Only the before and after callbacks are forwarded to CurrencyWatcher; onTextChanged is left
    // empty.
    etAmount.addTextChangedListener(new TextWatcher() {
      @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        currencyWatcher.beforeTextChanged(s, start, count, after);
      }
      @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
      }
      @Override public void afterTextChanged(Editable s) {
        currencyWatcher.afterTextChanged(s);
      }
    });

    etDate = findViewById(R.id.tv_date_income);
    etDate.setOnClickListener(this);
    // New entries start with today's date in the yyyy-MM-dd pattern; edit mode overwrites it in
    // refreshIncomeView.
    etDate.setText(DateTimeHelper.getDateNowCustomString("yyyy-MM-dd"));

    vButtonsImage = findViewById(R.id.v_buttons_for_photo_income);
    btnAddImage = findViewById(R.id.btn_add_photo_income);
    btnUpdateImage = findViewById(R.id.btn_update_photo_income);
    btnDeleteImage = findViewById(R.id.btn_delete_photo_income);
    btnAddImage.setOnClickListener(this);
    btnUpdateImage.setOnClickListener(this);
    btnDeleteImage.setOnClickListener(this);

    btnImage = findViewById(R.id.btn_camera_income);
    btnImage.setOnClickListener(this);

    customDialogHelper =
        new CustomDialogHelper(this, HistoryData.CATEGORY_INCOME);
    spinnerSourceIncome = findViewById(R.id.spinner_origin_income);
    spinnerTypeIncome = findViewById(R.id.et_type_income);
    findViewById(R.id.btn_add_category_income).setOnClickListener(this);
    findViewById(R.id.btn_add_new_bank_account).setOnClickListener(this);
    viewBankAccount = findViewById(R.id.ll_bank_accounts_view);
    // Position 0 of this adapter hides the bank account row and position 1 shows it, as the
    // selection listener below does; refreshIncomeView uses the same positions.
    ArrayAdapter<String> paymentAdapter = new ArrayAdapter<String>(this, R.layout.list_item_checked, App.paymentType);
    spinnerTypeIncome.setAdapter(paymentAdapter);
    spinnerTypeIncome.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Bank account selection is only shown for non-cash payment types
        switch(position) {
          case 0:
            viewBankAccount.setVisibility(View.GONE);
            break;
          case 1:
            viewBankAccount.setVisibility(View.VISIBLE);
            break;
          // Any position past 1 leaves the bank account row as it was.
          default:
            break;
        }
      }

      @Override
      public void onNothingSelected(AdapterView<?> parent) {
      }
    });

    // load data Asal Pendapatan
    spinnerSourceIncome.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Updates selectedSource on user selection; refreshOriginIncome also sets it directly
        // after each reload.
        selectedSource = (SourceNeed) parent.getSelectedItem();
      }

      @Override
      public void onNothingSelected(AdapterView<?> parent) {

      }
    });
    spinnerBankAccount = new SpinnerListBankAccounts((Spinner)findViewById(R.id.spinner_bank_accounts), null);
    // Fills the source list and adapter before getIntentData runs, so an edited income can find
    // its source position.
    refreshOriginIncome();
  }

  private void observeData() {
    // The three listeners stay registered for the activity's whole life and are removed in
    // onDestroy, in the same order.
    App.app().vmIncome.addIncomeListener(listenerIncome);
    App.app().vmSourceNeed.addListener(listenerSourceNeed);
    App.app().vmBankAccount.addBankAccountListener(listenerBankAccount);
  }

  private void refreshIncomeView() {
    etTitle.setText(income.getTitle());
    // The stored number is formatted back to the Rupiah text the amount field works with; the save
    // methods turn it into a number again.
    etAmount.setText(CurrencyHelper.convertToRupiah(String.valueOf(income.getAmount())));
    etDesc.setText(income.getDesc());
    etDate.setText(income.getDate());
    spinnerSourceIncome.setSelected(true);
    int i, posAsal = 0;
    // Matching is a case-insensitive test on the whole name. If nothing matches,
    // the selection falls back to position 0.
    for(i = 0; i < listSourceIncome.size(); i++) {
      if(listSourceIncome.get(i)
                         .getName()
                         .equalsIgnoreCase(income.getOriginIncome())) {
        // With sources Gaji, Bonus and Hadiah and a stored origin of bonus, the loop stops at i =
        // 1 and the spinner selects Bonus.
        posAsal = i;
        Utils.LoggingError("posAsal", "i : "+listSourceIncome.get(i));
        Utils.LoggingError("posAsal", "getAsalKeperluan : "+income.getOriginIncome());
        break;
      }
    }
    Utils.LoggingError("posAsal", "pos : "+posAsal);
    spinnerSourceIncome.setSelection(posAsal);
    spinnerTypeIncome.setSelected(true);
    if(income.getType()
             .equalsIgnoreCase("tunai")) {
      // A tunai type selects position 0, hiding the bank account row; every other type selects
      // position 1 and shows it.
      spinnerTypeIncome.setSelection(0);
    } else spinnerTypeIncome.setSelection(1);
    // A stored path becomes the current photo; refreshImage still falls back to the placeholder if
    // the file no longer exists.
    fileImage = income.getFullPath() != null ? new File(income.getFullPath()) : null;
    refreshImage();
  }

  private void showDialogSuccess() {
    new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
        .setCancelable(false)
        .setTitle(R.string.update_success)
        .setMessage(R.string.update_success_desc)
        .setPositiveButton(android.R.string.ok, (dialog, which) -> {
          dialog.dismiss();
          // The fullscreen ad is started before finish, so the screen closes right after the user
          // confirms.
          admobHelper.initializeAdFullscreen(getString((R.string.edit_full_ads)));
          finish();
        })
        .show();
  }

  private void showToast(String message) {
    if(toast != null) toast.cancel();
    toast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
    toast.show();
  }

  /**
   * Reuses the loaded income, so its id and username are kept while all form fields and the input
   * time are overwritten.
   */
  private void updateIncomeData() {
    try {
      String title = etTitle.getText().toString();
      String origin = selectedSource.getName();
      if (title.length() == 0) title = origin;
      income.setTitle(title)
          .setAmount(CurrencyHelper.convertRupiahToNumber(etAmount.getText()
                                                              .toString()))
          .setInputDate(Calendar.getInstance().getTimeInMillis())
          .setDate(etDate.getText()
                       .toString())
          .setOriginIncome(origin)
          .setType(spinnerTypeIncome.getSelectedItem()
                                    .toString())
          .setDesc(etDesc.getText()
                         .toString());
      if (income.getType()
                .equalsIgnoreCase("tunai")) {
        income.setIdBankAccount("tunai");
      } else {
        // As in addNewIncome, a non-tunai type takes its account id from the bank account spinner.
        income.setIdBankAccount(spinnerBankAccount.getSelectedItem()
                                                  .getIdBankAccount());
      }
      // The result returns through listenerIncome.onUpdateIncome, which shows the success dialog.
      App.app().vmIncome.updateIncome(income, fileImage);
    } catch(Exception e) {
      // Failures during an update are logged and reported to the user as a save-failed toast.
      e.printStackTrace();
      showToast(getString(R.string.failed_to_save_income_message));
    }
  }

  public void addPhoto() {
    // An existing photo opens the full preview; with no photo, or with a path whose file is gone,
    // the camera or gallery chooser opens instead.
    if(fileImage != null && fileImage.exists()) {
      Intent intent = new Intent(this, PhotoPreviewActivity.class);
      intent.putExtra("foto_intent", 1);
      intent.putExtra("foto_name", fileImage.toString());
      startActivity(intent);
    } else {
      updatePhoto();
    }
  }

  /**
   * Checks run in a fixed order and stop at the first failure: amount, date, that at least one
   * source exists, then the type. Only when all pass does a confirmation dialog appear, which adds
   * when income is null and updates otherwise.
   */
  public void checkIncomeField() {
    // A true result from checkField is treated as an empty field.
    if (ViewHelper.checkField(etAmount)) {
      showToast(getString(R.string.cannot_empty_, "Jumlah Pemasukan"));
    } else if (ViewHelper.checkField(etDate)) {
      showToast(getString(R.string.cannot_empty_, "Tanggal"));
    } else if (listSourceIncome.size() == 0) {
      showToast("Tambahkan Asal Pemasukan");
      // With no sources at all, the add-source dialog opens at once, so the user can create one
      // before saving.
      customDialogHelper.showCustomDialog();
    } else if (spinnerTypeIncome.getSelectedItem()
                                .toString()
                                .equalsIgnoreCase("")) {
      spinnerTypeIncome.requestFocus();
      showToast("Jenis Pemasukan " + getString(R.string.cannot_empty));
    }
    else if (income == null) {
      new DialogHelper.ConfirmationDialog(this, () -> {
        addNewIncome();
      }).show(
        "Tambah Pemasukan", "Apakah Anda yakin akan menambahkan pemasukan sebesar "+CurrencyHelper.convertToRupiah(etAmount.getText().toString())+"?", "Batal", "OK");
    } else {
      new DialogHelper.ConfirmationDialog(this, () -> {
        updateIncomeData();
      }).show("Update Pemasukan", "Apakah Anda yakin untuk mengubah pemasukan ini?", "Batal", "OK");
    }
  }

  /**
   * Resets every field and sets income to null, so the next save adds a new income instead of
   * updating the one that was loaded. The silent flag suppresses only the confirmation toast.
   */
  public void clear(boolean silent) {
    etTitle.setText("");
    etTitle.setError(null);
    etAmount.setText("");
    etAmount.setError(null);
    etDate.setText(DateTimeHelper.getDateNowCustomString("yyyy-MM-dd"));
    etDate.setError(null);
    spinnerSourceIncome.setSelection(0);
    etDesc.setText("");
    spinnerTypeIncome.setSelection(0);
    btnImage.setImageResource(android.R.drawable.ic_menu_camera);
    vButtonsImage.setVisibility(View.GONE);
    if(!silent)
      showToast(getString(R.string.fields_cleared));
    income = null;
    fileImage = null;
    // With fileImage now null, refreshImage ends on the gallery placeholder and shows the
    // add-photo button again.
    refreshImage();
  }

  public void deletePhoto() {
    new DialogHelper.ConfirmationDialog(this, () -> {
      // The photo is cleared from the form only when deleteByFile reports success; on failure the
      // file and preview stay.
      if(DBQuery.deleteByFile(fileImage)) {
        showToast(getString(R.string.photo_deleted_success));
        fileImage = null;
        refreshImage();
      } else {
        showToast(getString(R.string.failed_delete_photo));
      }
    }).show(getString(R.string.delete_photo_),
        getString(R.string.delete_photo_confirmation),
        getString(R.string.cancel),
        getString(R.string.delete)
    );
  }

  @Override
  public void onClick(View v) {
    // The add-photo button and the camera image button share one path through addPhoto; update
    // skips the preview and opens the chooser directly.
    switch (v.getId()) {
      case R.id.tv_date_income:
        showDatePicker();
        break;
      case R.id.btn_add_new_bank_account:
        Intent intent = new Intent(this, BankAccountsActivity.class);
        startActivity(intent);
        break;
      case R.id.btn_add_category_income:
        customDialogHelper.showCustomDialog();
        break;
      case R.id.btn_add_photo_income:
      case R.id.btn_camera_income:
        addPhoto();
        break;
      case R.id.btn_update_photo_income:
        updatePhoto();
        break;
      case R.id.btn_delete_photo_income:
        deletePhoto();
        break;
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The pick helper and its listener are set up before the layout and views are built.
    pickImageHelper = new PickImageHelper(this, listenerPickImage);
    setContentView(R.layout.income_view);
    // Keeps the keyboard closed when the screen opens.
    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    initViews();
    // Views must exist before getIntentData fills them, and observeData runs last, once the form
    // is ready.
    getIntentData();
    observeData();
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.menu_input, menu);
    ActionBar ab = getSupportActionBar();
    if (ab != null) ab.setDisplayHomeAsUpEnabled(true);
    // Called here as well as in getIntentData, so the title matches edit or new mode once the menu
    // exists.
    refreshTitle();
    return super.onCreateOptionsMenu(menu);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    App.app().vmIncome.removeIncomeListener(listenerIncome);
    App.app().vmSourceNeed.removeListener(listenerSourceNeed);
    App.app().vmBankAccount.removeBankAccountListener(listenerBankAccount);
    // The bank account spinner holds its own listeners, which are released here together with the
    // view model listeners.
    spinnerBankAccount.removeListeners();
  }

  @Override
  public boolean onOptionsItemSelected(@NonNull MenuItem item) {
    int id = item.getItemId();
    if(id == R.id.action_input_clear) {
      clear(false);
      return true;
    } else if(id == R.id.action_input_save) {
      checkIncomeField();
      return true;
    }
    // Any other item, such as the home arrow, is handled as a back press.
    onBackPressed();
    return super.onOptionsItemSelected(item);
  }

  public void refreshImage() {
    if(fileImage != null && fileImage.exists()) {
      // Decoding is sampled to about 300 by 300 pixels to keep the preview small; a null decode
      // falls through to the placeholder below.
      Bitmap image = ScalingUtilities.decodeSampledBitmapFromFile(fileImage.getPath(), 300, 300);
      if(image != null) {
        btnAddImage.setVisibility(View.GONE);
        btnImage.setImageBitmap(image);
        vButtonsImage.setVisibility(View.VISIBLE);
        return;
      }
    }
    // Reached when there is no file, the file is missing or decoding failed; the preview becomes a
    // placeholder and the image buttons are hidden.
    btnImage.setImageResource(android.R.drawable.ic_menu_gallery);
    btnAddImage.setVisibility(View.VISIBLE);
    vButtonsImage.setVisibility(View.GONE);
  }

  public void refreshOriginIncome() {
    // Clearing and refilling the same list, rather than replacing it, keeps the adapter bound to
    // it, so notifyDataSetChanged is enough to show the new items.
    listSourceIncome.clear();
    listSourceIncome.addAll(DBQuery.getNeedsOrSource(HistoryData.CATEGORY_INCOME));
    // The adapter is created and attached only on the first call; later calls reuse it.
    if(adapterSourceIncome == null) {
      adapterSourceIncome = new SpinnerAdapterSourceNeed(this, listSourceIncome);
      spinnerSourceIncome.setAdapter(adapterSourceIncome);
    }
    adapterSourceIncome.notifyDataSetChanged();
    // Reads the selection directly so selectedSource is set even before the spinner's selection
    // listener runs; an empty list leaves it null.
    selectedSource = (SourceNeed) spinnerSourceIncome.getSelectedItem();
  }

  public void refreshTitle() {
    setTitle(income == null ? R.string.new_income : R.string.update_income);
  }

  public void showDatePicker() {
    // The picker is created once on first use and reused; its listener writes the chosen date text
    // into etDate.
    if(dateTimePickerDialog == null) {
      dateTimePickerDialog = new DateTimePickerDialog(this);
      dateTimePickerDialog.setDateListener((cal, y, m, d, dateText) -> etDate.setText(dateText));
    }
    dateTimePickerDialog.showDatePicker();
  }

  public void updatePhoto() {
    new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
        .setTitle(R.string.add_photo)
        .setItems(new String[]{getString(R.string.from_camera), getString(R.string.from_gallery), getString(R.string.cancel)}, (d, i) -> {
          // Camera and gallery results come back through listenerPickImage; the third item only
          // dismisses the dialog.
          switch(i) {
            case 0:
              pickImageHelper.pickFromCamera();
              break;
            case 1:
              pickImageHelper.pickFromGallery();
              break;
            case 2:
              d.dismiss();
              break;
          }
        }).show();
  }

  private final PickImageHelper.PickImageListener listenerPickImage = new PickImageHelper.PickImageListener() {
    @Override
    public void onImagePickedError(String message) {
      new DialogHelper.InfoDialog(IncomeActivity.this, null).show(message);
    }

    @Override
    public void onImagePicked(File fileImage) {
      // The picked file replaces the current photo, and the preview is refreshed from it.
      IncomeActivity.this.fileImage = fileImage;
      refreshImage();
    }
  };
  private final VMIncome.IncomeListener listenerIncome = new VMIncome.IncomeListener() {
    @Override
    public void onIncomeError(String info) {
      showToast(info);
    }

    @Override
    public void onAddIncome(Income income) {
      // The amount is formatted with the device's default number format, so 1500000 shows as
      // 1,500,000 in an English locale.
      showToast(getString(R.string.add_income_success_message, NumberFormat.getNumberInstance().format(income.getAmount())));
      admobHelper.initializeAdFullscreen(getString((R.string.income_full_ads)));
      // After a successful add, the new income opens in the details screen and this form closes.
      DetailsActivity.start(IncomeActivity.this, new HistoryData(income));
      finish();
    }

    @Override
    public void onUpdateIncome(Income income) {
      showToast(getString(R.string.update_success));
      // The success dialog only finishes the activity once the user taps OK.
      showDialogSuccess();
    }

    @Override
    public void onDeleteIncome(Income income) {
    }
  };
  private final VMSourceNeed.SourceNeedListener listenerSourceNeed = new VMSourceNeed.SourceNeedListener() {
    @Override
    public void onAddSourceNeed(SourceNeed sourceNeed) {
      // Reloading on add lets a source created through the add-category dialog appear in the
      // spinner right away.
      refreshOriginIncome();
    }

    @Override
    public void onDeleteSourceNeed(SourceNeed sourceNeed) {
      refreshOriginIncome();
    }

    @Override
    public void onSourceNeedError(String info) {
    }
  };
  private final VMBankAccount.BankAccountListener listenerBankAccount = new VMBankAccount.BankAccountListener() {
    @Override
    public void onAddBankAccount(BankAccount bankAccount) {
      // Each account change reloads the balance view so the shown totals stay current.
      saldoView.refreshBankAccounts();
    }
    @Override
    public void onUpdateBankAccount(BankAccount bankAccount) {
      saldoView.refreshBankAccounts();
    }
    @Override
    public void onDeleteBankAccount(BankAccount bankAccount) {
      saldoView.refreshBankAccounts();
    }
    @Override
    public void onBankAccountError(String info) {
    }
  };
}
