package com.bellera.app.top.uilayer.network.fragments;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;

import com.bellera.app.top.R;

/**
 * Bluetooth page of the network settings: shows whether Bluetooth is on.
 */
public class BlueToothFragment extends Fragment {

    public static BlueToothFragment newInstance() {
        return new BlueToothFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_bluetooth, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        AppCompatTextView statusTxt = requireView().findViewById(R.id.fb_statusTxt);
        BluetoothManager manager = (BluetoothManager) requireContext().getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter adapter = manager != null ? manager.getAdapter() : null;
        statusTxt.setText(adapter != null && adapter.isEnabled() ? R.string.bluetooth_on : R.string.bluetooth_off);
    }
}
