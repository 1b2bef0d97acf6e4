/*
 * Sends one form-encoded POST per call on a new thread and reports the outcome through an
 * IHttpResp callback. reqData hands URL, parameters and callback to proxy, which starts a thread
 * running a fresh HttpProxy; run builds the body with getRequestData, reads the reply with
 * dealResponseResult and packs status and body into an HttpResult. Transport failures become
 * negative codes instead of exceptions, and the callback fires from the finally block on the
 * worker thread, not the caller's.
 */
package com.gensee.glive.manage.service;

import android.util.Log;

import com.gensee.common.GenseeConfig;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.Map;

public class HttpProxy implements Runnable {
    /**
     * Applied to both the connect and the read phase: 10 * 1000 = 10,000 ms each.
     */
    public final static int HTTP_REQ_TIMEOUT = 10 * 1000;
    public static final String APP_API = "appapi";
    private IHttpResp httpResp;

    private String url;
    private Map<String, String> params;

    public static String SERVER_URL = "http://192.168.1.108/";

    /**
     * Computed once when the class is initialised, so assigning a new SERVER_URL later does not
     * change this value.
     */
    public static final String SERVER_API_URL = SERVER_URL + APP_API + File.separator;

    /**
     * params must not be null, because keySet is read here on the caller's thread; an empty map is
     * allowed and produces a POST with no body.
     */
    public HttpProxy(String url, Map<String, String> params,
                     IHttpResp httpResp) {
        this.httpResp = httpResp;
        this.url = url;
        this.params = params;
        // only the parameter names are logged, values may hold credentials
        Log.e("******", url + "---请求参数：" + params.keySet().toString());
    }

    /**
     * 获取请求的数据
     */
    private byte[] getRequestData() {
        // A null or empty map gives null, which makes run skip both the body and the
        // Content-Length header.
        if (null == params || params.size() <= 0) {
            return null;
        }
        StringBuffer buffer = new StringBuffer();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            buffer.append(entry.getKey());
            buffer.append("=");
            // Only values are URL-encoded, with null turned into an empty string by checkString;
            // keys go in as written. Example: {"id": "a b", "x": null} yields "id=a+b&x=", in
            // whatever order the map iterates.
            buffer.append(URLEncoder.encode(checkString(entry.getValue())));
            buffer.append("&");
        }
        // Removes the '&' after the last pair; the map is non-empty here, so there is one to
        // remove.
        buffer.deleteCharAt(buffer.length() - 1);
        return buffer.toString().getBytes();
    }

    /**
     * Reads in 1024-byte chunks until read returns -1 and decodes with the platform default
     * charset; the stream is closed by run, not here.
     */
    public static String dealResponseResult(InputStream inputStream) {
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len = 0;
        try {
            while ((len = inputStream.read(buffer)) != -1) {
                outStream.write(buffer, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
            // The wrapper reaches run's generic catch, so an I/O error or read timeout while
            // reading the body reports -1000 rather than -1001.
            throw new RuntimeException(e);
        }
        return new String(outStream.toByteArray());
    }

    @Override
    public void run() {
        HttpResult result = new HttpResult();
        HttpURLConnection conn = null;
        try {
            byte[] paramData = getRequestData();

            URL urlCon = new URL(url);
            conn = (HttpURLConnection) urlCon
                    .openConnection();
            conn.setConnectTimeout(HTTP_REQ_TIMEOUT);
            conn.setReadTimeout(HTTP_REQ_TIMEOUT);
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setUseCaches(false);
            conn.setRequestProperty("User-Agent", GenseeConfig.getUA());
            conn.setRequestProperty("Content-Type",
                    "application/x-www-form-urlencoded");
            if (null != paramData && paramData.length > 0) {
                conn.setRequestProperty("Content-Length",
                        String.valueOf(paramData.length));
                OutputStream outputStream = conn.getOutputStream();
                try {
                    outputStream.write(paramData);
                } finally {
                    outputStream.close();
                }
            }

            // Blocks until the status arrives; only 200 has its body read, any other code is
            // passed on without a value.
            int reponseCode = conn.getResponseCode();
            if (reponseCode == HttpURLConnection.HTTP_OK) {
                InputStream inputStream = conn.getInputStream();
                String reponseStr;
                try {
                    reponseStr = dealResponseResult(inputStream);
                } finally {
                    inputStream.close();
                }
                result.setResult(reponseCode);
                result.setValue(reponseStr);
            } else {
                result.setResult(reponseCode);
            }

        } catch (SocketTimeoutException e1) {
            // Negative codes keep transport failures apart from HTTP statuses: -1001 timeout,
            // -1002 unresolved host, -1000 anything else, such as a malformed URL. The narrower
            // catches must stay ahead of the Exception catch.
            e1.printStackTrace();
            result.setResult(-1001);
        } catch (UnknownHostException e1) {
            e1.printStackTrace();
            result.setResult(-1002);
        } catch (Exception e) {
            e.printStackTrace();
            result.setResult(-1000);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
            if (httpResp != null) {
                Log.e("********", "httpResp:" + result.toString());
                httpResp.onResp(result);
            }
        }

    }

    private static void proxy(String url, Map<String, String> params,
                              IHttpResp httpResp) {
        // Each request gets its own unpooled thread, so several may run at once and their
        // callbacks can arrive in any order.
        Thread t = new Thread(new HttpProxy(url, params, httpResp));
        t.start();
    }

    /**
     * api请求
     */
    public static void reqData(String cmd, Map<String, String> params,
                               IHttpResp httpResp) {
        proxy(cmd, params, httpResp);
    }

    private String checkString(String str) {
        if (null == str) {
            return "";
        }
        return str;
    }

    public interface IHttpResp {
        public void onResp(HttpResult result);


    }
}
