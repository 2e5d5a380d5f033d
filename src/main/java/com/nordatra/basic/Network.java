/*
 * Contract for framed message transport. The negative ERROR_ codes are what recv and open report
 * on failure, and the OPT_ constants are keys for setOptions.
 */
package com.nordatra.basic;

import com.nordatra.exceptions.NetworkException;

public interface Network {
    int OPT_TIMEOUT             = 0;
    int OPT_KEEP_ALIVE          = 1;

    int ERROR_PEER_NOT_EXIST    = -1;
    int ERROR_SERVER_UNREACHABLE = -2;
    int ERROR_PEER_LEAVE = -3;
    int ERROR_GENERAL_ERROR = -4;

    int performRequest(Request<?> request);

    int recv(byte[]buffer, int offset, int count);

    void open() throws NetworkException;

    void close();

    void setOptions(int option, int val);

    Packet readPacket() throws NetworkException;

    Head readHead()throws NetworkException;
}
