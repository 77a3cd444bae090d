package com.quavidex.btsmartaudio.bean;

import java.io.Serializable;

/**
 * The key_content object of a HotKeyInfo reply; none of its fields are read.
 */
public class HotKeyContent implements Serializable{
}
