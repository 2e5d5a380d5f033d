/*
 * Empty marker type; RequestResponseType maps it to code 0x01.
 */
package com.nordatra.bean;

public class FetchFileListRequest {
}
