package com.lormevel.pribadiku;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import com.lormevel.pribadiku.stubs.drive.DriveStandIn;

import java.io.File;
import java.nio.file.Files;

/**
 * The app's start (README: mvn -Pstart test): runs the app as Android starts it under Robolectric, the
 * Application, then the launcher activity and each activity the app starts, and shows every screen until one
 * waits for the user. -Dsteps="click id;text id value;dialog positive;menu id;back;tab id n;select id n;item id n;
 * account e-mail" then plays what a person does on those screens, one step after another.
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
        Dialog dialog = ShadowDialog.getLatestDialog();
        int id = current.getResources().getIdentifier(idName, "id", current.getPackageName());
        if (dialog != null && dialog.isShowing() && dialog.findViewById(id) != null) return dialog.findViewById(id);
        return current.findViewById(id);
    }

    /** What a tap on a row reaches: the row, or the shown part of it that listens for clicks. */
    private static View tapped(View row) {
        if (row.hasOnClickListeners() || !(row instanceof android.view.ViewGroup)) return row;
        for (int i = 0; i < ((android.view.ViewGroup) row).getChildCount(); i++) {
            View child = ((android.view.ViewGroup) row).getChildAt(i);
            if (child.getVisibility() == View.VISIBLE && tapped(child).hasOnClickListeners()) return tapped(child);
        }
        return row;
    }

    /** The item list of the alert dialog on the screen (camera or gallery, and the like). */
    private static View alertList() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog instanceof androidx.appcompat.app.AlertDialog ? ((androidx.appcompat.app.AlertDialog) dialog).getListView()
                : ((AlertDialog) dialog).getListView();
    }

    private void play(String[] step) {
        switch (step[0]) {
            case "click": find(step[1]).performClick(); break;
            case "text": ((TextView) find(step[1])).setText(step.length > 2 ? step[2] : ""); break;
            case "menu": shadowOf(current).clickMenuItem(current.getResources().getIdentifier(step[1], "id", current.getPackageName())); break;
            case "back": current.onBackPressed(); break;
            case "tab":
                // the tab is tapped; the pager it drives is put on its page at once, as no frame is drawn here to scroll it
                TabLayout tabs = (TabLayout) find(step[1]);
                tabs.getTabAt(Integer.parseInt(step[2])).select();
                try {
                    java.lang.reflect.Field pager = TabLayout.class.getDeclaredField("viewPager");
                    pager.setAccessible(true);
                    ((androidx.viewpager.widget.ViewPager) pager.get(tabs)).setCurrentItem(Integer.parseInt(step[2]), false);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
                break;
            case "select": ((AdapterView<?>) find(step[1])).setSelection(Integer.parseInt(step[2])); break;
            case "item":
                View list = "dialog".equals(step[1]) ? alertList() : find(step[1]);
                int position = Integer.parseInt(step[2]);
                if (list instanceof RecyclerView) tapped(((RecyclerView) list).findViewHolderForAdapterPosition(position).itemView).performClick();
                else ((AdapterView<?>) list).performItemClick(((AdapterView<?>) list).getChildAt(position), position, position);
                break;
            case "account": driver.deviceAccount = step[1]; driver.addDeviceAccount(step[1]); break;
            case "dialog":
                Dialog dialog = ShadowDialog.getLatestDialog();
                int which = "positive".equals(step[1]) ? DialogInterface.BUTTON_POSITIVE
                        : "negative".equals(step[1]) ? DialogInterface.BUTTON_NEGATIVE : DialogInterface.BUTTON_NEUTRAL;
                if (dialog instanceof androidx.appcompat.app.AlertDialog) ((androidx.appcompat.app.AlertDialog) dialog).getButton(which).performClick();
                else ((AlertDialog) dialog).getButton(which).performClick();
                break;
            default: throw new IllegalArgumentException("unknown step " + step[0]);
        }
    }
}
