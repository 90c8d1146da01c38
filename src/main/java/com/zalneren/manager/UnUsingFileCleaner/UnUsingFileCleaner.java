/*
 * Scans external storage on a background thread for files whose names end in .apk, .zip, .rar,
 * .iso or .exe, lists them with checkboxes, and deletes the selected ones on a second background
 * thread. Both worker threads report back through Handler posts to the main looper, so their
 * listener callbacks can update views directly. When scanning ends, every found file is put into
 * the shared selection list, so all files start selected; the row checkboxes then add or remove
 * entries. After a delete run, the freed bytes and deleted count are added to running totals in
 * shared preferences, and the StorageSaved screen is opened. A banner and an interstitial ad are
 * loaded alongside.
 */
package com.zalneren.manager.UnUsingFileCleaner;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.zalneren.manager.FileSize;
import com.zalneren.manager.R;
import com.zalneren.manager.StorageSaved;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Owns two lists: the found-file list, which the adapter displays, and the selection list, which
 * the delete thread consumes. Both lists are filled only in the scanner's onFinished callback.
 */
public class UnUsingFileCleaner extends AppCompatActivity {

    TextView foundUnUsingFilesView, totalScannedView;
    RecyclerView unUsingFilesView;
    Button cleanUnUsingFilesBtn;
    ProgressBar unUsingFileScanningProgress;

    UnUsingFileAdapter unUsingFileAdapter;

    /**
     * Handed by reference to CleanUnUsingFiles, so the delete thread iterates this same list
     * object. It is filled with every found file when scanning ends and is then edited by the row
     * checkboxes.
     */
    List<File> selectedUnUsingFiles;
    /**
     * Shared by reference with the adapter, so it is cleared and refilled in place rather than
     * replaced; the adapter sees the new contents after notifyDataSetChanged.
     */
    List<File> unUsingFileList;

    InterstitialAd interstitialAd;
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;
    /**
     * Keeps a second tap on the clean button from starting another delete thread; it is set once a
     * thread has started and reset in that thread's onFinished.
     */
    boolean isCleaning = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_un_using_file_cleaner);
        // The "app" preferences hold the running totals "saved" (bytes) and "cleaned" (file count)
        // across all runs.
        sharedPreferences = getSharedPreferences("app", MODE_PRIVATE);
        editor = sharedPreferences.edit();
        // The initialization result is not used; the ads below are requested without waiting for
        // it.
        MobileAds.initialize(getApplicationContext(), new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {

            }
        });

        RelativeLayout unUsingFilesAdViewContainer = findViewById(R.id.unUsingFilesAdViewContainer);
        AdView unUsingFilesAdView = findViewById(R.id.unUsingFilesAdView);
        AdRequest request = new AdRequest.Builder().build();
        unUsingFilesAdView.loadAd(request);
        // Hiding the container when the banner fails leaves no empty ad space in the layout.
        unUsingFilesAdView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int i) {
                unUsingFilesAdViewContainer.setVisibility(View.GONE);
            }
        });

        interstitialAd = new InterstitialAd(getApplicationContext());
        interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
        // Requests a fresh interstitial after each one closes, so a later showInterAds call can
        // find a loaded ad.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                interstitialAd.loadAd(new AdRequest.Builder().build());
            }
        });

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("UnUsing File Cleaner");
        toolbar.setTitleTextColor(getResources().getColor(R.color.textColorWhite));
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white);
        toolbar.setBackgroundColor(Color.parseColor("#5A47FF"));

        // Shows an interstitial if one is loaded, then finishes the activity.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showInterAds();
                finish();
            }
        });

        foundUnUsingFilesView = findViewById(R.id.foundUnUsingFilesView);
        totalScannedView = findViewById(R.id.totalScannedView);
        unUsingFilesView = findViewById(R.id.unUsingFilesView);
        cleanUnUsingFilesBtn = findViewById(R.id.cleanUnUsingFilesBtn);
        unUsingFileScanningProgress = findViewById(R.id.unUsingFileScanningProgress);

        selectedUnUsingFiles = new ArrayList<>();
        unUsingFileList = new ArrayList<>();

        // The adapter keeps this exact list, which is why the scanner callback mutates it instead
        // of assigning a new one.
        unUsingFileAdapter = new UnUsingFileAdapter(getApplicationContext(), unUsingFileList);
        unUsingFilesView.setHasFixedSize(true);
        unUsingFilesView.setLayoutManager(new LinearLayoutManager(getApplicationContext(), RecyclerView.VERTICAL, false));
        unUsingFilesView.setAdapter(unUsingFileAdapter);

        // The scanner runs on its own thread; both of its callbacks arrive on the main thread, so
        // they may touch views.
        UnUsingFileScanner scanner = new UnUsingFileScanner();
        scanner.start();
        scanner.setOnActionListener(new UnUsingFileScanner.OnActionListener() {
            @Override
            public void onScanningStatus(int totalScanned, int unUsingCount) {
                foundUnUsingFilesView.setText("Found UnUsing Files - " + unUsingCount);
                totalScannedView.setText("Total Scanned - " + totalScanned);
            }

            @Override
            public void onFinished(List<File> apkFiles, List<File> zipFiles, List<File> rarFiles,
                                   List<File> isoFiles, List<File> exeFiles) {
                unUsingFileScanningProgress.setVisibility(View.GONE);

                // The selection list and the display list receive the same files in the same
                // order: apk, zip, rar, iso, exe. For example, two apk files and one zip file give
                // [apk, apk, zip] in both lists.
                selectedUnUsingFiles.clear();

                selectedUnUsingFiles.addAll(apkFiles);
                selectedUnUsingFiles.addAll(zipFiles);
                selectedUnUsingFiles.addAll(rarFiles);
                selectedUnUsingFiles.addAll(isoFiles);
                selectedUnUsingFiles.addAll(exeFiles);

                unUsingFileList.clear();

                unUsingFileList.addAll(apkFiles);
                unUsingFileList.addAll(zipFiles);
                unUsingFileList.addAll(rarFiles);
                unUsingFileList.addAll(isoFiles);
                unUsingFileList.addAll(exeFiles);
                // The view cache size equals the item count, so rows scrolled off screen can be
                // reused from the cache without being rebound.
                unUsingFilesView.setItemViewCacheSize(unUsingFileList.size());

                // When nothing was found, the activity goes straight to the result screen with
                // "0MB"; the isFinishing check skips this if the activity is already closing.
                if (unUsingFileList.size() > 0) {
                unUsingFileAdapter.notifyDataSetChanged();
                } else if (!isFinishing()) StorageSaved("0MB");
            }
        });

        // The dialog is built once and reused for every run; making it non-cancelable stops the
        // user from dismissing it while files are being deleted.
        AlertDialog.Builder dialog = new AlertDialog.Builder(UnUsingFileCleaner.this);
        dialog.setCancelable(false);
        View cleaningView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.storage_cleaner_cleaning, null);
        TextView cleaningStatusView = cleaningView.findViewById(R.id.cleaningStatusView);
        dialog.setView(cleaningView);
        AlertDialog alertDialog = dialog.create();

        cleanUnUsingFilesBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Does nothing while a run is in progress or when the selection is empty.
                if (!isCleaning && selectedUnUsingFiles.size() > 0) {
                    alertDialog.show();

                    // The selection list is passed as is, so checkbox changes made while deleting
                    // act on the same list the thread is reading.
                    CleanUnUsingFiles cleanUnUsingFiles = new CleanUnUsingFiles(selectedUnUsingFiles);
                    cleanUnUsingFiles.start();
                    cleanUnUsingFiles.setOnActionListener(new CleanUnUsingFiles.OnActionListener() {
                        @Override
                        public void onDeleting(String deletePath) {
                            cleaningStatusView.setText("Deleting - " + deletePath);
                        }

                        @Override
                        public void onFinished(int deleted, long saved) {
                            showInterAds();
                            // Adds this run's results to the stored totals. For example, a stored
                            // "saved" of 100 plus a run that frees 40 bytes stores 140.
                            editor.putLong("saved", sharedPreferences.getLong("saved", 0) + saved);
                            editor.putInt("cleaned", sharedPreferences.getInt("cleaned", 0) + deleted);
                            editor.apply();
                            Toast.makeText(getApplicationContext(), "UnUsing Files Cleaned", Toast.LENGTH_SHORT).show();
                            alertDialog.dismiss();
                            // Passes the human-readable size of this run only, not the stored
                            // total; StorageSaved then finishes this activity.
                            StorageSaved(FileSize.readableFileSize(saved));
                            isCleaning = false;
                        }
                    });

                    isCleaning = true;
                }
            }
        });
    }

    /**
     * Opens the result screen with the formatted size under the extra "saved_size" and finishes
     * this activity, so pressing back from that screen does not return here.
     */
    void StorageSaved(String saved) {
        Intent intent = new Intent(getApplicationContext(), StorageSaved.class);
        intent.putExtra("saved_size", saved);
        startActivity(intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        showInterAds();
    }

    /**
     * Deletes each file in the given list in order, counting successful deletes and their byte
     * lengths. Every listener call is posted to the main looper.
     */
    static class CleanUnUsingFiles extends Thread {

        OnActionListener action;
        List<File> fileList;
        Handler handler;
        int countDelete;
        long savingLength;

        public CleanUnUsingFiles(List<File> fileList) {
            this.fileList = fileList;
            // Bound to the main looper, so every posted callback runs on the UI thread whatever
            // thread posts it.
            handler = new Handler(Looper.getMainLooper());
            savingLength = 0;
            countDelete = 0;
        }

        @Override
        public void run() {
            // With an empty list the loop is skipped, and onFinished is still posted with 0 files
            // and 0 bytes.
            if (fileList.size() > 0) {
                for (int i = 0; i < fileList.size(); i++) {
                    // The anonymous Runnable needs an effectively final copy of the loop index.
                    int finalI = i;
                    // The runnable reads fileList only when it runs on the main thread, so the
                    // displayed path may appear after that file has already been deleted.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            action.onDeleting(fileList.get(finalI).getPath());
                        }
                    });
                    // The length is read before delete(), because a deleted file reports length 0.
                    // It is added only when the delete succeeds. For example, with files of 10,
                    // 20 and 30 bytes where the second delete fails, the result is deleted=2 and
                    // saved=40.
                    long length = fileList.get(i).length();
                    if (fileList.get(i).delete()) {
                        countDelete++;
                        savingLength += length;
                    }
                }
            }
            // A Handler runs posts in the order they were made, so onFinished always arrives after
            // every onDeleting call of this run.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    action.onFinished(countDelete, savingLength);
                }
            });
        }

        /**
         * Each posted runnable reads this field only when it runs, so the listener must be set by
         * then.
         */
        void setOnActionListener(OnActionListener action) {
            this.action = action;
        }

        public interface OnActionListener {
            void onDeleting(String deletePath);

            void onFinished(int deleted, long saved);
        }
    }

    /**
     * Does nothing when no interstitial has finished loading.
     */
    void showInterAds() {
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }

    /**
     * Walks external storage depth-first, sorting matching files into one list per suffix and
     * keeping running counts for progress updates.
     */
    static class UnUsingFileScanner extends Thread {

        OnActionListener action;

        /**
         * Both counters are written on the scan thread; each posted status runnable reads their
         * values at run time, not at post time.
         */
        int totalScanned = 0;
        int unUsingFileCount = 0;
        List<File> apkFiles;
        List<File> zipFiles;
        List<File> rarFiles;
        List<File> isoFiles;
        List<File> exeFiles;
        Handler handler;

        public UnUsingFileScanner() {
            apkFiles = new ArrayList<>();
            zipFiles = new ArrayList<>();
            rarFiles = new ArrayList<>();
            isoFiles = new ArrayList<>();
            exeFiles = new ArrayList<>();
            handler = new Handler(Looper.getMainLooper());
        }

        public void run() {
            // The walk starts at the root of external storage; onFinished is posted only after the
            // whole recursion has returned.
            scanFiles(Environment.getExternalStorageDirectory());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // The five lists are handed over by reference; the activity copies their
                    // elements into its own lists.
                    action.onFinished(apkFiles, zipFiles, rarFiles, isoFiles, exeFiles);
                }
            });
        }

        /**
         * Recurses into each subdirectory as soon as it is met, so a deep tree gives an equally
         * deep call stack.
         */
        void scanFiles(File directory) {
            final File[] list = directory.listFiles();
            // Unreadable directories yield no listing
            if (list == null) {
                return;
            }
            for (int i = 0; i < list.length; i++) {
                // Counts every entry, directories included. For example, a folder holding one
                // subfolder with two files inside adds 3 to the count.
                totalScanned++;
                if (list[i].isDirectory()) {
                    scanFiles(list[i]);
                } else if (list[i].isFile()) {
                    // endsWith is case-sensitive, so a name such as "A.APK" is counted as scanned
                    // but not collected. The checks run in order, and the first match decides the
                    // list.
                    if (list[i].getName().endsWith(".apk")) {
                        apkFiles.add(list[i]);
                        unUsingFileCount++;
                    } else if (list[i].getName().endsWith(".zip")) {
                        zipFiles.add(list[i]);
                        unUsingFileCount++;
                    } else if (list[i].getName().endsWith(".rar")) {
                        rarFiles.add(list[i]);
                        unUsingFileCount++;
                    } else if (list[i].getName().endsWith(".iso")) {
                        isoFiles.add(list[i]);
                        unUsingFileCount++;
                    } else if (list[i].getName().endsWith(".exe")) {
                        exeFiles.add(list[i]);
                        unUsingFileCount++;
                    }

                }
                // One status update is posted for each entry, whether or not it matched a suffix.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        action.onScanningStatus(totalScanned, unUsingFileCount);
                    }
                });
            }
        }

        void setOnActionListener(OnActionListener action) {
            this.action = action;
        }

        public interface OnActionListener {
            void onScanningStatus(int totalScanned, int unUsingCount);
            void onFinished(List<File> apkFiles, List<File> zipFiles, List<File> rarFiles
                    , List<File> isoFiles, List<File> exeFiles);
        }
    }

    /**
     * A non-static inner class, so the checkbox listener can reach the activity's selection list.
     */
    class UnUsingFileAdapter extends RecyclerView.Adapter<UnUsingFileAdapter.UnUsingFileAdapterViewHolder> {

        Context context;
        List<File> fileList;

        public UnUsingFileAdapter(Context context, List<File> fileList) {
            this.context = context;
            this.fileList = fileList;
        }

        @NonNull
        @Override
        public UnUsingFileAdapterViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.un_using_file_view_layout, parent, false);
            return new UnUsingFileAdapterViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull UnUsingFileAdapterViewHolder holder, int position) {
            // The icon is chosen by the same suffix order the scanner used, so every listed file
            // matches one branch.
            File file = fileList.get(position);

            if (file.getName().endsWith(".apk")) {
                holder.unUsingFilePreviewView.setImageResource(R.drawable.file_apk);
            } else if (file.getName().endsWith(".zip")) {
                holder.unUsingFilePreviewView.setImageResource(R.drawable.file_zip);
            } else if (file.getName().endsWith(".rar")) {
                holder.unUsingFilePreviewView.setImageResource(R.drawable.file_rar);
            } else if (file.getName().endsWith(".iso")) {
                holder.unUsingFilePreviewView.setImageResource(R.drawable.file_iso);
            } else if (file.getName().endsWith(".exe")) {
                holder.unUsingFilePreviewView.setImageResource(R.drawable.file_exe);
            }

            holder.unUsingFileNameView.setText(file.getName());
            // The size is read from disk each time a row is bound.
            holder.unUsingFileSizeView.setText(FileSize.readableFileSize(file.length()));

            // Checking a box appends the file to the selection; unchecking removes the first entry
            // equal to it. File equality compares paths, so any File with the same path counts as
            // equal.
            holder.unUsingSelectCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    if (b) {
                        selectedUnUsingFiles.add(file);
                    } else {
                        selectedUnUsingFiles.remove(file);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return fileList.size();
        }

        class UnUsingFileAdapterViewHolder extends RecyclerView.ViewHolder {

            ImageView unUsingFilePreviewView;
            TextView unUsingFileNameView, unUsingFileSizeView;
            CheckBox unUsingSelectCheckBox;

            public UnUsingFileAdapterViewHolder(@NonNull View itemView) {
                super(itemView);
                unUsingFilePreviewView = itemView.findViewById(R.id.unUsingFilePreviewView);
                unUsingFileNameView = itemView.findViewById(R.id.unUsingFileNameView);
                unUsingFileSizeView = itemView.findViewById(R.id.unUsingFileSizeView);
                unUsingSelectCheckBox = itemView.findViewById(R.id.unUsingSelectCheckBox);
            }
        }
    }
}
