/*
 * Empty marker type; RequestResponseType maps it to code 0x09.
 */
package com.nordatra.bean;

public class FetchVideoInfoRequest {
}
