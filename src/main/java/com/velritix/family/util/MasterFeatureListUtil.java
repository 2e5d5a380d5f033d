/*
 * Keeps a static map from master id to a comma-separated feature string and mirrors it to local
 * storage through SerialUtil. getMasterFeatureList reloads the map from storage and passes a
 * GetMasterFeatureListTask to TaskUtils.execute. When that task succeeds, it stores the returned
 * string for the id and writes the whole map back. isMasterSupportThisFeature checks the in-memory
 * map and reloads from storage when the id has no entry. showMasterNotSupportDialog shows a
 * one-button notice.
 */
package com.velritix.family.util;

import android.app.Activity;
import android.content.DialogInterface;

import com.velritix.family.R;
import com.velritix.family.dialog.CustomDialog;
import com.velritix.family.model.GetMasterFeatureRsp;
import com.velritix.family.model.data.JuanReqData;
import com.velritix.family.task.GetMasterFeatureListTask;
import com.velritix.family.task.OnTaskExecuteListener;

import java.util.HashMap;
import java.util.Map;

public class MasterFeatureListUtil {
	private static Map<String, String> featureMap = new HashMap<String, String>();
	public static final String FEATURE_VOICE_NOTE_V1 = "voice_note_v1";
	public static final String FEATURE_VOICE_WIFI_CONFIG_V1 = "voice_wifi_config_v1";

	public static void getMasterFeatureList(Activity activity, final String masterId) {
		// Reloading before the request means the write-back in onSucceed also keeps the entries
		// stored earlier for other ids.
		featureMap = SerialUtil.readMasterFeature();
		JuanReqData juanReqData = new JuanReqData();
		juanReqData.setMainctl(masterId);
		GetMasterFeatureListTask task = new GetMasterFeatureListTask(activity, new OnTaskExecuteListener() {

			@Override
			public void onSucceed(Object obj) {
				super.onSucceed(obj);
				GetMasterFeatureRsp res = (GetMasterFeatureRsp) obj;
				MLog.logi("MasterFeatureListUtil", "getMasterFeature:" + res.getData() + "   masterId:" + masterId);
				// Replaces any earlier feature string for this id rather than merging with it.
				featureMap.put(masterId, res.getData());
				SerialUtil.writeMasterFeature(featureMap);
				MLog.logi("MasterFeatureListUtil", "getMasterFeatureList size:" + featureMap.size());
			}

		});
		TaskUtils.execute(task, new JuanReqData[]{juanReqData});
	}

	/**
	 * For example, with "voice_note_v1,VOICE_WIFI_CONFIG_V1" stored and feature
	 * "voice_wifi_config_v1", the split gives two entries and the second matches ignoring case, so
	 * the result is true. Entries are not trimmed, so " voice_note_v1" after ", " would not match.
	 */
	public static boolean isMasterSupportThisFeature(String masterId, String feature) {
		String listStr = featureMap.get(masterId);
		if (Util.isEmpty(listStr)) {
			// 防止出现featureMap里面没有，但是本地缓存却有的情况
			featureMap = SerialUtil.readMasterFeature();
			listStr = featureMap.get(masterId);
		}
		if (!Util.isEmpty(listStr)) {
			for (String s : listStr.split(",")) {
				if (feature.equalsIgnoreCase(s)) {
					return true;
				}
			}
		} 
		return false;
	}

	/**
	 * A null or empty masterId is ignored. feature replaces the whole stored string for the id, so
	 * it must already hold the complete comma-separated list.
	 */
	public static void putMasterFeature(String masterId, String feature) {
		if (!Util.isEmpty(masterId)) {
			featureMap.put(masterId, feature);
			SerialUtil.writeMasterFeature(featureMap);
		}
	}

	public static void showMasterNotSupportDialog(Activity activity) {
		CustomDialog dialog = new CustomDialog(activity);
		dialog.setTitle(R.string.title_notify);
		dialog.setMessage(activity.getString(R.string.master_not_support_this_feature));
		dialog.setOther(activity.getString(R.string.butn_iknow), null);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {

			}
		});
		dialog.show();
	}
}
