/*
 * Drives one BLE session with the monitor. startScan reports devices through onLeScan.
 * connect(address) stops the scan and opens a GATT client, and a connected state starts service
 * discovery. onServicesDiscovered then checks for the two required services, stores the control
 * characteristic and turns on updates for three data characteristics before reporting
 * onServicesReady. After that, sendStartCommand writes to the control characteristic and each
 * incoming update reaches onValueChanged. Descriptor writes are serialized through
 * descriptorQueue: writeDescriptor fills it, onDescriptorWrite drains it and connect clears it.
 */
package com.rallavia.jp2011.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.util.Log;

import java.util.LinkedList;
import java.util.Queue;
import java.util.UUID;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * Wraps one adapter and one GATT connection. Every listener callback is re-posted to the main thread
 * before it reaches the listener.
 */
public class BleManager {

    /**
     * Used for scanning and for looking up a device by the address given to connect.
     */
    private BluetoothAdapter bluetoothAdapter;
    /**
     * The client from the latest connect; discoverServices, descriptor and characteristic writes
     * and disconnect all go through it.
     */
    private BluetoothGatt gatt;
    /**
     * Set in onServicesDiscovered; sendStartCommand does nothing while it is null.
     */
    private BluetoothGattCharacteristic controlCharacteristic;
    // Only one GATT operation may be pending, so descriptor writes wait here for the one before.
    private final Queue<BluetoothGattDescriptor> descriptorQueue = new LinkedList<BluetoothGattDescriptor>();

    /**
     * Every posted callback calls this without a null check, so it must be set before startScan or
     * connect.
     */
    private BleListener listener;
    private Context context;

    /**
     * enable() returns before the adapter is on, and the constructor does not wait for it.
     */
    public BleManager(Context context) {
        this.context = context;
        BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = bluetoothManager.getAdapter();

        if (bluetoothAdapter != null && !bluetoothAdapter.isEnabled()) {
            bluetoothAdapter.enable();
        }
    }

    /**
     * Each scan result is logged with its name and address, then posted with its rssi to
     * onDeviceFound.
     */
    private BluetoothAdapter.LeScanCallback scanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice device, final int rssi, byte[] scanRecord) {
            Log.e("onLeScan", device.getName() + " " + device.getAddress());
            // Listener callbacks are delivered through the rx scheduler
            Observable.just(device).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1() {
                @Override
                public void call(Object d) {
                    deliverDevice((BluetoothDevice) d);
                }

                public void deliverDevice(BluetoothDevice d) {
                    listener.onDeviceFound(d, rssi);
                }
            });
        }
    };

    /**
     * Scanning runs until connect stops it; no other method here calls stopLeScan.
     */
    public void startScan() {
        bluetoothAdapter.startLeScan(scanCallback);
    }

    /**
     * Scanning stops before connecting. autoConnect is false, so this makes one direct attempt
     * rather than waiting for the device to appear. A previous connection is closed first.
     */
    public void connect(String address) {
        BluetoothDevice device = bluetoothAdapter.getRemoteDevice(address);
        bluetoothAdapter.stopLeScan(scanCallback);
        if (gatt != null) {
            gatt.close();
        }
        // Without this, writes queued for the old client would keep the queue non-empty, and
        // writeDescriptor would hold back the new client's first write indefinitely.
        descriptorQueue.clear();
        gatt = device.connectGatt(context, false, gattCallback);
    }

    private BluetoothGattCallback gattCallback = new BluetoothGattCallback() {

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            super.onConnectionStateChange(gatt, status, newState);
            // A bad status is reported but does not return, so the state checks below still run. A
            // failed link that ends in STATE_DISCONNECTED therefore gets both onConnectFailed and
            // onDisconnected.
            if (status != BluetoothGatt.GATT_SUCCESS) {
                Observable.just(listener).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1() {
                    @Override
                    public void call(Object listener) {
                        reportConnectFailed((BleListener) listener);
                    }

                    public void reportConnectFailed(BleListener listener) {
                        listener.onConnectFailed();
                    }
                });
            }
            // The discovery result comes back in onServicesDiscovered.
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                BleManager.this.gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // Frees this client; connect makes a new one.
                gatt.close();

                Observable.just(listener).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1() {

                    @Override
                    public void call(Object listener) {
                        reportDisconnected((BleListener) listener);
                    }


                    public void reportDisconnected(BleListener listener) {
                        listener.onDisconnected();
                    }
                });
            }
        }


        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            super.onServicesDiscovered(gatt, status);
            // A device without the monitor's two services counts as a failed connection.
            if (status != BluetoothGatt.GATT_SUCCESS
                    || gatt.getService(UUID.fromString("00001802-0000-1000-8000-00805F9B34FB")) == null
                    || gatt.getService(UUID.fromString("0000FFA0-0000-1000-8000-00805F9B34FB")) == null) {
                Observable.just(listener).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1() {
                    @Override
                    public void call(Object listener) {
                        reportConnectFailed((BleListener) listener);
                    }

                    public void reportConnectFailed(BleListener listener) {
                        listener.onConnectFailed();
                    }
                });
                // For such a device no characteristic is stored and no notification is enabled.
                return;
            }

            BluetoothGattService service = BleManager.this.gatt.getService(UUID.fromString("00001802-0000-1000-8000-00805F9B34FB"));
            // The control characteristic, later written by sendStartCommand.
            controlCharacteristic = service.getCharacteristic(UUID.fromString("00002A06-0000-1000-8000-00805F9B34FB"));

            BluetoothGattService dataService = BleManager.this.gatt.getService(UUID.fromString("0000FFA0-0000-1000-8000-00805F9B34FB"));

            // The three data characteristics whose updates reach onValueChanged along with their
            // uuid.
            BluetoothGattCharacteristic nus = dataService.getCharacteristic(UUID.fromString("0000FFA3-0000-1000-8000-00805F9B34FB"));
            BluetoothGattCharacteristic history = dataService.getCharacteristic(UUID.fromString("0000FFA4-0000-1000-8000-00805F9B34FB"));
            BluetoothGattCharacteristic ehistory = dataService.getCharacteristic(UUID.fromString("0000FFA5-0000-1000-8000-00805F9B34FB"));

            // Each call may queue one descriptor write. Only the first goes out at once; the rest
            // follow from onDescriptorWrite.
            enableNotification(nus);
            enableNotification(history);
            enableNotification(ehistory);

            // Posted as soon as the writes are queued, not after onDescriptorWrite confirms them,
            // so the listener can receive onServicesReady while descriptor writes are still
            // pending.
            Observable.just(listener).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1() {
                @Override
                public void call(Object listener) {
                    reportServicesReady((BleListener) listener);
                }

                public void reportServicesReady(BleListener listener) {
                    listener.onServicesReady();
                }
            });
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            super.onDescriptorWrite(gatt, descriptor, status);
            // The pending write is answered: send the next queued one.
            descriptorQueue.poll();
            if (!descriptorQueue.isEmpty()) {
                gatt.writeDescriptor(descriptorQueue.peek());
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            super.onCharacteristicChanged(gatt, characteristic);
            // The uuid reaches the listener as UUID.toString's lowercase form, for example
            // 0000ffa3-0000-1000-8000-00805f9b34fb, so comparisons must use lowercase.
            Observable.just(characteristic).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1() {
                @Override
                public void call(Object c) {
                    deliverValue((BluetoothGattCharacteristic) c);
                }

                public void deliverValue(BluetoothGattCharacteristic c) {
                    listener.onValueChanged(c.getValue(), c.getUuid().toString());
                }
            });
        }
    };


    /**
     * Does nothing until onServicesDiscovered has stored the control characteristic; after that it
     * writes the one-byte value 2.
     */
    public void sendStartCommand() {
        if (controlCharacteristic != null) {
            byte data[] = new byte[]{2};
            controlCharacteristic.setValue(data);
            gatt.writeCharacteristic(controlCharacteristic);
        }
    }

    /**
     * Notify is chosen over indicate when both are set. With neither, only the local enable at the
     * end runs and no descriptor is written.
     */
    private void enableNotification(BluetoothGattCharacteristic characteristic) {

        if ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {

            gatt.setCharacteristicNotification(characteristic, true);
            BluetoothGattDescriptor descriptor =
                    characteristic.getDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"));
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            writeDescriptor(descriptor);
        } else if ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_INDICATE) != 0) {

            gatt.setCharacteristicNotification(characteristic, true);
            BluetoothGattDescriptor descriptor =
                    characteristic.getDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"));
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
            writeDescriptor(descriptor);
        }

        gatt.setCharacteristicNotification(characteristic, true);
    }

    /**
     * Writes now when no write is pending; else the descriptor waits for onDescriptorWrite.
     */
    private void writeDescriptor(BluetoothGattDescriptor descriptor) {
        // The head of the queue is the write in flight, so a size of 1 after adding means none was
        // pending. Example: three characteristics queue A, B and C; A is written at once, B when
        // A's onDescriptorWrite arrives, then C.
        descriptorQueue.add(descriptor);
        if (descriptorQueue.size() == 1) {
            gatt.writeDescriptor(descriptor);
        }
    }

    /**
     * Returns at once. The closed link shows up in onConnectionStateChange, which closes the
     * client and reports onDisconnected.
     */
    public void disconnect() {
        gatt.disconnect();
    }

    public void setListener(BleListener listener) {
        this.listener = listener;
    }
}
