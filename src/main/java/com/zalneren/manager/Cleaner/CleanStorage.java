/*
 * Deletes up to four groups of files on a background thread and reports progress to a listener on
 * the main thread. run() handles temp files, APK files, app residual folders and empty folders in
 * that order, each group only when its flag is true. It posts each entry's name through handler
 * and adds to count and saved after every successful delete. A residual folder is walked by
 * listAllFilesAppResiduals, its contents are deleted, and then the folder itself is deleted. The
 * totals go out through onFinished at the end; a listener must be set before start(), since every
 * posted runnable calls it.
 */
package com.zalneren.manager.Cleaner;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CleanStorage extends Thread {

    List<File> tempFiles;
    boolean isDeleteTempFiles;
    List<File> apkFiles;
    boolean isDeleteApkFiles;
    List<File> appResidualsFiles;
    boolean isDeleteAppResidualsFiles;
    List<File> emptyFolders;
    boolean isDeleteEmptyFolders;

    /**
     * Scratch list reused for each residual folder: cleared, filled by listAllFilesAppResiduals,
     * then deleted entry by entry.
     */
    List<File> catchingAppResidualsFiles;
    /**
     * count and saved rise only when delete() returns true. saved adds the length read before the
     * delete.
     */
    int count;
    long saved;

    Handler handler;

    public CleanStorage(List<File> tempFiles, boolean isDeleteTempFiles,
                        List<File> apkFiles, boolean isDeleteApkFiles,
                        List<File> appResidualsFiles, boolean isDeleteAppResidualsFiles,
                        List<File> emptyFolders, boolean isDeleteEmptyFolders) {
        this.tempFiles = tempFiles;
        this.isDeleteTempFiles = isDeleteTempFiles;
        this.apkFiles = apkFiles;
        this.isDeleteApkFiles = isDeleteApkFiles;
        this.appResidualsFiles = appResidualsFiles;
        this.isDeleteAppResidualsFiles = isDeleteAppResidualsFiles;
        this.emptyFolders = emptyFolders;
        this.isDeleteEmptyFolders = isDeleteEmptyFolders;
        // Bound to the main looper, so every Deleting and onFinished call runs on the UI thread
        // rather than on this thread.
        handler = new Handler(Looper.getMainLooper());
        count = 0;
        saved = 0L;
        catchingAppResidualsFiles = new ArrayList<>();
    }

    @Override
    public void run() {

        if (isDeleteTempFiles)
        {
            for (int i = 0; i<tempFiles.size(); i++)
            {
                // The length is read before deleting, while the file still exists. It is added
                // only when the delete succeeds.
                long length = tempFiles.get(i).length();
                // Copy of i for the runnable to capture; the name is looked up only when the
                // runnable runs, and posts are queued, so the name may appear after the delete has
                // already happened.
                final int finalI = i;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        action.Deleting(tempFiles.get(finalI).getName());
                    }
                });
                if (tempFiles.get(i).delete())
                {
                    count++;
                    saved = saved + length;
                }
            }
        }

        if (isDeleteApkFiles)
        {
            for (int i = 0; i<apkFiles.size(); i++)
            {
                long length = apkFiles.get(i).length();
                final int finalI = i;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        action.Deleting(apkFiles.get(finalI).getName());
                    }
                });
                if (apkFiles.get(i).delete())
                {
                    count++;
                    saved = saved + length;
                }
            }
        }

        if (isDeleteAppResidualsFiles)
        {
            for (int i = 0; i<appResidualsFiles.size(); i++)
            {
                final int finalI = i;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        action.Deleting(appResidualsFiles.get(finalI).getName());
                    }
                });
                // Cleared so entries collected for the previous residual folder are not deleted or
                // counted again.
                catchingAppResidualsFiles.clear();
                listAllFilesAppResiduals(appResidualsFiles.get(i));
                for (int j = 0; j<catchingAppResidualsFiles.size(); j++)
                {
                    long length = catchingAppResidualsFiles.get(j).length();
                    if (catchingAppResidualsFiles.get(j).delete())
                    {
                        count++;
                        saved = saved + length;
                    }
                }
                // The folder's own delete raises count but not saved: a folder holding files of
                // 100 and 50 bytes, all deleted, gives count 3 and saved 150.
                if (appResidualsFiles.get(i).delete())
                {
                    count++;
                }
            }
        }

        if (isDeleteEmptyFolders)
        {
            for (int i = 0; i<emptyFolders.size(); i++)
            {
                long length = emptyFolders.get(i).length();
                final int finalI = i;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        action.Deleting(emptyFolders.get(finalI).getName());
                    }
                });
                if (emptyFolders.get(i).delete())
                {
                    count++;
                    saved = saved + length;
                }
            }
        }

        // Posted last on the same handler, so it runs after every Deleting callback queued above.
        handler.post(new Runnable() {
            @Override
            public void run() {
                action.onFinished(count, saved);
            }
        });
    }

    // Collects every file and subfolder below the folder into catchingAppResidualsFiles
    private void listAllFilesAppResiduals(File folder)
    {
        File[] files = folder.listFiles();
        // listFiles returns null when the path is not a directory or cannot be read; nothing is
        // collected then.
        if (files == null)
        {
            return;
        }

        for (int i = 0; i<files.length; i++)
        {
            // A subfolder is collected after its contents, so it is empty when its delete comes.
            if (files[i].isDirectory())
            {
                listAllFilesAppResiduals(files[i]);
                catchingAppResidualsFiles.add(files[i]);
            }
            else if (files[i].isFile())
            {
                catchingAppResidualsFiles.add(files[i]);
            }
        }
    }

    OnActionListener action;

    public void setOnActionListener(OnActionListener action)
    {
        this.action = action;
    }

    /**
     * Deleting receives one name per top-level entry, so files inside a residual folder are
     * removed without a callback of their own; onFinished is called once with the totals.
     */
    public interface OnActionListener
    {
        void Deleting(String filename);
        void onFinished(int totalCleanedFiles, long totalCleanedSize);
    }
}
