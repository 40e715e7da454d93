package com.ingenico.pclutilities;

import android.bluetooth.BluetoothDevice;

/** Stand-in for the Ingenico PCL libraries (a device SDK that no registry serves): the members this project calls. This host has no PCL reader paired. */
public class PclUtilities {

    public static class BluetoothCompanion {
        private final BluetoothDevice bluetoothDevice;

        public BluetoothCompanion(BluetoothDevice bluetoothDevice) {
            this.bluetoothDevice = bluetoothDevice;
        }

        public BluetoothDevice getBluetoothDevice() {
            return bluetoothDevice;
        }
    }
}
