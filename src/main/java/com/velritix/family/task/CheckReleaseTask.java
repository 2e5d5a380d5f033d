/*
 * Sends an UpdateReq through RPCHelper.checkRelease and stores the reply, parsed as
 * CheckReleaseResult, in object. It returns true when both steps finish.
 */
package com.velritix.family.task;

import android.content.Context;

import com.velritix.family.model.CheckReleaseResult;
import com.velritix.family.model.UpdateReq;
import com.velritix.family.rpc.RPCHelper;
import com.velritix.family.util.JsonUtil;

/**
 * 获取是否有更新版本
 */
public class CheckReleaseTask extends CommonTask
{

    private Context context;
    private RPCHelper rpcHelper;

    public CheckReleaseTask( Context context, OnTaskExecuteListener listener )
    {
        super( listener );
        this.context = context;
    }

    @Override
    protected Boolean doInBackground( Object... param )
    {

        if (rpcHelper == null)
        {
            // Obtained on the first run and kept for this task instance.
            rpcHelper = RPCHelper.getInstance( context );
        }
        try
        {
            UpdateReq releaseInfo = (UpdateReq) param[0];
            String result = rpcHelper.checkRelease( releaseInfo );
            object = (CheckReleaseResult) JsonUtil.getObject( result, CheckReleaseResult.class );
            return true;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            // Network, cast and parse errors all land here: the exception is printed, kept in
            // excption, and false is returned.
            excption = e;
        }
        return false;
    }
}
