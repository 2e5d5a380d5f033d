/*
 * Uploads a crash file to a log server as a multipart HTTP POST, and offers network and
 * stack-trace helpers. uploadCrash first checks that it is off the main thread, that the file
 * exists and that a network is connected. It then builds a client through makeHttpClient, which
 * asks getApnProxy whether a mobile APN needs a proxy. The target URL is the first line of
 * crash.cfg on the storage path when that line is non-empty, and otherwise the family.server
 * property plus /logger. The request carries a JSON part describing the file plus the file itself,
 * and success depends on both the HTTP status and a result code in the reply.
 */
package com.nordatra.logservice.exception;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.text.TextUtils;

import com.nordatra.commonapi.file.Storage;
import com.nordatra.commonapi.secure.MD5Util;
import com.lidroid.xutils.http.client.multipart.MultipartEntity;
import com.lidroid.xutils.http.client.multipart.content.FileBody;
import com.lidroid.xutils.http.client.multipart.content.StringBody;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.Date;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnRouteParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class CrashNetUtils {

    /**
     * 20 * 1000 = 20000 ms, used as both the connect and the socket timeout on the client and
     * again on each POST.
     */
    private static final int TIME_OUT_MILLIS = 20 * 1000;


    /**
     * Returns the first line of crash.cfg in the directory from Storage.getUSBPath. It returns
     * null when the directory or file is missing, the file is empty, or opening fails, and the
     * caller treats null or empty as no override.
     */
    private static String readCrashConfigUrl() {

        File sdCard = Storage.getUSBPath();

        if (sdCard.exists()) {

            File logConfigFile = new File(sdCard.getAbsolutePath() + "/crash.cfg");
            if (logConfigFile.exists()) {
                try {
                    String firstLine = readFirstLine(new FileInputStream(logConfigFile));
                    return firstLine;
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }

        return null;
    }

    /**
     * Reads at most one line and returns null on an empty stream or on any read error. Both the
     * wrapper and the given stream are closed in every case.
     */
    private static String readFirstLine(InputStream in) {

        String firstLine = null;
        DataInputStream dataIn = null;

        try {
            dataIn = new DataInputStream(in);
            String strLine;
            if ((strLine = dataIn.readLine()) != null) {
                firstLine = strLine;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (dataIn != null) {
                    dataIn.close();
                }

                if (in != null) {
                    in.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return firstLine;
    }

    /**
     * @param filePath    需要上传的文件路径
     * @param mac         需要上传的文件主控mac（返回给服务器用于筛选）
     * @param crashType   1 java崩溃
     *                    2 jni崩溃
     * @param processName 当前进程名
     * @return 上传成功返回true
     */
    public static boolean uploadCrash(Context context, String filePath, String mac, int crashType, String processName) {

        // The network work below blocks for up to the timeouts, so a call from the main looper's
        // thread throws a RuntimeException instead of returning false.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            throw new RuntimeException("[uploadCrash]" + " is forbidden in main thread!!!");
        }

        File file = new File(filePath);
        // A missing file or no connected network returns false before any client is created, so
        // nothing needs shutting down.
        if (!file.exists()) {
            return false;
        }

        if (!hasNetwork(context)) {
            return false;
        }

        HttpClient client = makeHttpClient(context, TIME_OUT_MILLIS);

        boolean value = false;

        HttpPost post = null;
        try {
            // A non-empty first line of crash.cfg replaces the whole URL, so it must include any
            // path. Otherwise /logger is appended to the family.server property, or to the
            // built-in default when the property is unset.
            String crashConfigUrl = readCrashConfigUrl();
            String crashUploadURL = System.getProperty("family.server", "http://upload.crashlog.example") + "/logger";
            if(!TextUtils.isEmpty(crashConfigUrl)){
                crashUploadURL = crashConfigUrl;
            }

            post = new HttpPost(crashUploadURL);
            // The same timeout is set again on the request's own params, on top of the client's.
            BasicHttpParams params = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(params, TIME_OUT_MILLIS);
            HttpConnectionParams.setSoTimeout(params, TIME_OUT_MILLIS);
            post.setParams(params);

            MultipartEntity multipart = new MultipartEntity();

            /** 请求协议 **/
            JSONObject json = new JSONObject();
            json.put("action", "upcrash");
            /** 请求数据data **/
            JSONObject data = new JSONObject();
            // mainctl gets the mac argument, start is always 0 and size is the full file length as
            // a string, so the JSON describes the whole file as sent in one request.
            data.put("mainctl", mac);
            data.put("content", "file");
            data.put("start", "" + 0);
            data.put("size", "" + file.length());
            // 日志文件名：进程名+日期+md5+主控
            Date date = new Date(System.currentTimeMillis());
            String fileName = processName+"_" + (date.getYear() + 1900) + "-" + (date.getMonth() + 1) + "-"
                    + date.getDate() + "_" + MD5Util.md5(mac + System.currentTimeMillis()) + "_" + mac;
            // Only crashType 2 gets .dmp; 1 and any other value get .zip.
            if(2 == crashType){
                fileName =  fileName + ".dmp";
            } else {
                fileName = fileName + ".zip";
            }

            data.put("file", fileName);
            json.put("data", data);

            StringBody jsonBody = new StringBody(json.toString());
            multipart.addPart("json", jsonBody);

            FileBody body = new FileBody(file);
            multipart.addPart("file", body);

            post.setEntity(multipart);
            post.setEntity(multipart);
            HttpResponse response = client.execute(post);
            int statusCode = response.getStatusLine().getStatusCode();
            // value ends true only for status 200 with a non-empty body whose JSON result is 0,
            // and any other status leaves it false. A non-JSON body or a missing result key throws
            // and lands in the catch.
            if (statusCode == HttpStatus.SC_OK) {
                // 没有异常， 说明请求正确，并且已经收到请求
                value = true;
                String responseInfo = EntityUtils.toString(response.getEntity());
                if (TextUtils.isEmpty(responseInfo)) {
                    value = false;
                } else {
                    JSONObject responseJson = new JSONObject(responseInfo);
                    int result = responseJson.getInt("result");
                    if (result != 0) {
                        value = false;
                    }
                }
            }
        } catch (Exception ex) {
            // Any failure, JSON errors included, aborts the request and reports false rather than
            // propagating.
            value = false;
            if (post != null) {
                post.abort();
            }
        } finally {
            if (client != null) {
                // 当HttpClient实例不再需要，并即将超出范围时, 关闭连接管理器以保证不管执行方法时是否发生异常都能释放所有占用的系统资源
                client.getConnectionManager().shutdown();
            }
        }

        return value;
    }

    /**
     * 创建HttpClient
     */
    public static HttpClient makeHttpClient(Context context, int timeout) {
        // Both connect and read use the given timeout. When getApnProxy returns a host, every
        // request goes through it on port 80.
        BasicHttpParams params = new BasicHttpParams();
        // 设置连接超时和 Socket 超时
        HttpConnectionParams.setConnectionTimeout(params, timeout);
        HttpConnectionParams.setSoTimeout(params, timeout);
        // 配置代理信息
        String apn = getApnProxy(context);
        if (!TextUtils.isEmpty(apn)) {
            HttpHost proxy = new HttpHost(apn, 80);
            ConnRouteParams.setDefaultProxy(params, proxy);
        }
        return new DefaultHttpClient(params);
    }

    /**
     * 获取当前APN代理信息
     */
    public static String getApnProxy(Context context) {

        // The empty string means no proxy. It is returned when there is no active network, on
        // Wi-Fi, on other non-mobile types, or on mobile with no extra info.
        String apnProxy = "";
        String type;
        Object objConnectMgr = context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netActivInfo = ((android.net.ConnectivityManager) objConnectMgr).getActiveNetworkInfo();
        if (netActivInfo == null) {
            return apnProxy;
        }
        if (netActivInfo.getType() == android.net.ConnectivityManager.TYPE_WIFI) {
            return apnProxy;
        } else if (netActivInfo.getType() == android.net.ConnectivityManager.TYPE_MOBILE) {
            String extraStr = netActivInfo.getExtraInfo();
            if (extraStr != null) {
                type = extraStr.toLowerCase();
                // The lower-cased APN name from getExtraInfo is searched for specific substrings,
                // each mapping to a fixed proxy host; an unmatched mobile APN keeps the empty
                // string.
                if (type.indexOf("cmwap") != -1 || type.indexOf("3gwap") != -1 || type.indexOf("uniwap") != -1) {
                    apnProxy = "10.0.0.172";
                } else if (type.indexOf("ctwap") != -1)
                    apnProxy = "10.0.0.200";

                return apnProxy;
            }

            return apnProxy;
        } else {
            return apnProxy;
        }
    }

    /**
     * Returns true only when a context and the connectivity service exist and the active network
     * reports connected; every other path leaves false.
     */
    public static boolean hasNetwork(Context context) {
        boolean isConnected = false;
        if (context != null) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null) {
                NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
                if (activeNetworkInfo != null) {
                    isConnected = activeNetworkInfo.isConnected();
                } else {
                    isConnected = false;
                }
            }
        }
        return isConnected;
    }

    public static String getStackTrace(Throwable throwable) {
        // 捕获的异常异常信息
        StringWriter result = new StringWriter();
        // The autoflushing PrintWriter writes the full printed trace, causes included, into the
        // StringWriter, whose text is returned as one string.
        PrintWriter printWriter = new PrintWriter(result, true);
        throwable.printStackTrace(printWriter);
        // 把上面的printWriter 写入到result里面
        printWriter.flush();
        result.flush();
        return result.toString();
    }

}
