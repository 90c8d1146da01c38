/*
 * Scans external storage on its own thread in three passes, run in this order: temp and APK files,
 * leftover app folders under Android/data, then empty folders. The lists are filled on the scanner
 * thread and handed over in onFinished only after every pass has ended. Progress, size and finish
 * callbacks are all posted to the main looper through one Handler. scannedFileSize adds up the
 * bytes of found temp and APK files and of every file inside leftover folders.
 */
package com.zalneren.manager.Cleaner;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class StorageScanner extends Thread{

    private Context context;
    private Handler handler;

    private List<File> tempFiles, apkFiles, appResiduals, emptyFolders;
    /**
     * The field is volatile so a posted onFileSize reads the latest total; because the value is
     * read when the runnable runs, it can already include bytes added after the post.
     */
    private volatile long scannedFileSize;
    StorageScanner(Context context){
        this.context = context;
        // Bound to the main looper so every listener call runs on the UI thread.
        handler = new Handler(Looper.getMainLooper());
        scannedFileSize = 0;
        tempFiles = new ArrayList<>();
        apkFiles = new ArrayList<>();
        appResiduals = new ArrayList<>();
        emptyFolders = new ArrayList<>();
    }

    /**
     * A listener must be set before the first posted runnable runs, because every callback calls
     * action without a null check.
     */
    @Override
    public void run() {
        File sdPath = Environment.getExternalStorageDirectory();
        ScanTempFile(Environment.getExternalStorageDirectory());
        ScanAppResiduals();
        ScanEmptyFolders(sdPath);

        handler.post(new Runnable() {
            @Override
            public void run() {
                action.onFinished(tempFiles, apkFiles, appResiduals, emptyFolders);
            }
        });
    }

    /**
     * Walks the tree depth-first and sorts files by name suffix, ignoring case: ".temp" goes to
     * tempFiles and ".apk" to apkFiles, each adding its length to the total. A directory posts its
     * size report after all its children, so the reports from nested folders arrive first.
     */
    private void ScanTempFile(final File file) {

        final File[] listOfFiles = file.listFiles();
        // Unreadable directories are skipped
        if (listOfFiles == null) {
            return;
        }

        for (int i = 0; i < listOfFiles.length; i++) {
            // The index is copied into a final local because the posted runnable reads it after
            // the loop has moved on.
            final int finalI = i;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    action.onScanningStatus(listOfFiles[finalI].getPath());
                }
            });

            if (listOfFiles[i].isDirectory()) {
                ScanTempFile(listOfFiles[i]);
            } else if (listOfFiles[i].isFile()) {
                if (listOfFiles[i].getName().toLowerCase().endsWith(".temp")){
                    tempFiles.add(listOfFiles[i]);
                    scannedFileSize += listOfFiles[i].length();
                }else if (listOfFiles[i].getName().toLowerCase().endsWith(".apk")){
                    apkFiles.add(listOfFiles[i]);
                    scannedFileSize += listOfFiles[i].length();
                }
            }

        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                action.onFileSize(scannedFileSize);
            }
        });
    }


    /**
     * Folders under Android/data whose names exactly match no installed package count as
     * residuals; a folder named after an uninstalled app is added, while one named after an
     * installed app is skipped.
     */
    private void ScanAppResiduals() {
        List<String> packagesNameList = new ArrayList<>();
        PackageManager pm = context.getPackageManager();
        List<ApplicationInfo> packages = pm.getInstalledApplications(0);
        for (ApplicationInfo packageInfo : packages) {
            packagesNameList.add(packageInfo.packageName);
        }
        // If Android/data cannot be listed, listFiles returns null and CheckAppResiduals returns
        // without adding anything.
        File sdPath = new File(Environment.getExternalStorageDirectory() + "/Android/data");
        File[] listOfFiles = sdPath.listFiles();
        CheckAppResiduals(listOfFiles, packagesNameList);
    }

    private void CheckAppResiduals(final File[] listOfFiles, final List<String> packageList) {
        if (listOfFiles == null) {
            return;
        }
        for (int i = 0; i < listOfFiles.length; i++) {
            if (listOfFiles[i].isDirectory()){
                final int finalI = i;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        action.onScanningStatus(listOfFiles[finalI].getPath());
                    }
                });
                // Set when the folder belongs to an installed package
                boolean isInstalledPackage = false;
                for (int j = 0; j < packageList.size(); j++) {
                    if (listOfFiles[i].getName().equals(packageList.get(j))){
                        isInstalledPackage = true;
                    }
                }
                if (!isInstalledPackage){
                    appResiduals.add(listOfFiles[i]);
                    // Only the folder itself goes into the list; the recursion adds the bytes of
                    // every file inside it to the total.
                    CheckAllResidualsInFolder(listOfFiles[i]);
                }
            }

        }
    }

    private void CheckAllResidualsInFolder(File file){
        File[] listOfFiles = file.listFiles();
        if (listOfFiles == null) {
            return;
        }
        for (int i = 0; i < listOfFiles.length; i++) {
            if (listOfFiles[i].isDirectory()){
                CheckAllResidualsInFolder(listOfFiles[i]);
            }else if (listOfFiles[i].isFile()){
                scannedFileSize += listOfFiles[i].length();
            }
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                action.onFileSize(scannedFileSize);
            }
        });
    }

    /**
     * A directory counts as empty when its listing is a zero-length array; such folders are
     * recorded and not entered. Any other directory, including one that cannot be listed, is
     * searched recursively, and a null listing there returns at once. A folder that holds only
     * empty folders is not itself recorded.
     */
    private void ScanEmptyFolders(final File file) {

        final File[] listOfFiles = file.listFiles();
        if (listOfFiles == null) {
            return;
        }

        for (int i = 0; i < listOfFiles.length; i++) {
            final int finalI = i;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    action.onScanningStatus(listOfFiles[finalI].getPath());
                }
            });
            if (listOfFiles[i].isDirectory()) {
                File[] children = listOfFiles[i].listFiles();
                if(children != null && children.length == 0) {
                    emptyFolders.add(listOfFiles[i]);
                }else {
                    ScanEmptyFolders(listOfFiles[i]);
                }
            }
        }
    }

    /*
    Listeners for all important information Started
     */

    public interface OnActionListener {
        void onFinished(List<File> tempFiles, List<File> apkFiles, List<File> appResiduals, List<File> emptyFolders);
        void onScanningStatus(String path);
        void onFileSize(long fileSize);
    }

    private OnActionListener action;

    void setOnActionListener(OnActionListener action) {
        this.action = action;
    }

    /*
    Listeners for all important information End
     */

}
