/*
 * Builds the app's home screen: it shows phone storage use from the Storage helper, the
 * saved-bytes and cleaned-file totals kept in the "app" preferences, and a banner ad, and it
 * starts one feature screen per card button. All views are bound and filled once in onCreate, so
 * the storage figures show the moment the screen was created and are not refreshed on return to
 * it. onResume then asks for read access to external storage, at most once per instance, through
 * RequestPermission. The navigation drawer opens from the toolbar icon, and its rate item opens
 * the store listing.
 */
package com.zalneren.manager;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.material.navigation.NavigationView;
import com.zalneren.manager.AppScanner.AppScanner;
import com.zalneren.manager.AppsManager.ApplicationManager;
import com.zalneren.manager.Cleaner.StorageCleaner;
import com.zalneren.manager.StorageOptimizer.StorageOptimizer;
import com.zalneren.manager.UnUsingFileCleaner.UnUsingFileCleaner;

public class MainActivity extends AppCompatActivity
{

    DrawerLayout mainActivityDrawerLayout;
    NavigationView mainActivityNavMenu;
    ProgressBar phoneStorageViewProgress;
    SharedPreferences sharedPreferences;
    TextView storageUsingText,storagePercentage,savedSizeView,cleaningSizeView,freeStorageText;

    LinearLayout getJunkCleanerBtn,getDuplicateCleanBtn,getApplicationManagerBtn,getAppBoosterBtn,getUnUsingFileCleanerBtn;
    /**
     * Totals read from preferences in onCreate; this class only reads them, so they show whatever
     * was stored when the screen was created.
     */
    long savedStorage=0;
    int cleanedFiles=0;
    /**
     * Held only by this instance, so it starts as false again whenever the activity is recreated.
     */
    boolean isPermissionRequested=false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        // Private preferences file "app"; the keys "saved" (bytes, long) and "cleaned" (count,
        // int) fall back to 0 when absent.
        sharedPreferences=getSharedPreferences("app",MODE_PRIVATE);


        //===================================AD MOB PART START===========================================

        MobileAds.initialize(getApplicationContext(), new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        // The SDK is started above with an empty completion callback, and the ad request below
        // does not wait for it.
        AdView mainActivityBanner1=findViewById(R.id.mainActivityBanner1);

        AdRequest request=new AdRequest.Builder().build();

        RelativeLayout mainActivityBanner1Container=findViewById(R.id.mainActivityBanner1Container);

        mainActivityBanner1.loadAd(request);

        mainActivityBanner1.setAdListener(new AdListener(){
            @Override
            public void onAdFailedToLoad(int i) {

                // Hiding the whole container rather than only the AdView removes the space set
                // aside for the banner when no ad arrives.
                mainActivityBanner1Container.setVisibility(View.GONE);
            }

        });

        //===================================AD MOB PART END=============================================

        mainActivityDrawerLayout=findViewById(R.id.mainActivityDrawerLayout);
        mainActivityNavMenu=findViewById(R.id.mainActivityNavMenu);

        Toolbar toolbar=findViewById(R.id.toolbar);
        toolbar.setTitle("Storage Optimizer");
        toolbar.setTitleTextColor(getResources().getColor(R.color.textColorBlack));
        toolbar.setNavigationIcon(R.drawable.ic_menu_black);
        toolbar.setBackgroundColor(getResources().getColor(R.color.mainActivityToolbarBackground));

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The toolbar's navigation icon, set above to the menu drawable, opens the drawer
                // that holds the navigation menu.
                mainActivityDrawerLayout.openDrawer(mainActivityNavMenu);
            }
        });

        phoneStorageViewProgress=findViewById(R.id.phoneStorageViewProgress);
        storageUsingText=findViewById(R.id.storageUsingText);
        storagePercentage=findViewById(R.id.storagePercentage);
        savedSizeView=findViewById(R.id.savedSizeView);
        cleaningSizeView=findViewById(R.id.cleaningSizeView);
        getJunkCleanerBtn=findViewById(R.id.getJunkCleanerBtn);
        getDuplicateCleanBtn=findViewById(R.id.getDuplicateCleanBtn);
        getApplicationManagerBtn=findViewById(R.id.getApplicationManagerBtn);
        getAppBoosterBtn=findViewById(R.id.getAppBoosterBtn);
        getUnUsingFileCleanerBtn=findViewById(R.id.getUnUsingFileCleanerBtn);
        freeStorageText=findViewById(R.id.freeStorageText);

        savedStorage=sharedPreferences.getLong("saved",0);
        cleanedFiles=sharedPreferences.getInt("cleaned",0);

        // readableFileSize returns a bare "0" for zero, so with nothing stored this shows "Saved
        // 0" without a unit; 1536 stored bytes show "Saved 1.5 KB".
        savedSizeView.setText("Saved "+FileSize.readableFileSize(savedStorage));
        cleaningSizeView.setText("Cleaned "+cleanedFiles);

        phoneStorageViewProgress.setMax(100);
        // The double cast keeps used/total from integer division, which would give 0. The result
        // is truncated, e.g. 48 of 64 units gives 75.
        int usedPercentage=(int)(((double)Storage.phoneStorageUsed()/Storage.phoneStorageTotal())*100);
        phoneStorageViewProgress.setProgress(usedPercentage);
        storagePercentage.setText(usedPercentage+"%");

        // Each Storage method is called again here, so used, total and the percentage above come
        // from separate reads.
        storageUsingText.setText("Storage Used "+FileSize.readableFileSize(Storage.phoneStorageUsed())+"/"+FileSize.readableFileSize(Storage.phoneStorageTotal()));

        freeStorageText.setText("Free - "+FileSize.readableFileSize(Storage.phoneStorageFree()));

        // Each card button starts one feature screen with the application context; no extras are
        // passed and no result is awaited.
        getJunkCleanerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                startActivity(new Intent(getApplicationContext(),StorageCleaner.class));
            }
        });

        getDuplicateCleanBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                startActivity(new Intent(getApplicationContext(),StorageOptimizer.class));
            }
        });

        getUnUsingFileCleanerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                startActivity(new Intent(getApplicationContext(),UnUsingFileCleaner.class));
            }
        });

        getAppBoosterBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                startActivity(new Intent(getApplicationContext(),AppScanner.class));
            }
        });

        getApplicationManagerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                startActivity(new Intent(getApplicationContext(),ApplicationManager.class));
            }
        });

        mainActivityNavMenu.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener()
        {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem menuItem)
            {
                // Only the rate item is handled; tapping any other item does nothing here.
                if(menuItem.getItemId()==R.id.rateAppOnPlayStore)
                {
                    getAppOnPlayStore();
                }

                // Returning false tells NavigationView not to mark the tapped item as selected;
                // the drawer stays open because nothing here closes it.
                return false;
            }
        });
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Asked once per screen: closing the prompt resumes this screen, which must not ask again
        // at once. Revoking the permission ends the app, so a new screen asks for it again.
        RequestPermission();
    }

    void getAppOnPlayStore()
    {
        // Opens the store listing for the package id in the URL through whatever app handles this
        // web link.
        Intent intent=new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.space.manager"));
        startActivity(intent);
    }

    void RequestPermission()
    {
        // Runtime permission requests exist only from API 23; on older releases the manifest entry
        // is enough and nothing is asked.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M)
        {
            // Both checks must pass: the flag stops repeat prompts within this instance, and an
            // already granted permission needs no prompt.
            if (!isPermissionRequested && checkCallingOrSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)==PackageManager.PERMISSION_DENIED)
            {
                isPermissionRequested=true;
                // Request code 1 tags this request; the user's answer is not examined in this
                // class.
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},1);
            }
        }
    }

}
