/*
 * Checks the application manager's uninstall flow: apps are installed on the shadow package
 * manager, the screen is opened with the home screen's intent, and the toolbar's delete action is
 * fired by id. Each checked user app yields one ACTION_DELETE intent on the shadow's
 * started-activity queue, which the test drains. After one app is removed and the screen resumes,
 * the list must reload without it while keeping the remaining selection.
 */
package com.zalneren.manager.AppsManager;

import static com.zalneren.manager.Flow.click;
import static com.zalneren.manager.Flow.install;
import static com.zalneren.manager.Flow.home;
import static com.zalneren.manager.Flow.rows;
import static com.zalneren.manager.Flow.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;

import androidx.appcompat.widget.Toolbar;

import com.zalneren.manager.MainActivity;
import com.zalneren.manager.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class ApplicationManagerTest {

    @Test
    public void uninstallsTheCheckedUserApps() {
        install("com.example.one", false);
        install("com.example.two", false);
        install("com.example.system", true);
        // The permission is granted before the screen opens, so the queue read below is expected
        // to hold only the uninstall intents.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        MainActivity home = home();
        click(home, R.id.getApplicationManagerBtn);
        // The controller is kept as well as the activity, because the test later pauses and
        // resumes the same screen.
        ActivityController<ApplicationManager> screen = Robolectric.buildActivity(ApplicationManager.class,
                shadowOf(home).getNextStartedActivity()).setup();
        ApplicationManager manager = screen.get();
        Toolbar toolbar = manager.findViewById(R.id.toolbar);

        // Rows are keyed by package name, while the name view beside it shows the last-segment
        // label from Flow.install.
        Map<String, View> rows = rows(manager.findViewById(R.id.applicationView), R.id.applicationViewPackageName);
        // The two apps above and this app itself; system apps are left out.
        assertEquals(Set.of("com.example.one", "com.example.two", "com.zalneren.manager"), rows.keySet());
        assertEquals("one", text(rows.get("com.example.one"), R.id.applicationViewName));

        // With nothing checked the action shows a toast and starts nothing.
        toolbar.getMenu().performIdentifierAction(R.id.deleteApplication, 0);
        assertEquals("Please select apps", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(manager).getNextStartedActivity());

        rows.get("com.example.one").findViewById(R.id.applicationViewAppSelect).performClick();
        rows.get("com.example.two").findViewById(R.id.applicationViewAppSelect).performClick();
        toolbar.getMenu().performIdentifierAction(R.id.deleteApplication, 0);
        Set<String> uninstalled = new HashSet<>();
        // getNextStartedActivity pops each intent, so the loop ends at the first null and the set
        // ignores the order in which they were started.
        for (Intent uninstall; (uninstall = shadowOf(manager).getNextStartedActivity()) != null; ) {
            assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
            uninstalled.add(uninstall.getDataString());
        }
        assertEquals(Set.of("package:com.example.one", "package:com.example.two"), uninstalled);

        // The user confirms one uninstall and cancels the other, then comes back.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).deletePackage("com.example.one");
        // Pausing and resuming is what makes the screen reload its list; the looper is then idled
        // so the new rows lay out.
        screen.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        rows = rows(manager.findViewById(R.id.applicationView), R.id.applicationViewPackageName);
        assertEquals(Set.of("com.example.two", "com.zalneren.manager"), rows.keySet());
        // The still-installed app keeps the check it had before the reload, and this app stays
        // unchecked.
        assertTrue(((CheckBox) rows.get("com.example.two").findViewById(R.id.applicationViewAppSelect)).isChecked());
        assertFalse(((CheckBox) rows.get("com.zalneren.manager").findViewById(R.id.applicationViewAppSelect)).isChecked());
        // A second delete now asks only for com.example.two, and nothing else is queued behind it.
        toolbar.getMenu().performIdentifierAction(R.id.deleteApplication, 0);
        assertEquals("package:com.example.two", shadowOf(manager).getNextStartedActivity().getDataString());
        assertNull(shadowOf(manager).getNextStartedActivity());
    }
}
