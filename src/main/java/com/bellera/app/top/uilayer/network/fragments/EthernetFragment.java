package com.bellera.app.top.uilayer.network.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;

import com.bellera.app.top.R;
import com.bellera.app.top.device.internet_service.ConnectivityListener;

/**
 * Ethernet page of the network settings: shows whether the device is on Ethernet.
 */
public class EthernetFragment extends Fragment {

    public static EthernetFragment newInstance() {
        return new EthernetFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ethernet, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        AppCompatTextView statusTxt = requireView().findViewById(R.id.fe_statusTxt);
        boolean connected = "ETHERNET".equals(new ConnectivityListener().getConnectivityInstance(requireContext()));
        statusTxt.setText(connected ? R.string.ethernet_connected : R.string.ethernet_not_connected);
    }
}
