/*
 * Lists the apps the user installed, one row each with a checkbox, and uninstalls the checked ones
 * through the system uninstall screen. onCreate sets up the banner and interstitial ads, the
 * toolbar and the list. The adapter's checkbox listeners fill selectedApps, and the toolbar's
 * delete item passes that list to DeleteApplication. onResume drops apps that are gone once the
 * activity is back in front. Leaving by the back arrow or the back key shows the interstitial if
 * one is loaded.
 */
package com.zalneren.manager.AppsManager;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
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
import com.zalneren.manager.R;

import java.util.ArrayList;
import java.util.List;

public class ApplicationManager extends AppCompatActivity {

    RecyclerView applicationView;
    ApplicationAdapter applicationAdapter;
    /**
     * Holds only non-system apps and is the same list object the adapter reads, so changes here
     * reach the screen after a notify call.
     */
    List<ApplicationInfo> applicationInfo;
    /**
     * Apps whose row is checked; filled and emptied by the checkbox listeners in onBindViewHolder
     * and pruned in onResume.
     */
    List<ApplicationInfo> selectedApps;
    InterstitialAd interstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apps_manager);

        MobileAds.initialize(getApplicationContext(), new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {

            }
        });

        AdView applicationManagerBannerAd = findViewById(R.id.applicationManagerBannerAd);
        AdRequest adRequest = new AdRequest.Builder().build();
        applicationManagerBannerAd.loadAd(adRequest);

        interstitialAd = new InterstitialAd(getApplicationContext());
        interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        interstitialAd.loadAd(new AdRequest.Builder().build());
        // After each close a fresh ad is requested, so showInterAd can find a loaded one the next
        // time.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                interstitialAd.loadAd(new AdRequest.Builder().build());
            }
        });

        Toolbar applicationManagertoolbar = findViewById(R.id.toolbar);
        applicationManagertoolbar.setTitle("Application Manager");
        applicationManagertoolbar.setTitleTextColor(this.getResources().getColor(R.color.textColorWhite));
        applicationManagertoolbar.setNavigationIcon(R.drawable.ic_arrow_back_white);
        applicationManagertoolbar.setBackgroundColor(Color.parseColor("#FF862F"));
        applicationManagertoolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showInterAd();
                finish();
            }
        });
        applicationManagertoolbar.inflateMenu(R.menu.application_manager_toolbar_menu);

        applicationView = findViewById(R.id.applicationView);

        selectedApps = new ArrayList<>();
        applicationInfo = new ArrayList<>();

        // The adapter keeps a reference to applicationInfo, so the filter loop below fills the
        // adapter's data in place and notifyDataSetChanged then redraws it.
        applicationAdapter = new ApplicationAdapter(getApplicationContext(), applicationInfo);
        applicationView.setHasFixedSize(true);
        applicationView.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false));
        applicationView.setAdapter(applicationAdapter);

        List<ApplicationInfo> installedApps = getPackageManager().getInstalledApplications(0);
        applicationInfo.clear();
        for (int i = 0; i<installedApps.size(); i++)
        {
            // Keeps an app only when its FLAG_SYSTEM bit is clear: an app with that bit set gives
            // a non-zero AND and is skipped, while one without it gives 0 and is added.
            if (((installedApps.get(i).flags & ApplicationInfo.FLAG_SYSTEM) == 0))
                applicationInfo.add(installedApps.get(i));

        }
        // A view cache as large as the list keeps every row that scrolls off screen instead of
        // rebinding it, so a checkbox keeps the state it was given for that row.
        applicationView.setItemViewCacheSize(applicationInfo.size());
        applicationAdapter.notifyDataSetChanged();

        applicationManagertoolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.deleteApplication)
                {
                    DeleteApplication();
                }
                return false;
            }
        });
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Apps uninstalled while the system screens were up leave the list and the selection.
        for (int i = applicationInfo.size() - 1; i >= 0; i--)
        {
            // Walking from the end means removing index i leaves the indexes still to be visited
            // unchanged; getApplicationInfo throws NameNotFoundException once the package is no
            // longer installed.
            try
            {
                getPackageManager().getApplicationInfo(applicationInfo.get(i).packageName, 0);
            }
            catch (PackageManager.NameNotFoundException e)
            {
                // remove(int) returns the dropped entry, which is then taken out of selectedApps
                // as well, so it is not handed to DeleteApplication again.
                selectedApps.remove(applicationInfo.remove(i));
            }
        }
        applicationAdapter.notifyDataSetChanged();
    }

    /**
     * Starts one ACTION_DELETE intent with a package: URI for each checked app, so two checked
     * apps open two system uninstall prompts. The selection is not cleared here; onResume removes
     * the apps that were really uninstalled. With nothing checked it only shows a toast.
     */
    void DeleteApplication()
    {

        if (selectedApps.size() > 0)
        {
            for (int i = 0; i<selectedApps.size(); i++)
            {
                Uri packageUri = Uri.parse("package:"+selectedApps.get(i).packageName);
                Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageUri);
                startActivity(uninstallIntent);
            }
        }
        else
        {
            Toast.makeText(this, "Please select apps", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        showInterAd();
        finish();
    }

    /**
     * Does nothing while the interstitial has not finished loading, so leaving the screen does not
     * wait for an ad.
     */
    void showInterAd()
    {
        if (interstitialAd.isLoaded())
        {
            interstitialAd.show();
        }
    }


    /**
     * Binds each ApplicationInfo to a row and wires its checkbox to the enclosing activity's
     * selectedApps, which this inner class reaches directly.
     */
    class ApplicationAdapter extends RecyclerView.Adapter<ApplicationAdapter.ApplicationAdapterViewHolder> {

        Context context;
        List<ApplicationInfo> applicationInfoList;

        ApplicationAdapter(Context context, List<ApplicationInfo> applicationInfoList)
        {
            this.context = context;
            this.applicationInfoList = applicationInfoList;
        }

        @NonNull
        @Override
        public ApplicationAdapterViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.application_view_layout, parent, false);
            return new ApplicationAdapterViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ApplicationAdapterViewHolder holder, int position) {

            // Final so the checkbox listener below can capture this row's app.
            final ApplicationInfo applicationInfo = applicationInfoList.get(position);
            PackageManager packageManager = context.getPackageManager();
            holder.applicationViewIcon.setImageDrawable(applicationInfo.loadIcon(packageManager));
            holder.applicationViewName.setText(applicationInfo.loadLabel(packageManager).toString());
            holder.applicationViewPackageName.setText(applicationInfo.packageName);

            // Each bind replaces the holder's previous listener, so a toggle acts on the app
            // currently shown in that row.
            holder.applicationViewAppSelect.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked)
                    {
                        selectedApps.add(applicationInfo);
                    }
                    else
                    {
                        selectedApps.remove(applicationInfo);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return applicationInfoList.size();
        }

        class ApplicationAdapterViewHolder extends RecyclerView.ViewHolder
        {
            ImageView applicationViewIcon;
            TextView applicationViewName, applicationViewPackageName;
            CheckBox applicationViewAppSelect;

            /**
             * Looks the four row views up once per holder, so binding only sets their contents.
             */
            ApplicationAdapterViewHolder(View view)
            {
                super(view);
                applicationViewIcon = view.findViewById(R.id.applicationViewIcon);
                applicationViewName = view.findViewById(R.id.applicationViewName);
                applicationViewPackageName = view.findViewById(R.id.applicationViewPackageName);
                applicationViewAppSelect = view.findViewById(R.id.applicationViewAppSelect);
            }
        }
    }
}
