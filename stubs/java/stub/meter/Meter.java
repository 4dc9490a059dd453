/*
 * Stand-in for the BLE PM2.5 meter, played through Robolectric's Bluetooth shadows, for runs and
 * tests. `new Meter(name, address)` puts it in range of the phone (which gets BLE and, as Android
 * would, the binding of Pm25BLE's local service): it advertises to every running LE scan and
 * accepts a GATT connection with the ffe0 and fff0 services ble/Pm25BLE uses. It answers the
 * app's random packet with the one-byte 0x78 handshake, asks for the clock (01 01) and sets its own
 * from the app's 11-byte time packet, then tells how many records it holds (8-byte status, bytes
 * 6-7), sends the stored records later than the app's request {01 yy MM dd HH mm} one at a time,
 * the next on each {02}, and 02 19 when none is left; from the clock on, every liveEveryMs, a live
 * reading and its battery level (one byte, percent). dropLink() drops the connection.
 * 20-byte packets: bytes 0-4 year-2000, month, day, hour, minute; 5-6 PM2.5, 7-8 PM1, 9-10 PM10
 * (big-endian); 18 packet index; 19 kind (0 stored, 1 live). All runs on the main looper.
 */
package stub.meter;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.pritarel.airdoctor.ble.Pm25BLE;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

public class Meter {

    /** Stored records: time as yyyyMMddHHmm → PM2.5. */
    public final TreeMap<Long, Integer> stored = new TreeMap<>();
    /** PM2.5 of the live readings; PM1 and PM10 follow from it. */
    public int live = 35;
    public int battery = 95;
    public long liveEveryMs = 10_000;
    /** The last time packet the app wrote, null before. */
    public byte[] timePacket;

    private final String name;
    private final BluetoothDevice device;
    private final Handler main = new Handler(Looper.getMainLooper());
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private final Map<UUID, BluetoothGattCharacteristic> chars = new TreeMap<>();
    private long clock = new Date().getTime(), clockSetAt = SystemClock.uptimeMillis();
    private long from;
    private int index;

    public Meter(String name, String address) {
        this.name = name;
        Application a = RuntimeEnvironment.getApplication();
        shadowOf(a.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(a).setComponentNameAndServiceForBindService(new ComponentName(a, Pm25BLE.Pm25BLESer.class),
                Robolectric.setupService(Pm25BLE.Pm25BLESer.class).onBind(null));
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(this::accept);
        main.post(this::advertise);
    }

    private static UUID uuid(String s) {
        return UUID.fromString("0000" + s + "-0000-1000-8000-00805f9b34fb");
    }

    private boolean connected() {
        ShadowBluetoothGatt s = gatt == null ? null : Shadow.extract(gatt);
        return s != null && s.isConnected() && !s.isClosed();
    }

    private void advertise() {
        if (!connected()) {
            byte[] n = name.getBytes(), record = new byte[n.length + 2];
            record[0] = (byte) (n.length + 1);
            record[1] = 0x09; // complete local name
            System.arraycopy(n, 0, record, 2, n.length);
            for (BluetoothAdapter.LeScanCallback cb : new ArrayList<>(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks())) {
                cb.onLeScan(device, -60, record);
            }
        }
        main.postDelayed(this::advertise, 1000);
    }

    private BluetoothGattService service(String uuid, String... charUuids) {
        BluetoothGattService s = new BluetoothGattService(uuid(uuid), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        for (String c : charUuids) {
            BluetoothGattCharacteristic ch = new BluetoothGattCharacteristic(uuid(c),
                    BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                    BluetoothGattCharacteristic.PERMISSION_WRITE);
            ch.addDescriptor(new BluetoothGattDescriptor(uuid("2902"), BluetoothGattDescriptor.PERMISSION_WRITE));
            s.addCharacteristic(ch);
            chars.put(ch.getUuid(), ch);
        }
        return s;
    }

    private void accept(BluetoothGatt g) {
        gatt = g;
        ShadowBluetoothGatt s = Shadow.extract(g);
        s.addDiscoverableService(service("ffe0", "ffe1", "ffe3", "ffe4", "ffe5"));
        s.addDiscoverableService(service("fff0", "fff1", "fff3", "fff4"));
        app = s.getGattCallback();
        s.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int state) {
                app.onConnectionStateChange(g, status, state);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                app.onServicesDiscovered(g, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
                app.onDescriptorWrite(g, d, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic ch, int status) {
                byte[] v = ch.getValue().clone();
                main.post(() -> written(ch.getUuid(), v));
            }
        });
        main.post(() -> s.notifyConnection(device.getAddress()));
    }

    private void written(UUID uuid, byte[] v) {
        if (v.length == 18 && v[0] == 0 && v[1] == 1) {            // the app's random packet
            notifyApp(uuid("fff4"), new byte[]{0x78});
            notifyApp(uuid("fff4"), new byte[]{0x01, 0x01});
        } else if (v.length == 11) {                               // the app's time packet
            timePacket = v;
            clock = new GregorianCalendar(2000 + v[0], v[1] - 1, v[2], v[3], v[4], v[5]).getTimeInMillis();
            clockSetAt = SystemClock.uptimeMillis();
            notifyApp(uuid("ffe4"), new byte[]{0, 0, 0, 0, 0, 0, (byte) (stored.size() >> 8), (byte) stored.size()});
            BluetoothGatt g = gatt;
            main.postDelayed(() -> sendLive(g), liveEveryMs);
        } else if (uuid.equals(uuid("ffe5")) && v.length == 6 && v[0] == 1) { // records after a time
            from = 200000000000L + v[1] * 100000000L + v[2] * 1000000L + v[3] * 10000L + v[4] * 100L + v[5];
            sendNextRecord();
        } else if (uuid.equals(uuid("ffe5")) && v.length == 1 && v[0] == 2) { // the next record
            sendNextRecord();
        }
    }

    private void sendNextRecord() {
        Map.Entry<Long, Integer> e = stored.higherEntry(from);
        if (e == null) {
            notifyApp(uuid("ffe4"), new byte[]{0x02, 0x19});
        } else {
            from = e.getKey();
            send(packet(e.getKey(), e.getValue(), 0));
        }
    }

    private void sendLive(BluetoothGatt g) {
        if (g != gatt || !connected()) {
            return;
        }
        send(packet(now(), live, 1));
        notifyApp(uuid("fff4"), new byte[]{(byte) battery});
        main.postDelayed(() -> sendLive(g), liveEveryMs);
    }

    /** The meter drops its GATT link (switched off and on again): it then advertises again. */
    public void dropLink() {
        ((ShadowBluetoothGatt) Shadow.extract(gatt)).notifyDisconnection(device.getAddress());
    }

    /** The meter's clock as yyyyMMddHHmm. */
    public long now() {
        return Long.parseLong(new SimpleDateFormat("yyyyMMddHHmm").format(new Date(clock + SystemClock.uptimeMillis() - clockSetAt)));
    }

    /** A 20-byte packet with the next packet index. */
    public byte[] packet(long yyyyMMddHHmm, int pm25, int kind) {
        long t = yyyyMMddHHmm;
        int pm1 = pm25 * 7 / 10, pm10 = pm25 * 13 / 10;
        return new byte[]{(byte) (t / 100000000 % 100), (byte) (t / 1000000 % 100), (byte) (t / 10000 % 100),
                (byte) (t / 100 % 100), (byte) (t % 100), (byte) (pm25 >> 8), (byte) pm25, (byte) (pm1 >> 8), (byte) pm1,
                (byte) (pm10 >> 8), (byte) pm10, 0, 0, 0, 0, 0, 0, 0, (byte) index++, (byte) kind};
    }

    /** Notifies a 20-byte packet to the connected app. */
    public void send(byte[] packet) {
        notifyApp(uuid("ffe1"), packet);
    }

    private void notifyApp(UUID uuid, byte[] value) {
        BluetoothGattCharacteristic ch = chars.get(uuid);
        ch.setValue(value);
        app.onCharacteristicChanged(gatt, ch);
    }
}
