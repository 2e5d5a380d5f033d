/*
 * Frames requests and reads replies over a JnetPort. Each message is a 6-byte big-endian header (a
 * 2-byte type, then a 4-byte body length) followed by the body. performRequest builds and sends
 * one frame. readPacket and readHead poll the port for a header and skip any header whose type
 * RequestResponseType does not know; readPacket then waits until the whole body has arrived.
 * Negative port results are mapped to NetworkException subclasses through toNetworkException.
 */
package com.nordatra.basic;

import com.nordatra.bean.RequestResponseType;
import com.nordatra.exceptions.GeneralErrorException;
import com.nordatra.exceptions.NetworkException;
import com.nordatra.exceptions.PeerLeaveException;
import com.nordatra.exceptions.PeerNotExistsException;
import com.nordatra.exceptions.ServerUnreachableException;
import com.nordatra.net.JnetPort;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.logging.Logger;

public class BasicNetwork implements Network {
    private Logger logger = Logger.getLogger(BasicNetwork.class.getSimpleName());

    private String address;
    private JnetPort port;

    public BasicNetwork(String address) {
        this.address = address;
        port = new JnetPort(address);
    }

    @Override
    public int performRequest(Request<?> request) {
        // Six extra bytes hold the header, so a 10-byte body gives a 16-byte frame.
        ByteBuffer byteBuffer = ByteBuffer.allocate(request.getContentLength() + 6);
        byteBuffer.putShort((short) request.getMessageType());
        byteBuffer.putInt(request.getContentLength());
        byteBuffer.put(request.getContent());
        // A ByteBuffer writes big-endian by default, so the header bytes above are already
        // big-endian before this call.
        byteBuffer.order(ByteOrder.BIG_ENDIAN);
        return port.send(byteBuffer.array(), 0, byteBuffer.capacity());
    }

    @Override
    public int recv(byte[] buffer, int offset, int count) {
        return port.recv(buffer, offset, count);
    }


    /**
     * Maps the four Network error codes to exceptions. Any other value, including a non-negative
     * byte count, yields null, which callers read as no error.
     */
    private NetworkException toNetworkException(int error) {
        NetworkException exception = null;
        switch (error) {
            case Network.ERROR_PEER_NOT_EXIST:
                exception = new PeerNotExistsException();
                break;
            case Network.ERROR_SERVER_UNREACHABLE:
                exception = new ServerUnreachableException();
                break;
            case Network.ERROR_PEER_LEAVE:
                exception = new PeerLeaveException();
                break;
            case Network.ERROR_GENERAL_ERROR:
                exception = new GeneralErrorException();
        }
        return exception;
    }


    @Override
    public void open() throws NetworkException {
        int ret = port.open();
        // Only negative results fail, and each known code becomes its matching NetworkException.
        if (ret < 0) throw toNetworkException(ret);
    }

    @Override
    public void close() {
        port.release();
    }

    @Override
    public void setOptions(int option, int val) {
        port.setOption(option, val);
    }


    @Override
    public Packet readPacket() throws NetworkException {
        Packet packet = new Packet();
        byte bytes[] = new byte[6];
        int got = 0;
        while (true) {
            // read head
            int count = recv(bytes, got, 6 - got);
            // An unrecognised negative count maps to null, so it is neither added to got nor
            // thrown, and the loop retries after the sleep.
            NetworkException exception = toNetworkException(count);
            if (exception != null) throw exception;
            if (count > 0) got += count;

            // A header can arrive in pieces. Partial reads build up in bytes starting at offset
            // got, with a one-second pause between polls.
            if (got < 6) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    // Restores the interrupt flag before giving up, so the caller can still see
                    // the interruption.
                    Thread.currentThread().interrupt();
                    throw new GeneralErrorException();
                }
                continue;
            }
            // Reset so that, if this header's type is unknown, the next 6 bytes are read as a
            // fresh header.
            got = 0;

            byte stream[];
            ByteBuffer buffer = ByteBuffer.allocate(6);
            logger.info("byte order: " + buffer.order().toString());
            buffer.put(bytes);
            ((Buffer) buffer).position(0);
            short typeInt = buffer.getShort();
            RequestResponseType type = RequestResponseType.parse(typeInt);
            // Headers with an unknown type are dropped, and the loop reads the next 6 bytes as a
            // new header.
            if (type != null) {
                ((Buffer) buffer).position(2);
                int length = buffer.getInt();
                // Rejects negative lengths, and any length that would overflow int once the 6
                // header bytes are added for the combined buffer below.
                if (length < 0 || length > Integer.MAX_VALUE - bytes.length) {
                    throw new GeneralErrorException();
                }
                stream = new byte[length];
                int offset = 0;
                //数据接收指针
                while (offset < length) {
                    int num = recv(stream, offset, length - offset);
                    // A zero return makes no progress, so recv is simply called again. Negative
                    // codes outside the known set fall back to GeneralErrorException.
                    if (num < 0) {
                        exception = toNetworkException(num);
                        throw exception != null ? exception : new GeneralErrorException();
                    }
                    offset += num;
                }

                // head followed by body
                ByteBuffer all = ByteBuffer.allocate(bytes.length + stream.length);
                ((Buffer) buffer).position(0);
                // buffer was rewound to 0 just before this. After getInt its position is 6, so put
                // would otherwise copy nothing.
                all.put(buffer);
                all.put(stream);
                ((Buffer) all).position(0);
                // Type and length are re-read from the joined frame, so they equal the header
                // values, and content ends up a copy of stream.
                short typeAll = all.getShort();
                ((Buffer) all).position(2);
                int lengthAll = all.getInt();
                ((Buffer) all).position(6);
                byte[] content = new byte[lengthAll];
                all.get(content);
                packet.setType(typeAll);
                packet.setLength(lengthAll);
                packet.setContent(content);
                return packet;
            }
        }
    }

    /**
     * Reads and checks one header the same way readPacket does, but returns without reading the
     * body. The caller must consume getLength() bytes through recv before the next header.
     */
    @Override
    public Head readHead() throws NetworkException {
        Head head = new Head();
        byte bytes[] = new byte[6];
        int got = 0;
        while (true) {
            // read head
            int count = recv(bytes, got, 6 - got);
            NetworkException exception = toNetworkException(count);
            if (exception != null) throw exception;
            if (count > 0) got += count;

            if (got < 6) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    throw new GeneralErrorException();
                }
                continue;
            }
            got = 0;

            ByteBuffer buffer = ByteBuffer.allocate(6);
            buffer.put(bytes);
            ((Buffer) buffer).position(0);
            short type = buffer.getShort();
            if (RequestResponseType.parse(type) != null) {
                ((Buffer) buffer).position(2);
                int length = buffer.getInt();
                // Only negative lengths are rejected here, because no combined buffer is allocated
                // from this length.
                if (length < 0) {
                    throw new GeneralErrorException();
                }
                head.setType(type);
                head.setLength(length);
                return head;
            }
        }
    }
}
