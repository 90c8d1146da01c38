/*
 * Exercises the junk cleaner: files of known size are written to emulated external storage, and
 * the home screen opens StorageCleaner, whose scan sorts them into temp files, apk files, app
 * residuals and empty folders. Clearing deletes the kinds whose boxes stay checked, adds the freed
 * bytes and the deleted items to the "app" shared preferences, and opens StorageSaved. The second
 * test runs StorageScanner directly and reads the lists its listener gets in onFinished.
 */
package com.zalneren.manager.Cleaner;

import static com.zalneren.manager.Flow.awaitNext;
import static com.zalneren.manager.Flow.click;
import static com.zalneren.manager.Flow.file;
import static com.zalneren.manager.Flow.home;
import static com.zalneren.manager.Flow.install;
import static com.zalneren.manager.Flow.next;
import static com.zalneren.manager.Flow.text;
import static com.zalneren.manager.Flow.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.zalneren.manager.FileSize;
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
public class StorageCleanerTest {

    @Test
    public void scansThenCleansTheCheckedKinds() throws Exception {
        install("com.example.kept", false);
        File temp1 = file("a.temp", 100, 1);
        File temp2 = file("docs/b.temp", 200, 1);
        File apk1 = file("one.apk", 1000, 1);
        File apk2 = file("Download/two.apk", 1000, 1);
        // com.example.gone is never installed, so its data folder counts as a residual, while
        // com.example.kept's folder below does not.
        File residual = file("Android/data/com.example.gone/x.bin", 300, 1);
        File residualCache = file("Android/data/com.example.gone/cache/z.bin", 100, 1).getParentFile();
        // A directory's own length depends on the host file system, so it is read here, before the
        // clean deletes the folder, rather than written as a fixed number.
        long cacheLength = residualCache.length();
        File kept = file("Android/data/com.example.kept/y.bin", 50, 1);
        File empty = new File(Environment.getExternalStorageDirectory(), "Empty");
        empty.mkdirs();
        long emptyLength = empty.length();

        MainActivity home = home();
        click(home, R.id.getJunkCleanerBtn);
        StorageCleaner cleaner = next(home, StorageCleaner.class);
        // The scan posts its status to the main looper; the test idles it until the final status
        // text appears.
        until(() -> text(cleaner, R.id.storageScanningStatus).equals("Scan Successful"));

        assertEquals("Temp Files(2)", text(cleaner, R.id.tempFileLabelView));
        assertEquals("Apk files(2)", text(cleaner, R.id.apkFileLabelView));
        assertEquals("App Residuals(1)", text(cleaner, R.id.appResidualsFileLabelView));
        assertEquals("Empty Folders(1)", text(cleaner, R.id.emptyFoldersLabelView));
        // The files alone come to 300 temp, 2,000 apk and 400 residual bytes, 2,700 in all.
        assertEquals("2.6 KB", text(cleaner, R.id.detectingJunkFilesSize));

        // The label toggles its list: the first tap hides it and the second shows it again.
        click(cleaner, R.id.tempFileLabelView);
        assertEquals(View.GONE, cleaner.findViewById(R.id.tempFileView).getVisibility());
        click(cleaner, R.id.tempFileLabelView);
        assertEquals(View.VISIBLE, cleaner.findViewById(R.id.tempFileView).getVisibility());

        // Every kind starts checked; this tap unchecks the apk kind, so both apk files must
        // survive the clean.
        click(cleaner, R.id.apkFileDeleteCheckbox);
        click(cleaner, R.id.clearStorageBtn);
        // Cleaning runs off the main thread, so the test waits for the StorageSaved intent.
        StorageSaved saved = awaitNext(cleaner, StorageSaved.class);

        assertFalse(temp1.exists() || temp2.exists() || residual.exists() || residual.getParentFile().exists() || empty.exists());
        assertTrue(apk1.exists() && apk2.exists() && kept.exists());
        SharedPreferences totals = RuntimeEnvironment.getApplication().getSharedPreferences("app", 0);
        // 700 is the two temp files (100 and 200) plus the residual's two files (300 and 100); the
        // deleted cache and empty folders add their own lengths.
        assertEquals(700 + cacheLength + emptyLength, totals.getLong("saved", 0));
        // Seven items go: two temp files, the residual's two files, its cache folder, the residual
        // folder itself and the empty folder.
        assertEquals(7, totals.getInt("cleaned", 0));
        assertEquals("Saved - " + FileSize.readableFileSize(700 + cacheLength + emptyLength),
                text(saved, R.id.storageSavedSizeView));
    }

    @Test
    public void sortsByEndingInAnyCaseAndKeepsInstalledAppsFolders() throws Exception {
        install("com.example.kept", false);
        File temp = file("LOG.TEMP", 10, 1);
        File apk = file("Setup.APK", 10, 1);
        file("notes.txt", 10, 1);
        file("Android/data/com.example.kept/y.bin", 10, 1);
        File residual = file("Android/data/com.example.gone/x.bin", 10, 1).getParentFile();

        List<List<File>> found = new ArrayList<>();
        StorageScanner scanner = new StorageScanner(RuntimeEnvironment.getApplication());
        scanner.setOnActionListener(new StorageScanner.OnActionListener() {
            @Override
            public void onFinished(List<File> tempFiles, List<File> apkFiles, List<File> appResiduals, List<File> emptyFolders) {
                found.add(tempFiles);
                found.add(apkFiles);
                found.add(appResiduals);
            }

            @Override
            public void onScanningStatus(String path) {
            }

            @Override
            public void onFileSize(long fileSize) {
            }
        });
        // run is called on the test thread, and the idle that follows delivers anything the
        // scanner posts to the main looper.
        scanner.run();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of(temp), found.get(0));
        assertEquals(List.of(apk), found.get(1));
        assertEquals(List.of(residual), found.get(2));
    }
}
