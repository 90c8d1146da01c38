/*
 * Scans external storage for the cache folders of user-installed apps, lists each app with its
 * cache file count and size, and deletes the selected apps' cache files and asks the system to
 * kill their background processes. onCreate starts an AppScan thread that posts progress and the
 * final Apps list to the main thread. Its onFinished fills the RecyclerView through AppsAdapter
 * and only then arms the boost button. A tap starts a BoostApps thread over that same list, whose
 * isDelete flags the row checkboxes edit. When it finishes, its totals go to AppBoosted and this
 * screen closes; an interstitial ad is shown, if loaded, on the way out.
 */
package com.zalneren.manager.AppScanner;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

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

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AppScanner extends AppCompatActivity {

    /**
     * Read and written only on the main thread, in the boost button's click and in BoostApps'
     * onFinished. It is true from a tap until the run reports back, and while true further taps
     * start nothing.
     */
    boolean isBoostingApps = false;

    RecyclerView appScannerResultView;
    Button boostApps;

    /**
     * One user-installed package, the cache files found under its matching directories, their
     * readable total, and whether it is selected for boosting.
     */
    static class Apps {
        String packageName;
        List<File> cacheFileList;
        /**
         * Formatted once at scan time and never recomputed, so it still shows the pre-deletion
         * size after a boost.
         */
        String cacheFileSize;
        /**
         * Every scanned app starts true; the row checkbox changes it, and BoostApps processes only
         * the apps where it is true.
         */
        boolean isDelete;

        public Apps(String packageName, List<File> cacheFileList, String cacheFileSize, boolean isDelete) {
            this.packageName = packageName;
            this.cacheFileList = cacheFileList;
            this.cacheFileSize = cacheFileSize;
            this.isDelete = isDelete;
        }

        public String getPackageName() {
            return packageName;
        }

        public List<File> getCacheFileList() {
            return cacheFileList;
        }

        public String getCacheFileSize() {
            return cacheFileSize;
        }

        public boolean isDelete() {
            return isDelete;
        }

        public void setDelete(boolean delete) {
            isDelete = delete;
        }
    }

    /**
     * Worker thread that builds one Apps entry per user-installed package. It hands results to the
     * main thread only through posts on handler, in order: one onScanning per app, then a single
     * onFinished.
     */
    static class AppScan extends Thread{
        Context context;
        Handler handler;
        /**
         * Byte total for the app being scanned; it is reset before each app's search.
         */
        long countCacheLength;
        List<Apps> appsList;
        /**
         * File list for the app being scanned; it becomes that app's Apps.cacheFileList.
         */
        List<File> cacheFiles;

        /**
         * Running byte total over all apps, never reset, and passed to onFinished; for example,
         * apps with 3072 and 1024 cache bytes give 4096.
         */
        long countAllCashLength;

        private OnActionListener action;

        public AppScan(Context context) {
            this.context = context;
            handler = new Handler(Looper.getMainLooper());
            countCacheLength = 0;
            appsList = new ArrayList<Apps>();
            cacheFiles = new ArrayList<File>();
            countAllCashLength = 0;
        }

        @Override
        public void run() {

            // Every user app starts a full walk of this whole tree, so the scan cost grows with
            // the number of apps times the size of the storage.
            final File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath());

            final List<ApplicationInfo> packages = context.getPackageManager().getInstalledApplications(0);

            for(int i = 0; i< packages.size(); i++){
                // Packages with the FLAG_SYSTEM bit set are skipped entirely and never appear in
                // the result list.
                if((packages.get(i).flags & ApplicationInfo.FLAG_SYSTEM)==0){//Get user installed app only

                    // The loop index is not effectively final, so a final copy is captured for the
                    // Runnable, which runs later on the main thread.
                    final int finalI = i;
                    // Posted to the main looper because onScanning updates views, which may only
                    // be touched on the UI thread.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            action.onScanning(packages.get(finalI));
                        }
                    });

                    // A new list rather than clear(), because the previous app's Apps entry keeps
                    // a reference to the old list.
                    cacheFiles = new ArrayList<File>();
                    countCacheLength = 0;
                    CheckApplication(file,packages.get(i).packageName);
                    // Every user app gets an entry, even with no cache found (an empty list and
                    // the formatted size of 0), and each starts selected.
                    Apps apps = new Apps(packages.get(i).packageName,cacheFiles,FileSize.readableFileSize(countCacheLength),true);
                    appsList.add(apps);

                    // Each user app adds 700 ms, so 40 user apps take at least 28 s before
                    // onFinished arrives.
                    SystemClock.sleep(700);
                }
            }

            // Handler posts run in order, so this arrives after every onScanning posted above.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    action.onFinished(appsList,countAllCashLength);
                }
            });
        }

        /**
         * Depth-first search for directories named exactly packageName, using a case-sensitive
         * equals. A match is not searched further here. Only the files under its cache folder are
         * collected, so the app's other data stays, and several matches all add up.
         */
        void CheckApplication(File file,String packageName){

            File[] filesList = file.listFiles();
            // unreadable directories give no listing
            if(filesList == null){
                return;
            }

            for(int i=0; i<filesList.length; i++){
                if(filesList[i].isDirectory()){
                    if(filesList[i].getName().equals(packageName)){
                        // Only the "cache" child of the match is read; if it does not exist,
                        // listFiles returns null and GetAppCacheFolder returns at once with
                        // nothing added.
                        GetAppCacheFolder(new File(filesList[i], "cache"));

                    }else{
                        // Directories with other names are searched further, so matches at any
                        // depth are found.
                        CheckApplication(filesList[i],packageName);
                    }
                }
            }
        }

        /**
         * Recursively collects every regular file under file, adding each length to both the
         * per-app and the overall totals. For example, a.bin of 1024 bytes plus sub/b.bin of 2048
         * bytes adds two files and 3072 bytes to each total.
         */
        void GetAppCacheFolder(File file){
            File[] filesList = file.listFiles();
            if(filesList == null){
                return;
            }
            for(int i=0; i<filesList.length; i++){
                if(filesList[i].isDirectory()){
                    GetAppCacheFolder(filesList[i]);
                }else{
                    // Entries that are neither a directory nor a regular file are skipped and not
                    // counted.
                    if(filesList[i].isFile()){
                        countCacheLength += filesList[i].length();
                        countAllCashLength += filesList[i].length();
                        cacheFiles.add(filesList[i]);
                    }
                }
            }
        }

        /**
         * The listener is read only inside Runnables that run on the main thread.
         */
        void setOnActionListener(OnActionListener action) {
            this.action = action;
        }

        /**
         * Both callbacks are invoked on the main thread.
         */
        public interface OnActionListener{

            void onScanning(ApplicationInfo applicationInfo);
            void onFinished(List<Apps> apps,long allCacheLength);

        }
    }

    /**
     * Worker thread that walks the shared Apps list. For each selected app it posts a start and a
     * name, deletes its cache files, and posts onClearedCache 500 ms later. It then kills the
     * app's background processes, posts onKilledProcess 1000 ms later, and sleeps 1100 ms.
     */
    static class BoostApps extends Thread{
        Context context;
        List<Apps> appsList;

        private Handler handler;
        /**
         * Bytes freed, counting only files whose delete() returned true.
         */
        long deletingFileLength;
        /**
         * processKillCount counts selected apps, one per killBackgroundProcesses call, not
         * processes that were running.
         */
        int deletedFileCount,processKillCount;
        private BoostApps.OnActionListener action;

        public BoostApps(Context context, List<Apps> appsList) {
            this.context = context;
            this.appsList = appsList;
            handler = new Handler(Looper.getMainLooper());
            deletingFileLength=0;
            deletedFileCount = 0;
            processKillCount = 0;
        }

        @Override
        public void run() {

            // Runs on this worker thread; callbacks reach the UI only through the handler.
            AppBoost();

            // The last app's 1100 ms sleep outlasts its 1000 ms delayed post, so onKilledProcess
            // is delivered before onFinished.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    action.onFinished(deletedFileCount,processKillCount,deletingFileLength);
                }
            });
        }

        void AppBoost(){
            for(int i=0; i<appsList.size(); i++){
                // Apps the user unchecked keep their files and processes and add nothing to the
                // counts.
                if(appsList.get(i).isDelete()){

                    // Posted before onBoosting, and posts run in order, so the indicators are
                    // reset before the new app's name appears.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            action.onStatingNewAppBoost();
                        }
                    });

                    final int finalI = i;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            action.onBoosting(appsList.get(finalI).packageName);
                        }
                    });

                    // The list was collected at scan time; a file removed since then fails
                    // delete() and is not counted.
                    for(int j=0; j<appsList.get(i).getCacheFileList().size(); j++){
                        // The length is read before delete(), while the file still exists. The
                        // byte total and deletedFileCount count only successes.
                        long length = appsList.get(i).getCacheFileList().get(j).length();
                        if(appsList.get(i).getCacheFileList().get(j).delete()) {
                            deletedFileCount++;
                            deletingFileLength = deletingFileLength + length;
                        }
                    }

                    // Measured from after the deletions, so a slow deletion shifts this signal
                    // later too.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            action.onClearedCache();
                        }
                    },500);

                    // The platform requires the KILL_BACKGROUND_PROCESSES permission for this
                    // call.
                    ActivityManager activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
                    activityManager.killBackgroundProcesses(appsList.get(i).packageName);
                    // Counted for every selected app, whether or not it had anything running.
                    processKillCount++;

                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            action.onKilledProcess();
                        }
                    },1000);

                    // The 1100 ms is longer than the 1000 ms delay above, so both delayed signals
                    // for this app fire before the next app's onStatingNewAppBoost resets the
                    // indicators.
                    SystemClock.sleep(1100);
                }
            }
        }

        void setOnActionListener(OnActionListener action) {
            this.action = action;
        }

        /**
         * All five callbacks are invoked on the main thread.
         */
        public interface OnActionListener{
            void onBoosting(String packageName);
            void onStatingNewAppBoost();
            void onClearedCache();
            void onKilledProcess();
            void onFinished(int deletedFileCount,int processKillCount,long deletingFileLength);
        }
    }

    ImageView appIconView,boostingAppIconView;
    TextView appNameView,boostingAppNameView,appPackageNameView;

    LinearLayout appScannerAppScanningInterface,appScannerAppScanningResultViewInterface,appScannerAppBoostingInterface;

    /**
     * Used by onScanning to load each scanned app's icon and label.
     */
    PackageManager packageManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_scanner);

        // The completion callback is empty; ad loading below does not wait for it.
        MobileAds.initialize(getApplicationContext(), new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        final RelativeLayout appScannerBannerAdContainer = findViewById(R.id.appScannerBannerAdContainer);
        final AdView appScannerBannerAd = findViewById(R.id.appScannerBannerAd);
        AdRequest adRequest = new AdRequest.Builder().build();
        appScannerBannerAd.loadAd(adRequest);
        // The container is hidden when the banner fails, so its space collapses.
        appScannerBannerAd.setAdListener(new AdListener(){
            @Override
            public void onAdFailedToLoad(int i) {
                appScannerBannerAdContainer.setVisibility(View.GONE);
            }
        });

        interstitialAd = new InterstitialAd(getApplicationContext());
        interstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        AdRequest interAdRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(interAdRequest);
        // Loads a fresh ad after each close, so a later showInterAd can find one ready.
        interstitialAd.setAdListener(new AdListener(){

            @Override
            public void onAdClosed() {
                interstitialAd.loadAd(new AdRequest.Builder().build());
            }
        });

        Toolbar appScannerToolbar = findViewById(R.id.appScannerToolbar);
        appScannerToolbar.setTitle("App Booster");
        appScannerToolbar.setNavigationIcon(R.drawable.ic_arrow_back_black);
        // The back arrow shows the interstitial only if one is loaded, then closes the screen.
        appScannerToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showInterAd();
                finish();
            }
        });

        packageManager = getPackageManager();

        appIconView = findViewById(R.id.appIconView);
        boostingAppIconView = findViewById(R.id.boostingAppIconView);
        appNameView = findViewById(R.id.appNameView);
        boostingAppNameView = findViewById(R.id.boostingAppNameView);
        appPackageNameView = findViewById(R.id.appPackageNameView);
        appScannerResultView = findViewById(R.id.appScannerResultView);
        boostApps = findViewById(R.id.boostApps);

        appScannerAppScanningInterface = findViewById(R.id.appScannerAppScanningInterface);
        appScannerAppScanningResultViewInterface = findViewById(R.id.appScannerAppScanningResultViewInterface);
        appScannerAppBoostingInterface = findViewById(R.id.appScannerAppBoostingInterface);

        appCashDeletingProgress = findViewById(R.id.appCashDeletingProgress);
        appProcessKillProgress = findViewById(R.id.appProcessKillProgress);

        appCashDeletingSuccess = findViewById(R.id.appCashDeletingSuccess);
        appProcessKillSuccess = findViewById(R.id.appProcessKillSuccess);

        appScannerSaveStorageLengthView = findViewById(R.id.appScannerSaveStorageLengthView);
        killAppProcessCountView = findViewById(R.id.killAppProcessCountView);


        // Fixed size means item changes do not trigger a re-measure of the list itself.
        appScannerResultView.setHasFixedSize(true);
        appScannerResultView.setLayoutManager(new LinearLayoutManager(getApplicationContext(),LinearLayoutManager.VERTICAL,false));

        // Every callback from this thread arrives through a main-thread post, so the listener
        // below may touch views directly.
        AppScan appScan = new AppScan(getApplicationContext());
        appScan.start();
        appScan.setOnActionListener(new AppScan.OnActionListener() {
            @Override
            public void onScanning(ApplicationInfo applicationInfo) {
                appIconView.setImageDrawable(applicationInfo.loadIcon(packageManager));
                appNameView.setText(applicationInfo.loadLabel(packageManager));
                appPackageNameView.setText(applicationInfo.packageName);
            }

            @Override
            public void onFinished(final List<Apps> apps, long allCacheLength) {
                appScannerAppScanningInterface.setVisibility(View.GONE);
                appScannerAppScanningResultViewInterface.setVisibility(View.VISIBLE);

                appsAdapter = new AppsAdapter(getApplicationContext(),apps);
                // Keeps as many off-screen rows as there are apps, so scrolling back reuses cached
                // row views.
                appScannerResultView.setItemViewCacheSize(apps.size());
                appScannerResultView.setAdapter(appsAdapter);

                String cashLengthString = FileSize.readableFileSize(allCacheLength);
                if(cashLengthString.equals("0")){
                    cashLengthString = "0KB";
                }
                appScannerSaveStorageLengthView.setText(cashLengthString);
                // Shows the number of listed apps as the processes to kill; it is set once here
                // and does not change when rows are unchecked.
                killAppProcessCountView.setText(String.valueOf(apps.size()));

                // The listener is attached only after the scan finishes, so the button does
                // nothing while scanning.
                boostApps.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        if(isBoostingApps==false){

                        appScannerAppScanningResultViewInterface.setVisibility(View.GONE);
                        appScannerAppBoostingInterface.setVisibility(View.VISIBLE);

                        isBoostingApps = true;

                        // The same list the adapter edits, so the checkbox states decide which
                        // apps are boosted. The local name hides the button field of the same
                        // name.
                        BoostApps boostApps = new BoostApps(getApplicationContext(),apps);
                        boostApps.start();
                        boostApps.setOnActionListener(new BoostApps.OnActionListener() {
                            @Override
                            public void onBoosting(String packageName) {
                                // If the package was uninstalled since the scan,
                                // getApplicationInfo throws, the previous app's icon and name
                                // stay, and the trace is printed.
                                try {
                                    PackageManager packageManager = getPackageManager();
                                    ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName,0);
                                    boostingAppIconView.setImageDrawable(applicationInfo.loadIcon(packageManager));
                                    boostingAppNameView.setText(applicationInfo.loadLabel(packageManager));
                                } catch (PackageManager.NameNotFoundException e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onStatingNewAppBoost() {
                                appCashDeletingProgress.setVisibility(View.VISIBLE);
                                appProcessKillProgress.setVisibility(View.VISIBLE);
                                appCashDeletingSuccess.setVisibility(View.GONE);
                                appProcessKillSuccess.setVisibility(View.GONE);
                            }

                            @Override
                            public void onClearedCache() {
                                appCashDeletingSuccess.setVisibility(View.VISIBLE);
                                appCashDeletingProgress.setVisibility(View.GONE);
                            }

                            @Override
                            public void onKilledProcess() {
                                appProcessKillSuccess.setVisibility(View.VISIBLE);
                                appProcessKillProgress.setVisibility(View.GONE);
                            }

                            @Override
                            public void onFinished(int deletedFileCount, int processKillCount, long deletingFileLength) {
                                // Shows the ad if loaded, then opens the result screen.
                                showInterAd();
                                isBoostingApps = false;

                                // Opens the result screen and finishes this one, so isBoostingApps
                                // is not read again. A screen the user has left opens none.
                                if(!isFinishing()){
                                    appsBoosted(FileSize.readableFileSize(deletingFileLength),String.valueOf(processKillCount));
                                }
                            }
                        });

                        }
                    }
                });


            }
        });

    }

    /**
     * The extra keys must match those AppBoosted reads. This screen finishes after starting the
     * result screen, so Back from there does not return here.
     */
    void appsBoosted(String savedStorageSize,String killingBackgroundProcess){

        Intent appBoostedIntent = new Intent(getApplicationContext(),AppBoosted.class);
        appBoostedIntent.putExtra("saved_storage_size",savedStorageSize);
        appBoostedIntent.putExtra("killing_process",killingBackgroundProcess);
        startActivity(appBoostedIntent);

        finish();
    }

    @Override
    public void onBackPressed() {
        // The super call already finishes this activity; the ad is shown afterwards only if one is
        // loaded.
        super.onBackPressed();

        showInterAd();
        finish();
    }

    AppsAdapter appsAdapter;
    TextView appScannerSaveStorageLengthView,killAppProcessCountView;
    ProgressBar appCashDeletingProgress,appProcessKillProgress;
    ImageView appCashDeletingSuccess,appProcessKillSuccess;
    /**
     * An inner class so it can call the activity's getPackageManager; each row binds one Apps
     * entry and edits its isDelete flag through a checkbox.
     */
    class AppsAdapter extends RecyclerView.Adapter<AppsAdapter.AppsAdapterViewHolder>{

        Context context;
        List<Apps> appsList;

        public AppsAdapter(Context context, List<Apps> appsList) {
            this.context = context;
            this.appsList = appsList;
        }

        @Override
        public AppsAdapterViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View appViews = LayoutInflater.from(context).inflate(R.layout.app_scanner_app_view,viewGroup,false);
            return new AppsAdapterViewHolder(appViews);
        }

        @Override
        public void onBindViewHolder(AppsAdapterViewHolder adapterViewHolder, int i) {
            // Final so the checkbox listener below writes to this row's app.
            final Apps app = appsList.get(i);

            PackageManager packageManager = getPackageManager();
            // A recycled row still has the listener of the app it showed before. It goes first, so
            // setting this row's state below can't change that app's selection.
            adapterViewHolder.appScannerAppViewSelectCheckBox.setOnCheckedChangeListener(null);
            try {
                // If this throws, the row keeps the texts of whatever it showed before and its
                // checkbox stays without a listener, so it cannot change any selection.
                ApplicationInfo applicationInfo = packageManager.getApplicationInfo(app.getPackageName(),0);
                adapterViewHolder.appScannerAppViewAppIcon.setImageDrawable(applicationInfo.loadIcon(packageManager));
                adapterViewHolder.appScannerAppViewAppName.setText(applicationInfo.loadLabel(packageManager));
                adapterViewHolder.appScannerAppViewAppCacheFilesCount.setText("Cache Files - "+app.getCacheFileList().size());

                String cashLengthString = app.getCacheFileSize();
                if(cashLengthString.equals("0")){
                    cashLengthString = "0KB";
                }
                adapterViewHolder.appScannerAppViewAppCacheFilesLength.setText(cashLengthString);

                // Restores the row from the model, since a recycled checkbox still shows the state
                // of the app it showed before.
                if(app.isDelete()){
                    adapterViewHolder.appScannerAppViewSelectCheckBox.setChecked(true);
                }else{
                    adapterViewHolder.appScannerAppViewSelectCheckBox.setChecked(false);
                }

                adapterViewHolder.appScannerAppViewSelectCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        app.setDelete(b);
                        // Rebinds every row; this is harmless because each bind removes the old
                        // listener before calling setChecked.
                        notifyDataSetChanged();
                    }
                });

            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            return appsList.size();
        }

        /**
         * Looks up the row's child views once, so each bind reuses them instead of searching the
         * layout again.
         */
        class AppsAdapterViewHolder extends RecyclerView.ViewHolder{

            ImageView appScannerAppViewAppIcon;
            TextView appScannerAppViewAppName,appScannerAppViewAppCacheFilesCount,appScannerAppViewAppCacheFilesLength;
            CheckBox appScannerAppViewSelectCheckBox;

            public AppsAdapterViewHolder(View view) {
                super(view);
                appScannerAppViewAppIcon = view.findViewById(R.id.appScannerAppViewAppIcon);
                appScannerAppViewAppName = view.findViewById(R.id.appScannerAppViewAppName);
                appScannerAppViewAppCacheFilesCount = view.findViewById(R.id.appScannerAppViewAppCacheFilesCount);
                appScannerAppViewAppCacheFilesLength = view.findViewById(R.id.appScannerAppViewAppCacheFilesLength);
                appScannerAppViewSelectCheckBox = view.findViewById(R.id.appScannerAppViewSelectCheckBox);
            }
        }
    }

    InterstitialAd interstitialAd;
    /**
     * Shows an ad only when one has finished loading; otherwise it does nothing and the caller
     * goes on at once.
     */
    void showInterAd(){
        if(interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }
}
