/*
 * Checks FileSize.readableFileSize, which scales a byte count to B, KB, MB, GB or TB in steps of
 * 1,024 and formats it with digit grouping and, in these cases, at most one decimal; zero and
 * negative sizes come back as a bare "0".
 */
package com.zalneren.manager;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Under Robolectric, so that the number format is the phone's (en-US). */
@RunWith(RobolectricTestRunner.class)
public class FileSizeTest {

    @Test
    public void picksTheLargestUnitBelowTheSize() {
        assertEquals("1,023 B", FileSize.readableFileSize(1023));
        assertEquals("1 KB", FileSize.readableFileSize(1024));
        assertEquals("1.5 KB", FileSize.readableFileSize(1536));
        assertEquals("1 MB", FileSize.readableFileSize(1024 * 1024));
        // 2,469,606,195 divided by 1,073,741,824 is about 2.3, so it reads 2.3 GB.
        assertEquals("2.3 GB", FileSize.readableFileSize(2469606195L));
        assertEquals("3 TB", FileSize.readableFileSize(3L << 40));
    }

    @Test
    public void nothingOrLessIsABareZero() {
        assertEquals("0", FileSize.readableFileSize(0));
        assertEquals("0", FileSize.readableFileSize(-5));
    }
}
