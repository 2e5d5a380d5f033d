/*
 * Holds a parsed frame header, the message type code and the body length; Packet keeps its type
 * and length in one of these.
 */
package com.nordatra.basic;

public class Head {
    private short type; //请求类型
    private int length; //正文数据长度
    private byte[]bytes; //暂时不用

    public short getType() {
        return type;
    }

    public void setType(short type) {
        this.type = type;
    }

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public byte[] getBytes() {
        return bytes;
    }

    public void setBytes(byte[] bytes) {
        this.bytes = bytes;
    }
}
