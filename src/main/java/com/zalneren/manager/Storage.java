package com.zalneren.manager;

import android.os.Environment;
import android.os.StatFs;

/**
 * The phone's internal storage, read from the file system that holds the data directory. All
 * sizes are in bytes.
 */
public class Storage {

    public static long phoneStorageTotal() {
        StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
        return statFs.getBlockCountLong() * statFs.getBlockSizeLong();
    }

    /**
     * The space that apps can still use.
     */
    public static long phoneStorageFree() {
        StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
        return statFs.getAvailableBlocksLong() * statFs.getBlockSizeLong();
    }

    public static long phoneStorageUsed() {
        return phoneStorageTotal() - phoneStorageFree();
    }
}
