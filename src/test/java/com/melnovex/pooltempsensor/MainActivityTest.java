/*
 * Robolectric tests of the device-list screen: startup checks, the exit when BLE is missing, the
 * scan flow and the location permission path. setUp marks BLE as present and turns the shadow
 * adapter on, so each test starts from a working radio and changes only what it examines. Work
 * that MainActivity posts is run by idling the main looper, either at once or after a span of
 * simulated time for the scan timeout.
 */
package com.melnovex.pooltempsensor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.melnovex.pooltempsensor.app.MelnoVexApplication;
import com.melnovex.pooltempsensor.utility.PoolPodzUuids;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.UUID;

import standin.SensorStandIn;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private MelnoVexApplication app;

    @Before
    public void setUp() {
        app = (MelnoVexApplication) RuntimeEnvironment.getApplication();
        // Holds for every test; the no-BLE test turns the feature off again itself.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    private ActivityController<MainActivity> controller;

    /**
     * setup() takes the activity through create, start and resume; idling afterwards runs whatever
     * was posted meanwhile.
     */
    private MainActivity start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    private static String snackbarText(MainActivity activity) {
        // The snackbar is posted, so the looper is idled before its text is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        return ((TextView) activity.findViewById(android.support.design.R.id.snackbar_text)).getText().toString();
    }

    @Test
    public void startShowsVersionAndScanAsksForLocationAndBindsTheService() {
        MainActivity activity = start();

        assertEquals("Version: 1.0", ((TextView) activity.findViewById(R.id.tvVersion)).getText().toString());
        assertEquals("Scan", ((TextView) activity.findViewById(R.id.scanButton)).getText().toString());
        assertEquals(Manifest.permission.ACCESS_COARSE_LOCATION,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // Binding has handed the application the real PoolPodzService, not another
        // IPoolPodzService.
        assertTrue(app.getPoolPodzService() instanceof PoolPodzService);

        // Destroying the screen must leave no bound service connection behind.
        controller.destroy();
        assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
    }

    @Test
    public void startWithoutBleFinishesAndWithBluetoothOffAsksToEnableIt() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        MainActivity activity = start();
        // With the adapter off, startup asks the user to enable Bluetooth through an activity
        // started for a result.
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE,
                shadowOf(activity).getNextStartedActivityForResult().intent.getAction());

        // The second start runs with BLE removed and must show the toast and finish.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, false);
        activity = start();
        assertEquals(app.getString(R.string.ble_not_supported), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void scanListsEachSensorOnceAndStopsAfterTenSeconds() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        MainActivity activity = start();
        SensorStandIn sensor = new SensorStandIn("AA:BB:CC:DD:EE:01", "Pool", 78, 87);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        TextView scanButton = (TextView) activity.findViewById(R.id.scanButton);
        ListView listView = (ListView) activity.findViewById(R.id.listView);

        scanButton.performClick();
        assertEquals("Scanning...", scanButton.getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.progressBar).getVisibility());

        // Repeated advertisements from one sensor must not add a second row.
        sensor.advertise();
        sensor.advertise();
        // Neither a record with a random service UUID nor one listing the custom UUID twice may
        // add a row; only the sensor is listed.
        SensorStandIn.advertise(adapter.getRemoteDevice("AA:BB:CC:DD:EE:02"), SensorStandIn.scanRecord(UUID.randomUUID()));
        SensorStandIn.advertise(adapter.getRemoteDevice("AA:BB:CC:DD:EE:03"),
                SensorStandIn.scanRecord(PoolPodzUuids.poolPodzCustomServiceUuid, PoolPodzUuids.poolPodzCustomServiceUuid));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, listView.getAdapter().getCount());
        assertEquals(sensor.getDevice(), listView.getAdapter().getItem(0));

        // Ten seconds of simulated time bring the scan to its end: the button label is restored
        // and no LE scan callback stays registered.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals("Scan", scanButton.getText().toString());
        assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());
        assertEquals(View.VISIBLE, listView.getVisibility());
    }

    @Test
    public void scanWithNothingAroundShowsNoDevices() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        MainActivity activity = start();

        activity.findViewById(R.id.scanButton).performClick();
        // With nothing advertising, the same timeout must reveal the no-devices message.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));

        assertEquals(View.VISIBLE, activity.findViewById(R.id.tvNoDevicesMessage).getVisibility());
    }

    @Test
    public void scanWithoutPermissionAsksAndADenialSaysItCannotScan() {
        MainActivity activity = start();

        // Without the permission, a scan click explains the need in a snackbar and starts no LE
        // scan.
        activity.findViewById(R.id.scanButton).performClick();
        assertTrue(snackbarText(activity).contains("coarse location"));
        assertTrue(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().isEmpty());

        // The denial is delivered directly, as the result of the permission dialog would arrive.
        activity.onRequestPermissionsResult(0x03, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Cannot Scan without Coarse Location Permission", snackbarText(activity));
    }
}
