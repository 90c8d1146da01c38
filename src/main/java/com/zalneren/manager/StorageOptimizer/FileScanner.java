/*
 * Walks external storage on a background thread, collecting each regular file outside any folder
 * named "Android", then compares files pairwise by content to group duplicates. run calls the
 * recursive ScanFiles first and ScanDuplicates second, so the duplicate pass sees the full
 * scannedFiles list. Counters and lists are shared by both passes. Each step is posted to the main
 * looper, so OnActionListener callbacks run on the UI thread. setOnActionListener must be called
 * before start, since every posted runnable calls action directly.
 */
package com.zalneren.manager.StorageOptimizer;

import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;

class FileScanner extends Thread {
    OnActionListener action;
    /**
     * Starts as the number of files found, then drops by one for each duplicate removed, so it
     * ends as the number of distinct files; it is the divisor of the progress percentage.
     */
    int countFiles = 0;
    int countDuplicates = 0;
    int countScannedDuplicates = 0;
    /**
     * Bytes in all files marked as copies; the first file of each group is not counted.
     */
    long duplicateFileLength = 0;

    List<File> scannedFiles = new ArrayList<>();
    List<DuplicateFiles> duplicateLists = new ArrayList<>();
    List<File> selectedDuplicates = new ArrayList<>();
    /**
     * Bound to the main looper, so posted callbacks run on the UI thread, not on this one.
     */
    Handler handler = new Handler(Looper.getMainLooper());


    public FileScanner() {
        super();
    }

    @Override
    public void run() {
        ScanFiles(Environment.getExternalStorageDirectory());
        ScanDuplicates();
    }

    void ScanFiles(File directory) {
        // listFiles gives null for a path that is not a readable directory; such a path is
        // skipped.
        File[] fileList = directory.listFiles();
        if (fileList == null) {
            return;
        }
        for (File file : fileList) {
            if (file.isDirectory()) {
                // The "Android" folder is left out of the scan
                if (!file.getName().equals("Android")) {
                    ScanFiles(file);
                }
            } else {
                if (file.isFile()) {
                    scannedFiles.add(file);
                    countFiles++;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            action.onStorageScanning(file);
                        }
                    });
                }
            }
        }

    }

    void ScanDuplicates() {
        for (int i = 0; i < scannedFiles.size(); i++) {
            countScannedDuplicates++;

            final int finalI = i;
            handler.post(new Runnable() {
                @Override
                public void run() {

                    action.onDuplicateScanning(scannedFiles.get(finalI));
                    // The double cast keeps the division from truncating to 0. Example: with 3 of
                    // 200 files checked, 3 / 200 * 100 is 1.5, reported as 1.
                    int progress = (int) (((double) countScannedDuplicates / countFiles) * 100);
                    action.onProgressUpdate(progress);
                }
            });

            List<File> duplicateFiles = new ArrayList<>();
            // Only files after i are compared, so each pair is checked once; a match leaves
            // scannedFiles and never heads a group of its own.
            for (int j = i + 1; j < scannedFiles.size(); j++) {
                try {
                    // Compares bytes; an IOException on either file skips only that pair.
                    if (FileUtils.contentEquals(scannedFiles.get(i), scannedFiles.get(j))) {
                        duplicateFileLength += scannedFiles.get(j).length();
                        duplicateFiles.add(scannedFiles.get(j));
                        selectedDuplicates.add(scannedFiles.get(j));
                        scannedFiles.remove(scannedFiles.get(j));
                        // The next file has moved into position j
                        j--;
                        countDuplicates++;
                        countFiles--;
                    }

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            action.onScanning(countScannedDuplicates, countDuplicates);
                        }
                    });

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (duplicateFiles.size() > 0) {
                // A group is a type 1 entry for the kept file, a type 2 entry for it marked not
                // duplicate, then one type 2 entry per copy marked duplicate. Example: a file with
                // two copies adds four entries.
                duplicateLists.add(new DuplicateFiles(1, scannedFiles.get(i), false));
                duplicateLists.add(new DuplicateFiles(2, scannedFiles.get(i), false));
                for (int k = 0; k < duplicateFiles.size(); k++)
                    duplicateLists.add(new DuplicateFiles(2, duplicateFiles.get(k), true));
                // A copy that holds the group just found, since this thread keeps adding to
                // duplicateLists while the post waits.
                final List<DuplicateFiles> foundLists = new ArrayList<>(duplicateLists);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        action.onFinedDuplicate(foundLists);
                    }
                });
            }
        }

        // Queued after every earlier post on the same handler, so onFinished runs last.
        handler.post(new Runnable() {
            @Override
            public void run() {
                action.onFinished(duplicateLists,selectedDuplicates,duplicateFileLength);
            }
        });

    }

    static class DuplicateFiles {
        int type;
        File file;
        boolean isDuplicate;

        public DuplicateFiles(int type, File file, boolean isDuplicate) {
            this.type = type;
            this.file = file;
            this.isDuplicate = isDuplicate;
        }

        public int getType() {
            return type;
        }

        public File getFile() {
            return file;
        }

        public boolean isDuplicate() {
            return isDuplicate;
        }
    }

    void setOnActionListener(OnActionListener action){
        this.action = action;
    }

    public interface OnActionListener {
        void onStorageScanning(File file);
        void onDuplicateScanning(File file);
        void onScanning(int countScannedDuplicates,int countDuplicateFile);
        void onFinedDuplicate(List<DuplicateFiles> fileLists);
        void onProgressUpdate(int value);
        void onFinished(List<DuplicateFiles> fileLists,List<File> duplicateFiles,long totalLength);
    }
}
