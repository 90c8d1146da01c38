/*
 * Shows the result of a storage clean-up: it reads a string array from the starting intent, loads
 * a banner ad and fills three text views. The array is read at key "data", and entries 0 to 2 give
 * the saved size, the scanned count and the cleared count. The toolbar's back arrow only finishes
 * the activity.
 */
package com.zalneren.manager.StorageOptimizer;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.zalneren.manager.R;

public class StorageOptimized extends AppCompatActivity {

    Bundle bundle;
    String[] data;
    TextView scannedFileCountView, clearFileCountView, savedLengthView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_storage_optimized);

        bundle = getIntent().getExtras();
        // The starting intent must carry extras holding a string array with at least three entries
        // under "data".
        data = bundle.getStringArray("data");

        // Initialization runs asynchronously; the empty listener ignores its result, and the ad
        // request below does not wait for it.
        MobileAds.initialize(getApplicationContext(), new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        AdView adView1 = findViewById(R.id.storageOptimizedBanner);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView1.loadAd(adRequest);

        Toolbar toolbar =  findViewById(R.id.toolbar);
        toolbar.setTitle("Storage Optimized");
        toolbar.setTitleTextColor(getResources().getColor(R.color.textColorWhite));
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        scannedFileCountView = findViewById(R.id.scannedFileCountView);
        clearFileCountView = findViewById(R.id.clearFileCountView);
        savedLengthView = findViewById(R.id.savedLengthView);

        String savedLength;
        // Only the exact text "0" is replaced. Example: "0" shows as "0MB", while "2.5MB" is shown
        // unchanged.
        if (!data[0].equals("0")){
            savedLength = data[0];
        }else {
            savedLength= "0MB";
        }
        savedLengthView.setText(savedLength);
        // Example: data[1] of "120" shows "Scanned 120"; data[2] is prefixed with "Clear " the
        // same way.
        scannedFileCountView.setText("Scanned "+data[1]);
        clearFileCountView.setText("Clear "+data[2]);

    }
}
