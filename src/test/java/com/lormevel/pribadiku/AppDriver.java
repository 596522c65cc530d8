package com.lormevel.pribadiku;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs the app as Android and its user would: starts activities the app starts, lets the main looper and the app's
 * background work finish, answers permission requests with Allow and the account chooser with a device account,
 * and shows what each screen holds (texts on the console, a PNG under target/screens when asked).
 */
public class AppDriver {
    public static final String CHOOSE_ACCOUNT = "com.google.android.gms.common.account.CHOOSE_ACCOUNT";
    public final List<ActivityController<? extends Activity>> controllers = new ArrayList<>();
    public String deviceAccount = "budi.santoso@gmail.com";
    public File screens;
    private int shot;
    private int toasts;
    private final List<Object> answered = new ArrayList<>();

    public AppDriver() {
        // FileProvider caches its roots statically, and each test has its own app folders: start from none
        try {
            java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((java.util.Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public static App app() {
        return (App) RuntimeEnvironment.getApplication();
    }

    /** Adds a Google account to the device, as its owner would have done. */
    public void addDeviceAccount(String email) {
        shadowOf(AccountManager.get(app())).addAccount(new Account(email, "com.google"));
    }

    public <A extends Activity> A launch(Class<A> cls, Intent intent) {
        ActivityController<A> controller = Robolectric.buildActivity(cls, intent).setup();
        controllers.add(controller);
        settle();
        return controller.get();
    }

    /** The launcher activity, started from the launcher's intent. */
    public Activity start() throws Exception {
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        return launch(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch);
    }

    /** Lets the main looper, its delayed posts and the app's background threads run until nothing is left. */
    public void settle() {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        int quiet = 0;
        for (int i = 0; i < 400 && quiet < 4; i++) {
            boolean had = !looper.isIdle() || looper.getNextScheduledTaskTime().toMillis() > 0;
            looper.idle();
            looper.idleFor(Duration.ofMillis(500));
            try {
                Thread.sleep(25);
            } catch (InterruptedException ignored) {
            }
            quiet = had || !looper.isIdle() || backgroundBusy() ? 0 : quiet + 1;
        }
        for (ActivityController<? extends Activity> c : new ArrayList<>(controllers)) {
            grantPermissions(c.get());
            // a finished activity goes through the rest of its life, as Android takes it down
            if (c.get().isFinishing() && !c.get().isDestroyed()) {
                try {
                    c.pause().stop();
                } catch (RuntimeException alreadyStopped) {
                }
                c.destroy();
            }
        }
    }

    /** A small JPEG, as a camera or a gallery gives one. */
    public static byte[] photo() {
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(30, 120, 200));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, bytes);
        return bytes.toByteArray();
    }

    /** True while a worker thread of the app's executors (AsyncTaskHelper's pools) is still running a task. */
    private static boolean backgroundBusy() {
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getName().startsWith("pool-") && (t.getState() == Thread.State.RUNNABLE || t.getState() == Thread.State.BLOCKED))
                return true;
        }
        return false;
    }

    /** Taps Allow on the permission request an activity made, if any. */
    public void grantPermissions(Activity activity) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request == null || answered.contains(request)) return;
        answered.add(request);
        shadowOf(app()).grantPermissions(request.requestedPermissions);
        int[] granted = new int[request.requestedPermissions.length];
        java.util.Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        settle();
    }

    /**
     * Follows what the activity started: an activity of the app is launched with the intent it was started with;
     * the account chooser is answered with the device account. Returns the new activity, or null.
     */
    public Activity follow(Activity from) throws Exception {
        ShadowActivity.IntentForResult next = shadowOf(from).getNextStartedActivityForResult();
        if (next == null) return null;
        Intent intent = next.intent;
        if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) {
            // answered already by settle(), as the user tapped Allow: the request intent is only its record
            if (answered.contains(shadowOf(from).getLastRequestedPermission())) return follow(from);
            answered.add(shadowOf(from).getLastRequestedPermission());
            String[] names = intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
            shadowOf(app()).grantPermissions(names);
            shadowOf(from).receiveResult(intent, Activity.RESULT_OK, new Intent()
                    .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                    .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[names.length]));
            settle();
            return follow(from);
        }
        if (MediaStore.ACTION_IMAGE_CAPTURE.equals(intent.getAction())) {
            // the camera writes its photo where the intent asks
            Uri out = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            try (OutputStream os = app().getContentResolver().openOutputStream(out)) {
                os.write(photo());
            }
            shadowOf(from).receiveResult(intent, Activity.RESULT_OK, new Intent());
            System.out.println("   [camera] a photo written to " + out);
            settle();
            return follow(from);
        }
        if (Intent.ACTION_PICK.equals(intent.getAction()) || Intent.ACTION_GET_CONTENT.equals(intent.getAction())) {
            // the gallery hands back a content Uri of an image
            Uri picked = Uri.parse("content://media/external/images/media/" + (++shot + 1000));
            shadowOf(app().getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(photo()));
            shadowOf(from).receiveResult(intent, Activity.RESULT_OK, new Intent().setData(picked));
            System.out.println("   [gallery] picked " + picked);
            settle();
            return follow(from);
        }
        if (Intent.ACTION_CREATE_DOCUMENT.equals(intent.getAction())) {
            // the document picker makes an empty document under the title asked for and hands back its Uri
            File doc = new File(java.nio.file.Files.createTempDirectory("documents").toFile(), intent.getStringExtra(Intent.EXTRA_TITLE));
            doc.createNewFile();
            shadowOf(from).receiveResult(intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(doc)));
            System.out.println("   [documents] made " + doc);
            settle();
            return follow(from);
        }
        if (CHOOSE_ACCOUNT.equals(intent.getAction()) || intent.getComponent() == null) {
            Intent result = new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, deviceAccount)
                    .putExtra(AccountManager.KEY_ACCOUNT_TYPE, "com.google");
            shadowOf(from).receiveResult(intent, Activity.RESULT_OK, result);
            settle();
            return follow(from);
        }
        return launch(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
    }

    /** Follows every activity the screen starts, one after another; returns the last one reached. */
    public Activity followAll(Activity from) throws Exception {
        for (Activity next = follow(from); next != null; next = follow(from)) from = next;
        return from;
    }

    /** A fresh install signed in from the start as a user does: splash, sign-in, account chosen, main screen. */
    public Activity signIn() throws Exception {
        addDeviceAccount(deviceAccount);
        Activity signInScreen = followAll(start());
        click(signInScreen, "btn_sign_in_google");
        return followAll(signInScreen);
    }

    public static View view(Activity activity, String idName) {
        int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
        return activity.findViewById(id);
    }

    public void click(Activity activity, String idName) {
        view(activity, idName).performClick();
        settle();
    }

    /** The texts a person sees on the screen and on any dialog over it. */
    public static String texts(View root) {
        StringBuilder out = new StringBuilder();
        collect(root, out);
        return out.toString().trim();
    }

    private static void collect(View v, StringBuilder out) {
        if (v.getVisibility() != View.VISIBLE || (v.getWidth() > 0 && !v.getGlobalVisibleRect(new Rect()))) return;
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t != null && t.length() > 0) out.append(t.toString().replace('\n', ' ')).append(" | ");
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), out);
        }
    }

    /** The topmost dialog that is showing over the activity, or null. */
    public static Dialog dialog(Activity on) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            Context context = shown.get(i).getContext();
            while (context instanceof ContextWrapper && !(context instanceof Activity)) context = ((ContextWrapper) context).getBaseContext();
            if (shown.get(i).isShowing() && context == on) return shown.get(i);
        }
        return null;
    }

    /** Prints the screen (class and texts, the dialog and toast over it) and writes its PNG. */
    public String show(Activity activity) {
        // lay the screen out and draw it now, as the next frame would, so what is shown is what changed last
        // (a pager scrolling to the page of a tapped tab comes to rest as it is drawn)
        View decor = activity.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(decor.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(decor.getHeight(), View.MeasureSpec.EXACTLY));
        decor.layout(decor.getLeft(), decor.getTop(), decor.getRight(), decor.getBottom());
        Bitmap screen = draw(decor);
        StringBuilder out = new StringBuilder("== " + activity.getClass().getName() + "\n   " + texts(activity.getWindow().getDecorView()));
        Dialog dialog = dialog(activity);
        if (dialog != null) {
            Bitmap over = draw(dialog.getWindow().getDecorView());
            out.append("\n   [dialog] ").append(texts(dialog.getWindow().getDecorView()));
            png(over, activity.getClass().getSimpleName() + "-dialog");
        }
        if (ShadowToast.shownToastCount() > toasts) out.append("\n   [toast] ").append(ShadowToast.getTextOfLatestToast());
        toasts = ShadowToast.shownToastCount();
        png(screen, activity.getClass().getSimpleName());
        System.out.println(out);
        return out.toString();
    }

    private static Bitmap draw(View view) {
        if (view.getWidth() == 0 || view.getHeight() == 0) return null;
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        try {
            view.draw(new Canvas(bitmap));
        } catch (RuntimeException e) {
            System.out.println("   (no picture: " + e + ")");
            return null;
        }
        return bitmap;
    }

    private void png(Bitmap bitmap, String name) {
        if (screens == null || bitmap == null) return;
        try {
            screens.mkdirs();
            try (FileOutputStream os = new FileOutputStream(new File(screens, String.format("%02d-%s.png", ++shot, name)))) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
            }
        } catch (Exception e) {
            System.out.println("   (no picture: " + e + ")");
        }
    }
}
