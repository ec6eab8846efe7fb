/*
 * Drives PermissionUtils on a plain activity whose application denies PHONE and INTERNET, and
 * records each callback as one string so order and arguments fit one assertion. The activity
 * shadow records the last permission request in place of a system prompt. The package manager
 * shadow decides whether a rationale is due. One test also checks that PagerMainActivity routes
 * its own check and result through to a callback that logs under the PermissionGranted and
 * PartialPerGranted tags.
 */
package com.belritra.dancemusic.extra;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.belritra.dancemusic.ui.PagerMainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PermissionUtilsTest {

    private static final String PHONE = Manifest.permission.READ_PHONE_STATE;
    private static final String INTERNET = Manifest.permission.INTERNET;
    private static final int GRANTED = PackageManager.PERMISSION_GRANTED;
    private static final int DENIED = PackageManager.PERMISSION_DENIED;

    private final List<String> results = new ArrayList<>();
    private final PermissionUtils.PermissionResultCallback callback = new PermissionUtils.PermissionResultCallback() {
        @Override
        public void PermissionGranted(int request_code) {
            results.add("granted " + request_code);
        }

        @Override
        public void PartialPermissionGranted(int request_code, ArrayList<String> granted_permissions) {
            results.add("partial " + request_code + " " + granted_permissions);
        }

        @Override
        public void PermissionDenied(int request_code) {
            results.add("denied " + request_code);
        }

        @Override
        public void NeverAskAgain(int request_code) {
            results.add("never " + request_code);
        }
    };
    private Activity activity;
    private PermissionUtils permissions;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Both permissions start denied, so check_permission has to request them.
        shadowOf(activity.getApplication()).denyPermissions(PHONE, INTERNET);
        permissions = new PermissionUtils(activity, callback);
    }

    @Test
    public void theMainScreensCheckIsGrantedAtOnceAndItsResultsReachItsCallback() {
        PagerMainActivity main = Robolectric.buildActivity(PagerMainActivity.class).setup().get();

        // The main screen's check reports granted without asking for anything: one log line under
        // PermissionGranted and no recorded request.
        main.checkPermission();
        assertEquals(1, ShadowLog.getLogsForTag("PermissionGranted").size());
        assertNull(shadowOf(main).getLastRequestedPermission());

        // The answer carries PermissionHelper's request code; one denial and one grant takes the
        // partial branch.
        main.onRequestPermissionsResult(PermissionHelper.PERMISSION_REQUEST, new String[]{PHONE, INTERNET}, new int[]{DENIED, GRANTED});
        assertEquals(1, ShadowLog.getLogsForTag("PartialPerGranted").size());
    }

    @Test
    public void asksForWhatIsNotGrantedAndReportsTheResult() {
        // Both are missing and no rationale is due, so both are requested directly, in the given
        // order, under code 7.
        permissions.check_permission(new ArrayList<>(Arrays.asList(PHONE, INTERNET)), "Needed", 7);
        assertArrayEquals(new String[]{PHONE, INTERNET}, shadowOf(activity).getLastRequestedPermission().requestedPermissions);

        // All granted gives granted. A mixed answer gives partial with only INTERNET. Both denied
        // with no rationale gives never, and the same answer after PHONE's rationale is set gives
        // denied. Code 8 does not match 7 and records nothing.
        permissions.onRequestPermissionsResult(7, new String[]{PHONE, INTERNET}, new int[]{GRANTED, GRANTED});
        permissions.onRequestPermissionsResult(7, new String[]{PHONE, INTERNET}, new int[]{DENIED, GRANTED});
        permissions.onRequestPermissionsResult(7, new String[]{PHONE, INTERNET}, new int[]{DENIED, DENIED});
        // A rationale due for either denied permission is enough to turn NeverAskAgain into
        // PermissionDenied.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(PHONE, true);
        permissions.onRequestPermissionsResult(7, new String[]{PHONE, INTERNET}, new int[]{DENIED, DENIED});
        permissions.onRequestPermissionsResult(8, new String[]{PHONE}, new int[]{GRANTED});

        assertEquals(Arrays.asList("granted 7", "partial 7 [" + INTERNET + "]", "never 7", "denied 7"), results);
    }

    @Test
    public void showsTheRationaleFirstWhereItIsDue() {
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(PHONE, true);

        permissions.check_permission(new ArrayList<>(Arrays.asList(PHONE)), "Needed for calls", 7);
        // With a rationale due, nothing is requested until OK is pressed, and the dialog shows the
        // text passed in.
        assertNull(shadowOf(activity).getLastRequestedPermission());
        AlertDialog rationale = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Needed for calls", shadowOf(rationale).getMessage());

        rationale.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The dialog hands the button click to the main thread, so the looper is idled before the
        // request is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertArrayEquals(new String[]{PHONE}, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
    }
}
