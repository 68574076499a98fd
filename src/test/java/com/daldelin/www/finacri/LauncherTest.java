/*
 * Checks the permission gate at launch. With no permissions it shows its button and starts
 * nothing; once all six are granted, a newly built gate starts CheckLocationAvailability and
 * finishes itself.
 */
package com.daldelin.www.finacri;

import android.Manifest;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    @Test
    public void launcherAsksForPermissionsThenGoesOnOnceGranted() {
        AllPermissionsActivity gate = Robolectric.buildActivity(AllPermissionsActivity.class).setup().get();
        View button = gate.findViewById(R.id.allPermissions);
        assertTrue(button.isShown());
        assertNull(shadowOf(gate).getNextStartedActivity());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CALL_PHONE);
        // A fresh instance is built after granting, so the permission check runs again during its
        // setup.
        AllPermissionsActivity granted = Robolectric.buildActivity(AllPermissionsActivity.class).setup().get();
        Intent next = shadowOf(granted).getNextStartedActivity();
        assertEquals(CheckLocationAvailability.class.getName(), next.getComponent().getClassName());
        assertTrue(granted.isFinishing());
    }
}
