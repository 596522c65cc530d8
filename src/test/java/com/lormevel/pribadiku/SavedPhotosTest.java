/*
 * Drives the app from a fresh sign-in to the saved-photos screen after saving one income, one
 * outcome and one mutation through the app's view models, either without photos or with JPEGs
 * written into the folder the record forms use. The first test checks the empty-state layout, then
 * the grid's item count, the order of the kind labels, and that every visible cell's Glide request
 * completes. The second taps a cell, swipes the slider with synthetic touch events, double-taps to
 * zoom and presses back. Both tests share one AppDriver, whose settle() runs pending work between
 * steps; every wait loops a fixed number of rounds instead of using a timeout.
 */
package com.lormevel.pribadiku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Matrix;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.request.Request;
import com.lormevel.pribadiku.model.Income;
import com.lormevel.pribadiku.model.Outcome;
import com.lormevel.pribadiku.model.WalletInOut;
import com.lormevel.pribadiku.ui.activity.MainActivity;
import com.lormevel.pribadiku.ui.activity.PhotoSavedActivity;
import com.lormevel.pribadiku.ui.activity.SignInGoogleActivity;
import com.lormevel.pribadiku.ui.uihelper.TouchImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.awt.image.BufferedImage;
import java.io.File;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

/** Home's saved-photos screen: the grid of every record's photo, and the slider over them. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class SavedPhotosTest {
    /**
     * JUnit builds a new test instance for each test method, so each test gets its own driver and
     * its own device state.
     */
    private final AppDriver driver = new AppDriver();

    /** A JPEG in the folder where the record forms keep their photos. */
    private static File photo(String name, int width, int height) throws Exception {
        // The folder is created before writing because ImageIO.write needs an existing parent
        // directory to open the file.
        File dir = App.app().getExternalFilesDir("/KeuanganPribadi/imageKeuangan/");
        dir.mkdirs();
        // The name includes the signed-in username from App.USER_DATA, so both tests call photo()
        // only after signIn().
        File file = new File(dir, App.USER_DATA.getUsername() + "_" + name + ".jpg");
        // Writes an all-black RGB image of the given size; the slider test later identifies the
        // income's photo by its 400x300 size.
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", file);
        return file;
    }

    /** Saves records as their forms do, through the view models: income at t, outcome t+1s, mutation t+2s. */
    private void addRecords(File incomePhoto, File outcomePhoto, File mutationPhoto) {
        String user = App.USER_DATA.getUsername();
        // One base time gives the three records input times t, t+1000 and t+2000 and distinct ids,
        // so the mutation is the newest and the income the oldest.
        long t = System.currentTimeMillis();
        Income income = new Income().setTitle("Gaji").setAmount(5000000).setInputDate(t).setDate("2024-05-01")
                .setOriginIncome("Kantor").setType("tunai").setDesc("").setUsername(user).setIdBankAccount("tunai");
        income.setIdIncome(Income.buildIdIncome(String.valueOf(t), user));
        App.app().vmIncome.insertIncome(income, incomePhoto);
        App.app().vmOutcome.insertOutcome(new Outcome().setTitle("Makan").setNeed("Makan").setUsername(user)
                .setIdOutcome(Outcome.buildDefaultId(t + 1000, user)).setInputTime(t + 1000).setDate("2024-05-02")
                .setPaymentType("tunai").setDesc("").setAmount(25000).setIdBankAccount("tunai"), outcomePhoto);
        App.app().vmMutation.insertMutation(new WalletInOut().setIdWallet(user + "_dompet_" + (t + 2000))
                .setAmount(100000).setStatus("tunai").setDate("2024-05-03").setUsername(user).setDesc("")
                .setOriginBankAccount("rekening_utama").setInputDate(t + 2000).setDestinationBankAccount("tunai"),
                mutationPhoto);
        // Lets the three inserts, and any photo handling they start, finish before a screen or a
        // query reads them.
        driver.settle();
    }

    private static int imageRows() throws Exception {
        // Counts the image rows through the app's own DB helper; count(*) always returns one row,
        // so a single next() is enough.
        ResultSet rs = App.app().dbLocalHelper.executeQuery("select count(*) as n from tbl_image");
        rs.next();
        return rs.getInt("n");
    }

    /**
     * driver.signIn() (fresh install: splash, sign-in, account chosen, main screen), but waiting for each screen that
     * the app starts from background work: on a cold start the splash's work can outlast driver.settle().
     */
    private Activity signIn() throws Exception {
        // The account is registered before start() so the sign-in flow can find it when the button
        // is tapped.
        driver.addDeviceAccount(driver.deviceAccount);
        Activity screen = driver.start();
        boolean tapped = false;
        // At most 100 rounds. Each round either follows a newly started screen, taps the sign-in
        // button once when on SignInGoogleActivity, or settles so background work can start the
        // next screen. The last screen reached is returned.
        for (int i = 0; i < 100 && !(screen instanceof MainActivity); i++) {
            Activity next = driver.follow(screen);
            if (next != null) screen = next;
            else if (!tapped && screen instanceof SignInGoogleActivity) {
                driver.click(screen, "btn_sign_in_google");
                tapped = true;
            } else driver.settle();
        }
        return screen;
    }

    private PhotoSavedActivity openSavedPhotos(Activity main) throws Exception {
        // The cast on the next line throws if the tap started any screen other than
        // PhotoSavedActivity.
        driver.click(main, "btn_saved_photos_home");
        return (PhotoSavedActivity) driver.follow(main);
    }

    /** Settles until done, for at most about 40 rounds (Glide decodes on its own threads). */
    private void await(BooleanSupplier done) {
        // Returns as soon as done holds, or after 40 rounds regardless, so callers assert the
        // condition again afterwards.
        for (int i = 0; i < 40 && !done.getAsBoolean(); i++) driver.settle();
    }

    /** How many grid cells finished loading their photo. */
    private static int thumbnails(RecyclerView grid) {
        int loaded = 0;
        for (int i = 0; i < grid.getChildCount(); i++) {
            // Glide keeps a cell's Request as a tag on its ImageView; the instanceof check skips
            // cells that have no request. Only attached children are counted, not every adapter
            // item.
            Object request = grid.getChildAt(i).findViewById(R.id.iv_saved_photo_item)
                    .getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag);
            if (request instanceof Request && ((Request) request).isComplete()) loaded++;
        }
        return loaded;
    }

    private static List<String> kinds(RecyclerView grid) {
        List<String> kinds = new ArrayList<>();
        // Reads each attached cell's kind label in layout order, which is the order the adapter
        // placed them.
        for (int i = 0; i < grid.getChildCount(); i++)
            kinds.add(((TextView) grid.getChildAt(i).findViewById(R.id.tv_type_photo_item)).getText().toString());
        return kinds;
    }

    @Test
    public void gridShowsEachRecordsPhotoWithItsKind() throws Exception {
        Activity main = signIn();
        // With null photos none of these records gets an image, so the screen shows its empty
        // state.
        addRecords(null, null, null);
        PhotoSavedActivity screen = openSavedPhotos(main);
        assertEquals(View.VISIBLE, AppDriver.view(screen, "layout_no_saved_photo").getVisibility());
        assertTrue(AppDriver.texts(screen.getWindow().getDecorView()).contains("Tidak ada foto tersimpan"));
        assertEquals(View.GONE, AppDriver.view(screen, "rv_saved_photo").getVisibility());
        // Back returns to main, so the next openSavedPhotos builds the screen again from the
        // current data.
        screen.onBackPressed();

        // The second batch has a later base time, so its ids differ from the first batch; only
        // these three records carry photos.
        addRecords(photo("gaji", 400, 300), photo("makan", 300, 400), photo("mutasi", 200, 200));
        // One tbl_image row for each photo passed to addRecords.
        assertEquals(3, imageRows());
        screen = openSavedPhotos(main);
        RecyclerView grid = (RecyclerView) AppDriver.view(screen, "rv_saved_photo");
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertEquals(View.GONE, AppDriver.view(screen, "layout_no_saved_photo").getVisibility());
        // The three records without a photo stay out; the newest record comes first.
        assertEquals(3, grid.getAdapter().getItemCount());
        // Newest first follows the input times: mutation at t+2000, outcome at t+1000, income at
        // t.
        assertEquals(List.of("mutasi", "pengeluaran", "pemasukan"), kinds(grid));
        // A drawn frame tells Glide the cells' size (Robolectric draws none here); then each cell shows its photo.
        screen.getWindow().getDecorView().getViewTreeObserver().dispatchOnPreDraw();
        // The count is asserted again after await, because await gives up silently after 40
        // rounds.
        await(() -> thumbnails(grid) == 3);
        assertEquals(3, thumbnails(grid));
    }

    private static void touch(View v, int action, float x, float y, long down, long at) {
        // Down time and event time are separate so a gesture's moves and up share its down time;
        // recycle() returns the event to MotionEvent's pool once dispatched.
        MotionEvent e = MotionEvent.obtain(down, at, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    @Test
    public void sliderOpensAtTappedPhotoSwipesAndZooms() throws Exception {
        Activity main = signIn();
        addRecords(photo("gaji", 400, 300), photo("makan", 300, 400), photo("mutasi", 200, 200));
        PhotoSavedActivity screen = openSavedPhotos(main);
        RecyclerView grid = (RecyclerView) AppDriver.view(screen, "rv_saved_photo");
        // Cell 1 is the second in the grid, the outcome's photo, so the slider must open at index
        // 1.
        grid.getChildAt(1).findViewById(R.id.iv_saved_photo_item).performClick();
        driver.settle();

        ViewPager pager = (ViewPager) AppDriver.view(screen, "pager_photo_slider");
        View indicator = AppDriver.view(screen, "indicator_photo_slider");
        assertEquals(View.VISIBLE, pager.getVisibility());
        assertEquals(1, pager.getCurrentItem());
        // The indicator's content description is one-based: page index 1 of 3 reads "2/3".
        assertEquals("2/3", indicator.getContentDescription());

        // A swipe to the left turns to the next photo.
        long down = SystemClock.uptimeMillis();
        float y = pager.getHeight() / 2f, w = pager.getWidth();
        // The finger goes down at 90% of the width, makes eight moves 10% leftward 20 ms apart,
        // and lifts at 10% after 200 ms. That is 80% of the width in 200 ms, enough for the pager
        // to turn one page.
        touch(pager, MotionEvent.ACTION_DOWN, w * 0.9f, y, down, down);
        for (int i = 1; i <= 8; i++)
            touch(pager, MotionEvent.ACTION_MOVE, w * (0.9f - 0.1f * i), y, down, down + 20L * i);
        touch(pager, MotionEvent.ACTION_UP, w * 0.1f, y, down, down + 200);
        driver.settle();
        pager.computeScroll(); // what the next frame's draw does: the page settles where the swipe left it
        driver.settle();
        // Index 2 is the last cell in the grid, the income's 400x300 photo.
        assertEquals(2, pager.getCurrentItem());
        assertEquals("3/3", indicator.getContentDescription());

        // A double tap zooms the shown photo in; the pager then leaves horizontal drags to the photo.
        View page = null;
        // Pages sit side by side, so the page on screen is the child whose left edge equals the
        // pager's scrollX; page stays null if none matches.
        for (int i = 0; i < pager.getChildCount(); i++)
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) page = pager.getChildAt(i);
        TouchImageView image = page.findViewById(R.id.image_slider_item);
        // Waits until Glide has put a drawable 400 px wide into this page's view.
        await(() -> image.getDrawable() != null && image.getDrawable().getIntrinsicWidth() == 400);
        // The third photo of the grid: the income's, 400x300.
        assertEquals(400, image.getDrawable().getIntrinsicWidth());
        assertEquals(300, image.getDrawable().getIntrinsicHeight());
        float[] before = new float[9], after = new float[9];
        // The scale before the taps is the reference for the zoom ratio checked below.
        new Matrix(image.getImageMatrix()).getValues(before);
        float cx = image.getWidth() / 2f, cy = image.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // Two taps 100 ms apart at the view's centre, each lasting 10 ms, so the second tap lands
        // well within the double-tap window.
        for (long tap : new long[]{t, t + 100}) {
            touch(image, MotionEvent.ACTION_DOWN, cx, cy, tap, tap);
            touch(image, MotionEvent.ACTION_UP, cx, cy, tap, tap + 10);
        }
        image.getImageMatrix().getValues(after);
        // The zoom is compared as a ratio of the horizontal scale before and after, so it does not
        // depend on the scale that first fitted the photo into the view.
        assertEquals(2.5f, after[Matrix.MSCALE_X] / before[Matrix.MSCALE_X], 0.01f);
        // After zooming the image can scroll either way, which is how the pager leaves horizontal
        // drags to it.
        assertTrue(image.canScrollHorizontally(1) && image.canScrollHorizontally(-1));

        // Back closes the slider and shows the grid again.
        screen.onBackPressed();
        assertEquals(View.GONE, pager.getVisibility());
        assertEquals(View.GONE, indicator.getVisibility());
        assertEquals(View.VISIBLE, grid.getVisibility());
        // Back only closed the slider; the activity keeps running.
        assertFalse(screen.isFinishing());
    }
}
