/*
 * Response type extending JuanRspData that carries a list of ChatResponseData and a desc string.
 */
package com.velritix.family.model;

import com.google.gson.annotations.SerializedName;
import com.velritix.family.model.data.ChatResponseData;
import com.velritix.family.model.data.JuanRspData;

import java.util.List;

public class ChatResponseRsp extends JuanRspData {

	private static final long serialVersionUID = 1L;
	/**
	 * Gson fills this list from the JSON array under key data; if that key is absent, the list
	 * stays null.
	 */
	@SerializedName("data")
	private List<ChatResponseData> chatResponseDatas;
	private String desc;

	public List<ChatResponseData> getChatResponseDatas() {
		return chatResponseDatas;
	}

	public void setChatResponseDatas(List<ChatResponseData> chatResponseDatas) {
		this.chatResponseDatas = chatResponseDatas;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

}
