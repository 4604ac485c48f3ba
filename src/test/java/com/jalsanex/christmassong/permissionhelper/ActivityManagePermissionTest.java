/*
 * Tests the permission helper on a bare ActivityManagePermission. Asking skips the system request
 * for permissions already held and requests only the missing ones. Each result maps to one of
 * three callbacks: everything granted gives granted, and a denial for which a rationale is due
 * gives denied. Any denied permission with no rationale gives forever denied, a different request
 * code is ignored, and empty arrays count as denied.
 */
package com.jalsanex.christmassong.permissionhelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ActivityManagePermissionTest {

    private static final String READ = "android.permission.READ_EXTERNAL_STORAGE";
    private static final String WRITE = "android.permission.WRITE_EXTERNAL_STORAGE";

    /**
     * Records which of the three outcomes was reported.
     */
    private static class Outcome implements PermissionResult {
        /**
         * Holds only the last callback. Tests set it back to null to see whether any callback ran
         * at all.
         */
        String reported;

        @Override
        public void permissionGranted() {
            reported = "granted";
        }

        @Override
        public void permissionDenied() {
            reported = "denied";
        }

        @Override
        public void permissionForeverDenied() {
            reported = "forever denied";
        }
    }

    /**
     * JUnit creates a new test instance for each test, so each test gets its own freshly built
     * activity.
     */
    private final ActivityManagePermission activity = Robolectric.buildActivity(ActivityManagePermission.class).setup().get();

    @Test
    public void grantedPermissionsAreNotAskedAgain() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(READ);
        assertTrue(activity.isPermissionGranted(activity, READ));
        // The plural check needs every permission; holding one of two gives false.
        assertFalse(activity.isPermissionsGranted(activity, new String[]{READ, WRITE}));

        Outcome outcome = new Outcome();
        activity.askCompactPermission(READ, outcome);
        assertEquals("granted", outcome.reported);
        // No system request was made, so the granted callback fired straight away.
        assertNull(shadowOf(activity).getLastRequestedPermission());

        activity.askCompactPermissions(new String[]{READ, WRITE}, outcome);
        // Only the missing permission goes to the system; READ, already held, is left out.
        assertEquals(Arrays.asList(WRITE), Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions));
    }

    @Test
    public void resultsReportGrantedDeniedOrForeverDenied() {
        Outcome outcome = new Outcome();
        // Neither permission is held here, so both are requested, and request carries the code the
        // helper chose.
        activity.askCompactPermissions(new String[]{READ, WRITE}, outcome);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        int granted = PackageManager.PERMISSION_GRANTED;
        int denied = PackageManager.PERMISSION_DENIED;

        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{granted, granted});
        assertEquals("granted", outcome.reported);

        // A result for another request is not this helper's.
        outcome.reported = null;
        // Request code 1 is assumed to differ from the helper's own code.
        activity.onRequestPermissionsResult(1, request.requestedPermissions, new int[]{denied, denied});
        assertNull(outcome.reported);

        // With a rationale due for WRITE, WRITE's denial below counts as a plain denial.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE, true);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{granted, denied});
        assertEquals("denied", outcome.reported);

        // The user chose not to be asked again about READ: no rationale is to be shown for it.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{denied, denied});
        // READ denied with no rationale outweighs WRITE's rationale: one such permission is enough
        // for forever denied.
        assertEquals("forever denied", outcome.reported);

        // An interrupted request answers with empty arrays: nothing was granted.
        activity.onRequestPermissionsResult(request.requestCode, new String[0], new int[0]);
        assertEquals("denied", outcome.reported);
    }
}
