/*
 * Reports that a push message arrived. isStatisticsPushMsg checks a payload for the top-level "st"
 * key. statisticsPushSuccess parses the payload into StatisticsPushMsg, collects user, network,
 * device and timing values, appends them as a query to the URL from the "st" block, and sends one
 * HTTP GET. Every failure is caught inside, logged and reported, so callers get nothing back.
 */
package com.velritix.family.statistics;

import android.os.Build;

import java.net.URLEncoder;

import com.velritix.family.AppConfig;
import com.velritix.family.Base;
import com.velritix.family.GlobalApplication;
import com.velritix.family.statistics.modle.StatisticsPushMsg;
import com.velritix.family.statistics.modle.StatisticsPushSTData;
import com.velritix.family.util.AccountUtil;
import com.velritix.family.util.JsonUtil;
import com.velritix.family.util.MLog;
import com.velritix.family.util.NetworkUtil;
import com.velritix.family.util.Util;
import com.umeng.analytics.MobclickAgent;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONException;
import org.json.JSONObject;

public class StatisticsUtil {
    public static final String TAG = "StatisticsUtil";

    /**
     * True only when the text parses as a JSON object with an "st" key; unparseable text is caught
     * and gives false.
     */
    public static boolean isStatisticsPushMsg(String pushMessage) {
        try {
            MLog.logi(TAG, "isStatisticsPushMsg: " + pushMessage);
            JSONObject object = new JSONObject(pushMessage);
            if(object != null && object.has("st")){
                return true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Sends nothing if the message or its "st" block fails to parse. It blocks on network I/O, and
     * StatisticsService calls it from its worker thread.
     */
    public static void statisticsPushSuccess(String msg){
        try {
            StatisticsPushMsg pushMsg = JsonUtil.getObject(msg, StatisticsPushMsg.class);
            if(pushMsg != null){
                StatisticsPushSTData stData = pushMsg.getStatisticsPushSTData();
                if(stData != null){
                    String myid = AccountUtil.getUserId();
                    int mid = pushMsg.getId();
                    String net = "";
                    int state = NetworkUtil.getNetworkState(GlobalApplication.mApp);
                    // State 1 gives wifi, 0 gives mobile, anything else gives other.
                    if(state == 1){
                        net = "wifi";
                    }else if(state == 0){
                        net = "mobile";
                    }else{
                        net = "other";
                    }
                    String app = "com.velritix.family";
                    String appver = AppConfig.CLIENT_VERSION_NAME + "." + AppConfig.CLIENT_VERSION_CODE;
                    String model = Build.MODEL;
                    String os = "Android";
                    String osver = Build.VERSION.RELEASE;
                    // Whole seconds: 12345 ms becomes 12.
                    long tm = System.currentTimeMillis()/1000;
                    long svrtm = stData.getSendTime();
                    String baseUrl = stData.getUrl();
                    // An empty or missing url falls back to the built-in address passed through
                    // Base.local.
                    if(Util.isEmpty(baseUrl)){
                        baseUrl = Base.local("http://push-stats.example/apppush");
                    }
                    // Only model is URL-encoded, so AB 12 is sent as AB+12; the other values are
                    // inserted as they are.
                    String url = baseUrl + String.format("?myid=%s&mid=%d&net=%s&app=%s&appver=%s&model=%s&os=%s&osver=%s&tm=%d&svrtm=%d",
                            myid, mid, net, app, appver, URLEncoder.encode(model, "UTF-8"), os, osver, tm, svrtm);
                    MLog.logi(TAG, "realUrl:" + url);

                    HttpClient client = null;

                    // Each report uses a new client whose connection manager is shut down in the
                    // finally block, even when execute throws.
                    if (null == client) {
                        client = new DefaultHttpClient();
                    }
                    HttpRequestBase request = new HttpGet(url);
                    BasicHttpParams params = new BasicHttpParams();
                    // Connect and read timeouts are 5000 ms each; a timeout throws and reaches the
                    // outer catch.
                    HttpConnectionParams.setConnectionTimeout(params, 5000);
                    HttpConnectionParams.setSoTimeout(params, 5000);
                    request.setParams(params);
                    int code;
                    try {
                        code = client.execute(request).getStatusLine().getStatusCode();
                    } finally {
                        client.getConnectionManager().shutdown();
                    }
                    final int SC_OK = 200;
                    // Non-200 statuses are only logged; nothing is retried.
                    if (code == SC_OK) {
                        MLog.logi(TAG,"statisticsPushSuccessRate success");
                    } else {
                        MLog.logi(TAG,"statisticsPushSuccessRate fail " + "statusCode:" + code);
                    }
                }
            }
        }catch (Exception e){
            // Parse, encoding and network errors end here and go to MobclickAgent.reportError
            // instead of propagating.
            e.printStackTrace();
            MLog.loge(TAG,"statisticsPushSuccessRate fail " + "Exception:" + e);
            MobclickAgent.reportError(GlobalApplication.mApp, e);
        }

    }
}
