/*
 * When started with a serialized MsgData, the service first cancels notification 102 and then
 * sends a BindMasterAccept request on a background task. Only when that task succeeds does it send
 * a second request that sets the message state to 4. If the accept request fails, a handle_fail
 * toast is shown and the state update is skipped. Neither task stops the service, and onBind
 * returns null.
 */
package com.velritix.family.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.velritix.family.R;
import com.velritix.family.model.BindMasterAccept;
import com.velritix.family.model.UpdateMsgStateReq;
import com.velritix.family.model.data.MsgData;
import com.velritix.family.task.BindMasterAcceptTask;
import com.velritix.family.task.OnTaskExecuteListener;
import com.velritix.family.task.UpdateMsgStateTask;
import com.velritix.family.util.NotifyUtil;
import com.velritix.family.util.TaskUtils;
import com.velritix.family.util.Toaster;

/**
 * 同意绑定主控设备请求,后台服务
 */
public class AllowBindService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * 同意主控绑定请求
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent returns at once, so nothing is cancelled or sent.
        if (null == intent) {
            return super.onStartCommand(intent, flags, startId);
        }
        final MsgData msgData = (MsgData) intent.getSerializableExtra("EXTRA_MSG_DATA");
        cancelNotification();
        //1.发送同意绑定消息
        acceptBind(msgData);
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * 同意绑定
     */
    private void acceptBind(final MsgData msgData) {
        BindMasterAccept bindMasterAccept = new BindMasterAccept();
        // If there is no MsgData or no inner message, the accept request is still sent, only
        // without a request id.
        if (null != msgData && null != msgData.getMsg()) {
            bindMasterAccept.setReqId(msgData.getMsg().getEventId());
        }

        BindMasterAcceptTask bindMasterAcceptTask = new BindMasterAcceptTask(this, new OnTaskExecuteListener() {
            @Override
            public void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            public void onSucceed(Object obj) {
                super.onSucceed(obj);
                //发送成功,更新通知状态
                updateMsgState(msgData);
            }

            @Override
            public void onFailed(Throwable e) {
                super.onFailed(e);
                Toaster.show(R.string.handle_fail);
            }
        });
        TaskUtils.execute(bindMasterAcceptTask, bindMasterAccept);
    }
    /**
     * 已阅消息
     */
    private void updateMsgState(final MsgData msgData) {
        UpdateMsgStateReq updateMsgState = new UpdateMsgStateReq();
        // The request and the cached in-memory message both get the same value 4, so the local
        // msgData stays in step with what is sent.
        updateMsgState.setState(4);
        msgData.getMsg().setUnread(4);
        //更新状态
        updateMsgState.setMid(msgData.getMsgId());
        // A null listener means the outcome of this update is never observed.
        UpdateMsgStateTask mUpdateMsgStateTask = new UpdateMsgStateTask(this, null);
        TaskUtils.execute(mUpdateMsgStateTask, updateMsgState);
    }

    private void cancelNotification() {
        NotifyUtil.mNotificationManager.cancel(102);
    }
}
