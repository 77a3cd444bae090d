/*
 * Carries one EventBus message from the test fragment: a type code plus a count, a text or raw
 * bytes, whichever the constructor takes; the others stay 0 or null.
 */
package com.telrolin.brtest.brtest;

public class TestEvent
{
    public TestEvent(int type, long count, String text)
    {
        this.type=type;
        this.count=count;
        this.text = text;
    }
    public TestEvent(int type, long count)
    {
        this.type=type;
        this.count=count;
    }
    public TestEvent(int type, byte[] data)
    {
        this.type=type;
        this.data = data;
    }
    public TestEvent(int type)
    {
        this.type=type;
    }

    private int type;
    private long count;
    private String text;
    private byte[] data;

    public int getType()
    {
        return type;
    }

    public long getCount()
    {
        return count;
    }
    public byte[] getData()
    {
        return data;
    }

}
