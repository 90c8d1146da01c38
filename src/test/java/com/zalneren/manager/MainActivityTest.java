/*
 * Checks the home screen: the storage figures it reads through Storage from a registered
 * ShadowStatFs, the saved and cleaned totals it reads from the "app" shared preferences, the
 * screen each tool button starts, the drawer's rate item, and that a denied storage permission is
 * not requested again right away.
 */
package com.zalneren.manager;

import static com.zalneren.manager.Flow.click;
import static com.zalneren.manager.Flow.home;
import static com.zalneren.manager.Flow.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.ImageButton;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.zalneren.manager.AppScanner.AppScanner;
import com.zalneren.manager.AppsManager.ApplicationManager;
import com.zalneren.manager.Cleaner.StorageCleaner;
import com.zalneren.manager.StorageOptimizer.StorageOptimizer;
import com.zalneren.manager.UnUsingFileCleaner.UnUsingFileCleaner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void showsStorageAndTotals() {
        // 64 GB in 4 KB blocks, 16 GB of them free.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 16777216, 4194304, 4194304);
        RuntimeEnvironment.getApplication().getSharedPreferences("app", Context.MODE_PRIVATE).edit()
                .putLong("saved", 1536).putInt("cleaned", 7).commit();

        MainActivity activity = home();

        assertEquals("Storage Used 48 GB/64 GB", text(activity, R.id.storageUsingText));
        assertEquals("75%", text(activity, R.id.storagePercentage));
        assertEquals("Free - 16 GB", text(activity, R.id.freeStorageText));
        // 1,536 bytes is one and a half KB.
        assertEquals("Saved 1.5 KB", text(activity, R.id.savedSizeView));
        assertEquals("Cleaned 7", text(activity, R.id.cleaningSizeView));
    }

    @Test
    public void eachToolButtonOpensItsTool() {
        MainActivity activity = home();
        int[] buttons = {R.id.getJunkCleanerBtn, R.id.getDuplicateCleanBtn, R.id.getUnUsingFileCleanerBtn,
                R.id.getAppBoosterBtn, R.id.getApplicationManagerBtn};
        Class<?>[] tools = {StorageCleaner.class, StorageOptimizer.class, UnUsingFileCleaner.class,
                AppScanner.class, ApplicationManager.class};
        // Each click starts one screen and getNextStartedActivity pops it, so every pass reads the
        // intent of its own button.
        for (int i = 0; i < buttons.length; i++) {
            click(activity, buttons[i]);
            assertEquals(tools[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void drawerOpensAndRatesTheApp() {
        MainActivity activity = home();
        DrawerLayout drawer = activity.findViewById(R.id.mainActivityDrawerLayout);
        NavigationView menu = activity.findViewById(R.id.mainActivityNavMenu);

        // The drawer slides open by animation; each pass advances the looper by a 16 ms frame and
        // calls computeScroll to move the slide on, stopping once it is open or after 100 frames.
        navigationButton(activity.findViewById(R.id.toolbar)).performClick();
        for (int frame = 0; frame < 100 && !drawer.isDrawerOpen(menu); frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            drawer.computeScroll();
        }
        assertTrue(drawer.isDrawerOpen(menu));

        // The rate item is fired by id and must start a view intent on the store's page for the
        // app.
        menu.getMenu().performIdentifierAction(R.id.rateAppOnPlayStore, 0);
        Intent rate = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.space.manager", rate.getDataString());
    }

    @Test
    public void aDeniedPermissionIsNotAskedForAgainAtOnce() {
        assertFalse(Flow.asksAgainAfterDenial(MainActivity.class));
    }

    /**
     * The toolbar's navigation button has no id, so it is found as the toolbar's first ImageButton
     * child; with none the test fails.
     */
    private static ImageButton navigationButton(Toolbar toolbar) {
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                return (ImageButton) toolbar.getChildAt(i);
            }
        }
        throw new AssertionError("no navigation button");
    }
}
