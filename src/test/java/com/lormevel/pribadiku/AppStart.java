package com.lormevel.pribadiku;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.appcompat.widget.ActionMenuView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import com.lormevel.pribadiku.stubs.drive.DriveStandIn;

import java.io.File;
import java.nio.file.Files;

/**
 * The app's start (README: mvn -Pstart test): runs the app as Android starts it under Robolectric, the
 * Application, then the launcher activity and each activity the app starts, and shows every screen until one
 * waits for the user. -Dsteps="click id;text id value;dialog positive;menu id;back;tab id n;select id n;item id n [m];
 * account e-mail;launch [activity class]" then plays what a person does on those screens, one step after another.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class AppStart {
    private final AppDriver driver = new AppDriver();
    private Activity current;

    @Test
    public void start() throws Exception {
        // The Drive stand-in (stubs/) on a loopback port, its files in a temp folder; the app's Drive client goes there.
        DriveStandIn drive = DriveStandIn.start(Files.createTempDirectory("drive-stand-in").toFile());
        System.setProperty("pribadiku.drive.rootUrl", drive.url());
        try {
            run();
        } finally {
            drive.stop();
        }
    }

    private void run() throws Exception {
        driver.screens = new File(System.getProperty("screens", "target/screens"));
        // what the app logs and prints as stack traces goes to a file, so the console shows the screens
        driver.screens.mkdirs();
        System.setErr(new java.io.PrintStream(new java.io.FileOutputStream(new File(driver.screens, "errors.log")), true));
        driver.deviceAccount = System.getProperty("account", driver.deviceAccount);
        driver.addDeviceAccount(driver.deviceAccount);
        current = driver.start();
        driver.show(current);
        followAll();
        for (String step : System.getProperty("steps", "").split(";")) {
            if (step.trim().isEmpty()) continue;
            System.out.println("-> " + step.trim());
            play(step.trim().split(" ", 3));
            driver.settle();
            if (!followAll()) driver.show(current);
        }
    }

    /** Shows each activity started since; true when one was. */
    private boolean followAll() throws Exception {
        boolean moved = false;
        for (Activity next = driver.follow(current); next != null; next = driver.follow(current)) {
            current = next;
            moved = true;
            driver.show(current);
        }
        while (current.isFinishing() && driver.controllers.size() > 1) {
            driver.controllers.remove(driver.controllers.size() - 1);
            current = driver.controllers.get(driver.controllers.size() - 1).get();
            moved = false;
        }
        return moved;
    }

    private View find(String idName) {
        Dialog dialog = AppDriver.dialog(current);
        int id = id(idName);
        View view = dialog != null && dialog.findViewById(id) != null ? dialog.findViewById(id) : current.findViewById(id);
        if (view == null) throw new IllegalArgumentException("no view " + idName + " on the screen or its dialog");
        return view;
    }

    private int id(String idName) {
        return current.getResources().getIdentifier(idName, "id", current.getPackageName());
    }

    /** What a tap on a row reaches: the row, or the shown part of it that listens for clicks. */
    private static View tapped(View row) {
        if (row.hasOnClickListeners() || !(row instanceof ViewGroup)) return row;
        for (int i = 0; i < ((ViewGroup) row).getChildCount(); i++) {
            View child = ((ViewGroup) row).getChildAt(i);
            if (child.getVisibility() == View.VISIBLE && tapped(child).hasOnClickListeners()) return tapped(child);
        }
        return row;
    }

    /** The item list of the alert dialog on the screen (camera or gallery, and the like). */
    private View alertList() {
        Dialog dialog = AppDriver.dialog(current);
        return dialog instanceof androidx.appcompat.app.AlertDialog ? ((androidx.appcompat.app.AlertDialog) dialog).getListView()
                : ((AlertDialog) dialog).getListView();
    }

    /** The row at a position of a list (a RecyclerView or an AdapterView). */
    private static View row(View list, int position) {
        if (list instanceof RecyclerView) return ((RecyclerView) list).findViewHolderForAdapterPosition(position).itemView;
        return ((AdapterView<?>) list).getChildAt(position - ((AdapterView<?>) list).getFirstVisiblePosition());
    }

    /** Taps the row at a position of a list, as a person does. */
    private static void tapRow(View list, int position) {
        if (list instanceof RecyclerView) tapped(row(list, position)).performClick();
        else ((AdapterView<?>) list).performItemClick(row(list, position), position, ((AdapterView<?>) list).getItemIdAtPosition(position));
    }

    /** The item of the action bar's menu (the toolbar's menu that the screen shows), or null. */
    private static MenuItem menuItem(View view, int id) {
        if (view instanceof ActionMenuView) return ((ActionMenuView) view).getMenu().findItem(id);
        if (!(view instanceof ViewGroup)) return null;
        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            MenuItem item = menuItem(((ViewGroup) view).getChildAt(i), id);
            if (item != null) return item;
        }
        return null;
    }

    /**
     * Without a class: the launcher activity, as a person reopening the app from the launcher starts it. With one:
     * that activity, as Android starts it for another app, only when the manifest exports it.
     */
    private void launch(String className) throws Exception {
        if (className == null) {
            current = driver.start();
            return;
        }
        ActivityInfo info;
        try {
            info = current.getPackageManager().getActivityInfo(new ComponentName(current.getPackageName(), className), 0);
        } catch (PackageManager.NameNotFoundException e) {
            System.out.println("   [refused] " + className + " is not an activity of the app");
            return;
        }
        if (!info.exported) {
            System.out.println("   [refused] " + className + " is not exported: Android starts it for no other app");
            return;
        }
        Intent intent = new Intent().setClassName(current.getPackageName(), className).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        current = driver.launch(Class.forName(className).asSubclass(Activity.class), intent);
    }

    private void play(String[] step) throws Exception {
        switch (step[0]) {
            case "click": find(step[1]).performClick(); break;
            case "text": ((TextView) find(step[1])).setText(step.length > 2 ? step[2] : ""); break;
            case "menu":
                // a tap on an item with an action view (the search box) expands it; the item then reaches the activity
                MenuItem menuItem = menuItem(current.getWindow().getDecorView(), id(step[1]));
                if (menuItem != null && menuItem.getActionView() != null) menuItem.expandActionView();
                shadowOf(current).clickMenuItem(id(step[1]));
                break;
            case "back": current.onBackPressed(); break;
            case "tab": ((TabLayout) find(step[1])).getTabAt(Integer.parseInt(step[2])).select(); break;
            case "select": ((AdapterView<?>) find(step[1])).setSelection(Integer.parseInt(step[2])); break;
            case "item":
                // item <list> <n> taps row n; item <list> <n> <m> taps row m of the inner list of row n
                String[] rows = step[2].split(" ");
                View list = "dialog".equals(step[1]) ? alertList() : find(step[1]);
                if (rows.length > 1) list = row(list, Integer.parseInt(rows[0])).findViewById(id("item_recycler_view"));
                tapRow(list, Integer.parseInt(rows[rows.length - 1]));
                break;
            case "launch": launch(step.length > 1 ? step[1] : null); break;
            case "account": driver.deviceAccount = step[1]; driver.addDeviceAccount(step[1]); break;
            case "dialog":
                Dialog dialog = AppDriver.dialog(current);
                int which = "positive".equals(step[1]) ? DialogInterface.BUTTON_POSITIVE
                        : "negative".equals(step[1]) ? DialogInterface.BUTTON_NEGATIVE : DialogInterface.BUTTON_NEUTRAL;
                if (dialog instanceof androidx.appcompat.app.AlertDialog) ((androidx.appcompat.app.AlertDialog) dialog).getButton(which).performClick();
                else ((AlertDialog) dialog).getButton(which).performClick();
                break;
            default: throw new IllegalArgumentException("unknown step " + step[0]);
        }
    }
}
