/*
 * Builds the JSON connection descriptor that media requests carry: the relay host and port, plus a
 * room id that joins the current master id with the last four hex digits of the clock.
 */
package com.velritix.family.videomonitor;

import com.velritix.family.Base;
import com.velritix.family.util.AccountUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class GlobalConfig {
	public static final int SUB_ID_LENGTH = 4;

	public static final String EX_IP = Base.relay("203.0.113.10", 7061).getHostString();
	public static final int EX_PORT = Base.relay("203.0.113.10", 7061).getPort();

	public static String createConnInfo() {
		// Example: if the low 32 clock bits are 0x1a2b3c4d, the hex string is "1a2b3c4d", so the
		// room id ends in "|3c4d".
		String timeStamp = Integer.toHexString((int) System.currentTimeMillis());
		String subId = AccountUtil.getCurrentMasterId() + "|" + timeStamp.substring(
				timeStamp.length() - SUB_ID_LENGTH);

		JSONObject object = new JSONObject();
		String connInfo = "";
		try {
			object.put("exchange_ip", EX_IP);
			object.put("exchange_port", EX_PORT);
			object.put("roomid", subId);

			connInfo = object.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return connInfo;
	}
}
