package com.quavidex.btsmartaudio.base;

/**
 * The device a home fragment works on (BaseHomeFragment.currentDevice).
 */
public class DeviceEntity {
}
