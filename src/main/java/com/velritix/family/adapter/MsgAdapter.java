/*
 * Backs a message-center list: each MsgData row is sorted into one of seven view types by its
 * message category and state, then drawn with a per-type layout and holder. Edit mode shows a
 * check box on each row, and checks are tracked by position and by object, so deleteMsg can send
 * the checked ids to the server. Bind-request rows carry allow and deny buttons that call the
 * server, then record the outcome in the message state, the on-screen row and the account's
 * message cache. Alarm rows with voice clips animate an icon while the clips play, and stopVoice
 * resets the last icon used. setData must run before the adapter is attached, since getCount reads
 * the list directly.
 */
package com.velritix.family.adapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.velritix.family.R;
import com.velritix.family.dialog.ProgressView;
import com.velritix.family.model.BindMasterAccept;
import com.velritix.family.model.BindMasterReject;
import com.velritix.family.model.DeleteMsgReq;
import com.velritix.family.model.UpdateMsgStateReq;
import com.velritix.family.model.data.ErrorCodeData;
import com.velritix.family.model.data.Msg;
import com.velritix.family.model.data.MsgData;
import com.velritix.family.rpc.exception.ApiException;
import com.velritix.family.task.BindMasterAcceptTask;
import com.velritix.family.task.BindMasterRejectTask;
import com.velritix.family.task.DeleteMsgTask;
import com.velritix.family.task.OnTaskExecuteListener;
import com.velritix.family.task.UpdateMsgStateTask;
import com.velritix.family.util.AccountUtil;
import com.velritix.family.util.BeepUtil;
import com.velritix.family.util.Holders;
import com.velritix.family.util.ImageLoaderUtils;
import com.velritix.family.util.IntentUtil;
import com.velritix.family.util.MLog;
import com.velritix.family.util.TaskUtils;
import com.velritix.family.util.Toaster;
import com.velritix.family.util.Util;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MsgAdapter extends BaseAdapter{
	private Context context;
	private LayoutInflater inflater;
	private List<MsgData> msgDataList;
	/**
	 * When true, getView shows each row's check box; the flag only takes effect once rows are
	 * redrawn, which is why both setters call notifyDataSetChanged.
	 */
	private boolean editMode = false;
	/**
	 * Passed back to CheckStateChanged and combined with the current master id to form the cache
	 * key, so one adapter serves one tab.
	 */
	private int tabType;
	private OnDelMsgListener delMsgListener;
	private OnDelMsgResListener delMsgResListener;
	/**
	 * Positions that are checked; an unchecked position has no entry at all rather than a false
	 * value, so size() is the checked count.
	 */
	private Map<Integer, Boolean> checkedPositions;
	/**
	 * The checked rows themselves, kept in step with checkedPositions by toggleChecked; deleteMsg
	 * reads ids from this list, not from the positions.
	 */
	private	List<MsgData> checkedMsgs;
	/**
	 * Icon of the last row whose voice was started, so stopVoice can reset its image; it is not
	 * cleared after stopping.
	 */
	private ImageView playingVoiceIcon;
	private CheckStateChanged checkStateListener;

	/**
	 * Both selection collections are created here, so later code can clear them without null
	 * checks.
	 */
	public MsgAdapter(Context context, int tabType) {
		this.context = context;
		this.tabType = tabType;
		checkedMsgs = new ArrayList<MsgData>();
		checkedPositions = new HashMap<Integer, Boolean>();
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * The list is held, not copied, so changes the caller makes show up after the next
	 * notifyDataSetChanged.
	 */
	public void setData(List<MsgData> msgDataList) {
		this.msgDataList = msgDataList;
	}

	@Override
	public int getCount() {
		return msgDataList.size();
	}

	@Override
	public Object getItem(int position) {
		return msgDataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Turns on edit mode and redraws, so every row's check box becomes visible.
	 */
	public void setEditMsgList() {
		editMode = true;
		notifyDataSetChanged();
	}
	
	/**
	 * Leaves edit mode and drops every check, so the next edit session starts with nothing
	 * selected.
	 */
	public void cancelEditMsgList() {
		editMode = false;
		notifyDataSetChanged();
		clearCheckedPositions();
		checkedMsgs.clear();
	}
	
	/**
	 * Counts checked positions; it matches checkedMsgs only as long as toggleChecked is the one
	 * that changes them.
	 */
	public int getCheckSize() {
		return checkedPositions.size();
	}
	
	public void setOnDelMsgResListener(OnDelMsgResListener delMsgResListener) {
		this.delMsgResListener = delMsgResListener;
	}
	
	private void clearCheckedPositions() {
		if (null != checkedPositions && !checkedPositions.isEmpty()) {
			checkedPositions.clear();
		}
	}
	
	public void setCheckStateChangedListener(CheckStateChanged listener) {
		this.checkStateListener = listener;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Builds or refreshes the row in two passes over the same view types: a fresh inflate when
		// convertView is null, or reuse of the holder stored on a recycled view under the tag key
		// of its type.
		MsgData itemData = msgDataList.get(position);
		final Msg msg = itemData.getMsg();
		int type = getItemViewType(position);
		if (null == convertView) {
			switch (type) {
			// The time-tip row shows the message content in its time field, with no check box or
			// click handling.
			case 0: // time tip
				convertView = inflater.inflate(R.layout.item_msg_time, null);
				Holders.MsgCenterTimeHolder mMsgCenterTimeHolder = new Holders.MsgCenterTimeHolder(
						convertView);
				mMsgCenterTimeHolder.msgTime.setText(msg.getContent());
				convertView.setTag(R.string.msg_type_time_tip_text,
						mMsgCenterTimeHolder);
				break;

			case 1: // default
				convertView = inflater.inflate(R.layout.item_msg_default, null);
				Holders.MsgCenterDefaultHolder mMsgCenterDefaultHolder = new Holders.MsgCenterDefaultHolder(
						convertView);
				mMsgCenterDefaultHolder.msgTime.setText(msg.getTime());
				mMsgCenterDefaultHolder.msgContent.setText(msg.getContent());
				mMsgCenterDefaultHolder.lineTop.setVisibility(itemData
						.isShowTopLine() ? View.VISIBLE : View.INVISIBLE);
				mMsgCenterDefaultHolder.lineBottom.setVisibility(itemData
						.isShowBottomLine() ? View.VISIBLE : View.INVISIBLE);
				// The check state comes from checkedPositions rather than the recycled box, so a
				// reused view does not carry another row's tick.
				mMsgCenterDefaultHolder.checkMsg.setChecked(isPositionChecked(position));
				if (editMode) {
					mMsgCenterDefaultHolder.checkMsg.setVisibility(View.VISIBLE);
				}else {
					mMsgCenterDefaultHolder.checkMsg.setVisibility(View.GONE);
				}
				// An empty listener makes the row handle its own taps, so tapping the row body
				// does nothing.
				bindNoopClick(mMsgCenterDefaultHolder.layoutItem);
				setCategoryIcon(mMsgCenterDefaultHolder.iconType, msg);
				bindCheckBox(mMsgCenterDefaultHolder.checkMsg, itemData, position);
				convertView.setTag(R.string.msg_type_default_tip_text,
						mMsgCenterDefaultHolder);
				break;

			case 2: // with picture
				convertView = inflater.inflate(R.layout.item_msg_have_pic, null);
				Holders.MsgCenterHavePicHolder mMsgCenterHavePicHolder = new Holders.MsgCenterHavePicHolder(
						convertView);
				mMsgCenterHavePicHolder.msgTime.setText(msg.getTime());
				mMsgCenterHavePicHolder.msgContent.setText(msg.getContent());
				showImages(msg.getImages(), mMsgCenterHavePicHolder);
				bindPhotoClick(mMsgCenterHavePicHolder.layoutItem, msg);
				mMsgCenterHavePicHolder.lineTop
						.setVisibility(itemData.isShowTopLine() ? View.VISIBLE
								: View.INVISIBLE);
				mMsgCenterHavePicHolder.lineBottom
						.setVisibility(itemData.isShowBottomLine() ? View.VISIBLE
								: View.INVISIBLE);
				mMsgCenterHavePicHolder.checkMsg.setChecked(isPositionChecked(position));
				if (editMode) {
					mMsgCenterHavePicHolder.checkMsg.setVisibility(View.VISIBLE);
				}else {
					mMsgCenterHavePicHolder.checkMsg.setVisibility(View.GONE);
				}
				setCategoryIcon(mMsgCenterHavePicHolder.iconType, msg);
				bindCheckBox(mMsgCenterHavePicHolder.checkMsg, itemData, position);
				convertView.setTag(R.string.msg_type_have_pic,
						mMsgCenterHavePicHolder);
				break;

			case 3: // with allow / deny buttons
				convertView = inflater.inflate(R.layout.item_msg_have_botton,
						null);
				Holders.MsgCenterHaveBottonHolder mMsgCenterHaveBottonHolder = new Holders.MsgCenterHaveBottonHolder(
						convertView);
				mMsgCenterHaveBottonHolder.msgTime.setText(msg.getTime());
				mMsgCenterHaveBottonHolder.msgContent.setText(msg.getContent());
				// Deny and allow each get a listener that captures this row's data, starting the
				// reject or accept request for its event id.
				bindAllowDenyClick(mMsgCenterHaveBottonHolder.deny, false, itemData);
				bindAllowDenyClick(mMsgCenterHaveBottonHolder.allow, true, itemData);
				setCategoryIcon(mMsgCenterHaveBottonHolder.iconType, msg);
				bindNoopClick(mMsgCenterHaveBottonHolder.layoutItem);
				if (editMode) {
					mMsgCenterHaveBottonHolder.checkMsg.setVisibility(View.VISIBLE);
				}else {
					mMsgCenterHaveBottonHolder.checkMsg.setVisibility(View.GONE);
				}
				bindCheckBox(mMsgCenterHaveBottonHolder.checkMsg, itemData, position);
				mMsgCenterHaveBottonHolder.lineTop
						.setVisibility(itemData.isShowTopLine() ? View.VISIBLE
								: View.INVISIBLE);
				mMsgCenterHaveBottonHolder.lineBottom
						.setVisibility(itemData.isShowBottomLine() ? View.VISIBLE
								: View.INVISIBLE);
				convertView.setTag(R.string.msg_type_have_botton,
						mMsgCenterHaveBottonHolder);
				break;

			case 4: // sos
				convertView = inflater.inflate(R.layout.item_msg_sos, null);
				Holders.MsgCenterSosHolder mMsgCenterSosHolder = new Holders.MsgCenterSosHolder(
						convertView);
				mMsgCenterSosHolder.msgTime.setText(msg.getTime());
				mMsgCenterSosHolder.msgContent.setText(msg.getContent());
				mMsgCenterSosHolder.checkMsg.setChecked(isPositionChecked(position));
				mMsgCenterSosHolder.lineTop
						.setVisibility(itemData.isShowTopLine() ? View.VISIBLE
								: View.INVISIBLE);
				mMsgCenterSosHolder.lineBottom
						.setVisibility(itemData.isShowBottomLine() ? View.VISIBLE
								: View.INVISIBLE);
				if (editMode) {
					mMsgCenterSosHolder.checkMsg.setVisibility(View.VISIBLE);
				}else {
					mMsgCenterSosHolder.checkMsg.setVisibility(View.GONE);
				}
				bindVoiceClick(mMsgCenterSosHolder.layoutItem, mMsgCenterSosHolder.iconVoice, msg);
				bindCheckBox(mMsgCenterSosHolder.checkMsg, itemData, position);
				convertView.setTag(R.string.msg_type_sos, mMsgCenterSosHolder);
				break;
			case 5: // new alarm
				convertView = inflater.inflate(R.layout.item_msg_alarm, null);
				Holders.MsgCenterAlarmHolder mMsgNewAlarmHolder = new Holders.MsgCenterAlarmHolder(
						convertView);
				mMsgNewAlarmHolder.msgTime.setText(msg.getTime());
				mMsgNewAlarmHolder.msgContent.setText(msg.getContent());
				mMsgNewAlarmHolder.lineTop
						.setVisibility(itemData.isShowTopLine() ? View.VISIBLE
								: View.INVISIBLE);
				mMsgNewAlarmHolder.lineBottom
						.setVisibility(itemData.isShowBottomLine() ? View.VISIBLE
								: View.INVISIBLE);
				mMsgNewAlarmHolder.checkMsg.setChecked(isPositionChecked(position));
				if (editMode) {
					mMsgNewAlarmHolder.checkMsg.setVisibility(View.VISIBLE);
					
				}else {
					mMsgNewAlarmHolder.checkMsg.setVisibility(View.GONE);
				}
				setCategoryIcon(mMsgNewAlarmHolder.iconType, msg);
				bindNoopClick(mMsgNewAlarmHolder.layoutItem);
				bindCheckBox(mMsgNewAlarmHolder.checkMsg, itemData, position);
				convertView.setTag(R.string.msg_type_new_alarm,
						mMsgNewAlarmHolder);
				break;
			case 6: // invalid alarm
				// Uses the same layout and holder class as type 5, but stores the holder under a
				// separate tag key so the two types are never mixed on reuse.
				convertView = inflater.inflate(R.layout.item_msg_alarm, null);
				Holders.MsgCenterAlarmHolder mMsgInvalidAlarmHolder = new Holders.MsgCenterAlarmHolder(
						convertView);
				mMsgInvalidAlarmHolder.msgTime.setText(msg.getTime());
				mMsgInvalidAlarmHolder.msgContent.setText(msg.getContent());
				mMsgInvalidAlarmHolder.lineTop
						.setVisibility(itemData.isShowTopLine() ? View.VISIBLE
								: View.INVISIBLE);
				mMsgInvalidAlarmHolder.lineBottom
						.setVisibility(itemData.isShowBottomLine() ? View.VISIBLE
								: View.INVISIBLE);
				mMsgInvalidAlarmHolder.checkMsg.setChecked(isPositionChecked(position));
				if (editMode) {
					mMsgInvalidAlarmHolder.checkMsg.setVisibility(View.VISIBLE);
				}else {
					mMsgInvalidAlarmHolder.checkMsg.setVisibility(View.GONE);
				}
				setCategoryIcon(mMsgInvalidAlarmHolder.iconType, msg);
				bindNoopClick(mMsgInvalidAlarmHolder.layoutItem);
				bindCheckBox(mMsgInvalidAlarmHolder.checkMsg, itemData, position);
				convertView.setTag(R.string.msg_type_invalid_alarm,
						mMsgInvalidAlarmHolder);
				break;
			}
		} else {

			// The tag keys differ by type, so a recycled view holding a different type's holder
			// returns null here instead of a wrong cast.
			switch (type) {
			case 0:
				Holders.MsgCenterTimeHolder mMsgCenterTimeHolder = (Holders.MsgCenterTimeHolder) convertView
						.getTag(R.string.msg_type_time_tip_text);
				// With no holder under this key, a fresh layout is inflated and returned in place
				// of the recycled view.
				if (null == mMsgCenterTimeHolder) {
					convertView = inflater.inflate(R.layout.item_msg_time, null);
					mMsgCenterTimeHolder = new Holders.MsgCenterTimeHolder(convertView);
				}
				mMsgCenterTimeHolder.msgTime.setText(msg.getContent());
				break;

			case 1:
				Holders.MsgCenterDefaultHolder mMsgCenterDefaultHolder = (Holders.MsgCenterDefaultHolder) convertView
						.getTag(R.string.msg_type_default_tip_text);
				if (null == mMsgCenterDefaultHolder) {
					convertView = inflater.inflate(R.layout.item_msg_default,
							null);
					mMsgCenterDefaultHolder = new Holders.MsgCenterDefaultHolder(
							convertView);
				}
				mMsgCenterDefaultHolder.msgTime.setText(msg.getTime());
				mMsgCenterDefaultHolder.msgContent.setText(msg.getContent());
				mMsgCenterDefaultHolder.lineTop.setVisibility(itemData
						.isShowTopLine() ? View.VISIBLE : View.INVISIBLE);
				mMsgCenterDefaultHolder.lineBottom.setVisibility(itemData
						.isShowBottomLine() ? View.VISIBLE : View.INVISIBLE);
				mMsgCenterDefaultHolder.checkMsg.setChecked(isPositionChecked(position));
				if (editMode) {
					mMsgCenterDefaultHolder.checkMsg.setVisibility(View.VISIBLE);
				}else {
					mMsgCenterDefaultHolder.checkMsg.setVisibility(View.GONE);
				}
				bindNoopClick(mMsgCenterDefaultHolder.layoutItem);
				bindCheckBox(mMsgCenterDefaultHolder.checkMsg, itemData, position);
				setCategoryIcon(mMsgCenterDefaultHolder.iconType, msg);
				break;

			case 2:
				Holders.MsgCenterHavePicHolder mMsgCenterHavePicHolder = (Holders.MsgCenterHavePicHolder) convertView
						.getTag(R.string.msg_type_have_pic);
				if (null == mMsgCenterHavePicHolder) {
					convertView = inflater.inflate(R.layout.item_msg_have_pic,
							null);
					mMsgCenterHavePicHolder = new Holders.MsgCenterHavePicHolder(
							convertView);
				}
				mMsgCenterHavePicHolder.msgTime.setText(msg.getTime());
				mMsgCenterHavePicHolder.msgContent.setText(msg.getContent());
				mMsgCenterHavePicHolder.lineTop
						.setVisibility(itemData.isShowTopLine() ? View.VISIBLE
								: View.INVISIBLE);
				mMsgCenterHavePicHolder.lineBottom
						.setVisibility(itemData.isShowBottomLine() ? View.VISIBLE
								: View.INVISIBLE);
				mMsgCenterHavePicHolder.checkMsg.setChecked(isPositionChecked(position));
				if (editMode) {
					mMsgCenterHavePicHolder.checkMsg.setVisibility(View.VISIBLE);
				}else {
					mMsgCenterHavePicHolder.checkMsg.setVisibility(View.GONE);
				}
				showImages(msg.getImages(), mMsgCenterHavePicHolder);
				bindPhotoClick(mMsgCenterHavePicHolder.layoutItem, msg);
				setCategoryIcon(mMsgCenterHavePicHolder.iconType, msg);
				bindCheckBox(mMsgCenterHavePicHolder.checkMsg, itemData, position);
				break;

			case 3:
				Holders.MsgCenterHaveBottonHolder mMsgCenterHaveBottonHolder = (Holders.MsgCenterHaveBottonHolder) convertView
						.getTag(R.string.msg_type_have_botton);
				if (null == mMsgCenterHaveBottonHolder) {
					convertView = inflater.inflate(R.layout.item_msg_have_botton,
							null);
					mMsgCenterHaveBottonHolder = new Holders.MsgCenterHaveBottonHolder(
							convertView);
				}
				mMsgCenterHaveBottonHolder.msgTime.setText(msg.getTime());
				mMsgCenterHaveBottonHolder.msgContent.setText(msg.getContent());
				mMsgCenterHaveBottonHolder.lineTop
						.setVisibility(itemData.isShowTopLine() ? View.VISIBLE
								: View.INVISIBLE);
				mMsgCenterHaveBottonHolder.lineBottom
						.setVisibility(itemData.isShowBottomLine() ? View.VISIBLE
								: View.INVISIBLE);			
				setCategoryIcon(mMsgCenterHaveBottonHolder.iconType, msg);
				bindAllowDenyClick(mMsgCenterHaveBottonHolder.deny, false, itemData);
			    bindAllowDenyClick(mMsgCenterHaveBottonHolder.allow, true, itemData);
			    bindNoopClick(mMsgCenterHaveBottonHolder.layoutItem);
				mMsgCenterHaveBottonHolder.checkMsg.setChecked(isPositionChecked(position));
				if (editMode) {
					mMsgCenterHaveBottonHolder.checkMsg.setVisibility(View.VISIBLE);
				}else {
					mMsgCenterHaveBottonHolder.checkMsg.setVisibility(View.GONE);
				}
			    bindCheckBox(mMsgCenterHaveBottonHolder.checkMsg, itemData, position);
				break;

			case 4:
				Holders.MsgCenterSosHolder mMsgCenterSosHolder = (Holders.MsgCenterSosHolder) convertView
						.getTag(R.string.msg_type_sos);
				if (null == mMsgCenterSosHolder) {
					convertView = inflater.inflate(R.layout.item_msg_sos, null);
					mMsgCenterSosHolder = new Holders.MsgCenterSosHolder(convertView);
				}
				mMsgCenterSosHolder.msgTime.setText(msg.getTime());
				mMsgCenterSosHolder.msgContent.setText(msg.getContent());
				mMsgCenterSosHolder.lineTop
						.setVisibility(itemData.isShowTopLine() ? View.VISIBLE
								: View.INVISIBLE);
				mMsgCenterSosHolder.lineBottom
						.setVisibility(itemData.isShowBottomLine() ? View.VISIBLE
								: View.INVISIBLE);
				mMsgCenterSosHolder.checkMsg.setChecked(isPositionChecked(position));
				if (editMode) {
					mMsgCenterSosHolder.checkMsg.setVisibility(View.VISIBLE);
				}else {
					mMsgCenterSosHolder.checkMsg.setVisibility(View.GONE);
				}
				bindVoiceClick(mMsgCenterSosHolder.layoutItem,mMsgCenterSosHolder.iconVoice,msg);
				bindCheckBox(mMsgCenterSosHolder.checkMsg, itemData, position);
				break;
			case 5:
				Holders.MsgCenterAlarmHolder mMsgNewAlarmHolder = (Holders.MsgCenterAlarmHolder) convertView
						.getTag(R.string.msg_type_new_alarm);
				if (null == mMsgNewAlarmHolder) {
					convertView = inflater.inflate(R.layout.item_msg_alarm,
							null);
					mMsgNewAlarmHolder = new Holders.MsgCenterAlarmHolder(convertView);
				}
				mMsgNewAlarmHolder.msgTime.setText(msg.getTime());
				mMsgNewAlarmHolder.msgContent.setText(msg.getContent());
				mMsgNewAlarmHolder.lineTop
						.setVisibility(itemData.isShowTopLine() ? View.VISIBLE
								: View.INVISIBLE);
				mMsgNewAlarmHolder.lineBottom
						.setVisibility(itemData.isShowBottomLine() ? View.VISIBLE
								: View.INVISIBLE);
				mMsgNewAlarmHolder.checkMsg.setChecked(isPositionChecked(position));
				if (editMode) {
					mMsgNewAlarmHolder.checkMsg.setVisibility(View.VISIBLE);
					
				}else {
					mMsgNewAlarmHolder.checkMsg.setVisibility(View.GONE);
				}
				setCategoryIcon(mMsgNewAlarmHolder.iconType, msg);
				bindNoopClick(mMsgNewAlarmHolder.layoutItem);
				bindCheckBox(mMsgNewAlarmHolder.checkMsg, itemData, position);
				break;
			case 6:
				Holders.MsgCenterAlarmHolder mMsgInvalidAlarmHolder = (Holders.MsgCenterAlarmHolder) convertView
						.getTag(R.string.msg_type_invalid_alarm);
				if (null == mMsgInvalidAlarmHolder) {
					convertView = inflater.inflate(R.layout.item_msg_alarm,
							null);
					mMsgInvalidAlarmHolder = new Holders.MsgCenterAlarmHolder(
							convertView);
				}
				mMsgInvalidAlarmHolder.msgTime.setText(msg.getTime());
				mMsgInvalidAlarmHolder.msgContent.setText(msg.getContent());
				mMsgInvalidAlarmHolder.lineTop
						.setVisibility(itemData.isShowTopLine() ? View.VISIBLE
								: View.INVISIBLE);
				mMsgInvalidAlarmHolder.lineBottom
						.setVisibility(itemData.isShowBottomLine() ? View.VISIBLE
								: View.INVISIBLE);
				mMsgInvalidAlarmHolder.checkMsg.setChecked(isPositionChecked(position));
				if (editMode) {
					mMsgInvalidAlarmHolder.checkMsg.setVisibility(View.VISIBLE);
				}else {
					mMsgInvalidAlarmHolder.checkMsg.setVisibility(View.GONE);
				}
				setCategoryIcon(mMsgInvalidAlarmHolder.iconType, msg);
				bindNoopClick(mMsgInvalidAlarmHolder.layoutItem);
				bindCheckBox(mMsgInvalidAlarmHolder.checkMsg, itemData, position);
				break;
			}
		}
		return convertView;
	}
	
	/**
	 * A position with no entry returns a null Boolean, whose unboxing throws; the catch turns that
	 * case into false.
	 */
	private boolean isPositionChecked(int position) {
		boolean isChecked = false;
		try {
			isChecked = checkedPositions.get(position);
		} catch (Exception e) {
		}
		return isChecked;
	}
	
	/**
	 * A click listener, not a check-change listener, so setChecked during binding does not toggle
	 * the selection; position and data are captured per bind.
	 */
	private void bindCheckBox(CheckBox checkMsg, final MsgData msgData, final int position) {
		if (null != checkMsg) {
			checkMsg.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					toggleChecked(position, msgData);
				}
			});
		}
	}
	
	/**
	 * Example: checking position 3 adds 3 to the map and the row to the list; clicking it again
	 * removes both, leaving the count at zero.
	 */
	private void toggleChecked(int position, MsgData msgData) {
		boolean isChecked = isPositionChecked(position);
		if (isChecked) {
			checkedMsgs.remove(msgData);
			checkedPositions.remove(position);
		}else {
			checkedPositions.put(position, !isChecked);
			checkedMsgs.add(msgData);
		}
		notifyCheckedCount(!isChecked);
	}
	
	/**
	 * Reports only edges: the first check (count 0 to 1) fires changed(true), and removing the
	 * last (count 1 to 0) fires changed(false); checks in between fire nothing.
	 */
	private void notifyCheckedCount(boolean check) {
		int count = checkedPositions.size();
		if (check && count == 1) {
			if (null != checkStateListener) {
				checkStateListener.changed(true, tabType);
			}
		}else if (!check && count == 0){
			if (null != checkStateListener) {
				checkStateListener.changed(false, tabType);
			}
		}
	}
	
	/**
	 * Gives the row a listener that does nothing, so the row consumes the tap.
	 */
	private void bindNoopClick(View layoutItem) {
		if (null != layoutItem) {
			layoutItem.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
				}
			});
		}
	}

	/**
	 * Logs an analytics event on every tap, then opens the picture review only if hasNoImages
	 * finds every url non-empty; otherwise it shows a toast.
	 */
	private void bindPhotoClick(View layoutItem, final Msg msg) {
		if (null != layoutItem && null != msg) {
			layoutItem.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					MobclickAgent.onEvent(context, "message_photo_click");
					ArrayList<String> imgUrls = msg.getImages();
					if (!hasNoImages(imgUrls)) {
						IntentUtil.showPicReviewActivity(context, imgUrls);
					} else {
						Toaster.show(R.string.picture_null);
					}
				}
			});
		}

	}
	
	// True when the list is null or empty, or when any of its urls is empty.
	private boolean hasNoImages(List<String> imgUrls) {
		if (null == imgUrls || imgUrls.isEmpty()) {
			return true;
		}else {
			for (String url : imgUrls) {
				if (TextUtils.isEmpty(url)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * The isAllow flag chosen at bind time decides which request runs; a null view or data leaves
	 * the view without a listener.
	 */
	private void bindAllowDenyClick(View clickLy, final boolean isAllow, final MsgData msgData) {
		if (null != clickLy && null != msgData) {
			clickLy.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (isAllow) {
						acceptBind(msgData);
					}else {
						rejectBind(msgData);
					}
				}
			});
		}
	}

	private void showImages(ArrayList<String> avatarUrls,
			Holders.MsgCenterHavePicHolder mMsgCenterHavePicHolder) {
		// A null or empty list hides the image view.
		if (null != avatarUrls && !avatarUrls.isEmpty()) {
			loadImage(avatarUrls.get(0), mMsgCenterHavePicHolder.showImageOne);
		} else {
			mMsgCenterHavePicHolder.showImageOne.setVisibility(View.GONE);
		}
	}

	/**
	 * Only an empty url or a null view skips loading; in that case the view's visibility is left
	 * as it was.
	 */
	private void loadImage(String url, ImageView imgView) {
		if (!TextUtils.isEmpty(url) && null != imgView) {
			imgView.setVisibility(View.VISIBLE);
			ImageLoaderUtils.displayAvatarOptions(url, imgView,
					ImageLoaderUtils.getImageOptions(R.drawable.img_message_pic));
		}
	}
	
	/**
	 * A tap with no voice urls shows a toast; otherwise any clip in progress is stopped first so
	 * only one icon animates at a time.
	 */
	private void bindVoiceClick(View layoutClick, final ImageView icon, final Msg msg) {
		if (null != layoutClick && null != icon) {
			layoutClick.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (null != msg && null != msg.getVoices() && !msg.getVoices().isEmpty()) {
						stopVoice();
						playingVoiceIcon = icon;
						//play animation
						icon.setImageResource(R.anim.sos_voice);
						// Setting the animation resource makes the image drawable an
						// AnimationDrawable, which the cast depends on; setOneShot(false) keeps it
						// looping until a clip completes.
						final AnimationDrawable drawable = (AnimationDrawable)icon.getDrawable();
						drawable.setOneShot(false);
						drawable.start();
						// Each url is handed to BeepUtil.play in turn, and each completion resets
						// the icon to its still frame and stops the animation.
						for (String voiceUrl : msg.getVoices()) {
							BeepUtil.play(voiceUrl, new BeepUtil.CompletionListener() {

								@Override
								public void onCompletion() {
									icon.setImageResource(R.drawable.sos_voice_03);
									drawable.stop();
								}
							});
						}
					}else {
						Toaster.show(R.string.no_sound);
					}
				}
			});
		}
	}
	
	/**
	 * Resets the icon before stopping playback; if no voice has been started yet, nothing happens.
	 */
	public void stopVoice() {
		if (null != playingVoiceIcon) {
			playingVoiceIcon.setImageResource(R.drawable.sos_voice_03);
			BeepUtil.stopPlay();
		}
	}

	/**
	 * Maps the message category to a drawable, grouping several categories on one icon; an
	 * unlisted category gets the unknown icon.
	 */
	private void setCategoryIcon(ImageView iconType, Msg msg) {
		if (null != iconType && null != msg) {
			try {
				int viewId;
				switch (msg.getCategory()) {
				case 1:
					viewId = R.drawable.icon_message_senor;
					break;
				case 4:
					viewId = R.drawable.icon_message_noise;
					break;
				case 5:
				case 58:
				case 66:
				case 67:
				case 68:
				case 70:
				case 71:
				case 72:
				case 73:
				case 74:
				case 75:
				case 76:
					viewId = R.drawable.icon_message_member;
					break;
				case 6:
					viewId = R.drawable.icon_message_alarm;
					break;
				case 9:
					viewId = R.drawable.icon_message_move;
					break;
				case 50:
				case 53:
					viewId = R.drawable.icon_message_battery;
					break;
				case 54:
					viewId = R.drawable.icon_message_offline;
					break;
				case 56:
					viewId = R.drawable.icon_message_wifi_off;
					break;
				case 57:
					viewId = R.drawable.icon_message_sim;
					break;
				case 61:
				case 63:
					viewId = R.drawable.icon_message_secure;
					break;
				case 62:
				case 64:
					viewId = R.drawable.icon_message_withdraw;
					break;
				case 78:
					// Category 78 picks its icon from the unread value, matching getItemViewType,
					// which splits the same category into types 5 and 6.
					if (msg.getUnread() == 0) {
						viewId = R.drawable.icon_message_clock;
					}else {
						viewId = R.drawable.icon_message_clock_disable;
					}
					break;
				case 83:
					viewId = R.drawable.icon_message_wifi_on;
					break;
				case 1013:
					viewId = R.drawable.icon_message_sim;
					break;
				default:
					viewId = R.drawable.icon_message_unknown;
					break;
				}
				iconType.setImageResource(viewId);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Example: category 5 with unread 0 gives type 3, the row with buttons; once updateMsgState
	 * sets unread to 4 or 5, the same row becomes type 1.
	 */
	@Override
	public int getItemViewType(int position) {
		try {
			Msg msg = msgDataList.get(position).getMsg();
			switch (msg.getCategory()) {
			// Category -1 marks a time-tip row, drawn by type 0.
			case -1:
				return 0;
			case 1:
				return 1;
			case 5:
				// bind request: buttons until it has been allowed (4) or denied (5)
				int feedback = msg.getUnread();
				return 4 == feedback || 5 == feedback ? 1 : 3;
			case 6:
				return 4;
			case 9:
				return 2;
			case 78:
				if (msg.getUnread() == 0) {
					return 5;
				} else {
					return 6;
				}
			default:
				return 1;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Any exception, such as a missing Msg, falls back to type 0, the time-tip layout.
		return 0;
	}

	@Override
	public int getViewTypeCount() {
		// Must cover every value getItemViewType returns, 0 through 6, or the list's view
		// recycling would receive an out-of-range type.
		return 7;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	/**
	 * Sends the reject for the message's event id; only on success is the message state updated,
	 * with action 161.
	 */
	private void rejectBind(final MsgData msgData) {
		final BindMasterReject req = new BindMasterReject();
		req.setReqId(msgData.getMsg().getEventId());
		TaskUtils.execute(new BindMasterRejectTask(context,
				new OnTaskExecuteListener() {
					@Override
					public void onPreExecute() {
						super.onPreExecute();
					}

					@Override
					public void onSucceed(Object t) {
						super.onSucceed(t);
						updateMsgState(msgData, 161);
					}

					@Override
					public void onFailed(Throwable t) {
						super.onFailed(t);
						// -314 gets its own text; a code with no known text from ErrorCodeData
						// shows the generic failure; any other code shows its own text. Without an
						// ApiException the generic failure is shown.
						ApiException apiException = Util.getApiException(t);
						if (apiException != null) {
							if (-314 == apiException.getErrorCode()) {
								Toaster.show(R.string.handle_fail_deny_aready_bind);
							} else if (TextUtils.isEmpty(ErrorCodeData
									.getErrorMsg(apiException.getErrorCode()))) {
								Toaster.show(R.string.handle_fail);
							} else if (-319 == apiException.getErrorCode()) {
								Toaster.show(ErrorCodeData
										.getErrorMsg(-319));
							} else {
								Toaster.show(ErrorCodeData
										.getErrorMsg(apiException.getErrorCode()));
							}
						} else {
							Toaster.show(R.string.handle_fail);
						}
					}
				}), req);
	}

	/**
	 * Mirrors rejectBind with the accept request and action 160; its -314 case uses the
	 * allow-specific string.
	 */
	private void acceptBind(final MsgData msgData) {
		final BindMasterAccept req = new BindMasterAccept();
		req.setReqId(msgData.getMsg().getEventId());
		TaskUtils.execute(new BindMasterAcceptTask(context,
				new OnTaskExecuteListener() {
					@Override
					public void onPreExecute() {
						super.onPreExecute();
					}

					@Override
					public void onSucceed(Object t) {
						super.onSucceed(t);
						updateMsgState(msgData, 160);
					}

					@Override
					public void onFailed(Throwable t) {
						super.onFailed(t);
						ApiException apiException = Util.getApiException(t);
						if (apiException != null) {
							if (-314 == apiException.getErrorCode()) {
								Toaster.show(R.string.handle_fail_allow_aready_bind);
							} else if (TextUtils.isEmpty(ErrorCodeData
									.getErrorMsg(apiException.getErrorCode()))) {
								Toaster.show(R.string.handle_fail);
							} else if (-319 == apiException.getErrorCode()) {
								Toaster.show(ErrorCodeData
										.getErrorMsg(-319));
							} else {
								Toaster.show(ErrorCodeData
										.getErrorMsg(apiException.getErrorCode()));
							}
						} else {
							Toaster.show(R.string.handle_fail);
						}
					}
				}), req);

	}

	// action 160 = accepted, 161 = rejected; the message state becomes 4, 5 or 6
	private void updateMsgState(final MsgData msgData, final int action) {
		// The state sent to the server is 4 for action 160 and 5 for 161 or 162; any other action
		// leaves it unset.
		final UpdateMsgStateReq req = new UpdateMsgStateReq();
		if (160 == action) {
			req.setState(4);
		} else if (161 == action) {
			req.setState(5);
		} else if (162 == action) {
			req.setState(5);
		}
		// The server request is keyed by message id, while the bind request before it used the
		// event id.
		req.setMid(msgData.getMsgId());
		TaskUtils.execute(new UpdateMsgStateTask(context,
				new OnTaskExecuteListener() {

					@Override
					public void onSucceed(Object t) {
						super.onSucceed(t);
						try {
							Toaster.show(R.string.handle_success);
							MLog.logd("UpdateMsgStateTask onSucceed");
							// Holds the new unread value, not a list position; it stays -1 for an
							// unknown action, which stops the cache match below.
							int position = -1;
							if (160 == action) {
								msgData.getMsg().setUnread(4);
								position = 4;
							} else if (161 == action) {
								msgData.getMsg().setUnread(5);
								position = 5;
							} else if (162 == action) {
								msgData.getMsg().setUnread(6);
								position = 6;
							}
							// The unread value has already changed, so the redraw moves a
							// bind-request row from type 3 to type 1 and its buttons disappear.
							notifyDataSetChanged();
							// 更新缓存
							Map<String, List<MsgData>> cacheMap = AccountUtil
									.getMsgCacheMap();
							// Finds the same message by id in this tab's cached list, sets its
							// unread value and writes the whole map back; a missing list or any
							// other exception is printed, and the on-screen change stays.
							if (cacheMap != null) {
								List<MsgData> cache = cacheMap
										.get(buildCacheKey(tabType));
								MsgData msg1 = null;
								Iterator<MsgData> it = cache.iterator();
								while (it.hasNext()) {
									msg1 = it.next();
									if (msgData.getMsgId() == msg1.getMsgId()
											&& position != -1) {
										msg1.getMsg().setUnread(position);
										AccountUtil.setMsgCacheMap(cacheMap);
										break;
									}
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailed(Throwable t) {
						super.onFailed(t);
						Toaster.show(R.string.handle_fail);
						MLog.logd("UpdateMsgStateTask onFailed");
					}

				}), req);
	}

	/**
	 * Example: master id 12 with tabType 2 gives "12-2"; for tabType -1 the key stays empty.
	 */
	private String buildCacheKey(int tabType) {
		String key = "";
		if (tabType != -1) {
			key = AccountUtil.getCurrentMasterId() + "-" + tabType;
		}
		return key;
	}
	
	/**
	 * With nothing checked no request is sent; otherwise the ids of checkedMsgs go out in one
	 * DeleteMsgReq.
	 */
	public void deleteMsg() {
		if (null != checkedMsgs && !checkedMsgs.isEmpty()) {
			final List<Integer> msgIds = new ArrayList<Integer>();
			for (MsgData mdata : checkedMsgs) {
				msgIds.add(mdata.getMsgId());
			}
			final DeleteMsgReq req = new DeleteMsgReq();
			req.setMidList(msgIds);
			TaskUtils.execute(new DeleteMsgTask(context, new OnTaskExecuteListener() {
				
				// Created along with the listener, shown in onPreExecute and hidden in both
				// onSucceed and onFailed.
				ProgressView progressView = new ProgressView(context, R.string.del_msging);
				
				@Override
				public void onSucceed(Object t) {
					super.onSucceed(t);
					progressView.hide();
					Toaster.show(R.string.del_msg_succ);
					MobclickAgent.onEvent(context, "message_delete");
					// The listener gets checkedMsgs itself, which is cleared right after the
					// callbacks return, so a listener that keeps the reference will find it empty.
					if (null != delMsgListener) {
						if (null != checkedMsgs && !checkedMsgs.isEmpty()) {
							delMsgListener.delMsgs(checkedMsgs);
						}
					}
					if (null != delMsgResListener) {
						delMsgResListener.success();
					}
					// Both selection collections are cleared only after success; editMode is left
					// as it is.
					checkedMsgs.clear();
					checkedPositions.clear();
				}
				
				@Override
				public void onPreExecute() {
					super.onPreExecute();
					progressView.show();
				}
				
				@Override
				public void onFailed(Throwable t) {
					// On failure the checks are kept, so the user can retry the delete with the
					// same selection.
					super.onFailed(t);
					progressView.hide();
					Toaster.show(R.string.del_msg_fail);
					if (null != delMsgResListener) {
						delMsgResListener.fail();
					}
				}
			}), req);
		}
	}
	
	public void setOnDelMsgListener(OnDelMsgListener delMsgListener) {
		this.delMsgListener = delMsgListener;
	}

	/**
	 * Called after a successful delete with the rows that were checked, so the owner can drop them
	 * from its data.
	 */
	public interface OnDelMsgListener {
		public void delMsgs(List<MsgData> checkedMsgs);
	}

	/**
	 * Reports the delete outcome after the progress view is hidden and the toast is shown.
	 */
	public interface OnDelMsgResListener {
		public void success();

		public void fail();
	}

	/**
	 * Receives whether any row is now checked, plus the adapter's tab, only when the checked count
	 * moves between zero and one.
	 */
	public interface CheckStateChanged {
		public void changed(boolean hasChecked, int tabType);
	}
}
