/*
 * Exercises the home fragment inside MainActivity against the local HTTP server. It covers the
 * exchange-rate pager and its three-second advance, the image slider, the action buttons, the
 * serveroff text, the group link, the notice and update dialogs, the blocked-user dialog, the
 * four-second live feed and back. Each test logs in through prefs with a number whose server
 * record selects the case. server.setting edits settings.properties before the screen opens, so
 * the first fetch already sees the change. Server replies come on other threads, so await and
 * settle both sleep and idle; timed behaviour uses idleFor on the looper clock alone.
 */
package com.wellenor.nala73.fragments;

import static com.wellenor.nala73.StandInServer.await;
import static com.wellenor.nala73.StandInServer.prefs;
import static com.wellenor.nala73.StandInServer.settle;
import static com.wellenor.nala73.StandInServer.showing;
import static com.wellenor.nala73.StandInServer.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.denzcoskun.imageslider.ImageSlider;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.wellenor.nala73.R;
import com.wellenor.nala73.StandInServer;
import com.wellenor.nala73.activities.MainActivity;
import com.wellenor.nala73.addmoney.AddMoneyActivity;
import com.wellenor.nala73.addmoney.BankTranfer;
import com.wellenor.nala73.addmoney.MobileBankingActivity;
import com.wellenor.nala73.thirdlayout.LiveChatActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class BlankFragmentTest {
    @Rule
    public StandInServer server = new StandInServer();

    /**
     * Set by home and read by leaveHome and by the tests, so home must run first in every test.
     */
    MainActivity activity;

    /** Opens the main screen, which starts on home, for a user logged in through prefs. */
    BlankFragment home(String number) {
        prefs().edit().putString("number", number).commit();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The cast holds because MainActivity loads BlankFragment when it is created without saved
        // state.
        return (BlankFragment) activity.getSupportFragmentManager().findFragmentById(R.id.frameLayout);
    }

    void leaveHome() {
        ((BottomNavigationView) activity.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.more);
        // Idling runs the replace, so home leaves the screen; two tests then check that its timers
        // stop moving.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Presses a dialog button; the dialog hands the press to its listener through the main looper. */
    static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String message(AlertDialog dialog) {
        // android.R.id.message is the text view that an AlertDialog fills from setMessage.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void exchangeRatePagesShowRatesAndAdvanceEveryThreeSeconds() throws Exception {
        home("01711000001");
        ViewPager2 pager = activity.findViewById(R.id.viewPager);
        RecyclerView list = (RecyclerView) pager.getChildAt(0);
        // Page binding and image loading both finish later, so the test waits until the first page
        // has a drawable before reading its texts.
        await(() -> list.findViewHolderForAdapterPosition(0) != null
                && ((ImageView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.imageView)).getDrawable() != null);
        View page = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("United Arab Emirates", ((TextView) page.findViewById(R.id.textViewTitle)).getText().toString());
        assertEquals("৳ 33.20", ((TextView) page.findViewById(R.id.textViewDescription)).getText().toString());
        assertEquals(3, pager.getAdapter().getItemCount());

        // With three pages, each three-second tick moves one step modulo 3: starting at 0, the
        // expected items are 1, 2, then 0.
        int first = pager.getCurrentItem();
        for (int step = 1; step <= 3; step++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            assertEquals((first + step) % 3, pager.getCurrentItem());
        }
        leaveHome();
        // After leaving home the position must stay put for a full period.
        int left = pager.getCurrentItem();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(left, pager.getCurrentItem());
    }

    @Test
    public void sliderShowsEachSlideFromTheServer() throws Exception {
        home("01711000001");
        ImageSlider slider = activity.findViewById(R.id.image_slider);
        // The test expects exactly two slide views, and each must have finished loading its image.
        await(() -> slider.getChildCount() == 2
                && ((ImageView) slider.getChildAt(0)).getDrawable() != null
                && ((ImageView) slider.getChildAt(1)).getDrawable() != null);
    }

    @Test
    public void failedSliderFetchShowsMessage() throws Exception {
        // Deleting slides.tsv makes the slider fetch fail, which is expected to raise this toast.
        Files.delete(server.data.resolve("slides.tsv"));
        home("01711000001");
        await(() -> "Failed to fetch images".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void actionsOpenAddMoneyMobileBankingBankTransferAndLiveChat() throws Exception {
        // A stale serveroff value is saved first; waiting for its removal shows the fetch for this
        // user has cleared it, so the clicks below start activities instead of showing the dialog.
        prefs().edit().putString("serveroff", "old notice").commit();
        home("01711000001");
        await(() -> !prefs().contains("serveroff"));
        activity.findViewById(R.id.addMoney).performClick();
        assertEquals(AddMoneyActivity.class.getName(), started(activity));
        activity.findViewById(R.id.mBanking).performClick();
        assertEquals(MobileBankingActivity.class.getName(), started(activity));
        activity.findViewById(R.id.banking).performClick();
        assertEquals(BankTranfer.class.getName(), started(activity));
        activity.findViewById(R.id.liveChat).performClick();
        assertEquals(LiveChatActivity.class.getName(), started(activity));
    }

    @Test
    public void serverOffTextIsSavedAndShownInsteadOfBanking() throws Exception {
        // This number's server data carries a serveroff text, which is expected to be saved in
        // prefs.
        home("01711000004");
        await(() -> prefs().contains("serveroff"));
        String text = "Mobile banking is paused for maintenance.";
        assertEquals(text, prefs().getString("serveroff", ""));
        // Both banking actions are expected to show the saved text; the positive button only
        // closes the dialog, starting nothing and keeping the activity open.
        for (int action : new int[]{R.id.mBanking, R.id.banking}) {
            activity.findViewById(action).performClick();
            AlertDialog dialog = showing(AlertDialog.class);
            assertEquals(text, message(dialog));
            press(dialog, DialogInterface.BUTTON_POSITIVE);
            assertNull(started(activity));
            assertFalse(activity.isFinishing());
        }
    }

    @Test
    public void groupChatOpensTheServersGroupLink() throws Exception {
        BlankFragment home = home("01711000001");
        // whatsapp2 is filled from the server later, so the click waits until it is non-empty;
        // started() then returns the view intent's data.
        await(() -> !home.whatsapp2.isEmpty());
        activity.findViewById(R.id.groupChat).performClick();
        assertEquals("https://chat.whatsapp.com/DemoGroupInvite01", started(activity));
    }

    @Test
    public void serverNoticeOffClosesTheApp() throws Exception {
        server.setting("serverNotice", "OFF");
        home("01711000001");
        await(() -> showing(AlertDialog.class) != null);
        // The exact closing message is checked, and the positive button is expected to finish the
        // activity.
        assertEquals("\u09a6\u09df\u09be \u0995\u09b0\u09c7 \u09aa\u09b0\u09c7 \u099a\u09c7\u09b7\u09cd\u099f\u09be \u0995\u09b0\u09c1\u09a8\u0964", message(showing(AlertDialog.class)));
        press(showing(AlertDialog.class), DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void newerVersionDownloadsTheApkAndDeletesOneOfAnotherSigner() throws Exception {
        // The setting holds the package address followed by ver2; the test expects the download to
        // use the same address with that suffix removed.
        server.setting("appUpdateNotice", "http://localhost:8765/TAkaPay/update.apkver2");
        File apk = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "update.apk");
        apk.getParentFile().mkdirs();
        // A one-byte file already sits where the download goes; pressing the positive button is
        // expected to delete it before downloading.
        Files.write(apk.toPath(), new byte[]{9}); // left by an earlier update
        home("01711000001");
        await(() -> showing(AlertDialog.class) != null);
        press(showing(AlertDialog.class), DialogInterface.BUTTON_POSITIVE);
        assertFalse(apk.exists());
        // The completion receiver must be registered on the application with the exported flag, or
        // the broadcast below would not reach it.
        assertTrue(shadowOf(activity.getApplication()).getRegisteredReceivers().stream().anyMatch(r ->
                r.intentFilter.hasAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE) && (r.flags & Context.RECEIVER_EXPORTED) != 0));
        Cursor download = ((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE)).query(new DownloadManager.Query());
        // Exactly one download is expected in the queue.
        assertEquals(1, download.getCount());
        download.moveToFirst();
        assertEquals("http://localhost:8765/TAkaPay/update.apk", download.getString(download.getColumnIndex(DownloadManager.COLUMN_URI)));

        // Three bytes are not a valid package, so they cannot carry the app's signer; after the
        // completion broadcast the file is expected to be deleted with no installer started.
        Files.write(apk.toPath(), new byte[]{1, 2, 3});
        activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).setPackage(activity.getPackageName())
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, download.getLong(download.getColumnIndex(DownloadManager.COLUMN_ID))));
        // Registered receivers get the broadcast through the main looper, so it must idle before
        // the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(apk.exists());
        assertNull(started(activity));
    }

    @Test
    public void sameVersionAndShortNoticeShowNothing() throws Exception {
        server.setting("notice", "ok");
        home("01711000001");
        // An absent dialog cannot be awaited, so settle waits 150 rounds of 10 ms, about 1.5 s,
        // before checking; a notice as short as ok must show nothing.
        settle();
        assertNull(showing(AlertDialog.class));
    }

    @Test
    public void noticeShowsInItsDialogUntilClosed() throws Exception {
        server.setting("notice", "Offices are closed on Friday.");
        home("01711000001");
        await(() -> showing(AlertDialog.class) != null);
        AlertDialog dialog = showing(AlertDialog.class);
        // The notice text goes into the custom view notice, and its own button, not a dialog
        // button, closes the dialog.
        assertEquals("Offices are closed on Friday.", ((TextView) dialog.findViewById(R.id.notice)).getText().toString());
        dialog.findViewById(R.id.button).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void blockedUserIsToldAndTheAppCloses() throws Exception {
        home("01711000003");
        await(() -> showing(AlertDialog.class) != null);
        assertTrue(message(showing(AlertDialog.class)).startsWith("Example Remit Co."));
        // Cancelling, not a button press, is expected to finish the activity once the looper
        // delivers the cancel.
        showing(AlertDialog.class).cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void liveFeedShowsANewTransactionEveryFourSeconds() {
        home("01711000001");
        TextView feed = activity.findViewById(R.id.transactionText);
        // The feed line is a plus sign, at least four digits, five asterisks, lowercase words, a
        // colon and a five-digit taka amount, for example +8801711***** cash out: ৳ 25000.
        String pattern = "\\+\\d+\\d{3}\\*{5} [a-z ]+: ৳ \\d{5}";
        String first = feed.getText().toString();
        assertTrue(first, first.matches(pattern));
        // After four seconds a new line is expected; after leaving home the text must stay the
        // same.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertNotEquals(first, feed.getText().toString());
        assertTrue(feed.getText().toString().matches(pattern));
        leaveHome();
        String left = feed.getText().toString();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(left, feed.getText().toString());
    }

    @Test
    public void backOnHomeClosesTheApp() {
        home("01711000001");
        // Back while home is showing is expected to finish the activity rather than pop anything.
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
