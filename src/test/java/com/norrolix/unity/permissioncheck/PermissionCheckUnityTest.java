/*
 * These Robolectric tests run PermissionCheckUnity against an activity that has only fine location
 * granted, and record its reports through two listeners into the calls and results lists. For each
 * request, the test takes the intent the plugin started, builds PermissionRequestActivity from it
 * and feeds that activity a permission answer. The tests expect checks to fail, or to give false
 * or null, before Init with an activity, and expect a request to ask only for permissions not yet
 * granted.
 */
package com.norrolix.unity.permissioncheck;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PermissionCheckUnityTest {

    private static final String CAMERA = Manifest.permission.CAMERA;
    private static final String AUDIO = Manifest.permission.RECORD_AUDIO;
    private static final String LOCATION = Manifest.permission.ACCESS_FINE_LOCATION;

    private final List<String> calls = new ArrayList<>();
    private final List<ResultData> results = new ArrayList<>();
    /**
     * Each callback is recorded as one "kind code permission" string, so a test can compare the
     * whole order with one list; failed records its message instead of the permission.
     */
    private final PermissionCheckListener checkListener = new PermissionCheckListener() {
        public void onExplain(int code, String permission) { calls.add("explain " + code + " " + permission); }
        public void onNonExplain(int code, String permission) { calls.add("nonExplain " + code + " " + permission); }
        public void onAlready(int code, String permission) { calls.add("already " + code + " " + permission); }
        public void onFailed(int code, String permission, String message) { calls.add("failed " + code + " " + message); }
    };
    private final PermissionResultListener resultListener = new PermissionResultListener() {
        public void onResult(ResultData result) { results.add(result); }
    };

    private Activity activity;
    private PermissionCheckUnity plugin;

    @Before
    public void setUp() {
        activity = Robolectric.setupActivity(Activity.class);
        plugin = new PermissionCheckUnity();
        // With only LOCATION granted, CAMERA and AUDIO start out denied in every test.
        shadowOf(activity).grantPermissions(LOCATION);
    }

    @Test
    public void checkReportsExactlyOneCallback() {
        // With a null activity, the check is expected to report failed with the message "Try to
        // Initialize." instead of throwing.
        plugin.Init(null, checkListener, resultListener);
        plugin.CheckPermission(CAMERA, 1);

        plugin.Init(activity, checkListener, resultListener);
        plugin.CheckPermission(LOCATION, 2);
        plugin.CheckPermission(CAMERA, 3);
        // Once Robolectric reports that a rationale should be shown for CAMERA, the same check
        // switches from nonExplain to explain.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(CAMERA, true);
        plugin.CheckPermission(CAMERA, 4);

        assertEquals(java.util.Arrays.asList("failed 1 Try to Initialize.", "already 2 " + LOCATION,
                "nonExplain 3 " + CAMERA, "explain 4 " + CAMERA), calls);
    }

    @Test
    public void booleanCheckAndDeniedSubset() {
        String[] asked = {CAMERA, LOCATION, AUDIO};
        // Before Init, the boolean check gives false and the denied subset gives null; after Init,
        // true means the permission is not granted.
        assertFalse(plugin.CheckPermission(CAMERA));
        assertNull(plugin.DeninedPermissions(asked));

        plugin.Init(activity, checkListener, resultListener);
        assertTrue(plugin.CheckPermission(CAMERA));
        assertFalse(plugin.CheckPermission(LOCATION));
        // Asking about {CAMERA, LOCATION, AUDIO} with only LOCATION granted gives {CAMERA, AUDIO},
        // in the order they were asked.
        assertArrayEquals(new String[]{CAMERA, AUDIO}, plugin.DeninedPermissions(asked));
    }

    /**
     * This checks that the next started intent targets PermissionRequestActivity, then builds and
     * sets up that activity with the same intent so it gets whatever the plugin put there.
     */
    private ActivityController<PermissionRequestActivity> startedRequest() {
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(PermissionRequestActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(PermissionRequestActivity.class, started).setup();
    }

    @Test
    public void requestAsksForTheUngrantedAndReportsTheAnswer() {
        plugin.Init(activity, checkListener, resultListener);
        plugin.RequestPermissions(new String[]{CAMERA, LOCATION, AUDIO}, 7);
        PermissionRequestActivity request = startedRequest().get();

        ShadowActivity.PermissionsRequest asked = shadowOf(request).getLastRequestedPermission();
        assertEquals(7, asked.requestCode);
        // LOCATION is already granted, so only the two ungranted permissions are requested, under
        // the caller's code 7.
        assertArrayEquals(new String[]{CAMERA, AUDIO}, asked.requestedPermissions);

        // A mixed answer comes back as one ResultData that splits the permissions into denied
        // CAMERA and granted AUDIO, and the activity finishes.
        request.onRequestPermissionsResult(7, new String[]{CAMERA, AUDIO},
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        assertEquals(1, results.size());
        assertEquals(7, results.get(0).requestCode);
        assertArrayEquals(new String[]{CAMERA}, results.get(0).deniedPermissions);
        assertArrayEquals(new String[]{AUDIO}, results.get(0).grantedPermissions);
        assertTrue(request.isFinishing());

        // With the static result listener cleared, the answer is dropped, so results stays at one
        // entry, but the activity still finishes.
        PermissionCheckUnity.resultListener = null;
        plugin.RequestPermission(AUDIO, 8);
        request = startedRequest().get();
        request.onRequestPermissionsResult(8, new String[]{AUDIO}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(1, results.size());
        assertTrue(request.isFinishing());

        plugin.Init(activity, checkListener, resultListener);
        // Once every asked permission is granted, a result with no denied permissions arrives as
        // soon as the request activity starts, without any answer being fed to it.
        shadowOf(activity).grantPermissions(CAMERA, AUDIO);
        plugin.RequestPermissions(new String[]{CAMERA, LOCATION}, 9);
        request = startedRequest().get();
        assertEquals(2, results.size());
        assertEquals(0, results.get(1).deniedPermissions.length);
        assertTrue(request.isFinishing());
    }

    @Test
    public void dialogOkStartsTheRequest() {
        plugin.Init(activity, checkListener, resultListener);
        plugin.ShowDialog(9, CAMERA, "Camera", "To take photos");
        // The test idles the main looper before reading the dialog and again after the click, so
        // that work posted there has run.
        ShadowLooper.idleMainLooper();

        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Pressing the positive button is expected to start a request for just CAMERA under the
        // dialog's code 9.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        PermissionRequestActivity request = startedRequest().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(request).getLastRequestedPermission();
        assertEquals(9, asked.requestCode);
        assertArrayEquals(new String[]{CAMERA}, asked.requestedPermissions);
    }
}
