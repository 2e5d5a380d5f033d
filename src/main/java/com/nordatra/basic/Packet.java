/*
 * A received frame: type and length live in an embedded Head and the body in content. The setters
 * do not keep length and content.length in sync.
 */
package com.nordatra.basic;

public class Packet {
    private Head head = new Head();

    private byte[]content;

    public short getType(){
        return head.getType();
    }

    public void setType(short type){
        head.setType(type);
    }

    public int getLength(){
        return head.getLength();
    }

    public void setLength(int length){
        head.setLength(length);
    }


    public byte[] getContent() {
        return content;
    }

    public void setContent(byte[] content) {
        this.content = content;
    }
}
