/*
 * Sends a form-encoded POST on a newly started thread and reports the outcome through an IHttpResp
 * callback. reqData wraps the URL, parameters and callback in a HttpProxy that runs on its own
 * Thread. run() builds the body with getRequestData, posts it, and on status 200 reads the reply
 * into a string with dealResponseResult. Each outcome, exceptions included, becomes a HttpResult
 * holding the HTTP status or a negative code. The finally block hands that HttpResult to the
 * callback on the worker thread.
 */
package com.gensee.ui.sitemanage.service;

import android.util.Log;

import com.gensee.common.GenseeConfig;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.Map;
import com.gensee.service.HttpResult;

public class HttpProxy implements Runnable {
    public static String SERVER_URL = "http://192.168.1.108/";

    public static final String APP_API = "appapi";

    /**
     * Computed once when the class loads, so later changes to SERVER_URL do not reach it.
     */
    public static final String SERVER_API_URL = SERVER_URL + APP_API + File.separator;

    private String url;
    private Map<String, String> params;
    private IHttpResp httpResp;

    /**
     * Used as both the connect and read timeout, in milliseconds as HttpURLConnection takes them:
     * 10000 ms each.
     */
    public static final int HTTP_REQ_TIMEOUT = 0x2710;

    public HttpProxy(String url, Map<String, String> paramMap, IHttpResp httpResp) {
        this.httpResp = httpResp;
        this.url = url;
        this.params = paramMap;
        // paramMap must be non-null here, because its key set is read for logging.
        Log.e("******", url + "---请求参数：" + paramMap.keySet());
    }

    /**
     * Builds the form-encoded request body, or null when there are no parameters.
     */
    private byte[] getRequestData() {
        if (params == null || params.size() <= 0) {
            return null;
        }

        StringBuffer stringBuffer = new StringBuffer();

        // Each entry adds key=value& with only the value URL-encoded. For {a=1, b=null}, iterated
        // in that order, the body is a=1&b= once the trailing & is removed.
        for (Map.Entry<String, String> entry : params.entrySet()) {
            stringBuffer.append(entry.getKey());

            stringBuffer.append("=");

            stringBuffer.append(URLEncoder.encode(checkString(entry.getValue())));

            stringBuffer.append("&");
        }

        stringBuffer.deleteCharAt(stringBuffer.length() - 1);

        return stringBuffer.toString().getBytes();
    }

    /**
     * Reads to end of input in 1024-byte chunks and decodes with the default charset, returning
     * null if a read fails. The caller closes the stream.
     */
    public static String dealResponseResult(InputStream is) {
        String resultData = null;
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        byte[] data = new byte[1024];
        int len = 0;
        try {
            while ((len = is.read(data)) != -1) {
                byteArrayOutputStream.write(data, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        resultData = new String(byteArrayOutputStream.toByteArray());
        return resultData;
    }

    @Override
    public void run() {
        HttpResult httpResult = new HttpResult();
        HttpURLConnection connection = null;

        try {
            byte[] requestData = getRequestData();
            URL httpurl = new URL(url);
            connection = (HttpURLConnection) httpurl.openConnection();
            connection.setConnectTimeout(HTTP_REQ_TIMEOUT);
            connection.setReadTimeout(HTTP_REQ_TIMEOUT);
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setUseCaches(false);
            connection.setRequestProperty("User-Agent", GenseeConfig.getUA());
            connection.setRequestProperty("Content-Type",
                    "application/x-www-form-urlencoded");

            // With no parameters nothing is written, but the request is still sent as a POST.
            if (requestData != null && requestData.length > 0) {
                connection.setRequestProperty("Content-Length", String.valueOf(requestData.length));
                connection.getOutputStream().write(requestData);
            }

            int respCode = connection.getResponseCode();
            if (respCode == 200) {
                // 正常
                InputStream is = connection.getInputStream();
                String resultData;
                try {
                    resultData = dealResponseResult(is);
                } finally {
                    is.close();
                }
                // A null body means a read failed midway. Throwing reports it as -1000 rather than
                // as a 200 without a value.
                if (resultData == null) {
                    throw new IOException("response body incomplete");
                }
                httpResult.setResult(respCode);
                httpResult.setValue(resultData);
            } else {
                // 异常
                httpResult.setResult(respCode);
            }

        } catch (SocketTimeoutException e) {
            // Timeouts give -1001, unknown hosts -1002 and anything else -1000. The specific
            // catches must come before the general Exception one.
            e.printStackTrace();
            httpResult.setResult(-1001);
        } catch (UnknownHostException e) {
            e.printStackTrace();
            httpResult.setResult(-1002);
        } catch (Exception e) {
            e.printStackTrace();
            httpResult.setResult(-1000);
        } finally {
            // Runs on every path: the connection is released, and the callback, if any, gets the
            // HttpResult on this worker thread.
            if (connection != null) {
                connection.disconnect();
            }
            if (httpResp != null) {
                Log.e("********", "httpResp:" + httpResult.toString());
                httpResp.onResp(httpResult);
            }
        }
    }

    public interface IHttpResp {
        public void onResp(HttpResult httpResult);
    }

    private static void proxy(String url, Map<String, String> paramMap, IHttpResp httpResp) {
        Thread thread = new Thread(new HttpProxy(url, paramMap, httpResp));
        thread.start();
    }

    public static void reqData(String url, Map<String, String> paramMap, IHttpResp httpResp) {
        proxy(url, paramMap, httpResp);

    }

    /**
     * Null parameter values become the empty string, so encoding never sees null.
     */
    private String checkString(String value) {
        if (value == null) {
            value = "";
        }

        return value;
    }
}
