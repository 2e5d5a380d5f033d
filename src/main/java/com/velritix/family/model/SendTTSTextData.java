package com.velritix.family.model;

import com.velritix.family.model.data.JuanReqMasterCmdData;

public class SendTTSTextData extends JuanReqMasterCmdData {

	private String text;
	private String todo;

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getTodo() {
		return todo;
	}

	public void setTodo(String todo) {
		this.todo = todo;
	}

	private static final long serialVersionUID = 1L;

}
