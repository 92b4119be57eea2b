/*
 * Stand-in for one Bluetooth LE hearing aid, a device that tests and the Phone cannot have. Built
 * on Robolectric's Bluetooth shadows and written from how the app uses the aids.
 */
package com.brisato;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.shadows.ShadowBluetoothGatt;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * While in range, an aid advertises its name to every LE scan once a second and takes GATT links:
 * service fff0 with write characteristic fff2 and notify characteristic fff1 (descriptor 0x2902).
 * It handles each byte written to it from its own state and answers on the link the byte came in
 * on. As on a phone, every report reaches the app posted on the main looper, and a link the app has
 * closed or disconnected carries nothing either way.
 */
public class HearingAid {
    private static final UUID SERVICE = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    private static final UUID WRITE = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb");
    private static final UUID NOTIFY = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
    private static final UUID CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /** Volume codes of levels 0 to 9; band b at level l is LEVELS[l] + 1 + b. */
    static final int[] LEVELS = {0x01, 0x09, 0x11, 0x19, 0x21, 0x29, 0x39, 0x49, 0x59, 0x71};
    static final int NORMAL = 0x00, RESTAURANT = 0x10, TRAFFIC = 0x20, OUTSIDE = 0x30;

    public final String name;
    public final String address;
    public final BluetoothDevice device;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<BluetoothGatt> links = new ArrayList<>();
    private final int[] bandLevels = {4, 4, 4, 4, 4};
    private int volumeLevel = 4;
    private int mode = NORMAL;
    private int battery;
    private boolean open;
    private boolean inRange = true;

    private final Runnable advertise = new Runnable() {
        @Override
        public void run() {
            if (inRange) {
                for (BluetoothAdapter.LeScanCallback scan : shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks()) {
                    scan.onLeScan(device, -60, new byte[0]);
                }
                main.postDelayed(this, 1000);
            }
        }
    };

    public HearingAid(String name, String address, int battery) {
        this.name = name;
        this.address = address;
        this.battery = battery;
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(this::onNewLink);
        main.post(advertise);
    }

    public int volumeLevel() {
        return volumeLevel;
    }

    public int bandLevel(int band) {
        return bandLevels[band];
    }

    public int mode() {
        return mode;
    }

    public boolean isOpen() {
        return open;
    }

    /** Sets what the aid will report, as if the user had set it earlier. */
    public void setLevels(int volumeLevel, int mode, int... bandLevels) {
        this.volumeLevel = volumeLevel;
        this.mode = mode;
        System.arraycopy(bandLevels, 0, this.bandLevels, 0, bandLevels.length);
    }

    /** Every open link reports the disconnection; the aid no longer advertises or connects. */
    public void leaveRange() {
        inRange = false;
        for (BluetoothGatt gatt : new ArrayList<>(links)) {
            if (isOpen(gatt)) {
                shadowOf(gatt).notifyDisconnection(address);
            }
        }
        links.clear();
    }

    /** The aid advertises again and takes new links. */
    public void comeInRange() {
        inRange = true;
        main.post(advertise);
    }

    /** A new battery level, sent on every open link. */
    public void sendBattery(int level) {
        battery = level;
        for (BluetoothGatt gatt : links) {
            if (isOpen(gatt)) {
                notify(gatt, new byte[]{(byte) level});
            }
        }
    }

    private static boolean isOpen(BluetoothGatt gatt) {
        return shadowOf(gatt).isConnected() && !shadowOf(gatt).isClosed();
    }

    /** Called inside connectGatt: the link is reported connected later, posted. */
    private void onNewLink(BluetoothGatt gatt) {
        ShadowBluetoothGatt link = shadowOf(gatt);
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(new BluetoothGattCharacteristic(WRITE,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                BluetoothGattCharacteristic.PERMISSION_WRITE));
        BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(NOTIFY,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        notify.addDescriptor(new BluetoothGattDescriptor(CONFIG, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(notify);
        link.addDiscoverableService(service);
        link.allowCharacteristicNotification(notify);
        link.setGattCallback(new Relay(gatt, link.getGattCallback()));
        links.add(gatt);
        if (inRange) {
            link.notifyConnection(address);
        }
    }

    private void receive(BluetoothGatt gatt, byte[] bytes) {
        for (byte b : bytes) {
            int code = b & 0xFF;
            if (code == 0x35) {
                byte[] frame = new byte[7];
                for (int band = 0; band < 5; band++) {
                    frame[band] = (byte) (LEVELS[bandLevels[band]] + 1 + band);
                }
                frame[5] = (byte) LEVELS[volumeLevel];
                frame[6] = (byte) mode;
                notify(gatt, frame);
            } else if (code == 0x52) {
                notify(gatt, new byte[]{(byte) battery});
            } else if (code == 'Q' || code == 'P') {
                open = code == 'Q';
            } else if (code == NORMAL || code == RESTAURANT || code == TRAFFIC || code == OUTSIDE) {
                mode = code;
            } else {
                for (int level = 0; level < 10; level++) {
                    int band = code - LEVELS[level] - 1;
                    if (code == LEVELS[level]) {
                        volumeLevel = level;
                    } else if (band >= 0 && band < 5) {
                        bandLevels[band] = level;
                    }
                }
            }
        }
    }

    /** A notification on fff1 of this link, posted; its value is set as it is delivered. */
    private void notify(final BluetoothGatt gatt, final byte[] value) {
        final BluetoothGattCharacteristic characteristic = gatt.getService(SERVICE).getCharacteristic(NOTIFY);
        final BluetoothGattCallback app = ((Relay) shadowOf(gatt).getGattCallback()).app;
        main.post(() -> {
            if (!shadowOf(gatt).isClosed()) {
                characteristic.setValue(value);
                app.onCharacteristicChanged(gatt, characteristic);
            }
        });
    }

    /**
     * Sits between the shadow and the app's callback: the aid sees each write as it is made, and
     * the app gets each report posted, or not at all once it has closed the link.
     */
    private class Relay extends BluetoothGattCallback {
        final BluetoothGatt gatt;
        final BluetoothGattCallback app;

        Relay(BluetoothGatt gatt, BluetoothGattCallback app) {
            this.gatt = gatt;
            this.app = app;
        }

        private void post(Runnable report) {
            main.post(() -> {
                if (!shadowOf(gatt).isClosed()) {
                    report.run();
                }
            });
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            post(() -> app.onConnectionStateChange(g, status, newState));
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            post(() -> app.onServicesDiscovered(g, status));
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            post(() -> app.onDescriptorWrite(g, descriptor, status));
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            if (!shadowOf(g).isClosed() && inRange) {
                byte[] value = characteristic.getValue().clone();
                receive(g, value);
                post(() -> app.onCharacteristicWrite(g, characteristic, status));
            }
        }
    }
}
