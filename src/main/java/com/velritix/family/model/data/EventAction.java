/*
 * Describes one client-side action as a type code plus a URL, class names and a parameter string,
 * carried as a Serializable bean, and execute turns it into an Android call. For the activity,
 * service and fragment kinds, execute loads the named class by reflection and builds a Bundle from
 * params through Util.parseBundle. It then launches from the application context held in
 * GlobalApplication.mApp. The setters must be called before execute, which reads only the fields
 * its type needs.
 */
package com.velritix.family.model.data;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.velritix.family.GlobalApplication;
import com.velritix.family.activity.HomeActivity;
import com.velritix.family.util.IntentUtil;
import com.velritix.family.util.MLog;
import com.velritix.family.util.Util;

import java.io.Serializable;

public class EventAction implements Serializable {
	
	private static final long serialVersionUID = 1l;

	private static final String TAG = EventAction.class.getSimpleName();
	
	/**打开URL */
	public static final int ACTION_OPEN_URL = 1;
	
	/**打开activity */
	public static final int ACTION_START_ACTIVITY = 2;
	
	/**调用service */
	public static final int ACTION_START_SERVICE = 3;
	
	/**打开fragment */
	public static final int ACTION_START_FRAGMENT = 4;
	
	/**启动健康*/
	public static final int ACTION_HEALTH = 5;
	
	/**
	 * Selects the branch in execute. Any value other than 1 to 5, including the default 0, makes
	 * execute do nothing beyond its first log line.
	 */
	private int type;
	
	private String url;
	
	/**
	 * A fully qualified class name resolved with Class.forName. The fragment kind also uses it as
	 * the host activity that is launched.
	 */
	private String activity;
	
	private String fragment;
	
	private String service;
	
	/**
	 * Passed unchanged to Util.parseBundle for the activity, service and fragment kinds. The URL
	 * and health kinds ignore it.
	 */
	private String params;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getActivity() {
		return activity;
	}

	public void setActivity(String activity) {
		this.activity = activity;
	}

	public String getFragment() {
		return fragment;
	}

	public void setFragment(String fragment) {
		this.fragment = fragment;
	}
	
	public String getService() {
		return service;
	}

	public void setService(String service) {
		this.service = service;
	}

	public String getParams() {
		return params;
	}

	public void setParams(String params) {
		this.params = params;
	}

	/**
	 * Any exception is caught and logged, so a bad action stops quietly without reaching the
	 * caller. One example is the ClassNotFoundException that Class.forName throws for an unknown
	 * name.
	 */
	public void execute() {
		try {
			MLog.logd(TAG, "EventAction start execute");
			if (getType() == ACTION_OPEN_URL) {//打开URL
				if (TextUtils.isEmpty(getUrl())) {
					MLog.logd(TAG, "ACTION_OPEN_URL url is empty");
					return;
				}
				IntentUtil.openBrowser(getUrl());
			} else if (getType() == ACTION_START_ACTIVITY) {//启动Activity
				if (TextUtils.isEmpty(getActivity())) {
					MLog.logd(TAG, "ACTION_OPEN_URL activity is empty");
					return;
				}
				Class<?> cls = Class.forName(getActivity());
				if (cls == null) {
					MLog.logd(TAG, "ACTION_START_ACTIVITY activity class forName is empty");
					return;
				}
				Bundle bundle = Util.parseBundle(getParams());
				Intent intent = new Intent(GlobalApplication.mApp, cls);
				intent.putExtras(bundle);
				// Needed because the start comes from the application context, not an activity;
				// without this flag Android refuses the launch.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				GlobalApplication.mApp.startActivity(intent);
			} else if (getType() == ACTION_START_SERVICE) {//启动Service
				if (TextUtils.isEmpty(getService())) {
					MLog.logd(TAG, "ACTION_START_SERVICE service is empty");
					return;
				}
				Class<?> cls = Class.forName(getService());
				if (cls == null) {
					MLog.logd(TAG, "ACTION_START_SERVICE service class forName is empty");
					return;
				}
				Bundle bundle = Util.parseBundle(getParams());
				Intent intent = new Intent(GlobalApplication.mApp, cls);
				intent.putExtras(bundle);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				GlobalApplication.mApp.startService(intent);
			} else if (getType() == ACTION_START_FRAGMENT) {//启动Fragment
				if (TextUtils.isEmpty(getActivity())) {
					MLog.logd(TAG, "ACTION_START_FRAGMENT activity is empty");
					return;
				}
				Class<?> actCls = Class.forName(getActivity());
				if (actCls == null) {
					MLog.logd(TAG, "ACTION_START_FRAGMENT activity class forName is empty");
					return;
				}
				// An empty fragment name leaves the fragment extra unset, and the activity is
				// still launched.
				Class<?> fraCls = TextUtils.isEmpty(getFragment()) ? null : Class.forName(getFragment());
				Bundle bundle = Util.parseBundle(getParams());
				if (fraCls != null) {
					// The Class object itself is stored as a Serializable extra, so the receiving
					// activity gets a Class, not a name. It is added to the parsed bundle before
					// the bundle is copied into the intent.
					bundle.putSerializable("EXTRA_FRAGMENT", fraCls);
				}
				Intent intent = new Intent(GlobalApplication.mApp, actCls);
				intent.putExtras(bundle);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				GlobalApplication.mApp.startActivity(intent);
			} else if (getType() == ACTION_HEALTH) {//启动健康
				// This branch ignores the URL, the class names and params, and opens HomeActivity
				// with a boolean extra.
				Intent intent = new Intent(GlobalApplication.mApp, HomeActivity.class);
				intent.putExtra("EXTRA_ON_CREATE_TO_START_HEALTH",
						true);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				GlobalApplication.mApp.startActivity(intent);
			}
		} catch (Exception e) {
			// Both the stack trace and the log line are emitted, and execute then returns
			// normally.
			e.printStackTrace();
			MLog.logd(TAG, "EventAction execute error," + e.getMessage());
		}
	}
}
