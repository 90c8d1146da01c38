/*
 * Shows the result of a boost run: it reads the freed-storage text and the process count from the
 * launching intent's extras, writes them into two labels, and closes when OK is tapped.
 */
package com.zalneren.manager.AppScanner;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.zalneren.manager.R;

public class AppBoosted extends AppCompatActivity {

    Bundle bundle;
    String savedStorageSize,killingBackgroundProcess;

    TextView appBoostedSavedStorageSizeView,appBoostedKillingBackgroundProcessCountView;

    Button appBoostedOkBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_boosted);

        bundle = getIntent().getExtras();

        // The keys must match those put by AppScanner.appsBoosted; the defaults "0KB" and "0"
        // apply only when a key is absent.
        savedStorageSize = bundle.getString("saved_storage_size","0KB");
        killingBackgroundProcess = bundle.getString("killing_process","0");

        appBoostedSavedStorageSizeView = findViewById(R.id.appBoostedSavedStorageSizeView);
        appBoostedKillingBackgroundProcessCountView = findViewById(R.id.appBoostedKillingBackgroundProcessCountView);
        appBoostedOkBtn = findViewById(R.id.appBoostedOkBtn);

        // A size that formats as a bare "0" is shown as "0KB", the same text as the default used
        // for an absent extra.
        if(savedStorageSize.equals("0")){
            savedStorageSize="0KB";
        }

        appBoostedSavedStorageSizeView.setText("Saved Storage - "+savedStorageSize);
        appBoostedKillingBackgroundProcessCountView.setText("Killing Background Process - "+killingBackgroundProcess);

        appBoostedOkBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
