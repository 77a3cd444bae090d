/*
 * Parcelable record of one Bluetooth scan hit: the BluetoothDevice, its address, name, signal
 * strength and a remark. Only address, name, rssi and remark are written to a parcel, so a bean
 * rebuilt from a parcel has a null getDevice. Beans compare equal by address alone.
 */
package com.quavidex.btsmartaudio.base;

import android.bluetooth.BluetoothDevice;
import android.os.Parcel;
import android.os.Parcelable;

public class DeviceScanBean implements Parcelable
{
	private BluetoothDevice device;
	String address;
	String name;
	int rssi;
	/**
	 * Starts as empty text rather than null, so it is parcelled as "".
	 */
	String remark = "";

	public BluetoothDevice getDevice()
	{
		return this.device;
	}

	/**
	 * Address and name are copied only when device is non-null; rssi is stored either way, and the
	 * scanRecord bytes are not kept.
	 */
	public DeviceScanBean(BluetoothDevice device, int rssi, byte[] scanRecord)
	{
		this.device = device;
		if (device != null) {
			this.address = device.getAddress();
			this.name = device.getName();
		}
		this.rssi = rssi;
	}

	/**
	 * Reads in exactly the order writeToParcel writes (address, name, rssi, remark); changing one
	 * side means changing the other.
	 */
	public DeviceScanBean(Parcel in)
	{
		this.address = in.readString();
		this.name = in.readString();
		this.rssi = in.readInt();
		this.remark = in.readString();
	}

	public String getAddress() {
		return address;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Two hits on the same address with different rssi or name count as equal.
	 */
	@Override
	public boolean equals(Object o)
	{
		DeviceScanBean scanBean = (DeviceScanBean) o;
		return this.address.equals(scanBean.getAddress());
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.address);
		dest.writeString(this.name);
		dest.writeInt(this.rssi);
		dest.writeString(this.remark);
	}

	/**
	 * Rebuilds beans through the Parcel constructor and sizes arrays for bulk unparcelling.
	 */
	public static final Parcelable.Creator<DeviceScanBean> CREATOR = new Parcelable.Creator<DeviceScanBean>()
	{
		@Override
		public DeviceScanBean createFromParcel(Parcel source) {
			return fromParcel(source);
		}

		@Override
		public DeviceScanBean[] newArray(int size) {
			return arrayOf(size);
		}

		public DeviceScanBean[] arrayOf(int size) {
			return new DeviceScanBean[size];
		}

		public DeviceScanBean fromParcel(Parcel source) {
			return new DeviceScanBean(source);
		}
	};
}
