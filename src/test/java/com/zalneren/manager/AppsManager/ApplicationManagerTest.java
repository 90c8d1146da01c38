package com.zalneren.manager.AppsManager;

import static com.zalneren.manager.Flow.click;
import static com.zalneren.manager.Flow.install;
import static com.zalneren.manager.Flow.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.zalneren.manager.MainActivity;
import com.zalneren.manager.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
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
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(home, R.id.getApplicationManagerBtn);
        ApplicationManager manager = next(home, ApplicationManager.class);
        Toolbar toolbar = manager.findViewById(R.id.toolbar);

        RecyclerView list = manager.findViewById(R.id.applicationView);
        Map<String, ViewGroup> rows = new HashMap<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) list.getChildAt(i);
            rows.put(((TextView) row.findViewById(R.id.applicationViewPackageName)).getText().toString(), row);
        }
        // The two apps above and this app itself; system apps are left out.
        assertEquals(Set.of("com.example.one", "com.example.two", "com.zalneren.manager"), rows.keySet());
        assertEquals("one", ((TextView) rows.get("com.example.one").findViewById(R.id.applicationViewName)).getText().toString());

        toolbar.getMenu().performIdentifierAction(R.id.deleteApplication, 0);
        assertEquals("Please select apps", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(manager).getNextStartedActivity());

        rows.get("com.example.one").findViewById(R.id.applicationViewAppSelect).performClick();
        rows.get("com.example.two").findViewById(R.id.applicationViewAppSelect).performClick();
        toolbar.getMenu().performIdentifierAction(R.id.deleteApplication, 0);
        Set<String> uninstalled = new HashSet<>();
        for (Intent uninstall; (uninstall = shadowOf(manager).getNextStartedActivity()) != null; ) {
            assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
            uninstalled.add(uninstall.getDataString());
        }
        assertEquals(Set.of("package:com.example.one", "package:com.example.two"), uninstalled);
    }
}
