/*
 * Callbacks that BleManager posts on the main thread: scan results, connection failure, services
 * ready, characteristic updates with their uuid, and disconnection.
 */
package com.rallavia.jp2011.ble;

import android.bluetooth.BluetoothDevice;

/**
 * <ul>
 * BLE 中需要设计到硬件通信，通过BLE对搜寻到的ble设备进行调用，
 * BLE搜寻到ble设备后，回调onDeviceFound() ，实现对硬件及连接及获取数据的对应的回调。
 *
 * </ul>
 */
public interface BleListener {
    void onDeviceFound(BluetoothDevice device, int rssi);

    void onConnectFailed();

    void onServicesReady();

    void onValueChanged(byte[] value, String uuid);

    void onDisconnected();
}
