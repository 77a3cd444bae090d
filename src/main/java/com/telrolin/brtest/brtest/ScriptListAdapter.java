/*
 * Shows each DeviceInfo as a check box labelled with its address and tracks which positions are
 * checked. Position i maps to names[i], which keys the devices map. checkedStates is static, so
 * creating a new adapter resets the state that any earlier one used. getCheckedName returns the
 * name at the first checked position.
 */
package com.telrolin.brtest.brtest;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;

import java.util.ArrayList;
import java.util.HashMap;

public class ScriptListAdapter extends BaseAdapter
{
    private final String TAG = ScriptListAdapter.class.getSimpleName();
    private HashMap<String, DeviceInfo> devices = null;
    private ArrayList<String> names = null;
    private LayoutInflater inflater;
    private Context context;

    public static HashMap<Integer, Boolean> checkedStates;

    public ScriptListAdapter(Context context,
                             HashMap<String, DeviceInfo> devices,
                             int itemLayout,
                             ArrayList<String> names)
    {
        this.context = context;
        this.devices = devices;
        this.names = names;
        inflater = LayoutInflater.from(context);
        resetChecked();
    }

    public void resetChecked()
    {
        checkedStates = new HashMap<>();
        // Keys run from 0 to devices.size()-1, the same range that getView and getCheckedName look
        // up; a null devices map throws here.
        for (int i = 0; i < devices.size(); i++)
            checkedStates.put(i, false);
    }

    public int getCount()
    {
        return devices.size();
    }

    public Object getItem(int position)
    {
        return devices.get(names.get(position));
    }

    public long getItemId(int position)
    {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent)
    {
        CheckBox checkBox;
        // A recycled row carries its CheckBox as its tag, set when the row is first inflated, so
        // findViewById runs once per row.
        if (convertView != null)
            checkBox = (CheckBox) convertView.getTag();
        else
        {
            convertView = inflater.inflate(R.layout.listitem_script, null);
            checkBox = (CheckBox) convertView.findViewById(R.id.script_item);
            convertView.setTag(checkBox);
        }

        Log.i(TAG, names.get(position));


        checkBox.setText(devices.get(names.get(position)).getAddress()); // set checkbox view as text of list item
        // The box shows the stored state, not whatever a recycled row last displayed.
        checkBox.setChecked(checkedStates.get(position));


        return convertView;
    }

    public String getCheckedName()
    {
        for (int i = 0; i < devices.size(); i++)
            if (checkedStates.get(i))
                return names.get(i);
        // With no checked position the method returns null.
        return null;
    }
}
