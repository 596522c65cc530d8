/*
 * Robolectric tests that sign in through AppDriver before each test, then work the app by id
 * names. They tap views, type into dialog fields, press AlertDialog buttons and compare texts that
 * AppDriver.texts joins with " | ". Helpers find views on the topmost showing dialog and find rows
 * by their text among a RecyclerView's laid-out children, which the tall configured screen gives
 * room for. Incomes, outcomes and mutations go straight in through DBQuery, so balances and budget
 * figures can be checked against known sums. Each check reads both the database and what the
 * screen shows.
 */
package com.lormevel.pribadiku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import com.lormevel.pribadiku.helper.db.DBQuery;
import com.lormevel.pribadiku.model.BankAccount;
import com.lormevel.pribadiku.model.BudgetPlanData;
import com.lormevel.pribadiku.model.Income;
import com.lormevel.pribadiku.model.Outcome;
import com.lormevel.pribadiku.model.SourceNeed;
import com.lormevel.pribadiku.model.WalletInOut;
import com.lormevel.pribadiku.ui.activity.BankAccountsActivity;
import com.lormevel.pribadiku.ui.activity.CatatanHutangActivity;
import com.lormevel.pribadiku.ui.activity.hutang.others.PersonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.sql.ResultSet;
import java.util.List;

/**
 * Bank accounts, budget plan and debt notes, driven as a user does from the app's start; then the rules they rest
 * on: the built-in accounts' balances, a plan's spent sum and percentage, and the refusal of a duplicate plan.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class AccountsBudgetDebtTest {
    /**
     * A new driver is created for each test instance, so each test gets its own app state from
     * signIn.
     */
    private final AppDriver driver = new AppDriver();
    private Activity main;

    @Before
    public void signIn() throws Exception {
        // main is the activity that signIn returns. All id lookups and the home buttons go through
        // it.
        main = driver.signIn();
    }

    // ---- the user's hands --------------------------------------------------------------------------------------

    private int id(String name) {
        // Ids are resolved by their resource name, so the tests name views exactly as the layouts
        // do.
        return main.getResources().getIdentifier(name, "id", main.getPackageName());
    }

    /** The view with this id on the topmost showing dialog that has it. */
    private View dialogView(String name) {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        // Dialogs are searched newest first, and dialogs that are not showing are skipped, so
        // views left on closed dialogs are never returned.
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            View v = dialogs.get(i).isShowing() ? dialogs.get(i).findViewById(id(name)) : null;
            if (v != null) return v;
        }
        throw new AssertionError("no dialog shows " + name);
    }

    private String dialogText(String name) {
        return ((TextView) dialogView(name)).getText().toString();
    }

    private void tap(View v) {
        // performClick runs the view's click handler directly. The driver then settles before the
        // next step.
        v.performClick();
        driver.settle();
    }

    private void type(String name, String text) {
        ((TextView) dialogView(name)).setText(text);
    }

    /** Presses a button of the topmost android AlertDialog (the app's confirmations, messages and pickers). */
    private void press(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        driver.settle();
    }

    private String latestMessage() {
        // Reads every text on the latest dialog, such as a confirmation question or a success or
        // failure message.
        return AppDriver.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    /** The row (or grid cell) of the list whose texts contain this text. */
    private View row(RecyclerView list, String text) {
        // Only the children that are currently laid out are searched, so a row scrolled off screen
        // is not found.
        for (int i = 0; i < list.getChildCount(); i++)
            if (AppDriver.texts(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
        throw new AssertionError("no row shows " + text + " in " + AppDriver.texts(list));
    }

    private static String accountNames(Activity form, String spinner) {
        Spinner s = (Spinner) AppDriver.view(form, spinner);
        StringBuilder names = new StringBuilder();
        // Each spinner item must be a BankAccount. Names are joined with a trailing ';', giving
        // for example "Rekening Utama;Bank Jago;".
        for (int i = 0; i < s.getCount(); i++) names.append(((BankAccount) s.getItemAtPosition(i)).getName()).append(';');
        return names.toString();
    }

    private Activity open(String homeButton) throws Exception {
        driver.click(main, homeButton);
        // driver.follow returns the activity the click started, which is then used as the screen
        // under test.
        return driver.follow(main);
    }

    /** The budget form's "+": adds an own need. */
    private void addNeed(String need) {
        // Opens the need dialog from the budget form, saves the typed need and closes the dialog,
        // leaving the budget form on top.
        tap(dialogView("btn_add_need_outcome_budget_plan"));
        type("et_name_source_need_dialog", need);
        tap(dialogView("btn_add_source_need_dialog"));
        tap(dialogView("btn_close_source_need_dialog"));
    }

    /** Fills the open budget form (need picked in the spinner, month on the picker) and taps its add/update button. */
    private void fillPlan(String need, int month, int year, String amount) {
        Spinner needs = (Spinner) dialogView("spinner_need_budget_dialog");
        // If several items match the name, the last one stays selected. If none match, the
        // selection is left unchanged.
        for (int i = 0; i < needs.getCount(); i++) if (((SourceNeed) needs.getItemAtPosition(i)).getName().equals(need)) needs.setSelection(i);
        driver.settle();
        // The month field is disabled when a plan is being edited. The month and year arguments
        // are then ignored, which is why the edit step passes 0, 0.
        if (dialogView("tv_month_add_budget_dialog").isEnabled()) {
            tap(dialogView("tv_month_add_budget_dialog"));
            ((NumberPicker) dialogView("picker_month")).setValue(month);
            ((NumberPicker) dialogView("picker_year")).setValue(year);
            press(DialogInterface.BUTTON_POSITIVE);
        }
        type("et_total_outcome_budget_dialog", amount);
        // The add/update button leads to the confirmation that the caller answers.
        tap(dialogView("btn_add_new_budget_dialog"));
    }

    /** Home "budget plan" -> menu add -> the form, confirmed; the success message closed. */
    private void addPlan(Activity plans, String need, int month, int year, String amount) {
        // The plan form is opened from the options menu of the plan list activity.
        shadowOf(plans).clickMenuItem(id("action_add_budget_plan"));
        driver.settle();
        fillPlan(need, month, year, amount);
        press(DialogInterface.BUTTON_POSITIVE);
    }

    /** The month and year above the plan list, picked on its picker. */
    private void showMonth(Activity plans, int month, int year) {
        driver.click(plans, "tv_month_year_budget");
        ((NumberPicker) dialogView("picker_month")).setValue(month);
        ((NumberPicker) dialogView("picker_year")).setValue(year);
        press(DialogInterface.BUTTON_POSITIVE);
    }

    private View planRow(Activity plans, String need) {
        // The plan list holds month groups. Only the first group's inner list is searched for the
        // need.
        RecyclerView months = (RecyclerView) AppDriver.view(plans, "rv_budget_plan");
        return row((RecyclerView) months.getChildAt(0).findViewById(id("item_recycler_view")), need);
    }

    /** A plan row's percentage, spent, planned amount and number of outcomes. */
    private String figures(View row) {
        StringBuilder out = new StringBuilder();
        // Example output: "75%|Rp. 750.000|Rp. 1.000.000|2".
        for (String name : new String[]{"tv_percent_budget_item", "tv_outcome_budget_item", "tv_maximum_budget_item", "tv_total_data_budget_item"})
            out.append(out.length() > 0 ? "|" : "").append(((TextView) row.findViewById(id(name))).getText());
        return out.toString();
    }

    private static void addOutcome(String id, String need, String date, long amount, String payment, String account) throws Exception {
        // The outcome is written straight to the database for the signed-in user, bypassing the
        // outcome form.
        DBQuery.addOutcome(new Outcome().setIdOutcome(id).setTitle(need).setNeed(need).setDate(date).setAmount(amount)
                .setPaymentType(payment).setIdBankAccount(account).setDesc("").setInputTime(1L).setUsername(App.USER_DATA.getUsername()));
    }

    // ---- the jobs ----------------------------------------------------------------------------------------------

    @Test
    public void bankAccountsAddEditDeleteFromHomeAndForms() throws Exception {
        // from the income form's "new account" button: empty required fields refused, then added
        Activity income = open("btn_income_home");
        // The accounts screen is reached from the income form, so the test can check afterwards
        // that the new account reaches that form's spinner.
        driver.click(income, "btn_add_new_bank_account");
        Activity accounts = driver.follow(income);
        RecyclerView grid = (RecyclerView) AppDriver.view(accounts, "rv_bank_account_balance");
        tap(row(grid, "Tambah Rekening").findViewById(id("add_new_bank_account_view")));
        type("et_bank_name_bc_dialog", "Bank Jago");
        tap(dialogView("btn_save_bc_dialog"));
        // Saving with only a bank name puts an error on the empty account number field.
        assertEquals(main.getString(R.string.cannot_empty), ((TextView) dialogView("et_account_number_bc_dialog")).getError().toString());
        type("et_account_number_bc_dialog", "1029384756");
        type("et_owner_name_bc_dialog", "Budi Santoso");
        type("et_number_atm_bc_dialog", "5555");
        type("et_desc_bc_dialog", "tabungan");
        tap(dialogView("btn_save_bc_dialog"));
        // Saving asks for a confirmation and then shows an information dialog, and both are
        // closed.
        tap(dialogView("btn_dialog_confirm_ok"));
        tap(dialogView("btn_dialog_info_ok"));
        // Index 2 because the two built-in accounts, Dompet and Rekening Utama, come first in the
        // stored list.
        BankAccount jago = DBQuery.getAllBankAccounts().get(2);
        assertEquals("Bank Jago|1029384756|Budi Santoso|5555|tabungan", jago.getName() + "|" + jago.getAccountNumber() + "|"
                + jago.getOwnerName() + "|" + jago.getNumberATM() + "|" + jago.getDesc());
        assertTrue(AppDriver.texts(grid).contains("Bank Jago | Rp. 0"));
        // ... and shows in the form's spinner, on Home's balances and in another form
        assertEquals("Rekening Utama;Bank Jago;", accountNames(income, "spinner_bank_accounts"));
        assertTrue(AppDriver.texts(main.getWindow().getDecorView()).contains("Bank Jago | Rp. 0"));
        // Both activities are closed so main is on top again for the next open().
        accounts.finish();
        income.finish();
        assertEquals("Rekening Utama;Bank Jago;", accountNames(open("btn_mutation_home"), "spinner_destination_account"));

        // from Home's balance view: the built-in accounts only show a toast and can't be deleted
        accounts = open("ll_view_total_balance");
        assertTrue(accounts instanceof BankAccountsActivity);
        grid = (RecyclerView) AppDriver.view(accounts, "rv_bank_account_balance");
        // Tapping a built-in account shows its balance in a toast instead of opening the edit
        // dialog.
        tap(row(grid, "Dompet").findViewById(id("rl_bank_account_view")));
        assertEquals("Dompet Rp. 0", ShadowToast.getTextOfLatestToast());
        // Built-in accounts hide their delete button.
        assertEquals(View.GONE, row(grid, "Rekening Utama").findViewById(id("btn_delete_bank_account_item")).getVisibility());

        // edit
        tap(row(grid, "Bank Jago").findViewById(id("rl_bank_account_view")));
        // The edit dialog opens filled with the stored values.
        assertEquals("1029384756", dialogText("et_account_number_bc_dialog"));
        type("et_bank_name_bc_dialog", "Bank Jago Syariah");
        tap(dialogView("btn_save_bc_dialog"));
        tap(dialogView("btn_dialog_confirm_ok"));
        tap(dialogView("btn_dialog_info_ok"));
        assertEquals("Bank Jago Syariah", DBQuery.getAllBankAccounts().get(2).getName());
        assertTrue(AppDriver.texts(grid).contains("Bank Jago Syariah"));

        // delete, after its confirmation
        tap(row(grid, "Bank Jago Syariah").findViewById(id("btn_delete_bank_account_item")));
        assertTrue(dialogText("tv_dialog_confirm_message").endsWith("Anda yakin untuk menghapus Bank Jago Syariah?"));
        tap(dialogView("btn_dialog_confirm_ok"));
        // Only the two built-in accounts remain after the delete.
        assertEquals(2, DBQuery.getAllBankAccounts().size());
        assertFalse(AppDriver.texts(grid).contains("Bank Jago"));
        assertFalse(AppDriver.texts(main.getWindow().getDecorView()).contains("Bank Jago"));
    }

    @Test
    public void budgetPlanAddEditDelete() throws Exception {
        // This March outcome exists before any plan, and the new plan still counts it as spent.
        addOutcome("o1", "Makan Siang", "2025-03-10", 250000, "tunai", "tunai");
        Activity plans = open("btn_budget_plan_home");
        showMonth(plans, 3, 2025);
        shadowOf(plans).clickMenuItem(id("action_add_budget_plan"));
        driver.settle();
        addNeed("Makan Siang");
        type("et_desc_budget_dialog", "kantor");
        fillPlan("Makan Siang", 3, 2025, "1000000");
        assertTrue(latestMessage().contains("Apakah anda yakin akan menambahkan rencana anggaran baru?"));
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(latestMessage().contains(main.getString(R.string.add_budget_plan_success)));
        BudgetPlanData plan = DBQuery.getBudgetPlans().get(0);
        // The need is stored in lower case and the month as its first day. The spent sum, 250000,
        // is stored with the plan.
        assertEquals("makan siang|2025-03-01|1000000|kantor|250000", plan.getCategory() + "|" + plan.getDateBudget() + "|"
                + plan.getTotalBudget() + "|" + plan.getDesc() + "|" + plan.getTotalOutcome());
        // 250000 of 1000000 gives 25%, and 1 is the number of outcomes counted.
        assertEquals("2025 Maret | Total Anggaran : Rp. 1.000.000 | 1.  | Makan Siang | 25% | Rp. 250.000 |  /  | Rp. 1.000.000 | 1 |",
                AppDriver.texts(AppDriver.view(plans, "rv_budget_plan")));

        // edit: month and need are locked, the amount changes
        tap(planRow(plans, "Makan Siang"));
        assertFalse(dialogView("tv_month_add_budget_dialog").isEnabled());
        // Editing leaves the month locked and changes only the amount.
        fillPlan("Makan Siang", 0, 0, "500000");
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(500000, DBQuery.getBudgetPlans().get(0).getTotalBudget());
        // The same 250000 spent against 500000 gives 50%.
        assertTrue(AppDriver.texts(planRow(plans, "Makan Siang")).contains("50% | Rp. 250.000 |  /  | Rp. 500.000"));

        // delete, after its confirmation
        tap(planRow(plans, "Makan Siang"));
        tap(dialogView("btn_delete_budget_dialog"));
        assertTrue(latestMessage().contains("Apakah anda yakin akan menghapus rencana anggaran Makan Siang?"));
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, DBQuery.getBudgetPlans().size());
        // Once the month has no plans, the no-data view is shown.
        assertEquals(View.VISIBLE, AppDriver.view(plans, "tv_no_data_budget").getVisibility());
    }

    @Test
    public void debtNotesStartedDirectly() throws Exception {
        // The debt screen is started directly rather than from Home.
        Activity debts = driver.launch(CatatanHutangActivity.class, new Intent(main, CatatanHutangActivity.class));
        assertTrue(AppDriver.texts(debts.getWindow().getDecorView()).contains("Belum Lunas | Lunas | + Tambah Hutang Baru | Tidak ada data hutang"));
        driver.click(debts, "tv_tambah_hutang_baru");
        // a debt needs a person first
        type("edittext_jumlah_hutang", "500000");
        // Trying to save without a debtor brings up a prompt to add one. Confirming that prompt
        // leads to the debtor form.
        tap(dialogView("btn_tambahkan_data_hutang"));
        assertTrue(latestMessage().contains("Tambahkan Data Penghutang"));
        press(DialogInterface.BUTTON_POSITIVE);
        tap(dialogView("btn_add_sumber_hutang"));
        type("et_nama_lengkap_penghutang", "Andi Wijaya");
        type("et_keterangan_penghutang", "teman kantor");
        tap(dialogView("btn_tambah_penghutang"));
        // The newly added debtor becomes the spinner's selection.
        assertEquals("Andi Wijaya", ((PersonObject) ((Spinner) dialogView("spinner_sumber_hutang")).getSelectedItem()).getNamaLengkap());

        // the debt: title, date (on its picker), target date, kind, amount, note
        type("edittext_judul_hutang", "Pinjam motor");
        tap(dialogView("edittext_tanggal_hutang"));
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(2025, 1, 3);
        press(DialogInterface.BUTTON_POSITIVE);
        ((Spinner) dialogView("spinner_jenis_hutang")).setSelection(1);
        type("edittext_jumlah_hutang", "500000");
        type("et_keterangan_hutang", "servis");
        // The target date is never set by the test. Whatever the form shows by default is what
        // must be saved.
        String target = dialogText("edittext_tanggal_target_pelunasan");
        tap(dialogView("btn_tambahkan_data_hutang"));
        // The debt is joined to its debtor so one row holds both. Columns 8 and 15 are the debt's
        // note and the debtor's note.
        ResultSet rs = App.app().dbLocalHelper.executeQuery("select * from tbl_hutang a join tbl_hutang_person p on p.id_person = a.id_person");
        assertTrue(rs.next());
        assertEquals("Pinjam motor|2025-02-03|" + target + "|transfer|500000|servis|Andi Wijaya|teman kantor",
                rs.getString("judul_hutang") + "|" + rs.getString("tgl_hutang") + "|" + rs.getString("tgl_target_pelunasan") + "|"
                        + rs.getString("jenis_hutang") + "|" + rs.getLong("nominal_hutang") + "|" + rs.getString(8) + "|"
                        + rs.getString("nama_lengkap") + "|" + rs.getString(15));
        assertTrue(rs.getLong(17) > 0); // the person's tgl_input

        // a second debt on another date: the unpaid tab lists them by date
        driver.click(debts, "tv_tambah_hutang_baru");
        type("edittext_judul_hutang", "Beli pulsa");
        tap(dialogView("edittext_tanggal_hutang"));
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(2025, 0, 20);
        press(DialogInterface.BUTTON_POSITIVE);
        type("edittext_jumlah_hutang", "25000");
        tap(dialogView("btn_tambahkan_data_hutang"));
        // 500000 + 25000 = 525000.
        assertEquals("Total Hutang : Rp. 525.000", ((TextView) AppDriver.view(debts, "textview_total_hutang")).getText().toString());
        // The later date comes first, and titles are shown with each word capitalised.
        assertEquals("2025-02-03 | Jumlah Hutang : Rp. 500.000 | 1.  | Pinjam Motor | 0% | Rp. 0 |  /  | Rp. 500.000 | 500000 | "
                        + "2025-01-20 | Jumlah Hutang : Rp. 25.000 | 1.  | Beli Pulsa | 0% | Rp. 0 |  /  | Rp. 25.000 | 25000 |",
                AppDriver.texts(AppDriver.view(debts, "listview_hutang_list")));

        // the "Lunas" tab is empty: its page has no view, the pager holds only the unpaid list
        ((TabLayout) AppDriver.view(debts, "tab_layout")).getTabAt(1).select();
        driver.settle();
        ViewPager pager = (ViewPager) AppDriver.view(debts, "pager");
        // Selecting the second tab moves the pager to page 1.
        assertEquals(1, pager.getCurrentItem());
        assertEquals(1, pager.getChildCount());
    }

    // ---- the rules ---------------------------------------------------------------------------------------------

    @Test
    public void builtInAccountsBalancesFromIncomeOutcomeAndMutations() throws Exception {
        String user = App.USER_DATA.getUsername();
        // A third account is added beside the two built-in ones, so its balance can be checked
        // too.
        DBQuery.addBankAccount(new BankAccount().setIdBankAccount("rek_jago").setName("Bank Jago").setUsername(user));
        DBQuery.addIncome(new Income().setIdIncome("i1").setTitle("gaji").setOriginIncome("gaji").setType("tunai").setIdBankAccount("tunai")
                .setAmount(500000).setDate("2025-03-01").setDesc("").setInputDate(1L).setUsername(user));
        DBQuery.addIncome(new Income().setIdIncome("i2").setTitle("gaji").setOriginIncome("gaji").setType("transfer").setIdBankAccount("rekening_utama")
                .setAmount(2000000).setDate("2025-03-01").setDesc("").setInputDate(2L).setUsername(user));
        DBQuery.addIncome(new Income().setIdIncome("i3").setTitle("bonus").setOriginIncome("bonus").setType("transfer").setIdBankAccount("rek_jago")
                .setAmount(300000).setDate("2025-03-01").setDesc("").setInputDate(3L).setUsername(user));
        // This income belongs to another user, so none of the balances count it.
        DBQuery.addIncome(new Income().setIdIncome("i4").setTitle("other user").setOriginIncome("gaji").setType("tunai").setIdBankAccount("tunai")
                .setAmount(999000).setDate("2025-03-01").setDesc("").setInputDate(4L).setUsername("someone.else"));
        addOutcome("o1", "makan", "2025-03-02", 100000, "tunai", "tunai");
        addOutcome("o2", "listrik", "2025-03-02", 250000, "transfer", "rekening_utama");
        // mutations: cash withdrawal from the main account, cash deposited into Bank Jago
        DBQuery.addWallet(new WalletInOut().setIdWallet("m1").setStatus("tunai").setOriginBankAccount("rekening_utama").setDestinationBankAccount("tunai")
                .setAmount(400000).setDate("2025-03-03").setDesc("").setInputDate(5L).setUsername(user));
        DBQuery.addWallet(new WalletInOut().setIdWallet("m2").setStatus("saldo").setOriginBankAccount("tunai").setDestinationBankAccount("rek_jago")
                .setAmount(50000).setDate("2025-03-03").setDesc("").setInputDate(6L).setUsername(user));

        // The balance view on Home opens the accounts screen.
        Activity accounts = open("ll_view_total_balance");
        // cash 500000 - 100000 + 400000 - 50000; main 2000000 - 250000 - 400000; Jago 300000 + 50000
        assertTrue(AppDriver.texts(accounts.getWindow().getDecorView()).startsWith(
                "Total Saldo | Rp. 2.450.000 | Dompet | Rp. 750.000 | Rekening Utama | Rp. 1.350.000 | Bank Jago | Rp. 350.000 |"));
        // BankAccount.addCashAccount() gives an account whose balance equals Dompet's.
        assertEquals(750000, BankAccount.addCashAccount().getTotalBalance());
    }

    @Test
    public void budgetSpentIsTheNeedsOutcomeInThatMonthAndItsPercentage() throws Exception {
        addOutcome("o1", "Makan", "2025-03-01", 300000, "tunai", "tunai");
        // "Makan" and "makan" count as the same need, and both the 1st and the 31st fall inside
        // March.
        addOutcome("o2", "makan", "2025-03-31", 450000, "transfer", "rekening_utama");
        // Dated in April, so the March plan leaves it out.
        addOutcome("o3", "makan", "2025-04-01", 70000, "tunai", "tunai");        // another month
        addOutcome("o4", "bensin", "2025-03-15", 130000, "tunai", "tunai");
        Activity plans = open("btn_budget_plan_home");
        showMonth(plans, 3, 2025);
        shadowOf(plans).clickMenuItem(id("action_add_budget_plan"));
        driver.settle();
        addNeed("Makan");
        addNeed("Bensin");
        // The needs stay saved after the form is cancelled, so later plans can pick them.
        tap(dialogView("btn_cancel_budget_dialog"));
        addPlan(plans, "Makan", 3, 2025, "1000000");
        addPlan(plans, "Bensin", 3, 2025, "100000");

        View makan = planRow(plans, "Makan");
        // 300000 + 450000 = 750000 spent, which is 75% of 1000000, from 2 outcomes.
        assertEquals("75%|Rp. 750.000|Rp. 1.000.000|2", figures(makan));
        assertEquals(75, ((ProgressBar) makan.findViewById(id("progressbar_budget_item"))).getProgress());
        // over the plan: the text shows the real figure, the bar is full
        View bensin = planRow(plans, "Bensin");
        // 130000 spent against 100000 shows 130%.
        assertEquals("130%|Rp. 130.000|Rp. 100.000|1", figures(bensin));
        assertEquals(100, ((ProgressBar) bensin.findViewById(id("progressbar_budget_item"))).getProgress());
        // The total is the sum of the month's plans: 1000000 + 100000.
        assertEquals("Total Rencana Anggaran : Rp. 1.100.000", ((TextView) AppDriver.view(plans, "tv_total_budget")).getText().toString());
    }

    @Test
    public void secondPlanForTheSameNeedAndMonthIsRefused() throws Exception {
        Activity plans = open("btn_budget_plan_home");
        shadowOf(plans).clickMenuItem(id("action_add_budget_plan"));
        driver.settle();
        addNeed("Makan");
        tap(dialogView("btn_cancel_budget_dialog"));
        addPlan(plans, "Makan", 3, 2025, "1000000");

        // the form refuses it
        shadowOf(plans).clickMenuItem(id("action_add_budget_plan"));
        driver.settle();
        // The same need and month as the saved plan, so the form shows the duplicate message
        // instead of a confirmation.
        fillPlan("Makan", 3, 2025, "200000");
        assertTrue(latestMessage().contains(main.getString(R.string.duplicated_budget_plan_message)));
        press(DialogInterface.BUTTON_POSITIVE);
        tap(dialogView("btn_cancel_budget_dialog"));
        // and so does the database insert behind it, whose error the screen shows
        App.app().vmBudgetPlan.insertBudgetPlan(new BudgetPlanData().setIdBudget("x").setCategory("Makan").setDateBudget("2025-03-01")
                .setTotalBudget(5).setUsername(App.USER_DATA.getUsername()));
        driver.settle();
        assertTrue(latestMessage().contains("Gagal | " + main.getString(R.string.duplicated_budget_plan_message)));
        // Neither attempt added a plan.
        assertEquals(1, DBQuery.getBudgetPlans().size());
        // the same need in another month is a new plan
        addPlan(plans, "Makan", 4, 2025, "200000");
        assertEquals(2, DBQuery.getBudgetPlans().size());
        // the list and its total hold the plans of the month picked above it
        showMonth(plans, 4, 2025);
        // With April shown, the list and the total hold only April's plan, at 0% because no April
        // outcome exists.
        assertEquals("2025 April | Total Anggaran : Rp. 200.000 | 1.  | Makan | 0% | Rp. 0 |  /  | Rp. 200.000 | 0 |",
                AppDriver.texts(AppDriver.view(plans, "rv_budget_plan")));
        assertEquals("Total Rencana Anggaran : Rp. 200.000", ((TextView) AppDriver.view(plans, "tv_total_budget")).getText().toString());
    }
}
