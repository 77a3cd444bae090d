package com.telrolin.brtest.brtest;

import java.util.ArrayList;

/**
 * The OTA transfer's frames for one firmware image, built once the device address and name are
 * patched into it. Every frame is 8D 85 cmd 10 len 00 payload: with the header, first the cmd 01
 * frame carrying the image's 16-byte header, then one cmd 05 frame per 16-byte block, its index
 * (low, high) ahead of the block's bytes, as OTAsppFragment sends them when the device asks.
 */
public class OtaPacketSender
{
    private static final int BLOCK_SIZE = 16;

    private final ArrayList<byte[]> packets = new ArrayList<>();

    public OtaPacketSender(byte[] image, boolean withHeader, int length)
    {
        if (withHeader)
        {
            byte[] packet = new byte[6 + BLOCK_SIZE];
            packet[0] = -115;
            packet[1] = -123;
            packet[2] = 1;
            packet[3] = 0x10;
            packet[4] = BLOCK_SIZE;
            packet[5] = 0;
            System.arraycopy(image, 0, packet, 6, BLOCK_SIZE);
            packets.add(packet);
        }
        for (long block = 0; block * BLOCK_SIZE < length; block++)
        {
            byte[] packet = new byte[8 + BLOCK_SIZE];
            packet[0] = -115;
            packet[1] = -123;
            packet[2] = 5;
            packet[3] = 0x10;
            packet[4] = 2 + BLOCK_SIZE;
            packet[5] = 0;
            packet[6] = ByteUtil.lowByte(block);
            packet[7] = ByteUtil.highByte(block);
            System.arraycopy(image, (int) (block * BLOCK_SIZE), packet, 8, BLOCK_SIZE);
            packets.add(packet);
        }
    }
}
