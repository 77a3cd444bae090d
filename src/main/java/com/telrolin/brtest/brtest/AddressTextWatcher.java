package com.telrolin.brtest.brtest;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Keeps a Bluetooth address field to at most 12 upper-case hex digits without colons (the
 * firmware patch reads it with hexToBytes); AddressMaskTransformation shows the colons.
 */
public class AddressTextWatcher implements TextWatcher
{
    private EditText editText;

    public AddressTextWatcher(EditText editText)
    {
        this.editText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after)
    {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {

    }

    @Override
    public void afterTextChanged(Editable s)
    {
        String address = s.toString().toUpperCase().replaceAll("[^0-9A-F]", "");
        if (address.length() > 12)
            address = address.substring(0, 12);
        if (!address.equals(s.toString()))
        {
            editText.setText(address);
            editText.setSelection(address.length());
        }
    }
}
