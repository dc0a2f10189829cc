/*
 * Adapts a list of BluetoothDevice objects to a ListView, one two-line platform row per device,
 * with the row index as the item id. The list is held by reference, not copied, so its owner
 * changes it in place and must call notifyDataSetChanged for the rows to follow.
 */
package com.melnovex.pooltempsensor;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Lists the discovered devices, a row each: the name and the address, or the address alone when
 * the device has no name.
 */
public class DevicesAdapter extends BaseAdapter {
    private final Context context;
    private final ArrayList<BluetoothDevice> devices;

    public DevicesAdapter(Context context, ArrayList<BluetoothDevice> devices) {
        this.context = context;
        this.devices = devices;
    }

    @Override
    public int getCount() {
        return devices.size();
    }

    @Override
    public Object getItem(int i) {
        return devices.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup parent) {
        // A recycled row is reused as is; both text fields are overwritten below, so no text from
        // its earlier device survives.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        BluetoothDevice device = devices.get(i);
        String name = device.getName();
        ((TextView) view.findViewById(android.R.id.text1)).setText(name != null ? name : device.getAddress());
        ((TextView) view.findViewById(android.R.id.text2)).setText(name != null ? device.getAddress() : "");
        return view;
    }
}
