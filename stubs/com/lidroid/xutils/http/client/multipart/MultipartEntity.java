// Stand-in for xUtils 2 MultipartEntity: httpmime's multipart/form-data entity.
package com.lidroid.xutils.http.client.multipart;

public class MultipartEntity extends org.apache.http.entity.mime.MultipartEntity {

    public MultipartEntity() {
        super();
    }
}
