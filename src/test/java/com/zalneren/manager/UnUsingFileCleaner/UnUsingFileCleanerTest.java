/*
 * Robolectric tests for the unused-file cleaner screen, reached from the home activity the way a
 * user would reach it. Two tests drive the whole flow through views and check what the saved
 * screen shows. The first creates matching and non-matching files, waits for the scan, cleans, and
 * checks files, stored preferences and text. The third test runs the scanner on its own and
 * collects its results through the listener.
 */
package com.zalneren.manager.UnUsingFileCleaner;

import static com.zalneren.manager.Flow.awaitNext;
import static com.zalneren.manager.Flow.click;
import static com.zalneren.manager.Flow.file;
import static com.zalneren.manager.Flow.home;
import static com.zalneren.manager.Flow.next;
import static com.zalneren.manager.Flow.text;
import static com.zalneren.manager.Flow.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import com.zalneren.manager.MainActivity;
import com.zalneren.manager.R;
import com.zalneren.manager.StorageSaved;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UnUsingFileCleanerTest {

    /**
     * Clicks the home button and takes the next activity started, which must be an
     * UnUsingFileCleaner.
     */
    private UnUsingFileCleaner opened() {
        MainActivity home = home();
        click(home, R.id.getUnUsingFileCleanerBtn);
        return next(home, UnUsingFileCleaner.class);
    }

    @Test
    public void findsAndCleansTheSelectedFiles() throws Exception {
        // Each file ends in one of the five collected endings and holds 1024 bytes; b.zip sits in
        // a subfolder, so nested files are found too.
        List<File> found = List.of(file("a.apk", 1024, 1), file("Download/b.zip", 1024, 1), file("c.rar", 1024, 1),
                file("d.iso", 1024, 1), file("e.exe", 1024, 1));
        // No collected ending, so this file must still exist after cleaning.
        File other = file("notes.txt", 1024, 1);

        UnUsingFileCleaner cleaner = opened();
        // Counts and rows are read only once the progress view is gone, which the test takes as
        // the end of the scan.
        until(() -> cleaner.findViewById(R.id.unUsingFileScanningProgress).getVisibility() == View.GONE);

        assertEquals("Found UnUsing Files - 5", text(cleaner, R.id.foundUnUsingFilesView));
        assertEquals("Total Scanned - 7", text(cleaner, R.id.totalScannedView));
        RecyclerView rows = cleaner.findViewById(R.id.unUsingFilesView);
        assertEquals(5, rows.getAdapter().getItemCount());
        // Only rows laid out as children are checked; all start selected, so cleaning removes
        // every found file.
        for (int i = 0; i < rows.getChildCount(); i++) {
            assertTrue(((CheckBox) rows.getChildAt(i).findViewById(R.id.unUsingSelectCheckBox)).isChecked());
        }

        click(cleaner, R.id.cleanUnUsingFilesBtn);
        StorageSaved saved = awaitNext(cleaner, StorageSaved.class);

        for (File file : found) {
            assertFalse(file.exists());
        }
        assertTrue(other.exists());
        // Five files of 1024 bytes give 5120 bytes under "saved", and "cleaned" counts the five
        // deletions.
        assertEquals(5120, RuntimeEnvironment.getApplication().getSharedPreferences("app", 0).getLong("saved", 0));
        assertEquals(5, RuntimeEnvironment.getApplication().getSharedPreferences("app", 0).getInt("cleaned", 0));
        // The 5120 bytes are shown as 5 KB.
        assertEquals("Saved - 5 KB", text(saved, R.id.storageSavedSizeView));
    }

    @Test
    public void withNothingFoundShowsNothingSaved() throws Exception {
        file("notes.txt", 1024, 1);

        UnUsingFileCleaner cleaner = opened();
        // With nothing found, the saved screen follows without a click on the clean button.
        StorageSaved saved = awaitNext(cleaner, StorageSaved.class);

        assertEquals("Saved - 0MB", text(saved, R.id.storageSavedSizeView));
    }

    @Test
    public void matchesEndingsInLowerCaseOnly() throws Exception {
        // Only this file matches: B.APK and c.Zip differ in case, and d.iso.txt ends in .txt.
        File apk = file("a.apk", 1, 1);
        file("B.APK", 1, 1);
        file("c.Zip", 1, 1);
        file("d.iso.txt", 1, 1);

        List<File> all = new ArrayList<>();
        UnUsingFileCleaner.UnUsingFileScanner scanner = new UnUsingFileCleaner.UnUsingFileScanner();
        scanner.setOnActionListener(new UnUsingFileCleaner.UnUsingFileScanner.OnActionListener() {
            public void onScanningStatus(int totalScanned, int unUsingCount) {}
            public void onFinished(List<File> apkFiles, List<File> zipFiles, List<File> rarFiles, List<File> isoFiles, List<File> exeFiles) {
                all.addAll(apkFiles);
                all.addAll(zipFiles);
                all.addAll(rarFiles);
                all.addAll(isoFiles);
                all.addAll(exeFiles);
            }
        });
        // run() executes on the test thread; idling the main looper then delivers anything posted
        // there, so onFinished has filled the list before the assertion.
        scanner.run();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of(apk), all);
    }
}
