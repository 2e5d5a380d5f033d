/*
 * Reads a packet laid out as a two-byte type, then a four-byte length, then that many content
 * bytes. Each field is read from a fixed offset, whatever the buffer's current position.
 */
package com.velritix.family.videomonitor.net;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

/**
 * 网络层回应
 *
 */
public class NetworkResponse
{

    /**
     * 构造器
     * @param buffer 数据包
     */
    public NetworkResponse(ByteBuffer buffer) {
        parse(buffer);
    }

    private void parse(ByteBuffer buffer){
        buffer.position(0);
        short type = buffer.getShort();
        buffer.position(2);
        int length = buffer.getInt();
        buffer.position(6);
        // A negative length, or one larger than the bytes left after the six-byte header, is
        // rejected before the array is allocated.
        if (length < 0 || length > buffer.remaining()) {
            throw new BufferUnderflowException();
        }
        byte[] content = new byte[length];
        buffer.get(content);
    }

}
