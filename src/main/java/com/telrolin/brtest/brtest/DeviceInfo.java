/*
 * Pairs a device name with an address; only the address can be read back.
 */
package com.telrolin.brtest.brtest;

public class DeviceInfo
{
    private String name;
    private String address;
    public DeviceInfo(String name, String address)
    {
        this.name = name;
        this.address = address;
    }
    public String getAddress()
    {
        return address;
    }
}
