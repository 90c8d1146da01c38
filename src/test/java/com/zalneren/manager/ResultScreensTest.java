/*
 * Opens the two result screens straight from hand-built intents. StorageSaved shows its
 * "saved_size" string behind a prefix and finishes on OK. StorageOptimized lays out the "data"
 * string array as saved size, scanned count and cleared count.
 */
package com.zalneren.manager;

import static com.zalneren.manager.Flow.click;
import static com.zalneren.manager.Flow.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.zalneren.manager.StorageOptimizer.StorageOptimized;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResultScreensTest {

    @Test
    public void storageSavedShowsTheSizeAndClosesOnOk() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StorageSaved.class).putExtra("saved_size", "1.5 MB");
        StorageSaved saved = Robolectric.buildActivity(StorageSaved.class, intent).setup().get();

        assertEquals("Saved - 1.5 MB", text(saved, R.id.storageSavedSizeView));
        click(saved, R.id.storageSavedOkBtn);
        assertTrue(saved.isFinishing());
    }

    @Test
    public void storageOptimizedShowsItsData() {
        StorageOptimized zero = optimized("0", "12", "3");
        // A saved size of "0" is shown as "0MB", while any other string, such as "2 KB" below, is
        // shown unchanged.
        assertEquals("0MB", text(zero, R.id.savedLengthView));
        assertEquals("Scanned 12", text(zero, R.id.scannedFileCountView));
        assertEquals("Clear 3", text(zero, R.id.clearFileCountView));

        assertEquals("2 KB", text(optimized("2 KB", "1", "1"), R.id.savedLengthView));
    }

    /**
     * Builds and sets up a StorageOptimized screen with the given strings as its data extra, in
     * that order.
     */
    private static StorageOptimized optimized(String... data) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StorageOptimized.class).putExtra("data", data);
        return Robolectric.buildActivity(StorageOptimized.class, intent).setup().get();
    }
}
