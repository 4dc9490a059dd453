/*
 * Runs a Bluetooth LE link to one device for a BaseActivity: checkBleSupport gates scanning, scan
 * results go to a BleScanCallback, and connect opens GATT by address. Once services are
 * discovered, notifications are enabled on four characteristics in a chain driven by
 * onDescriptorWrite, then a random packet is sent. The link counts as connected only when the
 * device replies with the single byte 0x78. Incoming values are sorted by length and passed to the
 * listener or posted on EventBus. A bound local service supplies bleService, which must be
 * non-null for writes and discovery. Timeouts and retries run on the activity's message handler,
 * and release ends them through the released flag.
 */
package com.pritarel.airdoctor.ble;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.pritarel.airdoctor.R;
import com.pritarel.airdoctor.ui.appbase.BaseActivity;
import com.pritarel.airdoctor.ui.appbase.TopActivityTracker;
import com.pritarel.airdoctor.utils.AppUtils;

import org.greenrobot.eventbus.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

public class Pm25BLE {

    private final String logTag = "Pm25BLE-->";
    /**
     * discoverCharacteristics gives up unless the connected device offers this service.
     */
    private final String serviceUuid = "0000fff0-0000-1000-8000-00805f9b34fb";
    /**
     * Request code that checkBleSupport passes to requestPermissions; the activity's permission
     * result carries it back.
     */
    public static final int PERMISSION_REQUEST_CODE = 2;
    /**
     * Held weakly so this object does not keep the activity alive; each use reads it through
     * get().
     */
    private WeakReference<BaseActivity> activityRef;
    private BluetoothAdapter bluetoothAdapter;
    /**
     * Set by connect and reused by reconnect and by the one-second retries in
     * onConnectionStateChange.
     */
    private String deviceAddress;
    /**
     * The current connection; closeGatt sets it to null when an adapter is present.
     */
    private BluetoothGatt gatt;
    /**
     * These seven characteristics are looked up in discoverCharacteristics: command, control and
     * notify come from service fff0, the rest from ffe0. Each stays null until then, and
     * writeBytes returns false for a null one.
     */
    private BluetoothGattCharacteristic commandCharacteristic = null;
    private BluetoothGattCharacteristic controlCharacteristic = null;
    private BluetoothGattCharacteristic notifyCharacteristic = null;
    private BluetoothGattCharacteristic measureCharacteristic = null;
    private BluetoothGattCharacteristic configCharacteristic = null;
    private BluetoothGattCharacteristic statusCharacteristic = null;
    private BluetoothGattCharacteristic timeCharacteristic = null;
    /**
     * Set true only when the device sends the single byte 0x78, not when GATT reports a
     * connection, so the 6 s watchdog in connectDevice still retries a link that is up but has not
     * answered.
     */
    private boolean connected = false;
    private BluetoothManager bluetoothManager;
    /**
     * Result of bindService; cleared on a clean disconnect and on release, and connect binds again
     * whenever it is false.
     */
    private boolean serviceBound = false;
    private Pm25BLESer bleService;

    /**
     * onServiceConnected casts the binder to LocalBinder; if the cast fails bleService stays null,
     * and so do writes and discovery. onServiceDisconnected does not clear it.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            try {
                bleService = ((Pm25BLE.Pm25BLESer.LocalBinder) service).getService();
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };
    /**
     * Used as the connection timeout in connectDevice, not as a scan limit: 6000 ms.
     */
    private long scanTimeout = 6 * 1000;
    /**
     * Set by connectDevice; while it is true connect returns false. Only the watchdog's else
     * branch and release clear it.
     */
    private boolean connecting = false;
    /**
     * Set by release so that a watchdog already posted does nothing.
     */
    private boolean released;

    /**
     * onDeviceFound comes from scanning, onReady on the 0x78 byte, onDataReceived with every
     * 20-byte value, onStatusChanged on an 8-byte value whose last two bytes are not both zero,
     * and onDisconnected when a handshaked link drops.
     */
    public interface BleScanCallback {

        void onDeviceFound(BluetoothDevice device, int rssi, byte[] scanRecord);

        void onDataReceived(byte[] data);

        void onDisconnected();

        void onReady();

        void onStatusChanged();
    }

    /**
     * A local service used only to be bound; its instance, reached through LocalBinder, becomes
     * bleService. onBind returns a new LocalBinder on each call.
     */
    public static class Pm25BLESer extends Service {

        @Override
        public IBinder onBind(Intent intent) {
            return new LocalBinder();
        }

        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {
            return super.onStartCommand(intent, flags, startId);
        }

        @Override
        public boolean onUnbind(Intent intent) {
            return super.onUnbind(intent);
        }

        /**
         * getService is private, but the enclosing Pm25BLE can still call it because the class is
         * nested.
         */
        class LocalBinder extends Binder {

            private Pm25BLE.Pm25BLESer getService() {
                return Pm25BLE.Pm25BLESer.this;
            }
        }

    }

    /**
     * One callback instance reused across connections; connectDevice creates a new one only if
     * this is null.
     */
    private GattCallback gattCallback = new GattCallback();
    /**
     * False from each GATT connection until the descriptor write for ffe1 completes; the discovery
     * retries in onConnectionStateChange run only while it is false.
     */
    private boolean ready;
    /**
     * Forwards every scan result to the listener; results are dropped while no listener is set.
     */
    private BluetoothAdapter.LeScanCallback scanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            if (listener != null) {
                listener.onDeviceFound(device, rssi, scanRecord);
            }
        }
    };
    private BleScanCallback listener;
    public static final int REQUEST_ENABLE_BT = 1000;

    /**
     * Binds the service at once; serviceBound is always false at this point, so the bind always
     * runs. bleService arrives later, through onServiceConnected.
     */
    public Pm25BLE(BaseActivity activity) {
        this.activityRef = new WeakReference<>(activity);
        if (!this.serviceBound)
            this.serviceBound = activity.bindService(new Intent(activity, Pm25BLESer.class), this.serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Builds an 18-byte packet for the command characteristic: bytes 0 and 1 are 0x00 0x01, bytes
     * 2 to 7 are six ASCII digits, and the rest are zero. It runs once the notification chain
     * reaches ffe1.
     */
    private void sendRandomPacket() {
        byte[] command = new byte[18];
        // six random decimal digits as ASCII bytes
        int randomNum = (int) ((Math.random() * 9 + 1) * 100000);
        // Math.random() is in [0,1), so (r*9+1)*100000 lies in [100000, 1000000) and the int
        // always has six digits, which fills randomBytes[0..5]. Example: r=0.5 gives 5.5*100000 =
        // 550000, i.e. "550000".
        byte[] randomBytes = String.valueOf(randomNum).getBytes();
        command[0] = 0;
        command[1] = 1;
        for (int i = 2; i < 8; i++) {
            command[i] = randomBytes[i - 2];
        }

        for (int i = 8; i < 18; i++) {
            command[i] = 0;
        }
        writeBytes(commandCharacteristic, command);
    }

    /**
     * Big-endian: b[0] takes the high byte (shift 8), b[1] the low byte (shift 0). Example: 1600 =
     * 0x0640 gives {0x06, 0x40}, and 30 gives {0x00, 0x1E}.
     */
    private byte[] shortToBytes(short n) {
        byte[] b = new byte[2];
        for (int i = 0; i < 2; i++) {
            int offset = (b.length - 1 - i) * 8;
            b[i] = (byte) ((n >>> offset) & 0xff);
        }
        return b;
    }

    /**
     * Returns true once connectGatt has been issued, not when the link is up. It needs both an
     * adapter and an address, drops any scan and previous gatt first, and posts a watchdog that
     * runs scanTimeout later.
     */
    private boolean connectDevice() {
        try {
            if ((this.bluetoothAdapter != null) && (this.deviceAddress != null)) {
                // initBluetooth refreshes bluetoothAdapter from the system BluetoothManager; if
                // the first call fails it is called once more before going on.
                if (!initBluetooth()) {
                    initBluetooth();
                }
                // An invalid address makes getRemoteDevice throw IllegalArgumentException, which
                // the catch below turns into false.
                BluetoothDevice device = this.bluetoothAdapter.getRemoteDevice(this.deviceAddress);
                if (device == null) {
                    return false;
                }
                // stopScan also dismisses the top activity's dialog, and closeGatt drops the old
                // connection so only one gatt is live.
                stopScan();
                closeGatt();
                if (this.gattCallback == null) {
                    this.gattCallback = new GattCallback();
                }
                // On API 23 and later TRANSPORT_LE forces an LE connection; autoConnect is false,
                // so this is a direct attempt rather than a background wait.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    this.gatt = device.connectGatt(activityRef.get().getApplicationContext(), false, this.gattCallback, BluetoothDevice.TRANSPORT_LE);
                } else {
                    this.gatt = device.connectGatt(activityRef.get().getApplicationContext(), false, this.gattCallback);
                }
                this.connecting = true;
                // retry the connection if it has not completed within the timeout
                this.activityRef.get().getMessageHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (released) {
                            return;
                        }
                        // Retries only while the link is still not handshaked, the service is
                        // still bound and the connecting flag is set. connectDevice is called
                        // directly, which skips connect's connecting guard and posts a new
                        // watchdog, so attempts repeat every 6 s until 0x78 arrives or the service
                        // is unbound. Otherwise the flag is cleared and the dialog dismissed.
                        if ((!connected) && (serviceBound) && (connecting)) {
                            closeGatt();
                            connectDevice();
                        } else {
                            connecting = false;
                            if (TopActivityTracker.getInstance().getCurrentActivity() instanceof BaseActivity) {
                                ((BaseActivity) TopActivityTracker.getInstance().getCurrentActivity()).getUiDelegate().dismissDialog();
                            }
                        }

                    }
                }, this.scanTimeout);
                return true;
            }
            return false;
        } catch (Exception e) {
            System.out.println("initialize:" + e.toString());
        }
        return false;
    }

    /**
     * Clears connected and closes the gatt, but the gatt is closed only while the service is
     * bound; the listener is not told.
     */
    public void resetConnection() {
        try {
            connected = false;
            if (bleService != null) {
                closeGatt();
            }
        } catch (Exception e) {
            log(e.toString());
        }
    }

    /**
     * Stops any scan and, if the link was handshaked, clears connected and calls onDisconnected
     * once; gatt is not touched here.
     */
    public void disconnectByUser() {
        log("disConnectBleFromUser---->");
        try {
            stopScan();
            if (connected) {
                connected = false;
                if (listener != null) {
                    listener.onDisconnected();
                }
            }
        } catch (Exception e) {
            log(e.toString());
        }
    }

    /**
     * Builds 11 bytes from the local clock: year minus 2000, month (Calendar.MONTH counts from 0,
     * hence +1), day, hour 0 to 23, minute and second, then a zero, then 1600 and 30 as big-endian
     * shorts. Example: at 14:05:09 bytes 3 to 5 are 14, 5, 9, and bytes 7 to 10 are 06 40 00 1E.
     * Returns null if anything throws.
     */
    public byte[] buildTimePacket() {
        try {
            byte[] packetData = new byte[11];
            Calendar calendar = Calendar.getInstance();
            byte year = (byte) (calendar.get(Calendar.YEAR) - 2000);
            byte month = (byte) (calendar.get(Calendar.MONTH) + 1);
            byte day = (byte) calendar.get(Calendar.DAY_OF_MONTH);
            byte hour = (byte) calendar.get(Calendar.HOUR_OF_DAY);
            byte minute = (byte) calendar.get(Calendar.MINUTE);
            byte second = (byte) calendar.get(Calendar.SECOND);
            byte[] value = shortToBytes((short)1600);
            byte[] value2 = shortToBytes((short)30);
            packetData[0] = year;
            packetData[1] = month;
            packetData[2] = day;
            packetData[3] = hour;
            packetData[4] = minute;
            packetData[5] = second;
            packetData[6] = 0;
            packetData[7] =value[0];
            packetData[8] =value[1];
            packetData[9] =value2[0];
            packetData[10] =value2[1];
            return packetData;
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Sent when the device sends the two bytes 0x01 0x01.
     */
    public void sendTimePacket() {
        writeBytes(commandCharacteristic, buildTimePacket());
    }

    /**
     * Caches the manager on first use but reads the adapter again on every call; returns true only
     * when an adapter exists.
     */
    public boolean initBluetooth() {
        try {
            if (this.bluetoothManager == null) {
                this.bluetoothManager = ((BluetoothManager) this.activityRef.get().getSystemService(Context.BLUETOOTH_SERVICE));
                if (this.bluetoothManager == null) {
                    return false;
                }
            }
            this.bluetoothAdapter = this.bluetoothManager.getAdapter();
            return this.bluetoothAdapter != null;
        } catch (Exception e) {
            System.out.println("initialize:" + e.toString());
        }
        return false;
    }

    /**
     * Does nothing until connect has stored an address. It shows the connecting dialog on the top
     * activity, then connect may return false if an attempt is already running.
     */
    public void reconnect() {

        if (TextUtils.isEmpty(deviceAddress)) {
            return;
        }
        if (TopActivityTracker.getInstance().getCurrentActivity() instanceof BaseActivity) {
            ((BaseActivity) TopActivityTracker.getInstance().getCurrentActivity()).getUiDelegate().showDialogWithMessage(activityRef.get().getResources().getString(R.string.connecting));
        }
        connect(deviceAddress);
        // connect returns before the link is up, so this logs the flag's old value.
        log("reconnect-->" + connected);
    }


    /**
     * The guards run in order: service bound, gatt present, fff0 offered by the given gatt. The
     * characteristics are then read from the field gatt. Enabling fff4 starts the notification
     * chain, which onDescriptorWrite continues.
     */
    public void discoverCharacteristics(BluetoothGatt gatt) {
        if (bleService == null) {
            log("dis--bleService---null");
            return;
        }
        if (gatt == null) {
            log("dis--gatt---null");
            return;
        }
        // ready is cleared so that the delayed discovery retries keep trying.
        if (gatt.getService(UUID.fromString(this.serviceUuid)) == null) {
            if (this.gatt != null) {
                this.ready = false;
            }
            log("dis--serf0----null");
            return;
        }
        try {
            // If ffe0 or fff0 is missing, getService returns null and the next call throws; the
            // catch below swallows it, keeping the fields from any earlier run and enabling no
            // notification.
            BluetoothGattService ffe0Serv = this.gatt.getService(UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb"));
            BluetoothGattService fff0Serv = this.gatt.getService(UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb"));
            measureCharacteristic = ffe0Serv.getCharacteristic(UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb"));
            configCharacteristic = ffe0Serv.getCharacteristic(UUID.fromString("0000ffe3-0000-1000-8000-00805f9b34fb"));
            statusCharacteristic = ffe0Serv.getCharacteristic(UUID.fromString("0000ffe4-0000-1000-8000-00805f9b34fb"));
            timeCharacteristic = ffe0Serv.getCharacteristic(UUID.fromString("0000ffe5-0000-1000-8000-00805f9b34fb"));
            commandCharacteristic = fff0Serv.getCharacteristic(UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb"));
            controlCharacteristic = fff0Serv.getCharacteristic(UUID.fromString("0000fff3-0000-1000-8000-00805f9b34fb"));
            notifyCharacteristic = fff0Serv.getCharacteristic(UUID.fromString("0000fff4-0000-1000-8000-00805f9b34fb"));
            if (((notifyCharacteristic != null) && (notifyCharacteristic.getProperties() | BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0)) {
                setNotification(notifyCharacteristic, true);
            }
        } catch (NullPointerException e) {
            log("ACTION_GATT_SERVICES_DISCOVERED------" + "NullPointerException ----");
        }
    }

    /**
     * UI work from these callbacks is posted to the activity's UI thread or message handler.
     */
    private class GattCallback extends BluetoothGattCallback {
        public GattCallback() {
        }

        /**
         * Dispatches on value length alone: 1, 2, 8 and 20 bytes are handled, and any other length
         * is ignored.
         */
        private void parseCharacteristic(BluetoothGattCharacteristic characteristic) {
            byte[] charaData = characteristic.getValue();
            if (charaData == null || charaData.length == 0) {
                return;
            }
            switch (charaData.length) {
                case 1:
                    try {
                        // 0x78 completes the handshake: connected turns true, onReady fires, and
                        // 200 ms later 0x03 goes to the control characteristic. Any other single
                        // byte is posted on EventBus as the raw byte[].
                        if (charaData[0] == 0x78) {

                            connected = true;
                            if (listener != null) {
                                listener.onReady();
                            }
                            activityRef.get().getMessageHandler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    writeBytes(controlCharacteristic, new byte[]{0x03});
                                }
                            }, 200);
                        } else {
                            EventBus.getDefault().post(charaData);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 2:
                    // 0x01 0x01 makes the app send the clock packet. 0x02 0x19 posts
                    // recordFragmentAction and then an int[] whose two elements both equal 12
                    // (0x0c is 12). Any other pair is ignored.
                    if (charaData[0] == (byte) 0x01 && charaData[1] == (byte) 0x01) {
                        sendTimePacket();
                    } else if (charaData[0] == 0x02 && charaData[1] == 0x19) {
                        EventBus.getDefault().post(AppUtils.recordFragmentAction);
                        EventBus.getDefault().post(new int[]{0x0c,12});
                    }
                    break;

                case 8:
                    // Only bytes 6 and 7 are examined, and the listener gets a signal with no
                    // data.
                    if (charaData[6] != 0 || charaData[7] != 0) {
                        if (listener != null) {
                            listener.onStatusChanged();
                        }
                    }
                    break;

                case 20:
                    // The whole 20-byte value goes to the listener unchanged.
                    if (listener != null) {
                        listener.onDataReceived(charaData);
                    }
                    break;

            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // Notifications and successful reads share the same parser.
            parseCharacteristic(characteristic);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic,
                                         int status) {
            try {
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    parseCharacteristic(characteristic);
                }
                return;
            } catch (Exception e) {
                e.printStackTrace();
                System.out.println("onCharacteristicRead:" + e.toString());
            }
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // A success status is split into connected and disconnected; any other status goes to
            // the else branch as a failure.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                if (newState == BluetoothProfile.STATE_CONNECTED) {
                    if (gatt == null) {
                        return;
                    }
                    try {
                        log("Connected to GATT server---0->" + gatt.discoverServices());
                        // Cleared so that the notification chain must reach ffe1 again on this
                        // connection before the retries below stop.
                        ready = false;
                        // retry service discovery if the descriptors have not been written yet
                        activityRef.get().getMessageHandler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Discovery is retried at 4 s and again 3 s later, each time only
                                // while ready is still false.
                                if (!ready) {
                                    // This gatt is the callback's own argument, not the field that
                                    // closeGatt clears.
                                    if (gatt != null) {
                                        log("Connected to GATT server---1->" + gatt.discoverServices());
                                    }
                                    activityRef.get().getMessageHandler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (!ready && gatt != null) {
                                                log("Connected to GATT server---2->" + gatt.discoverServices());
                                            }
                                        }
                                    }, 3000);
                                }
                            }
                        }, 4000);
                    } catch (Exception e) {
                        System.out.println("onConnectionStateChange:" + e.toString());
                    }
                } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    try {
                        // closeGatt below clears connected, so it is read first.
                        boolean wasConnected = connected;
                        if (gatt != null) {
                            // Closes the callback's gatt here, then closeGatt below deals with the
                            // field.
                            gatt.close();
                        }
                        if (bleService != null) {
                            bleService.onDestroy();
                            closeGatt();
                            // Only these two status values schedule a new connect to the same
                            // address one second later. By then serviceBound has been cleared
                            // below, so connect binds again; it still returns false while
                            // connecting is set.
                            if ((status == 133) || (status == 34)) {
                                activityRef.get().getMessageHandler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        connect(deviceAddress);
                                    }
                                }, 1 * 1000);
                            }
                        }
                        // The listener hears of the drop only if the 0x78 handshake had happened,
                        // and the call runs on the UI thread.
                        if (wasConnected) {
                            activityRef.get().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (listener != null) {
                                        listener.onDisconnected();
                                    }
                                }
                            });
                        }
                        connected = false;
                        // From here writeBytes sends nothing until the next connect() binds the
                        // service again and onServiceConnected sets it.
                        bleService = null;
                        activityRef.get().unbindService(serviceConnection);
                        serviceBound = false;
                    } catch (Exception e) {
                        connected = false;
                        System.out.println("onConnectionStateChange:" + e.toString());
                    }
                }
            } else {
                // Failure path: the callback's gatt is disconnected and closed, and the listener
                // is told only if the link was handshaked. The service stays bound here, unlike on
                // a clean disconnect, so the watchdog in connectDevice can still retry.
                try {
                    log("onConnectionStateChange received: " + status);
                    if (gatt != null) {
                        gatt.disconnect();
                        gatt.close();
                    }
                    if (connected) {
                        activityRef.get().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (listener != null) {
                                    listener.onDisconnected();
                                }
                            }
                        });
                    }
                    resetConnection();
                    connected = false;
                    if (bleService != null) {
                        closeGatt();
                        // The same two statuses as on a clean disconnect schedule
                        // connect(deviceAddress) one second later.
                        if ((status == 133) || (status == 34)) {
                            activityRef.get().getMessageHandler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    connect(deviceAddress);
                                }
                            }, 1 * 1000);
                        }
                    }
                } catch (Exception e) {
                    connected = false;
                    System.out.println("onConnectionStateChange:" + e.toString());
                }
            }
        }

        /**
         * Android's GATT handles one request at a time, so each descriptor write is started from
         * the completion of the one before: fff4, then ffe3, ffe4 and ffe1. After ffe1, ready
         * turns true and sendRandomPacket runs; a later single byte 0x78 then marks the link
         * connected.
         */
        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            String desc = descriptor.getCharacteristic().getUuid() + "----getPermissions: "
                    + descriptor.getPermissions() + "-----status:" + status;
            // Stops the chain once the link has been closed.
            if (Pm25BLE.this.gatt == null) {
                return;
            }
            // enable notifications one characteristic after another
            if (descriptor.getCharacteristic().getUuid().toString().equals("0000fff4-0000-1000-8000-00805f9b34fb")) {
                setNotification(configCharacteristic, true);
            }
            if (descriptor.getCharacteristic().getUuid().toString().equals("0000ffe3-0000-1000-8000-00805f9b34fb")) {
                setNotification(statusCharacteristic, true);
            }
            if (descriptor.getCharacteristic().getUuid().toString().equals("0000ffe4-0000-1000-8000-00805f9b34fb")) {
                setNotification(measureCharacteristic, true);
            }
            if (descriptor.getCharacteristic().getUuid().toString().equals("0000ffe1-0000-1000-8000-00805f9b34fb")) {
                ready = true;
                sendRandomPacket();
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt discoveredGatt, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {

                if (bleService != null) {
                    // Passes the field gatt rather than discoveredGatt.
                    discoverCharacteristics(gatt);
                }
            } else {
                String desc = "onServicesDiscovered received: " + status;
            }
        }
    }

    /**
     * Writes the single byte 0x0f to the control characteristic, which also receives 0x03 after
     * the handshake.
     */
    public void sendPowerOn() {
        byte[] temp = new byte[1];
        temp[0] = 0x0f;
        writeBytes(controlCharacteristic, temp);
    }

    /**
     * true starts a scan after dropping any handshaked link and showing the scanning dialog; false
     * dismisses the dialog and stops the scan. Either way the runnable runs 3 s later. Nothing
     * starts if checkBleSupport returns false.
     */
    public void scanDevices(Runnable runable, boolean status) {
        if (!checkBleSupport()) {
            stopScan();
            return;
        }
        try {
            // Stops any running scan first so the same callback is not registered twice.
            this.bluetoothAdapter.stopLeScan(this.scanCallback);
            if (status) {
                if (connected) {
                    resetConnection();
                }
                activityRef.get().getUiDelegate().showDialogWithMessage(activityRef.get().getResources().getString(R.string.scanning_device));

                this.bluetoothAdapter.startLeScan(this.scanCallback);
            } else {
                if (TopActivityTracker.getInstance().getCurrentActivity() instanceof BaseActivity) {
                    ((BaseActivity) TopActivityTracker.getInstance().getCurrentActivity()).getUiDelegate().dismissDialog();
                }
                this.bluetoothAdapter.stopLeScan(this.scanCallback);
            }
            if (runable != null) {
                this.activityRef.get().getMessageHandler().postDelayed(runable, 3 * 1000);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores data in the characteristic, then writes it through writeCharacteristic. Returns false
     * for a null characteristic, while bleService is null, or when no adapter or gatt exists;
     * otherwise it returns the result of the platform write.
     */
    public boolean writeBytes(BluetoothGattCharacteristic characteristic, byte[] data) {
        if (characteristic != null) {
            int prop = characteristic.getProperties();
            characteristic.setValue(data);
            if (this.bleService != null) {
                if ((prop | 0x1) > 0) {
                    return writeCharacteristic(characteristic);
                }
            }
        }

        return false;
    }

    public void setListener(BleScanCallback listener) {
        this.listener = listener;
    }

    /**
     * The descriptor write, not setCharacteristicNotification, is what completes in
     * onDescriptorWrite and moves the chain on. A characteristic without the 2902 descriptor
     * throws, and the catch below swallows it.
     */
    public void setNotification(BluetoothGattCharacteristic chara, boolean enabled) {
        try {
            if ((this.bluetoothAdapter == null) || (this.gatt == null)) {
                return;
            }
            BluetoothGattDescriptor clientConfig = chara.getDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"));
            clientConfig.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            this.gatt.writeDescriptor(clientConfig);
            this.gatt.setCharacteristicNotification(chara, enabled);
            return;
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("setCharacteristicNotification:" + e.toString());
        }
    }

    /**
     * Unbinds, stops the scan and closes the gatt before clearing the adapter, because closeGatt
     * needs it. After this, scan results and data have nowhere to go, and released stops a pending
     * watchdog.
     */
    public void release() {
        try {
            if (serviceBound) {
                activityRef.get().unbindService(this.serviceConnection);
            }
            if (this.bleService != null) {
                this.bleService.onDestroy();
            }
            stopScan();
            closeGatt();
            this.bluetoothAdapter = null;
            this.serviceBound = false;
            this.connected = false;
            this.connecting = false;
            this.bleService = null;
            scanCallback = null;
            listener = null;
            this.released = true;
        } catch (Exception e) {
            log(e.toString());
        }
    }

    /**
     * Returns false without an adapter or gatt; otherwise it returns whether the platform accepted
     * the write.
     */
    public boolean writeCharacteristic(BluetoothGattCharacteristic chara) {
        if ((this.bluetoothAdapter != null) && (this.gatt != null)) {
            return this.gatt.writeCharacteristic(chara);
        }
        return false;
    }

    /**
     * Does nothing while the adapter is null; otherwise it also dismisses the top activity's
     * dialog.
     */
    @SuppressLint("MissingPermission")
    public void stopScan() {
        if (this.bluetoothAdapter != null) {
            if (TopActivityTracker.getInstance().getCurrentActivity() instanceof BaseActivity) {
                ((BaseActivity) TopActivityTracker.getInstance().getCurrentActivity()).getUiDelegate().dismissDialog();
            }
            this.bluetoothAdapter.stopLeScan(this.scanCallback);
        }
    }

    /**
     * With an adapter it closes, then disconnects, clearing connected and gatt. Without one it
     * only disconnects and keeps gatt.
     */
    public void closeGatt() {
        if ((this.bluetoothAdapter != null) && (this.gatt != null)) {
            try {
                this.gatt.close();
                if ((this.bleService != null) && (this.gatt != null)) {
                    this.gatt.disconnect();
                }
                this.connected = false;
                this.gatt = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            if (this.gatt != null) {
                this.gatt.disconnect();
            }
        }
    }

    /**
     * Binds the service if needed, but bleService arrives later, through onServiceConnected, so
     * writes and discovery can see null just after a rebind. Returns false while an attempt is
     * running; otherwise it stores the address and starts connectDevice.
     */
    public boolean connect(final String address) {
        if (!this.serviceBound) {
            Intent intent = new Intent(this.activityRef.get(), Pm25BLESer.class);
            this.serviceBound = this.activityRef.get().bindService(intent, this.serviceConnection, Context.BIND_AUTO_CREATE);
        }
        if (this.connecting) {
            return false;
        }
        deviceAddress = address;

        return connectDevice();
    }

    private void log(String message) {
        // logging is disabled
    }

    /**
     * Example: 1234567890 gives 1234567890/100000000 % 100 = 12, then 34, 56, 78 and 90, so the
     * packet is 0x01, 12, 34, 56, 78, 90. Only the last ten decimal digits are sent.
     */
    public void sendTime(long timeStamp) {
        // the value's decimal digit pairs, most significant first
        byte[] packetData = new byte[]{
                0x01,
                (byte) (timeStamp / 100000000 % 100),
                (byte) (timeStamp / 1000000 % 100),
                (byte) (timeStamp / 10000 % 100),
                (byte) (timeStamp / 100 % 100),
                (byte) (timeStamp % 100)
        };
        // Goes to the same characteristic that requestNextRecord writes.
        writeBytes(timeCharacteristic, packetData);

    }

    /**
     * After a stored record arrives, asks for the one after it; the device answers 0x02 0x19 when
     * none is left.
     */
    public void requestNextRecord() {
        // A single byte 0x02 on the time characteristic.
        writeBytes(timeCharacteristic, new byte[]{0x02});
    }

    /**
     * Asks for Bluetooth to be on; the answer comes back as REQUEST_ENABLE_BT, whose OK starts a scan.
     */
    public void enableBluetooth() {
        activityRef.get().startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), REQUEST_ENABLE_BT);
    }

    /**
     * Checks run in order, and the first failure returns false. With no LE feature or no adapter,
     * a toast is shown and the activity finishes. A disabled adapter triggers an enable request
     * under REQUEST_ENABLE_BT, and a missing permission triggers a request under
     * PERMISSION_REQUEST_CODE; both answers come back to the activity.
     */
    @SuppressLint("MissingPermission")
    public boolean checkBleSupport() {
        // 检查设备是否支持BLE4
        if (!activityRef.get().getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            activityRef.get().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activityRef.get().showToast(activityRef.get().getString(R.string.main_info_has_not_connect));
                    activityRef.get().finish();
                }
            });
            return false;
        }
        // Replaces any adapter that initBluetooth stored.
        this.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        if (this.bluetoothAdapter == null) {
            activityRef.get().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activityRef.get().showToast(activityRef.get().getString(R.string.main_info_ble_error));
                    activityRef.get().finish();
                }
            });
            return false;
        }
        if (!this.bluetoothAdapter.isEnabled()) { //当前蓝牙是否打开
            //请求开启蓝牙功能
            final Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            activityRef.get().startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
            return false;
        }


        // Only fine location is checked and requested.
        List<String> permissionList = new ArrayList<>();
        String[] permissions = {
                Manifest.permission.ACCESS_FINE_LOCATION,
        };
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activityRef.get(), permission) != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(permission);
            }
        }
        if (!permissionList.isEmpty()) {
            String[] permissionArray = permissionList.toArray(new String[permissionList.size()]);
            ActivityCompat.requestPermissions(activityRef.get(), permissionArray, PERMISSION_REQUEST_CODE);
            return false;
        }

        return true;
    }
}
