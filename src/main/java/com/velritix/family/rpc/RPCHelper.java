/*
 * Sends the app's requests to a remote service and returns the service's reply as a raw string.
 * Most methods wrap the caller's model object in a JuanHttp envelope tagged with an action name,
 * turn it into JSON with JsonUtil, and post it as a UTF-8 body to a path through the execute
 * methods inherited from RPCBase. Many paths are shared by several methods, so the action string
 * is what tells those requests apart. A few methods differ: checkUpdate builds its JSON by hand
 * from device and account state, sendMasterCmd and eventReceipt send their argument without an
 * envelope, and two upload methods send multipart bodies. One instance is created lazily on the
 * first getInstance call, and every later call reuses it.
 */
package com.velritix.family.rpc;

import android.content.Context;
import android.text.TextUtils;

import com.velritix.family.model.AppControlReq;
import com.velritix.family.model.CheckAnimUpdateReq;
import com.velritix.family.model.ControlDefenceReq;
import com.velritix.family.model.DelRemindReq;
import com.velritix.family.model.DeleteMsgReq;
import com.velritix.family.model.GetChatResponseReq;
import com.velritix.family.model.GetQrInfoReq;
import com.velritix.family.model.InsuranceReq;
import com.velritix.family.model.MacSetwifiReq;
import com.velritix.family.model.ResetWifiMacReq;
import com.velritix.family.model.ResponseDelReq;
import com.velritix.family.model.ResponseListReq;
import com.velritix.family.model.ResponseSaveReq;
import com.velritix.family.model.SecurityTimeReq;
import com.velritix.family.model.SetLevelReq;
import com.velritix.family.model.TransManagerReq;
import com.velritix.family.model.UpdateMsgStateReq;
import com.velritix.family.model.UpdateReq;
import com.velritix.family.model.UploadFile;
import com.velritix.family.model.WifiChangeReq;
import com.velritix.family.model.data.JuanHttp;
import com.velritix.family.model.data.JuanHttpMasterCmd;
import com.velritix.family.model.data.JuanReqBaseData;
import com.velritix.family.model.data.JuanReqData;
import com.velritix.family.model.data.LoginData;
import com.velritix.family.model.data.Register;
import com.velritix.family.model.data.WifiConfigDataReq;
import com.velritix.family.rpc.exception.ApiException;
import com.velritix.family.rpc.exception.RpcException;
import com.velritix.family.util.AccountUtil;
import com.velritix.family.util.JsonUtil;
import com.velritix.family.util.MLog;
import com.velritix.family.util.NetworkUtil;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no per-request state of its own. Each call builds a fresh body and hands it to the
 * inherited execute, executeLongTime or three-argument execute. Callers must be ready for the
 * connection, RPC and API exceptions those calls declare.
 */
public class RPCHelper extends RPCBase {
	/**
	 * Stays null until the first getInstance call. After that it holds the one helper that every
	 * caller shares for the life of the process.
	 */
	private static RPCHelper instance;

	/**
	 * The context argument matters only on the first call, which creates the helper. Later calls
	 * return the existing instance and ignore the context they are given. Storing the application
	 * context keeps the long-lived helper from holding on to the caller's own context.
	 */
	public static RPCHelper getInstance(Context context) {
		if (null == instance) {
			instance = new RPCHelper(context.getApplicationContext());
		}

		return instance;
	}

	/**
	 * Private, so instances come only through getInstance. It fills the inherited mContext field
	 * that RPCBase uses.
	 */
	private RPCHelper(Context ctx) {
		mContext = ctx;
	}

	/**
	 * 检查更新
	 * 
	 * @param req
	 * @return
	 * @throws ConnectTimeoutException
	 * @throws RpcException
	 * @throws ApiException
	 * @throws UnsupportedEncodingException
	 */
	public String checkRelease(UpdateReq req)
			throws ConnectTimeoutException, RpcException, ApiException,
			UnsupportedEncodingException {
		// Sends the same action to the same path as checkUpdate. Here the data object comes from
		// the caller's UpdateReq model rather than being gathered from the device.
		JuanHttp dto = new JuanHttp();
		dto.setAction("AppUpdate/getUpdateInfo");
		dto.setData(req);
		String bodyContent = JsonUtil.toJsonString(dto);
		// StringEntity's charset constructor throws UnsupportedEncodingException, which is why
		// this method and all the others declare it. The whole result is whatever execute returns.
		return execute("/update/checkupdate", new StringEntity(bodyContent,
				"utf-8"));
	}

	/**
	 * 检查更新
	 * 
	 * @param vcode
	 * @param context
	 * @return
	 * @throws ConnectTimeoutException
	 * @throws RpcException
	 * @throws ApiException
	 * @throws UnsupportedEncodingException
	 */
	public String checkUpdate(String vcode, Context context)
			throws ConnectTimeoutException, RpcException, ApiException,
			UnsupportedEncodingException {

		// Builds the body by hand instead of through JsonUtil. Its shape is
		// {"action":"AppUpdate/getUpdateInfo","data":{"module":{"name":package,"vcode":vcode},"net":...,"OS":"android","myid":...,"token":...}}.
		JSONObject root = new JSONObject();
		try {
			root.put("action", "AppUpdate/getUpdateInfo");

			JSONObject data = new JSONObject();

			JSONObject module = new JSONObject();
			// The package name of the supplied context identifies the app module alongside the
			// caller's version code.
			module.put("name", context.getPackageName());
			module.put("vcode", vcode);
			data.put("module", module);

			// 1 = wifi
			if (NetworkUtil.getNetworkState(context) == 1) {
				// Only a network state of exactly 1 is reported as "wifi".
				data.put("net", "wifi");
			} else {
				// Any other network state value, including one for no connection, is reported as
				// "mobile".
				data.put("net", "mobile");
			}

			data.put("OS", "android");

			// The user id is read from AccountUtil on every call, so it reflects whatever account
			// is current at that moment.
			data.put("myid", AccountUtil.getUserId());

			// 若登陆，用户token
			LoginData account = AccountUtil.getLoginData();
			// The token key is added only when login data exists. For a user who is not logged in,
			// the key is simply absent from data.
			if (null != account) {
				data.put("token", account.getToken());
			}

			// data is attached to root only after every field has been put. If an earlier step
			// throws, root ends up holding just the action, or nothing at all.
			root.put("data", data);

		} catch (JSONException e) {
			// A JSON failure is logged and printed but not rethrown. Control falls through to the
			// post below, so a partially built root is still sent.
			MLog.logd("CheckUpdateService", "[CheckUpdateService] json error:"
					+ e.toString());
			e.printStackTrace();
		} catch (Exception e) {
			// The broad catch also absorbs any other failure while gathering values, such as from
			// NetworkUtil or AccountUtil. Those are logged the same way and the request still goes
			// out.
			MLog.logd("CheckUpdateService", "[CheckUpdateService] json error:"
					+ e.toString());
			e.printStackTrace();
		}
		// the body holds the login token, so it is not logged
		MLog.logd("CheckUpdateService", "[CheckUpdateService] request json prepared");

		// Serializes root at this point, so only the fields put before any failure are included in
		// the body.
		return execute("/update/checkupdate", new StringEntity(root.toString(),
				"utf-8"));
	}

	/**
	 * 自动布防
	 * 
	 * @throws UnsupportedEncodingException
	 */
	public String autoDenfense(JuanReqData dto)
			throws ConnectTimeoutException, RpcException, ApiException,
			UnsupportedEncodingException {
		// The "autodefense" action shares /mainctrls/defense with controlDefence ("manualdefense")
		// and securitytime. The server can tell these three requests apart only by their action.
		JuanHttp http = new JuanHttp();
		http.setAction("autodefense");
		http.setData(dto);
		String bodyContent = JsonUtil.toJsonString(http);

		return execute("/mainctrls/defense",
				new StringEntity(bodyContent, "utf-8"));
	}

	/**
	 * 上传图片
	 * 
	 * @param path
	 * @return
	 */
	public String uploadImage(String path)
			throws ConnectTimeoutException, RpcException, ApiException,
			UnsupportedEncodingException {
		// The UploadFile's file value is "file", the same name as the file part added below. The
		// JSON therefore points at the part that carries the image.
		UploadFile dto = new UploadFile();
		dto.setFile("file");
		JuanHttp http = new JuanHttp();
		http.setAction("uploadimg");
		http.setData(dto);
		String bodyContent = JsonUtil.toJsonString(http);
		// Holds two parts: the binary file and a JSON envelope part named "json".
		CustomMultiPartEntity request = new CustomMultiPartEntity(null);
		// The file at path is sent with the MIME type image/jpeg whatever its real format. The
		// File constructor throws NullPointerException on a null path before anything is sent.
		request.addPart("file", new FileBody(new File(path), "image/jpeg"));
		// The envelope with action "uploadimg" travels as a UTF-8 string part rather than as the
		// request body.
		request.addPart("json", StringBody.create(bodyContent,
				"content-type", Charset.forName("utf-8")));
		// The whole multipart entity goes to /users/upload in a single execute call.
		return execute("/users/upload", request);
	}

	/**
	 * 修改用户头像
	 * 
	 * @param dto
	 * @return
	 * @throws ConnectTimeoutException
	 * @throws RpcException
	 * @throws ApiException
	 * @throws UnsupportedEncodingException
	 */
	public String updateAvatar(JuanReqData dto)
			throws ConnectTimeoutException, RpcException, ApiException,
			UnsupportedEncodingException {
		// /users/info is shared by the avatar, user name, remark, phone, push id and wifi MAC
		// updates, each told apart by its action.
		JuanHttp http = new JuanHttp();
		http.setAction("users/modifyheadimg");
		http.setData(dto);
		String bodyContent = JsonUtil.toJsonString(http);

		return execute("/users/info",
				new StringEntity(bodyContent, "utf-8"));

	}

	/**
	 * 绑定请求
	 * 
	 * @param dto
	 * @return
	 * @throws ConnectTimeoutException
	 * @throws RpcException
	 * @throws ApiException
	 * @throws UnsupportedEncodingException
	 */
	public String bindMasterRequest(JuanReqData dto)
			throws ConnectTimeoutException, RpcException, ApiException,
			UnsupportedEncodingException {
		JuanHttp http = new JuanHttp();
		// "reqbind" is one of the actions posted to /mainctrls/mcbind. The others are allowbind,
		// denybind, delmctl, deluser, invite and transmgr, so the action alone selects the binding
		// operation.
		http.setAction("reqbind");
		http.setData(dto);
		String bodyContent = JsonUtil.toJsonString(http);

		return execute("/mainctrls/mcbind",
				new StringEntity(bodyContent, "utf-8"));
	}

	/**
	 * 绑定同意
	 * 
	 * @param dto
	 * @return
	 * @throws ConnectTimeoutException
	 * @throws RpcException
	 * @throws ApiException
	 * @throws UnsupportedEncodingException
	 */
	public String bindMasterAccept(JuanReqData dto)
			throws ConnectTimeoutException, RpcException, ApiException,
			UnsupportedEncodingException {
		JuanHttp http = new JuanHttp();
		// Uses the same path and data type as bindMasterRequest. Only the action "allowbind" marks
		// this as accepting a bind.
		http.setAction("allowbind");
		http.setData(dto);
		String bodyContent = JsonUtil.toJsonString(http);

		return execute("/mainctrls/mcbind",
				new StringEntity(bodyContent, "utf-8"));

	}

	/**
	 * 绑定拒绝
	 * 
	 * @param dto
	 * @return
	 * @throws ConnectTimeoutException
	 * @throws RpcException
	 * @throws ApiException
	 * @throws UnsupportedEncodingException
	 */
	public String bindMasterReject(JuanReqData dto)
			throws ConnectTimeoutException, RpcException, ApiException,
			UnsupportedEncodingException {
		JuanHttp http = new JuanHttp();
		// The "denybind" action marks this as rejecting a bind on the shared binding path.
		http.setAction("denybind");
		http.setData(dto);
		String bodyContent = JsonUtil.toJsonString(http);

		return execute("/mainctrls/mcbind",
				new StringEntity(bodyContent, "utf-8"));
	}

	/**
	 * 撤销绑定
	 * 
	 * @param dto
	 * @return
	 * @throws ConnectTimeoutException
	 * @throws RpcException
	 * @throws ApiException
	 * @throws UnsupportedEncodingException
	 */
	public String deleteMaster(JuanReqData dto)
			throws ConnectTimeoutException, RpcException, ApiException,
			UnsupportedEncodingException {
		JuanHttp http = new JuanHttp();
		// The "delmctl" action goes to the binding path, not to a device path.
		http.setAction("delmctl");
		http.setData(dto);
		String bodyContent = JsonUtil.toJsonString(http);

		return execute("/mainctrls/mcbind",
				new StringEntity(bodyContent, "utf-8"));

	}

	/**
	 * 删设备
	 * 
	 * @throws UnsupportedEncodingException
	 */
	public String deleteDevice(JuanReqData dto)
			throws ConnectTimeoutException, RpcException, ApiException,
			UnsupportedEncodingException {
		JuanHttp http = new JuanHttp();
		// This is the only call posted to /mainctrls/devbind.
		http.setAction("userdeldevice");
		http.setData(dto);
		String bodyContent = JsonUtil.toJsonString(http);

		return execute("/mainctrls/devbind",
				new StringEntity(bodyContent, "utf-8"));
	}

	/**
	 * 删用户
	 * 
	 * @throws UnsupportedEncodingException
	 */
	public String deleteUser(JuanReqData dto)
			throws ConnectTimeoutException, RpcException, ApiException,
			UnsupportedEncodingException {
		JuanHttp http = new JuanHttp();
		// The "deluser" action removes a user on the shared binding path.
		http.setAction("deluser");
		http.setData(dto);
		String bodyContent = JsonUtil.toJsonString(http);

		// Only this method and transmgr call the three-argument execute with true. How that flag
		// changes the request is defined by the inherited overload.
		return execute("/mainctrls/mcbind",
				new StringEntity(bodyContent, "utf-8"),true);
	}

	/**
	 * 邀请
	 * 
	 * @throws UnsupportedEncodingException
	 */
	public String inviteUser(JuanReqData dto)
			throws ConnectTimeoutException, RpcException, ApiException,
			UnsupportedEncodingException {
		JuanHttp http = new JuanHttp();
		// The "invite" action is posted to the shared binding path.
		http.setAction("invite");
		http.setData(dto);
		String bodyContent = JsonUtil.toJsonString(http);

		return execute("/mainctrls/mcbind",
				new StringEntity(bodyContent, "utf-8"));
	}

	/**
	 * 更新会员名称
	 * 
	 * @param dto
	 * @return
	 * @throws ConnectTimeoutException
	 * @throws RpcException
	 * @throws ApiException
	 * @throws UnsupportedEncodingException
	 */
	public String updateUserName(JuanReqData dto)
			throws ConnectTimeoutException, RpcException, ApiException,
			UnsupportedEncodingException {
		JuanHttp http = new JuanHttp();
		// The bare action "username" goes to /users/info, while the remark and avatar changes on
		// the same path use "users/..." actions.
		http.setAction("username");
		http.setData(dto);
		String bodyContent = JsonUtil.toJsonString(http);

		return execute("/users/info",
				new StringEntity(bodyContent, "utf-8"));
	}

	/***
	 * 更新备注名
	 * 
	 * @param dto
	 * @return
	 * @throws ConnectTimeoutException
	 * @throws RpcException
	 * @throws ApiException
	 * @throws UnsupportedEncodingException
	 */
	public String updateUserRemark(JuanReqData dto)
			throws ConnectTimeoutException, RpcException, ApiException,
			UnsupportedEncodingException {
		JuanHttp http = new JuanHttp();
		// The "users/modifyremark" action changes a user's remark name on /users/info.
		http.setAction("users/modifyremark");
		http.setData(dto);
		String bodyContent = JsonUtil.toJsonString(http);

		return execute("/users/info",
				new StringEntity(bodyContent, "utf-8"));
	}

	/**
	 * Renames a device with action "devname" on /mainctrls/devinfo. That path is used by no other
	 * method here.
	 */
	public String updateDeviceRemark(JuanReqData dto)
			throws ConnectTimeoutException, RpcException, ApiException,
			UnsupportedEncodingException {
		JuanHttp http = new JuanHttp();
		http.setAction("devname");
		http.setData(dto);
		String bodyContent = JsonUtil.toJsonString(http);

		return execute("/mainctrls/devinfo",
				new StringEntity(bodyContent, "utf-8"));
	}

	/**
	 * Renames a master with action "mctlname" on /mainctrls/mctlinfo. That path is used by no
	 * other method here.
	 */
	public String updateMasterRemark(JuanReqData dto)
			throws ConnectTimeoutException, RpcException, ApiException,
			UnsupportedEncodingException {
		JuanHttp http = new JuanHttp();
		http.setAction("mctlname");
		http.setData(dto);
		String bodyContent = JsonUtil.toJsonString(http);

		return execute("/mainctrls/mctlinfo",
				new StringEntity(bodyContent, "utf-8"));
	}

	/**
	 * 进家
	 * 
	 * @param dto
	 * @return
	 * @throws ConnectTimeoutException
	 * @throws RpcException
	 * @throws ApiException
	 * @throws UnsupportedEncodingException
	 */
	public String enterHome(JuanReqData dto)
			throws ConnectTimeoutException, RpcException, ApiException,
			UnsupportedEncodingException {
		JuanHttp http = new JuanHttp();
		// enterHome, leaveHome and wifiChange all post to /users/enterleave and differ only in
		// action and data type.
		http.setAction("enter");
		http.setData(dto);
		String bodyContent = JsonUtil.toJsonString(http);

		return execute("/users/enterleave",
				new StringEntity(bodyContent, "utf-8"));
	}

	public String leaveHome(JuanReqData dto)
			throws ConnectTimeoutException, RpcException, ApiException,
			UnsupportedEncodingException {
		JuanHttp http = new JuanHttp();
		// Uses the same data type as enterHome; only the action "leave" marks this as leaving
		// home.
		http.setAction("leave");
		http.setData(dto);
		String bodyContent = JsonUtil.toJsonString(http);

		return execute("/users/enterleave",
				new StringEntity(bodyContent, "utf-8"));
	}

	/**
	 * 更换WIFI
	 * 
	 * @param dto
	 * @return
	 * @throws ConnectTimeoutException
	 * @throws RpcException
	 * @throws ApiException
	 * @throws UnsupportedEncodingException
	 */
	public String wifiChange(WifiChangeReq dto)
			throws ConnectTimeoutException, RpcException, ApiException,
			UnsupportedEncodingException {
		JuanHttp http = new JuanHttp();
		// Takes a WifiChangeReq instead of JuanReqData but uses the same path as the enter and
		// leave calls.
		http.setAction("wifichange");
		http.setData(dto);
		String bodyContent = JsonUtil.toJsonString(http);

		return execute("/users/enterleave",
				new StringEntity(bodyContent, "utf-8"));
	}

	/**
	 * 发送MASTER指令
	 * 
	 * @param dto
	 * @return
	 * @throws ConnectTimeoutException
	 * @throws RpcException
	 * @throws ApiException
	 * @throws UnsupportedEncodingException
	 */
	public String sendMasterCmd(JuanHttpMasterCmd dto)
			throws ConnectTimeoutException, RpcException, ApiException,
			UnsupportedEncodingException {
		// The command object is serialized as it stands, with no JuanHttp envelope built here. Any
		// top-level fields the body needs must already be set on dto.
		String bodyContent = JsonUtil.toJsonString(dto);

		return execute("/mainctrls/mctlcmd", new StringEntity(bodyContent,
				"utf-8"));
	}

	/**
	 * 发送接受状态
	 * 
	 * @throws UnsupportedEncodingException
	 */
	public String eventReceipt(JuanReqData dto)
			throws ConnectTimeoutException, RpcException, ApiException,
			UnsupportedEncodingException {
		// Like sendMasterCmd, this sends the bare data object with no action wrapper. It posts to
		// /users/dologin.
		String bodyContent = JsonUtil.toJsonString(dto);

		return execute("/users/dologin", new StringEntity(
				bodyContent, "utf-8"));
	}

	/**
	 * 更新密码
	 * 
	 * @throws UnsupportedEncodingException
	 */
	public String updatePwd(JuanReqData dto)
			throws ConnectTimeoutException, RpcException, ApiException,
			UnsupportedEncodingException {
		JuanHttp http = new JuanHttp();
		// "setpasswd" and resetPwd's "resetpasswd" share /users/password and are told apart only
		// by action.
		http.setAction("setpasswd");
		http.setData(dto);
		String bodyContent = JsonUtil.toJsonString(http);

		return execute("/users/password",
				new StringEntity(bodyContent, "utf-8"));
	}

	public String resetPwd(JuanReqData dto)
			throws ConnectTimeoutException, RpcException, ApiException,
			UnsupportedEncodingException {
		JuanHttp http = new JuanHttp();
		// The "resetpasswd" action goes to the same path as updatePwd.
		http.setAction("resetpasswd");
		http.setData(dto);
		String bodyContent = JsonUtil.toJsonString(http);

		return execute("/users/password",
				new StringEntity(bodyContent, "utf-8"));
	}

	/**
	 * 修改电话
	 * 
	 * @throws UnsupportedEncodingException
	 */
	public String updatePhone(JuanReqData dto)
			throws ConnectTimeoutException, RpcException, ApiException,
			UnsupportedEncodingException {
		JuanHttp http = new JuanHttp();
		// Changing the phone number uses the action "resetphone" on /users/info.
		http.setAction("resetphone");
		http.setData(dto);
		String bodyContent = JsonUtil.toJsonString(http);

		return execute("/users/info",
				new StringEntity(bodyContent, "utf-8"));
	}

	/**
	 * 身份验证
	 * 
	 * @throws UnsupportedEncodingException
	 */
	public String checkPwd(JuanReqData dto)
			throws ConnectTimeoutException, RpcException, ApiException,
			UnsupportedEncodingException {
		JuanHttp http = new JuanHttp();
		// The "verify" action is the only request sent to /users/verify.
		http.setAction("verify");
		http.setData(dto);
		String bodyContent = JsonUtil.toJsonString(http);

		return execute("/users/verify",
				new StringEntity(bodyContent, "utf-8"));
	}

	/**
	 * 绑定推送id
	 * 
	 * @param dto
	 * @return
	 */
	public String bindPushId(JuanReqData dto)
			throws ConnectTimeoutException, RpcException, ApiException,
			UnsupportedEncodingException {
		JuanHttp http = new JuanHttp();
		// Binding the push id uses the action "resetpushid" on the shared /users/info path.
		http.setAction("resetpushid");
		http.setData(dto);
		String bodyContent = JsonUtil.toJsonString(http);

		return execute("/users/info",
				new StringEntity(bodyContent, "utf-8"));
	}

	/**
	 * 短信验证码获取
	 * 
	 * @param dto
	 * @return
	 * @throws ConnectTimeoutException
	 * @throws RpcException
	 * @throws ApiException
	 * @throws UnsupportedEncodingException
	 */
	public String sendValidCode(JuanReqData dto)
			throws ConnectTimeoutException, RpcException, ApiException,
			UnsupportedEncodingException {
		JuanHttp http = new JuanHttp();
		// The "newcode" action is the only request sent to /users/authcode.
		http.setAction("newcode");
		http.setData(dto);
		String bodyContent = JsonUtil.toJsonString(http);

		return execute("/users/authcode",
				new StringEntity(bodyContent, "utf-8"));
	}

	/**
	 * 快速注册
	 * 
	 * @param dto
	 * @return
	 * @throws ConnectTimeoutException
	 * @throws RpcException
	 * @throws ApiException
	 * @throws UnsupportedEncodingException
	 */
	public String register(Register dto)
			throws ConnectTimeoutException, RpcException, ApiException,
			UnsupportedEncodingException {
		JuanHttp http = new JuanHttp();
		// register sends a Register model and checkRegister sends JuanReqData. Both go to
		// /users/regist, with actions "quickregist" and "user/isregist".
		http.setAction("quickregist");
		http.setData(dto);
		String bodyContent = JsonUtil.toJsonString(http);

		return execute("/users/regist",
				new StringEntity(bodyContent, "utf-8"));
	}

	/**
	 * 检查注册
	 * 
	 * @param dto
	 * @return
	 * @throws ConnectTimeoutException
	 * @throws RpcException
	 * @throws ApiException
	 * @throws UnsupportedEncodingException
	 */
	public String checkRegister(JuanReqData dto)
			throws ConnectTimeoutException, RpcException, ApiException,
			UnsupportedEncodingException {
		JuanHttp http = new JuanHttp();
		// This action keeps a "user/" prefix, unlike the bare "quickregist" on the same path.
		http.setAction("user/isregist");
		http.setData(dto);
		String bodyContent = JsonUtil.toJsonString(http);

		return execute("/users/regist",
				new StringEntity(bodyContent, "utf-8"));
	}

	/**
	 * 登陆
	 * 
	 * @param dto
	 * @return
	 * @throws ConnectTimeoutException
	 * @throws RpcException
	 * @throws ApiException
	 * @throws UnsupportedEncodingException
	 */
	public String login(JuanReqData dto)
			throws ConnectTimeoutException, RpcException, ApiException,
			UnsupportedEncodingException {
		JuanHttp http = new JuanHttp();
		// Login posts action "login" to /users/login.
		http.setAction("login");
		http.setData(dto);
		String bodyContent = JsonUtil.toJsonString(http);

		return execute("/users/login",
				new StringEntity(bodyContent, "utf-8"));
	}

	/**
	 * 获取主控全部状态
	 * 
	 * @param dto
	 * @return
	 * @throws ConnectTimeoutException
	 * @throws RpcException
	 * @throws ApiException
	 * @throws UnsupportedEncodingException
	 */
	public String getMasterState(JuanReqData dto)
			throws ConnectTimeoutException, RpcException, ApiException,
			UnsupportedEncodingException {
		JuanHttp http = new JuanHttp();
		// /mainctrls/mctlgetter serves three actions: "getinitpasttm" here, "detail" in
		// getMasterDetail and "feature" in getMasterFeature.
		http.setAction("getinitpasttm");
		http.setData(dto);
		String bodyContent = JsonUtil.toJsonString(http);

		return execute("/mainctrls/mctlgetter",
				new StringEntity(bodyContent, "utf-8"));
	}

	/**
	 * 获取主控详细状态
	 * 
	 * @param dto
	 * @return
	 * @throws ConnectTimeoutException
	 * @throws RpcException
	 * @throws ApiException
	 * @throws UnsupportedEncodingException
	 */
	public String getMasterDetail(JuanReqData dto)
			throws ConnectTimeoutException, RpcException, ApiException,
			UnsupportedEncodingException {
		JuanHttp http = new JuanHttp();
		// The "detail" action shares the getter path with the state and feature queries.
		http.setAction("detail");
		http.setData(dto);
		String bodyContent = JsonUtil.toJsonString(http);

		return execute("/mainctrls/mctlgetter",
				new StringEntity(bodyContent, "utf-8"));

	}

	/**
	 * 发起wifi推送请求
	 * 
	 * @param dto
	 * @return
	 * @throws ConnectTimeoutException
	 * @throws RpcException
	 * @throws ApiException
	 * @throws UnsupportedEncodingException
	 */
	public String sendWifiConfig(WifiConfigDataReq dto)
			throws ConnectTimeoutException, RpcException, ApiException,
			UnsupportedEncodingException {
		JuanHttp http = new JuanHttp();
		// The "setwifi" action posts to /mainctrls/mctlwifi, a path shared with getWifiList and
		// macsetwifi.
		http.setAction("setwifi");
		http.setData(dto);
		String bodyContent = JsonUtil.toJsonString(http);

		// This is the only method that uses executeLongTime. The other wifi calls on the same path
		// use plain execute.
		return executeLongTime("/mainctrls/mctlwifi", new StringEntity(
				bodyContent, "utf-8"));

	}

	/**
	 * 获取附近wifi
	 * 
	 * @param dto
	 * @return
	 * @throws ConnectTimeoutException
	 * @throws RpcException
	 * @throws ApiException
	 * @throws UnsupportedEncodingException
	 */
	public String getWifiList(JuanReqData dto)
			throws ConnectTimeoutException, RpcException, ApiException,
			UnsupportedEncodingException {
		JuanHttp http = new JuanHttp();
		// The "getwifilist" action uses plain execute, unlike sendWifiConfig on the same path.
		http.setAction("getwifilist");
		http.setData(dto);
		String bodyContent = JsonUtil.toJsonString(http);

		return execute("/mainctrls/mctlwifi",
				new StringEntity(bodyContent, "utf-8"));

	}

	/**
	 * 按时间获取消息
	 * 
	 * @param dto
	 * @return
	 * @throws ConnectTimeoutException
	 * @throws RpcException
	 * @throws ApiException
	 * @throws UnsupportedEncodingException
	 */
	public String getMsgByTime(JuanReqBaseData dto)
			throws ConnectTimeoutException, RpcException, ApiException,
			UnsupportedEncodingException {
		JuanHttp http = new JuanHttp();
		// Fetching, deleting and updating messages all post to /messages/msglist with "msg/..."
		// actions, each using its own request model.
		http.setAction("msg/gethistorybytime");
		http.setData(dto);
		String bodyContent = JsonUtil.toJsonString(http);

		return execute("/messages/msglist", new StringEntity(bodyContent,
				"utf-8"));
	}

	/**
	 * 删除消息
	 * 
	 * @param dto
	 * @return
	 * @throws ConnectTimeoutException
	 * @throws RpcException
	 * @throws ApiException
	 * @throws UnsupportedEncodingException
	 */
	public String deletemsg(DeleteMsgReq dto)
			throws ConnectTimeoutException, RpcException, ApiException,
			UnsupportedEncodingException {
		JuanHttp http = new JuanHttp();
		// The "msg/deletemsg" action takes a DeleteMsgReq on the shared message path.
		http.setAction("msg/deletemsg");
		http.setData(dto);
		String bodyContent = JsonUtil.toJsonString(http);

		return execute("/messages/msglist", new StringEntity(bodyContent,
				"utf-8"));

	}

	/**
	 * 更新消息状态
	 * 
	 * @param dto
	 * @return
	 * @throws ConnectTimeoutException
	 * @throws RpcException
	 * @throws ApiException
	 * @throws UnsupportedEncodingException
	 */
	public String updateMsgState(UpdateMsgStateReq dto)
			throws ConnectTimeoutException, RpcException, ApiException,
			UnsupportedEncodingException {
		JuanHttp http = new JuanHttp();
		// The "msg/updatestat" action takes an UpdateMsgStateReq on the shared message path.
		http.setAction("msg/updatestat");
		http.setData(dto);
		String bodyContent = JsonUtil.toJsonString(http);

		return execute("/messages/msglist", new StringEntity(bodyContent,
				"utf-8"));
	}

	/**
	 * 管理员转让
	 * @param dto
	 * @return
	 * @throws ConnectTimeoutException
	 * @throws RpcException
	 * @throws ApiException
	 * @throws UnsupportedEncodingException
	 */
	public String transmgr(TransManagerReq dto)
			throws ConnectTimeoutException, RpcException, ApiException,
			UnsupportedEncodingException {
		JuanHttp http = new JuanHttp();
		// Transferring the manager goes through the binding path and, like deleteUser, uses the
		// three-argument execute with true.
		http.setAction("transmgr");
		http.setData(dto);
		String bodyContent = JsonUtil.toJsonString(http);

		return execute("/mainctrls/mcbind", new StringEntity(bodyContent,
				"utf-8"),true);
		
	}

	/**
	 * 登出
	 * 
	 * @param dto
	 * @return
	 * @throws ConnectTimeoutException
	 * @throws RpcException
	 * @throws ApiException
	 * @throws UnsupportedEncodingException
	 */
	public String logout(JuanReqData dto)
			throws ConnectTimeoutException, RpcException, ApiException,
			UnsupportedEncodingException {
		JuanHttp http = new JuanHttp();
		// Logout posts action "logout" to /users/logout.
		http.setAction("logout");
		http.setData(dto);
		String bodyContent = JsonUtil.toJsonString(http);

		return execute("/users/logout", new StringEntity(bodyContent,
				"utf-8"));
	}

	
	/**
	 * 获取主控列表
	 * 
	 * @param dto
	 * @return
	 * @throws ConnectTimeoutException
	 * @throws RpcException
	 * @throws ApiException
	 * @throws UnsupportedEncodingException
	 */
	public String getMainCtrlList(JuanReqData dto)
			throws ConnectTimeoutException, RpcException, ApiException,
			UnsupportedEncodingException {
		JuanHttp http = new JuanHttp();
		// The "getmclist" action is the only request sent to /users/getbindmcs.
		http.setAction("getmclist");
		http.setData(dto);
		String bodyContent = JsonUtil.toJsonString(http);

		return execute("/users/getbindmcs", new StringEntity(bodyContent,
				"utf-8"));
	}

	
	/**
	 * 重置wifi mac
	 * 
	 * @param dto
	 * @return
	 * @throws ConnectTimeoutException
	 * @throws RpcException
	 * @throws ApiException
	 * @throws UnsupportedEncodingException
	 */
	public String resetWifiMac(ResetWifiMacReq dto)
			throws ConnectTimeoutException, RpcException, ApiException,
			UnsupportedEncodingException {
		JuanHttp http = new JuanHttp();
		// The "resetwifimac" action uses a ResetWifiMacReq but shares /users/info with the profile
		// updates.
		http.setAction("resetwifimac");
		http.setData(dto);
		String bodyContent = JsonUtil.toJsonString(http);

		return execute("/users/info", new StringEntity(
				bodyContent, "utf-8"));
	}

	
	/**
	 * 检查动画更新
	 * 
	 * @param dto
	 * @return
	 * @throws ConnectTimeoutException
	 * @throws RpcException
	 * @throws ApiException
	 * @throws UnsupportedEncodingException
	 */
	public String checkAnimUpdate(CheckAnimUpdateReq dto)
			throws ConnectTimeoutException, RpcException, ApiException,
			UnsupportedEncodingException {
		JuanHttp http = new JuanHttp();
		// Reuses the update-check path /update/checkupdate. The action "app/animation" separates
		// it from the app update request.
		http.setAction("app/animation");
		http.setData(dto);
		String bodyContent = JsonUtil.toJsonString(http);

		return execute("/update/checkupdate", new StringEntity(
				bodyContent, "utf-8"));
	}
	
	
	/**
	 * 控制布防
	 * 
	 * @param data
	 * @return
	 * @throws UnsupportedEncodingException
	 * @throws ApiException
	 * @throws RpcException
	 * @throws ConnectTimeoutException
	 */
	public String controlDefence(ControlDefenceReq data)
			throws ConnectTimeoutException, RpcException, ApiException,
			UnsupportedEncodingException {
		JuanHttp http = new JuanHttp();
		// The "manualdefense" action shares /mainctrls/defense with autoDenfense and securitytime.
		http.setAction("manualdefense");
		http.setData(data);
		String bodyContent = JsonUtil.toJsonString(http);

		return execute("/mainctrls/defense", new StringEntity(bodyContent,
				"utf-8"));
	}
	
	
	/**
	 * 布防时间段
	 * @param data
	 * @return
	 * @throws ConnectTimeoutException
	 * @throws RpcException
	 * @throws ApiException
	 * @throws UnsupportedEncodingException
	 */
	public String securitytime(SecurityTimeReq data)
			throws ConnectTimeoutException, RpcException, ApiException,
			UnsupportedEncodingException {
		JuanHttp http = new JuanHttp();
		// The "securitytime" action takes a SecurityTimeReq on the defense path.
		http.setAction("securitytime");
		http.setData(data);
		String bodyContent = JsonUtil.toJsonString(http);

		return execute("/mainctrls/defense", new StringEntity(bodyContent,
				"utf-8"));
	}
	
	
	/**
	 * Posts action "setlevel" with a SetLevelReq to /mainctrls/chatbot. That path is used by no
	 * other method here.
	 */
	public String setLevel(SetLevelReq data)
			throws ConnectTimeoutException, RpcException, ApiException,
			UnsupportedEncodingException {
		JuanHttp http = new JuanHttp();
		http.setAction("setlevel");
		http.setData(data);
		String bodyContent = JsonUtil.toJsonString(http);

		return execute("/mainctrls/chatbot", new StringEntity(bodyContent,
				"utf-8"));
	}
	
	
	/**
	 * 获取二维码信息
	 * @param data
	 * @return
	 * @throws ConnectTimeoutException
	 * @throws RpcException
	 * @throws ApiException
	 * @throws UnsupportedEncodingException
	 */
	public String getqrinfo(GetQrInfoReq data)
			throws ConnectTimeoutException, RpcException, ApiException,
			UnsupportedEncodingException {
		JuanHttp http = new JuanHttp();
		// The "getqrinfo" action is the only request sent to /factory/info.
		http.setAction("getqrinfo");
		http.setData(data);
		String bodyContent = JsonUtil.toJsonString(http);

		return execute("/factory/info", new StringEntity(bodyContent,
				"utf-8"));
	}
	
	/**
	 * Posts action "mc/macsetwifi" to the shared wifi path /mainctrls/mctlwifi using plain
	 * execute.
	 */
	public String macsetwifi(MacSetwifiReq data)
			throws ConnectTimeoutException, RpcException, ApiException,
			UnsupportedEncodingException {
		JuanHttp http = new JuanHttp();
		http.setAction("mc/macsetwifi");
		http.setData(data);
		String bodyContent = JsonUtil.toJsonString(http);

		return execute("/mainctrls/mctlwifi", new StringEntity(bodyContent,
				"utf-8"));
	}
	
	/**
	 * 开启保险箱
	 * @param request
	 * @return
	 * @throws ConnectTimeoutException
	 * @throws RpcException
	 * @throws ApiException
	 * @throws UnsupportedEncodingException
	 */
	public String insurance(InsuranceReq request)
			throws ConnectTimeoutException, RpcException, ApiException,
			UnsupportedEncodingException {
		JuanHttp http = new JuanHttp();
		// insurance and fetch share /mainctrls/insurance, with actions "open" and "fetch".
		http.setAction("open");
		http.setData(request);
		String bodyContent = JsonUtil.toJsonString(http);

		return execute("/mainctrls/insurance", new StringEntity(bodyContent,
				"utf-8"));
	}
	
	
	/**
	 * 取保险箱东西
	 * @param request
	 * @return
	 * @throws ConnectTimeoutException
	 * @throws RpcException
	 * @throws ApiException
	 * @throws UnsupportedEncodingException
	 */
	public String fetch(JuanReqData request)
			throws ConnectTimeoutException, RpcException, ApiException,
			UnsupportedEncodingException {
		JuanHttp http = new JuanHttp();
		// The "fetch" action takes plain JuanReqData, while opening uses the InsuranceReq model.
		http.setAction("fetch");
		http.setData(request);
		String bodyContent = JsonUtil.toJsonString(http);

		return execute("/mainctrls/insurance", new StringEntity(bodyContent,
				"utf-8"));
	}	
	
	/**
	 * 删除提醒
	 * @param request
	 * @return
	 * @throws ConnectTimeoutException
	 * @throws RpcException
	 * @throws ApiException
	 * @throws UnsupportedEncodingException
	 */
	public String delremind(DelRemindReq request)
			throws ConnectTimeoutException, RpcException, ApiException,
			UnsupportedEncodingException {
		JuanHttp http = new JuanHttp();
		// The "delremind" action is the only request sent to /mainctrls/event.
		http.setAction("delremind");
		http.setData(request);
		String bodyContent = JsonUtil.toJsonString(http);

		return execute("/mainctrls/event", new StringEntity(bodyContent,
				"utf-8"));
	}	
	
	
	/**
	 * Picks the action from the request's service value and posts to /mainctrls/play. A null
	 * request fails at getService before anything is sent.
	 */
	public String appControl(AppControlReq request)
			throws ConnectTimeoutException, RpcException, ApiException,
			UnsupportedEncodingException {
		JuanHttp http = new JuanHttp();
		// TextUtils.equals tolerates a null service, so the comparisons here cannot throw. Only
		// the exact strings "switch" and "stop" select those actions.
		if (TextUtils.equals(request.getService(), "switch")) {
			http.setAction("switch");
		} else if (TextUtils.equals(request.getService(), "stop")) {
			http.setAction("stop");
		} else {
			// Any other service value becomes "play". For example, "pause", an empty string or
			// null all send the action "play".
			http.setAction("play");
		}

		http.setData(request);
		String bodyContent = JsonUtil.toJsonString(http);
		return execute("/mainctrls/play", new StringEntity(bodyContent,
				"utf-8"));
	}		
	
	/**
	 * 自定义语音
	 * @param request
	 * @return
	 * @throws ConnectTimeoutException
	 * @throws RpcException
	 * @throws ApiException
	 * @throws UnsupportedEncodingException
	 */
	public String response(GetChatResponseReq request)
			throws ConnectTimeoutException, RpcException, ApiException,
			UnsupportedEncodingException {
		JuanHttp http = new JuanHttp();
		// The "getchatresponse" action is the only request sent to /mainctrls/response.
		http.setAction("getchatresponse");
		http.setData(request);
		String bodyContent = JsonUtil.toJsonString(http);

		return execute("/mainctrls/response", new StringEntity(bodyContent,
				"utf-8"));
	}
	
	/**
	 * 获取主控版本
	 * 
	 * @param data
	 * @return
	 * @throws ConnectTimeoutException
	 * @throws RpcException
	 * @throws ApiException
	 * @throws UnsupportedEncodingException
	 */
	public String masterVersion(JuanReqData data)
			throws ConnectTimeoutException, RpcException, ApiException,
			UnsupportedEncodingException {
		JuanHttp http = new JuanHttp();
		// The "mc/versions" action is the only request sent to /mainctrls/version.
		http.setAction("mc/versions");
		http.setData(data);

		String bodyContent = JsonUtil.toJsonString(http);

		return execute("/mainctrls/version", new StringEntity(bodyContent,
				"utf-8"));
	}	
	
	/*自定义语音保存*/
	public String responseSave(ResponseSaveReq request)
			throws ConnectTimeoutException, RpcException, ApiException,
			UnsupportedEncodingException {
		JuanHttp http = new JuanHttp();
		// Saving, listing and deleting custom responses all post to /users/custom with
		// "response/..." actions. The same path also takes uploadRecordeVoice and
		// getConfigWifiResult.
		http.setAction("response/save");
		http.setData(request);
		String bodyContent = JsonUtil.toJsonString(http);

		return execute("/users/custom", new StringEntity(bodyContent,
				"utf-8"));
	}
	
	/**
	 * 自定义语音列表
	 * @param request
	 * @return
	 * @throws ConnectTimeoutException
	 * @throws RpcException
	 * @throws ApiException
	 * @throws UnsupportedEncodingException
	 */
	public String responseList(ResponseListReq request)
			throws ConnectTimeoutException, RpcException, ApiException,
			UnsupportedEncodingException {
		JuanHttp http = new JuanHttp();
		// The "response/list" action takes a ResponseListReq on the shared custom path.
		http.setAction("response/list");
		http.setData(request);
		String bodyContent = JsonUtil.toJsonString(http);

		return execute("/users/custom", new StringEntity(bodyContent,
				"utf-8"));
	}
	
	/**
	 * 自定义语音删除
	 * @param request
	 * @return
	 * @throws ConnectTimeoutException
	 * @throws RpcException
	 * @throws ApiException
	 * @throws UnsupportedEncodingException
	 */
	public String responseDel(ResponseDelReq request)
			throws ConnectTimeoutException, RpcException, ApiException,
			UnsupportedEncodingException {
		JuanHttp http = new JuanHttp();
		// The "response/del" action takes a ResponseDelReq on the shared custom path.
		http.setAction("response/del");
		http.setData(request);
		String bodyContent = JsonUtil.toJsonString(http);

		return execute("/users/custom", new StringEntity(bodyContent,
				"utf-8"));
	}	

	/**
	 * 得到定时提醒模板
	 * @param request
	 * @return
	 * @throws ConnectTimeoutException
	 * @throws RpcException
	 * @throws ApiException
	 * @throws UnsupportedEncodingException
	 */
	public String getTimeReminderTemplateDatas(JuanReqBaseData request)
			throws ConnectTimeoutException, RpcException, ApiException,
			UnsupportedEncodingException {
		JuanHttp http = new JuanHttp();
		// Template listing and all reminder operations share /users/remind. Each sends a
		// JuanReqBaseData, so the action string alone decides what the server does.
		http.setAction("template/list");
		http.setData(request);
		String bodyContent = JsonUtil.toJsonString(http);

		return execute("/users/remind", new StringEntity(bodyContent,
				"utf-8"));
	}	
	
	/**
	 * 得到定时提醒列表
	 * @param request
	 * @return
	 * @throws ConnectTimeoutException
	 * @throws RpcException
	 * @throws ApiException
	 * @throws UnsupportedEncodingException
	 */
	public String getTimeReminderDatas(JuanReqBaseData request)
			throws ConnectTimeoutException, RpcException, ApiException,
			UnsupportedEncodingException {
		JuanHttp http = new JuanHttp();
		// The "remind/list" action fetches the reminder list on the shared reminder path.
		http.setAction("remind/list");
		http.setData(request);
		String bodyContent = JsonUtil.toJsonString(http);

		return execute("/users/remind", new StringEntity(bodyContent,
				"utf-8"));
	}
	
	/**
	 * 保存定时提醒信息
	 * @param request
	 * @return
	 * @throws ConnectTimeoutException
	 * @throws RpcException
	 * @throws ApiException
	 * @throws UnsupportedEncodingException
	 */
	public String saveTimeReminderDatas(JuanReqBaseData request)
			throws ConnectTimeoutException, RpcException, ApiException,
			UnsupportedEncodingException {
		JuanHttp http = new JuanHttp();
		// The "remind/save" action saves reminder data on the shared reminder path.
		http.setAction("remind/save");
		http.setData(request);
		String bodyContent = JsonUtil.toJsonString(http);

		return execute("/users/remind", new StringEntity(bodyContent,
				"utf-8"));
	}	
	
	
	/**
	 * 切换定时提醒信息状态
	 * @param request
	 * @return
	 * @throws ConnectTimeoutException
	 * @throws RpcException
	 * @throws ApiException
	 * @throws UnsupportedEncodingException
	 */
	public String switchTimeReminderStatus(JuanReqBaseData request)
			throws ConnectTimeoutException, RpcException, ApiException,
			UnsupportedEncodingException {
		JuanHttp http = new JuanHttp();
		// The action "remind/switchStatus" keeps its mixed case, unlike the lower-case actions
		// used elsewhere.
		http.setAction("remind/switchStatus");
		http.setData(request);
		String bodyContent = JsonUtil.toJsonString(http);

		return execute("/users/remind", new StringEntity(bodyContent,
				"utf-8"));
	}
	
	
	/**
	 * 删除定时提醒信息
	 * @param request
	 * @return
	 * @throws ConnectTimeoutException
	 * @throws RpcException
	 * @throws ApiException
	 * @throws UnsupportedEncodingException
	 */
	public String deleteTimeReminder(JuanReqBaseData request)
			throws ConnectTimeoutException, RpcException, ApiException,
			UnsupportedEncodingException {
		JuanHttp http = new JuanHttp();
		// The "remind/del" action deletes a reminder on the shared reminder path.
		http.setAction("remind/del");
		http.setData(request);
		String bodyContent = JsonUtil.toJsonString(http);

		return execute("/users/remind", new StringEntity(bodyContent,
				"utf-8"));
	}	
	
	/**
	 * 上传录音
	 * 
	 * @param path
	 * @return
	 */
	public String uploadRecordeVoice(String path)
			throws ConnectTimeoutException, RpcException, ApiException,
			UnsupportedEncodingException {
		// Mirrors uploadImage: the UploadFile's "file" value names the file part added below.
		UploadFile dto = new UploadFile();
		dto.setFile("file");
		JuanHttp http = new JuanHttp();
		http.setAction("message/add");
		http.setData(dto);
		String bodyContent = JsonUtil.toJsonString(http);
		CustomMultiPartEntity request = new CustomMultiPartEntity(null);
		// The recording is sent as audio/amr whatever its real format. A null path throws in the
		// File constructor before any request is made.
		request.addPart("file", new FileBody(new File(path), "audio/amr"));
		// Carries the "message/add" envelope as the UTF-8 "json" part next to the audio.
		request.addPart("json", StringBody.create(bodyContent,
				"content-type", Charset.forName("utf-8")));
		// Unlike uploadImage, this multipart request goes to /users/custom instead of
		// /users/upload.
		return execute("/users/custom", request);
	}
	
	/**
	 * 配置WIFI后反馈结果
	 * @param request
	 * @return
	 * @throws ConnectTimeoutException
	 * @throws RpcException
	 * @throws ApiException
	 * @throws UnsupportedEncodingException
	 */
	public String getConfigWifiResult(JuanReqBaseData request)
			throws ConnectTimeoutException, RpcException, ApiException,
			UnsupportedEncodingException {
		JuanHttp http = new JuanHttp();
		// Asks for the wifi configuration result with action "mc/getWifiResult" on /users/custom,
		// not on the wifi path.
		http.setAction("mc/getWifiResult");
		http.setData(request);
		String bodyContent = JsonUtil.toJsonString(http);

		return execute("/users/custom", new StringEntity(bodyContent,
				"utf-8"));
	}

	/**
	 * 获取主控功能
	 * @param dto
	 * @return
	 * @throws ConnectTimeoutException
	 * @throws RpcException
	 * @throws ApiException
	 * @throws UnsupportedEncodingException
	 */
	public String getMasterFeature(JuanReqData dto)
			throws ConnectTimeoutException, RpcException, ApiException,
			UnsupportedEncodingException {
		JuanHttp http = new JuanHttp();
		// The "feature" action completes the three queries that share /mainctrls/mctlgetter.
		http.setAction("feature");
		http.setData(dto);
		String bodyContent = JsonUtil.toJsonString(http);

		return execute("/mainctrls/mctlgetter", new StringEntity(bodyContent,
				"utf-8"));
	}
}
