/*
 * Tests the duplicate finder: files with equal size and content are written to emulated storage,
 * StorageOptimizer is opened from the home screen and its scan started, and the result list shows
 * each group as a header row followed by file rows whose checkboxes pick the copies to delete.
 * Cleaning deletes the checked files, adds to the "app" shared preferences and opens StorageSaved.
 * FileScanner is also driven directly, both by calling its listener and by running it, to check
 * the rows and totals it reports.
 */
package com.zalneren.manager.StorageOptimizer;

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
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalneren.manager.Flow;
import com.zalneren.manager.MainActivity;
import com.zalneren.manager.R;
import com.zalneren.manager.StorageSaved;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h640dp")
public class StorageOptimizerTest {

    /**
     * The three equal files written by scanned, kept so the tests can check which of them survive.
     */
    private final List<File> copies = new ArrayList<>();

    /** Three equal files and one other, scanned from the home screen's button. */
    private StorageOptimizer scanned() throws Exception {
        // The three copies share their size and fill byte 7; other.mp3 has the same size but fill
        // byte 8, so it matches none of them.
        copies.add(file("Music/song.mp3", 1024, 7));
        copies.add(file("Backup/song.mp3", 1024, 7));
        copies.add(file("song (1).mp3", 1024, 7));
        file("other.mp3", 1024, 8);

        MainActivity home = home();
        click(home, R.id.getDuplicateCleanBtn);
        StorageOptimizer optimizer = next(home, StorageOptimizer.class);
        click(optimizer, R.id.startScanBtn);
        // The scan runs off the main thread; the test idles the looper until the result container
        // is shown.
        until(() -> optimizer.findViewById(R.id.duplicateScannerResultContainer).getVisibility() == View.VISIBLE);
        return optimizer;
    }

    /** The file rows' checkboxes; the first row is the group's header. */
    private static List<CheckBox> boxes(StorageOptimizer optimizer) {
        RecyclerView rows = optimizer.findViewById(R.id.fileScanResultView);
        // Four rows: the group's header and the three equal files.
        assertEquals(4, rows.getChildCount());
        assertEquals("Duplicates", ((TextView) rows.getChildAt(0)).getText().toString());
        List<CheckBox> boxes = new ArrayList<>();
        for (int i = 1; i < rows.getChildCount(); i++) {
            boxes.add(rows.getChildAt(i).findViewById(R.id.duplicateFileSelectingCheckBox));
        }
        return boxes;
    }

    @Test
    public void deletesTheCheckedCopies() throws Exception {
        StorageOptimizer optimizer = scanned();
        // The start button is only faded out: a tap on it after the scan starts nothing.
        click(optimizer, R.id.startScanBtn);
        // Two copies of 1,024 bytes are to be deleted, 2,048 bytes shown as 2 KB, and the third
        // file is kept as the original.
        assertEquals("2 KB", text(optimizer, R.id.duplicateCleanSavingStorageView));
        assertEquals("Catching Duplicates - 2", text(optimizer, R.id.duplicateScanningResultDuplicateFilesCountView));
        List<CheckBox> boxes = boxes(optimizer);
        // The original's box starts unchecked and each copy's starts checked.
        assertFalse(boxes.get(0).isChecked());
        assertTrue(boxes.get(1).isChecked() && boxes.get(2).isChecked());

        click(optimizer, R.id.cleanDuplicatesBtn);
        StorageSaved saved = awaitNext(optimizer, StorageSaved.class);

        // Which of the three files is the original is left to the scan, so the test only counts
        // the survivors, which must be exactly one.
        int left = 0;
        for (File copy : copies) {
            left += copy.exists() ? 1 : 0;
        }
        assertEquals(1, left);
        assertEquals(2048, RuntimeEnvironment.getApplication().getSharedPreferences("app", 0).getLong("saved", 0));
        assertEquals(2, RuntimeEnvironment.getApplication().getSharedPreferences("app", 0).getInt("cleaned", 0));
        assertEquals("Saved - 2 KB", text(saved, R.id.storageSavedSizeView));
    }

    @Test
    public void withEveryCopyUncheckedNothingIsDeleted() throws Exception {
        StorageOptimizer optimizer = scanned();
        List<CheckBox> boxes = boxes(optimizer);
        boxes.get(1).performClick();
        boxes.get(2).performClick();

        click(optimizer, R.id.cleanDuplicatesBtn);
        // With nothing to delete, StorageSaved is already queued once the click's idle has run, so
        // the test takes the next intent without waiting.
        StorageSaved saved = next(optimizer, StorageSaved.class);

        for (File copy : copies) {
            assertTrue(copy.exists());
        }
        // Nothing was freed, so the size reads "0MB".
        assertEquals("Saved - 0MB", text(saved, R.id.storageSavedSizeView));
    }

    @Test
    public void aCopyShownWhileTheScanRunsCanBeUnchecked() throws Exception {
        File original = file("a.mp3", 10, 1);
        File copy = file("b.mp3", 10, 1);
        MainActivity home = home();
        click(home, R.id.getDuplicateCleanBtn);
        StorageOptimizer optimizer = next(home, StorageOptimizer.class);
        // What the scan hands on when it finds a copy, before it has finished.
        optimizer.fileScanner.action.onFinedDuplicate(List.of(new FileScanner.DuplicateFiles(1, original, false),
                new FileScanner.DuplicateFiles(2, original, false), new FileScanner.DuplicateFiles(2, copy, true)));
        shadowOf(Looper.getMainLooper()).idle();

        // Child 2 is the copy's row, after the header at 0 and the original at 1; the copy is
        // shown checked, so one tap unchecks it.
        CheckBox box = ((RecyclerView) optimizer.findViewById(R.id.fileScanResultView)).getChildAt(2)
                .findViewById(R.id.duplicateFileSelectingCheckBox);
        box.performClick();
        assertFalse(box.isChecked());
    }

    @Test
    public void aDeniedPermissionIsNotAskedForAgainAtOnce() {
        // Opens the screen, denies its storage request and checks that no new request follows.
        assertFalse(Flow.asksAgainAfterDenial(StorageOptimizer.class));
    }

    @Test
    public void groupsEqualFilesUnderAHeaderWithTheOriginalFirst() throws Exception {
        // a and a2 share ten bytes of 1, and b, b2 and b3 twenty bytes of 2; c.bin has a's size
        // but another byte, so it joins no group.
        File a = file("a.bin", 10, 1);
        File a2 = file("x/a.bin", 10, 1);
        File b = file("b.bin", 20, 2);
        File b2 = file("y/b.bin", 20, 2);
        File b3 = file("z/b.bin", 20, 2);
        file("c.bin", 10, 3);
        // A copy of a under Android/data; the expected shapes leave no room for it in a's group,
        // so the scan must skip that folder.
        file("Android/data/a.bin", 10, 1);

        List<Object> result = new ArrayList<>();
        // Run on the test thread; the idle after run delivers what the scanner posts to the main
        // looper.
        FileScanner scanner = new FileScanner();
        scanner.setOnActionListener(new FileScanner.OnActionListener() {
            public void onStorageScanning(File file) {}
            public void onDuplicateScanning(File file) {}
            public void onScanning(int countScannedDuplicates, int countDuplicateFile) {}
            public void onFinedDuplicate(List<FileScanner.DuplicateFiles> fileLists) {}
            public void onProgressUpdate(int value) {}
            public void onFinished(List<FileScanner.DuplicateFiles> fileLists, List<File> duplicateFiles, long totalLength) {
                result.add(fileLists);
                result.add(duplicateFiles);
                result.add(totalLength);
            }
        });
        scanner.run();
        shadowOf(Looper.getMainLooper()).idle();

        @SuppressWarnings("unchecked")
        List<FileScanner.DuplicateFiles> rows = (List<FileScanner.DuplicateFiles>) result.get(0);
        StringBuilder shape = new StringBuilder();
        for (FileScanner.DuplicateFiles row : rows) {
            // Rows become a shape string: H for a type 1 header, c for a duplicate and o for an
            // original.
            shape.append(row.getType() == 1 ? "H" : row.isDuplicate() ? "c" : "o");
        }
        // Each group: a header and the original on the same file, then its copies.
        assertTrue(shape.toString(), shape.toString().equals("Hoc" + "Hocc") || shape.toString().equals("Hocc" + "Hoc"));
        // Once the shape holds, a header is never the last row, so i + 1 stays in range.
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).getType() == 1) {
                assertEquals(rows.get(i).getFile(), rows.get(i + 1).getFile());
            }
        }
        List<File> copies = new ArrayList<>();
        for (FileScanner.DuplicateFiles row : rows) {
            if (row.isDuplicate()) {
                copies.add(row.getFile());
            }
        }
        // The copies list from onFinished must match the duplicate rows in the same order.
        assertEquals(copies, result.get(1));
        assertTrue(List.of(a, a2, b, b2, b3).containsAll(copies));
        // The total counts only copies: one of a's 10 bytes and two of b's 20 bytes, 50 in all.
        assertEquals(10L + 20 + 20, result.get(2));
    }
}
