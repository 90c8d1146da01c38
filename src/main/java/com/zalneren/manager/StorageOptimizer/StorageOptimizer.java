/*
 * Runs a duplicate-file scan on a background FileScanner, shows its progress and grouped results
 * in a RecyclerView, and deletes the checked files on a DeleteFileTask thread. Scanner callbacks
 * update the progress views and, on finish, hand over the list of files to delete, which checkbox
 * toggles in DuplicateAdapter then edit in place. The clean button is wired inside ResultView, so
 * it has no listener until a scanner callback shows results, and it acts only when neither
 * isScanning nor isDeleting is set. After a deletion the running totals under "saved" and
 * "cleaned" in shared preferences grow, and StorageSaved opens the summary screen and closes this
 * one. An interstitial ad is shown at each exit or completion when one has loaded.
 */
package com.zalneren.manager.StorageOptimizer;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.makeramen.roundedimageview.RoundedImageView;
import com.zalneren.manager.FileSize;
import com.zalneren.manager.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FilenameUtils;

/**
 * Each activity instance owns one FileScanner thread, so one screen can run at most one scan; the
 * view fields are bound once in onCreate.
 */
public class StorageOptimizer extends AppCompatActivity {

    RecyclerView fileScanResultView;
    TextView scanningDetailsView, duplicateFilesCountView, duplicateFileScanningProgressValueView, totalScanningCountView, duplicateScanningResultDuplicateFilesCountView, duplicateScanningResultTotalScanningCountView, duplicateCleanSavingStorageView;
    ProgressBar progressBar;
    FileScanner fileScanner;
    Button cleanDuplicatesBtn, startScanBtn;
    /**
     * Set to true just after the scanner starts and back to false in onFinished.
     */
    boolean isScanning = false;
    RelativeLayout duplicateFileScanningProgressContainer;
    LinearLayout startScanBtnContainer, duplicateScannerResultContainer;
    /**
     * Starts empty, is replaced by the scanner's resultFiles in onFinished, and is then changed by
     * checkbox toggles before being given to DeleteFileTask.
     */
    List<File> selectedDuplicateFiles = new ArrayList<>();
    /**
     * Set to true when a deletion starts and not cleared here; StorageSaved closes the screen once
     * the deletion ends.
     */
    boolean isDeleting = false;
    /**
     * Makes RequestPermission ask at most once for each activity instance.
     */
    boolean isPermissionRequested = false;
    InterstitialAd interstitialAd;
    SharedPreferences sharedPreferences;
    /**
     * Editor used by the deletion callback to add to the stored totals.
     */
    SharedPreferences.Editor editor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_storage_optimizer);

        // The completion listener is empty, so the banner and interstitial loads below do not wait
        // for initialization to finish.
        MobileAds.initialize(getApplicationContext(), new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        RelativeLayout duplicateScannerBannerAdContainer = findViewById(R.id.duplicateScannerBannerAdContainer);
        AdView duplicateScannerBannerAd = findViewById(R.id.duplicateScannerBanner);
        duplicateScannerBannerAd.loadAd(new AdRequest.Builder().build());
        // On a failed load the whole banner container is hidden, so no empty slot stays on screen.
        duplicateScannerBannerAd.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int i) {
                duplicateScannerBannerAdContainer.setVisibility(View.GONE);
            }
        });

        interstitialAd = new InterstitialAd(getApplicationContext());
        interstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        interstitialAd.loadAd(new AdRequest.Builder().build());
        // A fresh ad is loaded every time one is closed, so showInterAds can find a loaded ad at
        // the next exit or completion.
        interstitialAd.setAdListener(new AdListener(){
            @Override
            public void onAdClosed() {
                interstitialAd.loadAd(new AdRequest.Builder().build());
            }
        });

        // The private "app" preferences hold the totals "saved" (bytes, summed from File.length())
        // and "cleaned" (file count) that each deletion adds to.
        sharedPreferences = getSharedPreferences("app", MODE_PRIVATE);
        editor = sharedPreferences.edit();

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Duplicate File Remover");
        toolbar.setTitleTextColor(getResources().getColor(R.color.textColorWhite));
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white);
        toolbar.setBackgroundResource(R.drawable.duplicate_file_cleaner_toolbar_background);
        // The back arrow shows an ad if one has loaded, then closes the screen.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showInterAds();
                finish();
            }
        });


        fileScanner = new FileScanner();
        startScanBtn = findViewById(R.id.startScanBtn);
        scanningDetailsView = findViewById(R.id.scanningDetailsView);
        progressBar = findViewById(R.id.duplicateFileScanningProgress);
        duplicateFileScanningProgressValueView = findViewById(R.id.duplicateFileScanningProgressValueView);
        duplicateFilesCountView = findViewById(R.id.duplicateFilesCountView);
        fileScanResultView = findViewById(R.id.fileScanResultView);
        cleanDuplicatesBtn = findViewById(R.id.cleanDuplicatesBtn);
        duplicateFileScanningProgressContainer = findViewById(R.id.duplicateFileScanningProgressContainer);
        startScanBtnContainer = findViewById(R.id.startScanBtnContainer);
        totalScanningCountView = findViewById(R.id.totalScanningCountView);

        duplicateCleanSavingStorageView = findViewById(R.id.duplicateCleanSavingStorageView);
        duplicateScanningResultDuplicateFilesCountView = findViewById(R.id.duplicateScanningResultDuplicateFilesCountView);
        duplicateScanningResultTotalScanningCountView = findViewById(R.id.duplicateScanningResultTotalScanningCountView);
        duplicateScannerResultContainer = findViewById(R.id.duplicateScannerResultContainer);

        // The bar runs from 0 to 100; onProgressUpdate writes the same value as a percent label,
        // for example 42 shows as "42%".
        progressBar.setMax(100);
        progressBar.setProgress(0);
        startScanBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A thread starts only once, so a tap during or after the scan starts nothing.
                if (fileScanner.getState() == Thread.State.NEW) {
                    startScanAnimate();
                    fileScanner.start();
                    // The flag keeps the clean button idle while the scan runs.
                    isScanning = true;
                }
            }
        });

        // This listener is set in onCreate, before the start button can be tapped, so it is in
        // place before the scanner thread starts.
        fileScanner.setOnActionListener(new FileScanner.OnActionListener() {
            @Override
            public void onStorageScanning(File file) {
                // The storage pass shows only the file name, while the duplicate pass below shows
                // the full path.
                scanningDetailsView.setText(file.getName());
            }

            @Override
            public void onDuplicateScanning(File file) {
                scanningDetailsView.setText(file.getPath());
            }

            @Override
            public void onProgressUpdate(int value) {
                progressBar.setProgress(value);
                duplicateFileScanningProgressValueView.setText(value +"%");
            }

            @Override
            public void onFinedDuplicate(final List<FileScanner.DuplicateFiles> duplicateFilesList) {

                // Each call builds a new adapter from the groups found so far and rewires the
                // clean button through ResultView.
                ResultView(duplicateFilesList);



            }

            @Override
            public void onScanning(int countScannedDuplicates, int countDuplicateFile) {
                // The in-progress counters and the result panel's counters get the same text, so
                // the result panel is already filled in when it appears.
                totalScanningCountView.setText("Total Scanning - "+countScannedDuplicates);
                duplicateScanningResultTotalScanningCountView.setText("Total Scanning - "+countScannedDuplicates);
                duplicateFilesCountView.setText("Catching Duplicates - "+countDuplicateFile);
                duplicateScanningResultDuplicateFilesCountView.setText("Catching Duplicates - "+countDuplicateFile);
            }

            @Override
            public void onFinished(final List<FileScanner.DuplicateFiles> duplicateFilesList, List<File> resultFiles, long optimizerLength) {
                isScanning = false;
                // isScanning is cleared first so the clean button can act once this scan has
                // finished.
                showInterAds();
                // Swaps panels: the progress container animates out with top_fade_hide and the
                // result container is made visible.
                duplicateFileScanningProgressContainer.setAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.top_fade_hide));
                duplicateScannerResultContainer.setVisibility(View.VISIBLE);
                String filesSize = FileSize.readableFileSize(optimizerLength);
                // A zero total can come back as "0" with no unit; in that case "0MB" is shown, so
                // the label still reads as a size.
                if(filesSize.equals("0")){
                    duplicateCleanSavingStorageView.setText("0MB");
                }else {
                    duplicateCleanSavingStorageView.setText(filesSize);
                }

                // The scanner's resultFiles list itself becomes the deletion list, so later
                // checkbox toggles add to and remove from it.
                selectedDuplicateFiles = resultFiles;

                // Final rebuild with the complete result list, replacing any adapter and dialog
                // built by onFinedDuplicate.
                ResultView(duplicateFilesList);

            }
        });

    }

    /**
     * Called just before the scanner starts: the progress panel fades in with fade_show while the
     * start button's container slides out with left_hide.
     */
    void startScanAnimate(){
        duplicateFileScanningProgressContainer.setVisibility(View.VISIBLE);
        duplicateFileScanningProgressContainer.setAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_show));
        startScanBtnContainer.setAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.left_hide));
    }

    /**
     * Each call makes a new adapter and a new cleaning dialog, then replaces the clean button's
     * listener, so only the dialog from the latest call is ever shown.
     */
    void ResultView(final List<FileScanner.DuplicateFiles> duplicatesList){
        fileScanResultView.setHasFixedSize(true);
        fileScanResultView.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false));
        DuplicateAdapter duplicateAdapter = new DuplicateAdapter(getApplicationContext(), duplicatesList);

        // A cache as large as the list lets rows that scroll off screen be kept as built views
        // rather than rebound.
        fileScanResultView.setItemViewCacheSize(duplicatesList.size());

        fileScanResultView.setAdapter(duplicateAdapter);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // A non-cancelable dialog cannot be closed by back or an outside tap; only the deletion's
        // onFinished dismisses it.
        builder.setCancelable(false);
        // Inflated with a null parent because the AlertDialog supplies the container the view is
        // placed in.
        final View alertDialogView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.storage_cleaner_cleaning, null);
        final TextView cleaningStatusView  = alertDialogView.findViewById(R.id.cleaningStatusView);
        builder.setView(alertDialogView);
        final AlertDialog alertDialog = builder.create();
        cleanDuplicatesBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags must be clear: during a scan the deletion list can still be replaced,
                // and a running deletion must not be started a second time.
                if(!isScanning&!isDeleting){
                    // With nothing selected no task runs; the summary screen opens directly with
                    // "0MB".
                    if(selectedDuplicateFiles.size()>0){
                        isDeleting = true;
                        alertDialog.show();
                        // The task gets the same list object the checkboxes edit, not a copy.
                        DeleteFileTask deleteFileTask = new DeleteFileTask(getApplicationContext(), selectedDuplicateFiles);
                        deleteFileTask.start();

                        deleteFileTask.setOnActionListener(new DeleteFileTask.OnActionListener() {
                            @Override
                            public void onDeleting(String path) {
                                cleaningStatusView.setText("Deleting - "+path);
                            }

                            @Override
                            public void onFinished(long countOptimizedLength, int deletedFiles) {
                                showInterAds();
                                // Totals accumulate across runs: with 1000 bytes already stored
                                // and 500 freed now, "saved" becomes 1500; getLong and getInt
                                // default to 0 on the first run.
                                editor.putLong("saved", sharedPreferences.getLong("saved", 0) + countOptimizedLength);
                                editor.putInt("cleaned", sharedPreferences.getInt("cleaned", 0) + deletedFiles);
                                editor.apply();
                                alertDialog.dismiss();
                                // The summary shows only this run's freed size, not the stored
                                // total.
                                StorageSaved(FileSize.readableFileSize(countOptimizedLength));

                            }
                        });


                    }else {
                        showInterAds();
                        StorageSaved("0MB");
                    }

                }

            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Asked once per screen: closing the prompt resumes this screen, which must not ask again
        // at once. Revoking the permission ends the app, so a new screen asks for it again.
        RequestPermission();
    }

    /**
     * Runtime permission prompts exist from API 23 (M); below that the permission is granted at
     * install, so nothing is asked.
     */
    void RequestPermission(){

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            if(!isPermissionRequested && checkCallingOrSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED){
                isPermissionRequested = true;
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
            }
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Leaving by the system back button shows an ad in the same way as the toolbar arrow.
        showInterAds();
        finish();
    }

    void showInterAds(){
        // If no ad has finished loading, nothing is shown and the caller goes on without waiting.
        if(interstitialAd.isLoaded()){
            interstitialAd.show();
        }
    }

    /**
     * The readable size is passed under "saved_size", and this screen is finished so back from the
     * summary does not return here.
     */
    void StorageSaved(String size){
        Intent intent = new Intent(getApplicationContext(), com.zalneren.manager.StorageSaved.class);
        intent.putExtra("saved_size", size);
        startActivity(intent);
        finish();
    }

    /**
     * A static nested thread, so it keeps no reference to the activity; it deletes files off the
     * main thread and posts each result to the main looper.
     */
    static class DeleteFileTask extends Thread {

        OnActionListener action;
        List<File> selectedDuplicateFiles;
        Handler handler;
        Context context;
        int totalFiles;
        int deletedFiles;
        long countOptimizedLength = 0;

        public DeleteFileTask(Context context, List<File> selectedDuplicateFiles){
            this.context = context;
            this.selectedDuplicateFiles = selectedDuplicateFiles;
            // Counted once at construction, while the loop reads the list's current size.
            totalFiles = selectedDuplicateFiles.size();
            deletedFiles = 0;
        }

        public void run(){
            // Built inside run, on the worker thread, but bound to the main looper so every
            // listener call lands on the UI thread where views can be changed.
            handler = new Handler(Looper.getMainLooper());

            // Files whose delete() returns false are skipped: they add no bytes, no count and no
            // onDeleting call.
            for(int i = 0; i < selectedDuplicateFiles.size(); i++){
                // Each file's length is read before it is deleted, because File.length() returns 0
                // once the file is gone. It is added only when delete() succeeds.
                long length = selectedDuplicateFiles.get(i).length();
                if(selectedDuplicateFiles.get(i).delete()){
                    countOptimizedLength = countOptimizedLength + length;
                    deletedFiles++;
                    // The anonymous Runnable needs an effectively final index; the path is read
                    // from the list by that index when the post runs on the main thread.
                    final int finalI = i;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            action.onDeleting(selectedDuplicateFiles.get(finalI).getPath());
                        }
                    });

                }

            }

            // Posted after every per-file post, and the main looper runs posts in order, so
            // onFinished comes after each onDeleting; for example three files where two of 400 and
            // 600 bytes are deleted give onFinished(1000, 2).
            handler.post(new Runnable() {
                @Override
                public void run() {
                    action.onFinished(countOptimizedLength, deletedFiles);
                }
            });

        }

        /**
         * The listener is read only inside the posted runnables, on the main thread.
         */
        public void setOnActionListener(OnActionListener action){
            this.action  = action;
        }

        public interface OnActionListener {
            void onDeleting(String path);
            void onFinished(long countOptimizedLength, int deletedFiles);
        }

    }

    /**
     * An inner class so its row holders can edit the activity's selectedDuplicateFiles; view type
     * 1 is a group header and any other type is a file row.
     */
    class DuplicateAdapter extends RecyclerView.Adapter {

        Context context;
        List<FileScanner.DuplicateFiles> duplicatesList;

        DuplicateAdapter(Context context, List<FileScanner.DuplicateFiles> duplicatesList){
            this.context = context;
            this.duplicatesList = duplicatesList;
        }

        @Override
        public int getItemViewType(int position) {

            // Type 1 maps to the header view type; every other value maps to 2, the file row.
            int type = duplicatesList.get(position).getType();
            if(type == 1){
                return 1;
            }else {
                return 2;
            }

        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

            // Header rows inflate with the parent's context and file rows with the adapter's
            // context.
            if(viewType == 1){
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.duplicate_file_group, parent, false);
                return new DuplicateGroupViewHolder(v);
            }else{
                View v = LayoutInflater.from(context).inflate(R.layout.duplicate_file_view, parent, false);
                return new DuplicateAdapterViewHolder(v);
            }


        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int i) {
            // Header rows bind nothing; file rows bind the item at this position.
            if(holder.getItemViewType() == 1){
                ((DuplicateGroupViewHolder)holder).setDuplicateGroupDetails();
            }else {
                final FileScanner.DuplicateFiles duplicateFiles = duplicatesList.get(i);
                ((DuplicateAdapterViewHolder)holder).setDuplicateFileDetails(duplicateFiles);
            }

        }

        @Override
        public int getItemCount() {
            return duplicatesList.size();
        }

        @Override
        public long getItemId(int position) {
            return super.getItemId(position);
        }

        class DuplicateAdapterViewHolder extends RecyclerView.ViewHolder{

            RoundedImageView duplicatePreview;
            TextView FileName, fileSize;
            CheckBox duplicateFileSelectingCheckBox;

            DuplicateAdapterViewHolder(View v){
                super(v);
                duplicatePreview = v.findViewById(R.id.duplicatePreview);
                FileName = v.findViewById(R.id.FileName);
                fileSize = v.findViewById(R.id.fileSize);
                duplicateFileSelectingCheckBox = v.findViewById(R.id.duplicateFileSelectingCheckBox);
            }

            /**
             * Binds one file row: the checkbox state for duplicates, an icon or thumbnail chosen
             * by extension, the name and size, and the listener that keeps the deletion list in
             * step with the checkbox.
             */
            void setDuplicateFileDetails(final FileScanner.DuplicateFiles file){


                if(file.isDuplicate()){
                    duplicateFileSelectingCheckBox.setChecked(true);
                }
                // getExtension returns the text after the last dot, or "" when there is none, and
                // the match is case-sensitive, so "photo.JPG" gives "JPG" and falls to the generic
                // icon.
                switch (FilenameUtils.getExtension(file.getFile().getName())){
                    case "jpg":
                    case "jpeg":
                    case "png":
                    case "gif":
                    case "0":
                        // Glide loads a thumbnail from the path, with a gray placeholder shown
                        // until it is ready.
                        Glide.with(context).load(file.getFile().getPath()).placeholder(android.R.color.darker_gray).into(duplicatePreview);
                        break;
                    case "mp3":
                        duplicatePreview.setImageResource(R.drawable.ic_music_fille);
                        break;
                    case "mp4":
                        duplicatePreview.setImageResource(R.drawable.ic_video_file);
                        break;

                    case "apk":
                        duplicatePreview.setImageResource(R.drawable.ic_apk_file);
                        break;

                        default:
                            duplicatePreview.setImageResource(R.drawable.ic_unfined_file);
                            break;

                }

                FileName.setText(file.getFile().getName());
                // The size is read from disk with File.length() each time the row is bound.
                fileSize.setText(FileSize.readableFileSize(file.getFile().length()));

                duplicateFileSelectingCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        // Toggling a checkbox edits selectedDuplicateFiles in place. That is the
                        // same list that was assigned in onFinished and is later handed to
                        // DeleteFileTask; while the scan runs, it is an empty list that onFinished
                        // replaces.
                        if(b){
                            selectedDuplicateFiles.add(file.getFile());
                        }else {
                            selectedDuplicateFiles.remove(file.getFile());
                        }
                    }
                });

            }

        }

        /**
         * Header rows have no child views to bind, so setDuplicateGroupDetails has nothing to set.
         */
        class DuplicateGroupViewHolder extends RecyclerView.ViewHolder{

            DuplicateGroupViewHolder(View v){
                super(v);
            }

            void setDuplicateGroupDetails(){

            }

        }

    }
}
