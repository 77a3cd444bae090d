/*
 * Holds a device's MAC address and name, readable only through toString.
 */
package com.quavidex.btsmartaudio.base;

public class DeviceInfo {
	private String mac;
	private String name;

	public DeviceInfo(String mac, String name) {
		this.mac = mac;
		this.name = name;
	}

	@Override
	public String toString() {
		return "DeviceInfo [mac=" + mac + ", name=" + name + "]";
	}
}
