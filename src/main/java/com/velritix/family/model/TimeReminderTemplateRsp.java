/*
 * Models a response whose "data" object wraps a "list" array of TimeReminderTemplate entries. Gson
 * fills the outer field, then the nested holder's list, so readers call getData() and then
 * getMessages(). Either step can yield null when its key is absent.
 */
package com.velritix.family.model;

import com.google.gson.annotations.SerializedName;
import com.velritix.family.model.data.JuanRspData;
import com.velritix.family.model.data.TimeReminderTemplate;

import java.io.Serializable;
import java.util.List;

public class TimeReminderTemplateRsp extends JuanRspData {

	private static final long serialVersionUID = 1L;

	@SerializedName("data")
	private TimeReminderRspData data;

	public TimeReminderRspData getData() {
		return data;
	}

	public void setData(TimeReminderRspData data) {
		this.data = data;
	}

	public static class TimeReminderRspData implements Serializable {

		private static final long serialVersionUID = 1L;

		/**
		 * The JSON key stays "list" whatever this Java field is called.
		 */
		@SerializedName("list")
		private List<TimeReminderTemplate> messages;

		public List<TimeReminderTemplate> getMessages() {
			return messages;
		}

		public void setMessages(List<TimeReminderTemplate> messages) {
			this.messages = messages;
		}

	}

}
