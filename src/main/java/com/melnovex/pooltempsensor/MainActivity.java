package com.melnovex.pooltempsensor;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.melnovex.pooltempsensor.ui.Button;
import com.melnovex.pooltempsensor.utility.Advertisement;
import com.melnovex.pooltempsensor.utility.PoolPodzUuids;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class MainActivity extends BaseActivity {
    //==================================================================================
    //  Constants
    //==================================================================================
    private final static String TAG = MainActivity.class.getSimpleName();

    //==================================================================================
    //  My class objects
    static private int             REQUEST_ENABLE_BLUETOOTH = 0;
    private ArrayList<BluetoothDevice> discoveredDevices = new ArrayList<>();
    private BluetoothAdapter       bluetoothAdapter;
    private IPoolPodzService       poolPodzService;

    //==================================================================================
    //  Booleans
    //==================================================================================
    private boolean scanning;
    private boolean connecting = false;
    private boolean poolPodzConnected = false;
    private boolean servicesDiscovered = false;
    private boolean firstTimeAppearance = true;

    //==================================================================================
    //  UI objects
    //==================================================================================
    private ProgressBar   scanningIndicator;
    private TextView      noDevicesMessage;
    private ListView      listView;
    private DevicesAdapter devicesAdapter;
    private Button        scanButton;
    private TextView      version;

    //==================================================================================
    //  Delegate methods
    //==================================================================================
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayUseLogoEnabled(true);
        actionBar.setLogo(R.drawable.poolpods_text_clear_bkg);
        actionBar.setIcon(R.drawable.poolpods_text_clear_bkg);
        actionBar.setTitle("");

        //  Check for BLE support
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            Toast.makeText(this, R.string.ble_not_supported, Toast.LENGTH_SHORT).show();
            finish();
        }

        //  Hook up the bluetooth service.
        Intent gattServiceIntent = new Intent(MainActivity.this, PoolPodzService.class);
        bindService(gattServiceIntent, serviceConnection, BIND_AUTO_CREATE);

        //  Hook up the bluetooth adapter
        final BluetoothManager bluetoothManager =
                (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = bluetoothManager.getAdapter();

        // A null adapter also leads here, and stopLeScan and startLeScan would then fail when
        // scanning is attempted.
        if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, REQUEST_ENABLE_BLUETOOTH);
        }

        //  Show package version name
        version = (TextView) findViewById(R.id.tvVersion);
        try {
            version.setText("Version: " + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            version.setText("Version: unknown");
        }

        //  Change the progress bar color
        ProgressBar bar = (ProgressBar) findViewById(R.id.progressBar);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            bar.setProgressTintList(ColorStateList.valueOf(Color.BLUE));
        }

        //  List view for device list
        listView = (ListView) findViewById(R.id.listView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
                stopScan();

                //  The device we selected is the device we want to display
                app().setSelectedDevice((BluetoothDevice) devicesAdapter.getItem(i));

                //  Display the temperature for the selected device
                Intent intent = new Intent(MainActivity.this, PoolTempSensorActivity.class);
                startActivity(intent);

                //  Set this because when we return to this activity we won't be creating anew, we will be starting up again
                firstTimeAppearance = true;
            }
        });
        devicesAdapter = new DevicesAdapter(MainActivity.this, discoveredDevices);
        listView.setAdapter(devicesAdapter);

        //  "No devices" message
        noDevicesMessage = (TextView) findViewById(R.id.tvNoDevicesMessage);

        //  Intended for display when scanning for devices
        scanningIndicator = (ProgressBar) findViewById(R.id.progressBar);

        //  Scan button; asks for coarse location access first when it is missing
        scanButton = (Button) findViewById(R.id.scanButton);
        scanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!hasAccessCoarseLocationPermission()) {
                    Snackbar
                        .make(listView, "Poolpodz needs to access to coarse location in order to scan for BLE devices.", Snackbar.LENGTH_INDEFINITE)
                        .setAction("OK", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                requestPermissionToAccessCoarseLocation();
                            }
                        })
                        .show();
                } else if (!scanning) {
                    //  We do this so that the UI will respond right away
                    scanning = true;
                    //  Start BLE scan
                    startScan();
                    //  Adjust the UI
                    updateUi();
                }
            }
        });

        //  Get permission for coarse location
        if (!hasAccessCoarseLocationPermission()) {
            requestCoarseLocationPermission();
        }
    }

    private void requestCoarseLocationPermission() {
        // Should we show an explanation?
        if (ActivityCompat.shouldShowRequestPermissionRationale(thisActivity, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            // Show an explanation to the user *asynchronously* -- don't block this thread waiting for the user's response! After the user sees the explanation, try again to request the permission.
            Snackbar
                .make(listView, "Poolpodz needs to access to coarse location in order to scan for BLE devices.", Snackbar.LENGTH_INDEFINITE)
                .setAction("OK", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        requestPermissionToAccessCoarseLocation();
                    }
                })
                .show();
        } else {
            // No explanation needed, we can request the permission.
            requestPermissionToAccessCoarseLocation();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_ACCESS_COARSE_LOCATION: {
                // An empty grantResults array means the request was interrupted, and it is treated
                // as a denial.
                if (!(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    Log.i(TAG, "CAMERA permission was NOT granted.");
                    Snackbar.make(listView, "Cannot Scan without Coarse Location Permission", Snackbar.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * On the first appearance everything is hidden, with no scan shown yet; after that the
     * visibility depends on the scanning state and the device count.
     */
    private void updateUi() {
        if (firstTimeAppearance) {
            //  No "no devices" message
            noDevicesMessage.setVisibility( View.INVISIBLE);

            //  No list view
            listView.setVisibility( View.INVISIBLE);

            //  Only do this once
            firstTimeAppearance = false;

            //  No progress bar
            scanningIndicator.setVisibility(View.INVISIBLE);
        } else {
            if (scanning) {
                //  Change the title of the button to reflect what it will do next
                scanButton.setText("Scanning...");

                //  No "no devices" message
                noDevicesMessage.setVisibility( View.INVISIBLE);

                //  Animated scanning indicator
                scanningIndicator.setVisibility(View.VISIBLE);

                //  Show the list only when devices were found
                if (discoveredDevices.size() == 0) {
                    //  No list view
                    listView.setVisibility( View.INVISIBLE);
                } else {
                    //  Show list view
                    listView.setVisibility( View.VISIBLE);
                }
            } else {
                //  Change the title of the button to reflect what it will do next
                scanButton.setText("Scan");

                //  No progress bar
                scanningIndicator.setVisibility(View.INVISIBLE);

                //  Show either the list or the "no devices" message
                if (discoveredDevices.size() == 0) {
                    //  No devices message
                    noDevicesMessage.setVisibility(View.VISIBLE);
                    //  No list view
                    listView.setVisibility( View.INVISIBLE);
                } else {
                    //  No devices message
                    noDevicesMessage.setVisibility( View.INVISIBLE);
                    //  Show list view
                    listView.setVisibility( View.VISIBLE);
                }
            }
        }
    }

    private void stopScan() {
        scanning = false;
        bluetoothAdapter.stopLeScan(leScanCallback);
        updateUi();
    }

    private static int SCAN_TIMEOUT = 10000;
    private Handler handler = new Handler();
    /**
     * Clears the previous results, then stops the scan after SCAN_TIMEOUT milliseconds (10
     * seconds) unless it was already stopped.
     */
    private void startScan() {
        //  Clear the list
        discoveredDevices.clear();
        devicesAdapter.notifyDataSetChanged();

        //  Set timeout for stopping scan
        // A timer left from an earlier scan is dropped first, so it cannot end this one early.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (scanning) {
                    stopScan();
                }
            }
        }, SCAN_TIMEOUT);

        //  Start scan
        scanning = true;
        boolean btLeScanStarted = bluetoothAdapter.startLeScan(leScanCallback);

        //  Unsure what might cause the scan to fail, but we should log it if that happens
        if (!btLeScanStarted) {
            Log.d(TAG, "Something went wrong");
        }

        //  Adjust UI
        updateUi();
    }

    // Device scan callback.
    private BluetoothAdapter.LeScanCallback leScanCallback =
        new BluetoothAdapter.LeScanCallback() {
            @Override
            public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
                // Scan results arrive off the main thread, so the list and adapter are changed
                // only on the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isPoolTempSensor(scanRecord)) {
                            // The same device is reported many times while a scan runs, so
                            // duplicates are skipped.
                            if (!discoveredDevices.contains(device)) {
                                discoveredDevices.add(device);
                                devicesAdapter.notifyDataSetChanged();
                                updateUi();
                            }
                        }
                    }
                });
            }
        };

    @Override
    protected void onResume() {
        super.onResume();

        //  Always start with empty list
        discoveredDevices.clear();
        devicesAdapter.notifyDataSetChanged();

        updateUi();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unbindService(serviceConnection);
    }

    //==================================================================================
    //  Service connection for services
    final private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            // The cast works only because PoolPodzService runs in this process and returns a
            // LocalBinder.
            poolPodzService = ((PoolPodzService.LocalBinder) service).getService();
            // The service is published on the application so that other activities can use the
            // same instance.
            app().setPoolPodzService(poolPodzService);

            if (!poolPodzService.initialize()) {
                Log.e(TAG, "Unable to initialize Bluetooth");
                finish();
            }

            Log.d(TAG, "connected to service");
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            Log.d(TAG, "service disconnected");
            poolPodzService = null;
        }
    };

    //==================================================================================
    //  Helper methods

    private boolean isPoolTempSensor(byte[] scanRecord) {
        // Only an advertisement with exactly one complete 128-bit service UUID is accepted.
        Advertisement advertisement = new Advertisement(scanRecord);
        List<List<Byte>> uuids = advertisement.getCompleteList128BitServiceUuid();
        if (uuids.size() == 1) {
            //  Make long and long for a 128-bit uuid
            List<Byte> bytes = uuids.get(0);
            byte[] primBytes = new byte[bytes.size()];
            for (int i = 0; i < bytes.size(); i++) {
                primBytes[i] = bytes.get(i);
            }
            // BLE sends UUIDs in little-endian order, so the first 8 bytes hold the low half and
            // the next 8 bytes hold the high half.
            ByteBuffer bb = ByteBuffer.wrap(primBytes);
            bb.order(ByteOrder.LITTLE_ENDIAN);
            // getLong throws if fewer than 16 bytes were advertised.
            long low   = bb.getLong();
            long high  = bb.getLong();

            UUID uuid = new UUID(high, low);
            if (uuid.equals(PoolPodzUuids.poolPodzCustomServiceUuid)) {
                return true;
            }
        }

        return false;
    }
}
