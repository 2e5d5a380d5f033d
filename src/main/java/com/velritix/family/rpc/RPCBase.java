package com.velritix.family.rpc;

import android.content.Context;
import android.content.Intent;

import com.velritix.family.AppConfig;
import com.velritix.family.Base;
import com.velritix.family.model.data.ErrorCodeData;
import com.velritix.family.model.data.JuanRspData;
import com.velritix.family.rpc.exception.ApiException;
import com.velritix.family.rpc.exception.RpcException;
import com.velritix.family.util.JsonUtil;
import com.velritix.family.util.MLog;
import com.velritix.family.util.NetworkUtil;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

/**
 * Posts a request body to Base.URL_HOST + path and checks the {result, msg, data} envelope of the
 * reply. The body is returned only when result is 0.
 */
public class RPCBase {
	private static final String TAG = "RPCBase";

	private static final int CODE_MASTER_NOT_BIND = -312;

	protected Context mContext;

	protected String execute(String path, HttpEntity entity)
			throws ConnectTimeoutException, RpcException, ApiException,
			UnsupportedEncodingException {
		return execute(path, entity, false);
	}

	/**
	 * @param ignoreNotBind true when the caller handles -312 itself, so no macNotBind broadcast
	 *                      is sent
	 */
	protected String execute(String path, HttpEntity entity, boolean ignoreNotBind)
			throws ConnectTimeoutException, RpcException, ApiException,
			UnsupportedEncodingException {
		return post(path, entity, ignoreNotBind, AppConfig.HTTP_TIMEOUT_CONNECTION,
				AppConfig.HTTP_TIMEOUT_SOCKET);
	}

	protected String executeLongTime(String path, HttpEntity entity)
			throws ConnectTimeoutException, RpcException, ApiException,
			UnsupportedEncodingException {
		return post(path, entity, false, AppConfig.HTTP_TIMEOUT_CONNECTION_LONG_TIME,
				AppConfig.HTTP_TIMEOUT_SOCKET_LONG_TIME);
	}

	private String post(String path, HttpEntity entity, boolean ignoreNotBind,
			int connectTimeout, int socketTimeout)
			throws ConnectTimeoutException, RpcException, ApiException,
			UnsupportedEncodingException {
		if (!NetworkUtil.isNetworkAvailable(mContext)) {
			ApiException e = new ApiException();
			e.setServerError(ErrorCodeData.NET_BAD_CODE,
					ErrorCodeData.getErrorMsg(ErrorCodeData.NET_BAD_CODE));
			throw e;
		}

		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, connectTimeout);
		HttpConnectionParams.setSoTimeout(params, socketTimeout);
		DefaultHttpClient client = new DefaultHttpClient(params);
		HttpPost post = new HttpPost(Base.URL_HOST + path);
		post.setEntity(entity);

		String body;
		try {
			HttpResponse response = client.execute(post);
			int status = response.getStatusLine().getStatusCode();
			if (status != HttpStatus.SC_OK) {
				MLog.loge(TAG, path + " http status " + status);
				throw new RpcException(status);
			}
			body = EntityUtils.toString(response.getEntity(), "utf-8");
		} catch (ConnectTimeoutException e) {
			throw e;
		} catch (IOException e) {
			MLog.loge(TAG, path + " failed", e);
			throw new RpcException(e);
		} finally {
			client.getConnectionManager().shutdown();
		}

		JuanRspData rsp = JsonUtil.getObject(body, JuanRspData.class);
		if (rsp == null) {
			throw new RpcException("no envelope in reply to " + path);
		}
		MLog.logd(TAG, path + " result " + rsp.getResult());
		if (rsp.getResult() != ErrorCodeData.SUCCESS_CODE) {
			if (rsp.getResult() == ErrorCodeData.TOKEN_IS_INVALIDATE_OR_TIMEOUT_CODE) {
				mContext.sendBroadcast(new Intent("com.velritix.action.token.timeout"));
			} else if (rsp.getResult() == CODE_MASTER_NOT_BIND && !ignoreNotBind) {
				mContext.sendBroadcast(new Intent("com.velritix.action.receiver.macNotBind"));
			}
			ApiException e = new ApiException(rsp.getMsg());
			e.setServerError(rsp.getResult(), rsp.getMsg());
			throw e;
		}
		return body;
	}
}
