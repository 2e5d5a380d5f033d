/*
 * Response type extending JuanRspData that unwraps two levels of nesting. The JSON object under
 * data holds an array under list, which becomes a list of ResponseListData.
 */
package com.velritix.family.model;

import com.google.gson.annotations.SerializedName;
import com.velritix.family.model.data.JuanRspData;
import com.velritix.family.model.data.ResponseListData;

import java.io.Serializable;
import java.util.List;

public class ResponseListRsp extends JuanRspData {

    private static final long serialVersionUID = 1L;
    @SerializedName("data")
    private ResponseList data;

    public ResponseList getData() {
        return data;
    }

    public void setData(ResponseList data) {
        this.data = data;
    }

    /**
     * Wrapper matching the inner JSON object, so a body shaped like {"data":{"list":[...]}} fills
     * responseListDatas. A missing list key leaves the list null, while an empty array gives an
     * empty list.
     */
    public static class ResponseList implements Serializable {

        private static final long serialVersionUID = 1L;
        @SerializedName("list")
        private List<ResponseListData> responseListDatas;

        public List<ResponseListData> getResponseListDatas() {
            return responseListDatas;
        }

        public void setResponseListDatas(List<ResponseListData> responseListDatas) {
            this.responseListDatas = responseListDatas;
        }
    }
}
