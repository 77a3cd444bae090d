/*
 * Splits a number into low and high bytes and rejoins two bytes as an unsigned 16-bit value.
 */
package com.telrolin.brtest.brtest;

public class ByteUtil
{
    public static byte lowByte( long value)
    {
        return (byte)(value & 0x000000FF);
    }

    public static byte highByte( long value)
    {
        return (byte)(value >> 8);
    }

    public static long combineBytes(byte high, byte low)
    {
        long result;
        // A negative high byte keeps its sign bit as 0x8000, so high 0x81 and low 0x02 give
        // 0x8102.
        if( (high & 0x80) == 0)
        {
            result = (long)high<<8 | (long)(low & 0x00FF);
        }
        else
        {
            long result_high = (long)(high & 0x007F);
            result = result_high << 8 | (long)(low & 0x00FF) | (long)0x8000;
        }

        return result;
    }
}
