package com.telrolin.brtest.brtest;

/**
 * Holds a name and address pair, but only the address is exposed.
 */
public class DeviceInfo
{
    private String name;
    private String address;
    public DeviceInfo(String n, String a)
    {
        name = n;
        address = a;
    }
    public String getAddress()
    {
        return address;
    }
}
