/*
 * Response bean carrying a single VideoFileList, which is null until set.
 */
package com.nordatra.bean;

public class FetchFileListResponse {
    private VideoFileList list;

    public VideoFileList getList() {
        return list;
    }

    public void setList(VideoFileList list) {
        this.list = list;
    }
}
