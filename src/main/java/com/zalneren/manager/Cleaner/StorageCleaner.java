/*
 * Runs one scan-and-clean cycle on a single screen. onCreate sets up the ads, the toolbar and four
 * expandable lists for temp files, APKs, app residual folders and empty folders. It then starts a
 * StorageScanner, whose main-thread callbacks fill the four activity lists, set the counters and
 * call ScannedResult. ScannedResult turns the checkboxes into delete flags and arms the clean
 * button, which hands the lists and flags to CleanStorage. When that finishes, the deleted count
 * and bytes are added to the "app" preferences and the StorageSaved screen replaces this one, with
 * an interstitial shown first if one is loaded.
 */
package com.zalneren.manager.Cleaner;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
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
import com.makeramen.roundedimageview.RoundedImageView;
import com.zalneren.manager.FileSize;
import com.zalneren.manager.R;
import com.zalneren.manager.StorageSaved;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Activity state has three parts: view fields set once in onCreate, four lists shared with their
 * adapters, and four delete flags that are read only when the clean button is pressed.
 */
public class StorageCleaner extends AppCompatActivity {

    /*
    Classes, object And Interface used for Storage Scanner/Cleaner Starts
     */
    SharedPreferences sharedPreferences;
    /**
     * One editor, created in onCreate, is reused for every write to the "app" preferences.
     */
    SharedPreferences.Editor editor;

    /*
    Classes, object And Interface used for Storage Scanner/Cleaner End
     */


    /*
    Views, object Used for Interstitial And Banner Ads Starts
     */

    InterstitialAd interstitialAd;

    /*
    Views, object Used for Interstitial And Banner Ads End
     */


    /*
    Views and object for all the views used in activity_storage_cleaner.xml Starts
     */

    StorageScanner storageScanner;
    TextView detectingJunkFilesSize, storageScanningStatus;
    Button clearStorageBtn;
    TextView tempFileLabelView, apkFileLabelView, appResidualsFileLabelView, emptyFoldersLabelView;
    RecyclerView tempFileView, apkFileView, appResidualsFileView, emptyFolderView;
    CheckBox tempFileDeleteCheckbox, apkFileDeleteCheckbox, appResidualsFileDeleteCheckbox, emptyFolderDeleteCheckbox;

    /*
    Views and object for all the views used in activity_storage_cleaner.xml End
    */

    /*
    Global variable declaration used for whole activity Starts
     */

    List<File> tempFileList, apkFileList, appResidualsFileList, emptyFolderList;
    /**
     * Each adapter keeps a reference to the list of the same name, so those lists must be changed
     * in place and never reassigned, or the adapters would keep showing the old objects.
     */
    FileCleanerFileAdapter tempFileAdapter, apkFileAdapter, appResidualsFileAdapter, emptyFolderAdapter;
    /**
     * The flags start true to match the checkboxes, which ScannedResult checks; after that each
     * checkbox listener copies its box into one flag.
     */
    boolean isDeleteTempFiles = true, isDeleteApkFiles = true, isDeleteAppResidualsFiles = true, isDeleteEmptyFolders = true;

    /*
    Global variable declaration used for whole activity End
     */



    /*
    OnCreate Method For the created activity Starts
    */

    @SuppressLint("NotifyDataSetChanged")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_storage_cleaner);

        // The private "app" preferences keep lifetime totals under "saved" (bytes) and "cleaned"
        // (file count), which the cleaning finish callback adds to.
        sharedPreferences = getSharedPreferences("app", MODE_PRIVATE);
        editor = sharedPreferences.edit();

        {
            /*
            Banner Ad Initiation Starts
            */

            MobileAds.initialize(getApplicationContext(), new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus) {

                }
            });

            final RelativeLayout storageCleanerBannerAd1Container = findViewById(R.id.storageCleanerBannerAd1Container);
            final AdView storageCleanerBannerAd1 = findViewById(R.id.storageCleanerBannerAd1);
            AdRequest adRequest = new AdRequest.Builder().build();
            storageCleanerBannerAd1.loadAd(adRequest);
            // If the banner fails to load, its whole container is hidden so the layout keeps no
            // blank space where the ad would sit.
            storageCleanerBannerAd1.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int i) {
                    storageCleanerBannerAd1Container.setVisibility(View.GONE);
                }
            });

            /*
            Banner Ad Initiation End
            */





            /*
            Interstitial Ad Initiation Starts
            */

            interstitialAd = new InterstitialAd(getApplicationContext());
            interstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
            AdRequest adRequest1 = new AdRequest.Builder().build();
            interstitialAd.loadAd(adRequest1);
            // Loading a new request after each close keeps an interstitial ready for the next
            // call, since showInterAds only shows one that has finished loading.
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    interstitialAd.loadAd(new AdRequest.Builder().build());
                }
            });

            /*
            Interstitial Ad Initiation End
            */
        }




        /*
        Toolbar Code Starts
        */

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Storage Cleaner");
        toolbar.setTitleTextColor(getResources().getColor(R.color.textColorWhite));
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white);
        toolbar.setBackgroundColor(getResources().getColor(R.color.storageCleanerToolbarBackground));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        /*
        Toolbar Code End
        */





        /*
        id's of all views used in activity_storage_cleaner.xml Start
         */

        storageScanner = new StorageScanner(getApplicationContext());
        detectingJunkFilesSize = findViewById(R.id.detectingJunkFilesSize);
        storageScanningStatus = findViewById(R.id.storageScanningStatus);
        clearStorageBtn = findViewById(R.id.clearStorageBtn);
        tempFileLabelView = findViewById(R.id.tempFileLabelView);
        apkFileLabelView = findViewById(R.id.apkFileLabelView);
        appResidualsFileLabelView = findViewById(R.id.appResidualsFileLabelView);
        emptyFoldersLabelView = findViewById(R.id.emptyFoldersLabelView);
        tempFileView = findViewById(R.id.tempFileView);
        apkFileView = findViewById(R.id.apkFileView);
        appResidualsFileView = findViewById(R.id.appResidualsFileView);
        emptyFolderView = findViewById(R.id.emptyFolderView);
        tempFileDeleteCheckbox = findViewById(R.id.tempFileDeleteCheckbox);
        apkFileDeleteCheckbox = findViewById(R.id.apkFileDeleteCheckbox);
        appResidualsFileDeleteCheckbox = findViewById(R.id.appResidualsFileDeleteCheckbox);
        emptyFolderDeleteCheckbox = findViewById(R.id.emptyFolderDeleteCheckbox);

        /*
        id's of all views used in activity_storage_cleaner.xml End
         */





        /*
        Click listener for all label view of recycle view Start
         */

        tempFileLabelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Tapping a label collapses or expands its list; any visibility other than GONE
                // counts as expanded and switches to GONE, and the other three labels work the
                // same way.
                if (tempFileView.getVisibility() == View.GONE) {
                    tempFileView.setVisibility(View.VISIBLE);
                } else {
                    tempFileView.setVisibility(View.GONE);
                }
            }
        });

        apkFileLabelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (apkFileView.getVisibility() == View.GONE) {
                    apkFileView.setVisibility(View.VISIBLE);
                } else {
                    apkFileView.setVisibility(View.GONE);
                }
            }
        });

        appResidualsFileLabelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (appResidualsFileView.getVisibility() == View.GONE) {
                    appResidualsFileView.setVisibility(View.VISIBLE);
                } else {
                    appResidualsFileView.setVisibility(View.GONE);
                }
            }
        });

        emptyFoldersLabelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (emptyFolderView.getVisibility() == View.GONE) {
                    emptyFolderView.setVisibility(View.VISIBLE);
                } else {
                    emptyFolderView.setVisibility(View.GONE);
                }
            }
        });

        /*
        Click listener for all label view of recycle view End
         */





        /*
        Recycle view initiation Start
        */

        {
            // Each list is created once here and given to its adapter; the scan callback later
            // refills this same object instead of replacing it.
            tempFileList = new ArrayList<>();
            tempFileAdapter = new FileCleanerFileAdapter(getApplicationContext(), tempFileList);
            // setHasFixedSize lets RecyclerView skip remeasuring itself when its items change,
            // because content changes do not alter the view's own size.
            tempFileView.setHasFixedSize(true);
            tempFileView.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false));
            tempFileView.setAdapter(tempFileAdapter);

            apkFileList = new ArrayList<>();
            apkFileAdapter = new FileCleanerFileAdapter(getApplicationContext(), apkFileList);
            apkFileView.setHasFixedSize(true);
            apkFileView.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false));
            apkFileView.setAdapter(apkFileAdapter);

            appResidualsFileList = new ArrayList<>();
            appResidualsFileAdapter = new FileCleanerFileAdapter(getApplicationContext(), appResidualsFileList);
            appResidualsFileView.setHasFixedSize(true);
            appResidualsFileView.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false));
            appResidualsFileView.setAdapter(appResidualsFileAdapter);

            emptyFolderList = new ArrayList<>();
            emptyFolderAdapter = new FileCleanerFileAdapter(getApplicationContext(), emptyFolderList);
            emptyFolderView.setHasFixedSize(true);
            emptyFolderView.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false));
            emptyFolderView.setAdapter(emptyFolderAdapter);
        }

        /*
        Recycle view initiation End
        */

        /*
        Start of code for storage scanning
         */
        storageScanner.start();
        // The listener is set after start(), which still works: the scanner posts every callback
        // to the main looper, and those run only after onCreate, which runs on that looper,
        // returns, so no callback can find the listener unset.
        storageScanner.setOnActionListener(new StorageScanner.OnActionListener() {

            @SuppressLint({"NotifyDataSetChanged", "SetTextI18n"})
            @Override
            public void onFinished(final List<File> tempFileList, final List<File> apkFileList, final List<File> appResidualsFileList, final List<File> emptyFolderList) {
                storageScanningStatus.setText("Scan Successful");
                {
                    // The parameters shadow the fields, so StorageCleaner.this selects the
                    // activity lists; clear then addAll copies the scanner results into the
                    // objects the adapters already hold, and notifyDataSetChanged redraws each
                    // list.
                    StorageCleaner.this.tempFileList.clear();
                    StorageCleaner.this.tempFileList.addAll(tempFileList);
                    // The label count comes from the parameter list, which has the same size as
                    // the copy just made; for example 3 temp files give "Temp Files(3)".
                    tempFileLabelView.setText("Temp Files(" + tempFileList.size() + ")");
                    tempFileAdapter.notifyDataSetChanged();

                    StorageCleaner.this.apkFileList.clear();
                    StorageCleaner.this.apkFileList.addAll(apkFileList);
                    apkFileLabelView.setText("Apk files(" + apkFileList.size() + ")");
                    apkFileAdapter.notifyDataSetChanged();

                    StorageCleaner.this.appResidualsFileList.clear();
                    StorageCleaner.this.appResidualsFileList.addAll(appResidualsFileList);
                    appResidualsFileLabelView.setText("App Residuals(" + appResidualsFileList.size() + ")");
                    appResidualsFileAdapter.notifyDataSetChanged();

                    StorageCleaner.this.emptyFolderList.clear();
                    StorageCleaner.this.emptyFolderList.addAll(emptyFolderList);
                    emptyFoldersLabelView.setText("Empty Folders(" + emptyFolderList.size() + ")");
                    emptyFolderAdapter.notifyDataSetChanged();

                    // Only three scanner lists are passed here; the clean button later takes the
                    // empty folders from the activity field, which holds a copy of the fourth
                    // list.
                    ScannedResult(tempFileList, apkFileList, appResidualsFileList);
                }
            }

            @Override
            public void onScanningStatus(final String path) {
                // This runs for each path the scanner visits, so the status line changes many
                // times during a scan.
                storageScanningStatus.setText("Scanning - " + path);
            }

            @Override
            @SuppressLint("SetTextI18n")
            public void onFileSize(long fileSize) {
                final String convertedUnitOffileSize = FileSize.readableFileSize(fileSize);
                // When the formatted size is exactly "0", the label shows "0 MB" so the unit still
                // appears.
                if (convertedUnitOffileSize.equals("0")){
                    detectingJunkFilesSize.setText("0 MB");
                }else {
                    detectingJunkFilesSize.setText(convertedUnitOffileSize);
                }
            }
        });

        /*
         End of code for storage scanning
         */

    }

    /*
    OnCreate Method For the created activity End
     */



    void ScannedResult(final List<File> tempFileList, final List<File> apkFileList, final List<File> appResidualsFileList) {
        // The boxes are checked before any listener is attached, so this does not touch the flags,
        // which already start true; later taps reach the flags through the listeners below.
        tempFileDeleteCheckbox.setChecked(true);
        apkFileDeleteCheckbox.setChecked(true);
        appResidualsFileDeleteCheckbox.setChecked(true);
        emptyFolderDeleteCheckbox.setChecked(true);

        tempFileDeleteCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                isDeleteTempFiles = b;
            }
        });
        apkFileDeleteCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                isDeleteApkFiles = b;
            }
        });
        appResidualsFileDeleteCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                isDeleteAppResidualsFiles = b;
            }
        });
        emptyFolderDeleteCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                isDeleteEmptyFolders = b;
            }
        });

        // The dialog is built once per scan result and reused on every press; setCancelable(false)
        // keeps it on screen until the finish callback dismisses it.
        AlertDialog.Builder cleaningDialog = new AlertDialog.Builder(StorageCleaner.this);
        cleaningDialog.setCancelable(false);
        View cleaningView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.storage_cleaner_cleaning, null);
        final TextView cleaningStatusView = cleaningView.findViewById(R.id.cleaningStatusView);
        cleaningDialog.setView(cleaningView);
        final AlertDialog alertDialog = cleaningDialog.create();
        // A one-element array lets the click and finish callbacks share a mutable flag; while it
        // is true, further presses do nothing, so only one cleaning runs at a time.
        final boolean[] isDeleting = {false};
        clearStorageBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isDeleting[0]) {
                    alertDialog.show();
                    isDeleting[0] = true;

                    // The flags are read at the moment of the press, so checkbox changes after
                    // this do not affect the run. The temp, APK and residual lists are the
                    // scanner's own lists passed into ScannedResult, while emptyFolderList is the
                    // activity field.
                    CleanStorage cleanStorage = new CleanStorage(tempFileList, isDeleteTempFiles, apkFileList, isDeleteApkFiles, appResidualsFileList, isDeleteAppResidualsFiles, emptyFolderList, isDeleteEmptyFolders);
                    cleanStorage.start();
                    cleanStorage.setOnActionListener(new CleanStorage.OnActionListener() {
                        @Override
                        public void onFinished(int totalDeleted, long sizeDeleted) {

                            // Both totals grow by this run's figures; for example a stored "saved"
                            // of 1000 and a run deleting 250 bytes writes 1250. "cleaned" grows by
                            // the deleted count the same way, and one apply writes both.
                            editor.putLong("saved", sharedPreferences.getLong("saved", 0) + sizeDeleted);
                            editor.putInt("cleaned", sharedPreferences.getInt("cleaned", 0) + totalDeleted);
                            editor.apply();

                            showInterAds();
                            isDeleting[0] = false;
                            alertDialog.dismiss();
                            Toast.makeText(StorageCleaner.this, "Junk File Is Cleaned", Toast.LENGTH_SHORT).show();

                            // The result screen receives the deleted size already formatted for
                            // display.
                            StorageSaved(FileSize.readableFileSize(sizeDeleted));
                        }

                        @SuppressLint("SetTextI18n")
                        @Override
                        public void Deleting(String path) {
                            cleaningStatusView.setText("Cleaning - " + path);
                        }
                    });
                }
            }
        });

    }


    /**
     * The size is passed under "saved_size", and this activity is finished so that going back from
     * the result screen does not return to the old list.
     */
    void StorageSaved(String savedSize) {
        Intent intent = new Intent(getApplicationContext(), StorageSaved.class);
        intent.putExtra("saved_size", savedSize);
        startActivity(intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The interstitial is shown, if one is loaded, as this screen closes.
        showInterAds();
        finish();
    }

    /**
     * Nothing happens when no interstitial has finished loading, so callers need no check of their
     * own.
     */
    void showInterAds() {
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }

    /**
     * Shows one File per row with an icon, name and size. It reads the list it was given on every
     * bind and count, so in-place changes show up after notifyDataSetChanged.
     */
    static class FileCleanerFileAdapter extends RecyclerView.Adapter<FileCleanerFileAdapter.FileCleanerFileAdapterViewHolder> {

        Context context;
        List<File> fileList;

        FileCleanerFileAdapter(Context context, List<File> fileList) {
            this.context = context;
            this.fileList = fileList;
        }

        @NonNull
        @Override
        public FileCleanerFileAdapterViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.file_cleaner_files_view, parent, false);
            return new FileCleanerFileAdapterViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull FileCleanerFileAdapterViewHolder holder, int position) {
            File file = fileList.get(position);
            // Directories get the folder icon, files ending in .apk in any letter case get the APK
            // icon, and other files get the generic icon. A path that is neither, such as one
            // removed since the scan, gets no new image here.
            if (file.isDirectory()) {
                holder.fileCleanerFilePreview.setImageResource(R.drawable.storage_cleaner_folder);
            } else if (file.isFile()) {
                if (file.getName().toLowerCase().endsWith(".apk")) {
                    holder.fileCleanerFilePreview.setImageResource(R.drawable.storage_cleaner_apk);
                } else {
                    holder.fileCleanerFilePreview.setImageResource(R.drawable.storage_cleaner_file);
                }
            }

            holder.fileCleanerFileNameView.setText(file.getName());
            // File.length() gives the byte count of a file and returns 0 for a path that no longer
            // exists.
            holder.fileCleanerFileSizeView.setText(FileSize.readableFileSize(file.length()));
        }

        @Override
        public int getItemCount() {
            return fileList.size();
        }

        /**
         * The three row views are looked up once per inflated row, so binding does no view
         * searches.
         */
        static class FileCleanerFileAdapterViewHolder extends RecyclerView.ViewHolder {

            RoundedImageView fileCleanerFilePreview;
            TextView fileCleanerFileNameView, fileCleanerFileSizeView;

            FileCleanerFileAdapterViewHolder(@NonNull View itemView) {
                super(itemView);

                fileCleanerFilePreview = itemView.findViewById(R.id.fileCleanerFilePreview);
                fileCleanerFileNameView = itemView.findViewById(R.id.fileCleanerFileNameView);
                fileCleanerFileSizeView = itemView.findViewById(R.id.fileCleanerFileSizeView);

            }

        }
    }

}
