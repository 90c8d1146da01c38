/*
 * Drives the app booster through its screens under Robolectric: apps are installed on the shadow
 * package manager, files are written to emulated external storage with Flow's helpers, and the
 * home screen's button opens AppScanner, whose result rows and boost button lead to AppBoosted.
 * The first test checks the totals, what the boost deletes and which process it kills. The second
 * checks that a rebound list row does not carry its old app's checkbox state onto another app.
 */
package com.zalneren.manager.AppScanner;

import static com.zalneren.manager.Flow.awaitNext;
import static com.zalneren.manager.Flow.click;
import static com.zalneren.manager.Flow.file;
import static com.zalneren.manager.Flow.install;
import static com.zalneren.manager.Flow.home;
import static com.zalneren.manager.Flow.next;
import static com.zalneren.manager.Flow.rows;
import static com.zalneren.manager.Flow.text;
import static com.zalneren.manager.Flow.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.zalneren.manager.MainActivity;
import com.zalneren.manager.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AppScannerTest {

    @Test
    public void boostsTheCheckedAppsOnly() throws Exception {
        install("com.example.one", false);
        install("com.example.two", false);
        install("com.example.system", true);
        // one gets two cache files of 1,024 bytes each, one of them in a subfolder, so its row
        // reads two files and 2 KB.
        File one1 = file("Android/data/com.example.one/cache/a.bin", 1024, 1);
        File one2 = file("Android/data/com.example.one/cache/img/b.bin", 1024, 1);
        // App data outside the cache folder is no cache: the boost keeps it.
        File oneData = file("Android/data/com.example.one/files/save.bin", 4096, 1);
        File two = file("Android/data/com.example.two/cache/c.bin", 2048, 1);

        MainActivity home = home();
        click(home, R.id.getAppBoosterBtn);
        AppScanner scanner = next(home, AppScanner.class);
        // The scan runs off the main thread and posts to the main looper, so the test idles the
        // looper until the result view is shown.
        until(() -> scanner.findViewById(R.id.appScannerAppScanningResultViewInterface).getVisibility() == View.VISIBLE);

        // Only cache counts: one's 2,048 bytes plus two's 2,048 bytes make 4,096, shown as 4 KB,
        // while one's 4,096-byte save file is left out.
        assertEquals("4 KB", text(scanner, R.id.appScannerSaveStorageLengthView));
        // The two apps above and this app itself; system apps are left out.
        assertEquals("3", text(scanner, R.id.killAppProcessCountView));
        // Rows are keyed by the label that Flow.install derives, so "one" is com.example.one's
        // row.
        Map<String, View> rows = rows(scanner.findViewById(R.id.appScannerResultView), R.id.appScannerAppViewAppName);
        assertEquals("Cache Files - 2", text(rows.get("one"), R.id.appScannerAppViewAppCacheFilesCount));
        assertEquals("2 KB", text(rows.get("one"), R.id.appScannerAppViewAppCacheFilesLength));
        assertEquals("Cache Files - 1", text(rows.get("two"), R.id.appScannerAppViewAppCacheFilesCount));

        // Each row starts checked, so tapping every box except one's leaves com.example.one as the
        // only app to boost.
        for (String name : rows.keySet()) {
            if (!name.equals("one")) {
                rows.get(name).findViewById(R.id.appScannerAppViewSelectCheckBox).performClick();
            }
        }
        click(scanner, R.id.boostApps);
        // The boost finishes on another thread before it starts AppBoosted, so the test waits for
        // that intent.
        AppBoosted boosted = awaitNext(scanner, AppBoosted.class);

        assertFalse(one1.exists() || one2.exists());
        assertTrue(two.exists() && oneData.exists());
        ActivityManager activityManager = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        // The shadow activity manager records the last package whose background processes were
        // killed, which must be the single checked app.
        assertEquals("com.example.one", shadowOf(activityManager).getBackgroundPackage());
        assertEquals("Saved Storage - 2 KB", text(boosted, R.id.appBoostedSavedStorageSizeView));
        assertEquals("Killing Background Process - 1", text(boosted, R.id.appBoostedKillingBackgroundProcessCountView));

        click(boosted, R.id.appBoostedOkBtn);
        assertTrue(boosted.isFinishing());
    }

    @Test
    public void aRecycledRowKeepsTheSelectionOfTheAppItShowedBefore() {
        install("com.example.one", false);
        AppScanner scanner = Robolectric.buildActivity(AppScanner.class).setup().get();
        // The adapter is only assigned once the scan posts its result, so the test waits for it
        // before touching the list.
        until(() -> scanner.appsAdapter != null);
        RecyclerView list = scanner.findViewById(R.id.appScannerResultView);
        // Row 1 is the second of the two apps, this app and com.example.one; the tap flips that
        // item from checked to unchecked.
        list.getChildAt(1).findViewById(R.id.appScannerAppViewSelectCheckBox).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The list reuses the first row for the second app.
        scanner.appsAdapter.bindViewHolder((AppScanner.AppsAdapter.AppsAdapterViewHolder) list.findViewHolderForAdapterPosition(0), 1);
        // Binding row 0's holder to item 1 sets its box to unchecked; item 0 must stay checked and
        // item 1 unchecked, so the box's change during the bind must not write into either app's
        // state.
        assertTrue(scanner.appsAdapter.appsList.get(0).isDelete());
        assertFalse(scanner.appsAdapter.appsList.get(1).isDelete());
    }
}
