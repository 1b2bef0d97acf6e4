/*
 * Sends one POST per doPostRequest call with HttpURLConnection, blocking the calling thread until
 * the answer or a failure. A 200 answer goes to onRes as the UTF-8 body. Any other outcome goes to
 * onConnectError. Its code is the HTTP status when the server answered with another status, or a
 * negative AbsRtAction.ErrCode chosen by the kind of exception.
 */
package com.gensee.net;

import android.content.Context;

import com.gensee.utils.GenseeLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.NoRouteToHostException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Map;

/**
 * Base of the actions that talk to a site over HTTP. Requests run on the calling thread.
 */
public abstract class AbsHttpAction {
    protected static final String TAG = "AbsHttpAction";
    /** connect and read timeout, in milliseconds */
    private static final int HTTP_TIME_OUT = 15000;

    protected Context mContext;

    public AbsHttpAction(Context context) {
        mContext = context;
    }

    /**
     * Posts body to url. res gets the body of a 200 answer through onRes; anything else goes to
     * onConnectError with the HTTP status, or with an AbsRtAction.ErrCode when no answer came.
     */
    protected void doPostRequest(String url, String body, Map<String, String> headers, StringRes res) {
        int errCode;
        String errMsg;
        HttpURLConnection conn = null;
        try {
            // For a URL whose scheme is not http or https the cast fails with ClassCastException,
            // which is caught below as ERR_PARAM.
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(HTTP_TIME_OUT);
            conn.setReadTimeout(HTTP_TIME_OUT);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    conn.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            OutputStream out = conn.getOutputStream();
            // A null body is sent as an empty one.
            out.write((body == null ? "" : body).getBytes("utf-8"));
            out.close();
            // getResponseCode waits for the answer. A status other than 200, such as 404, stays as
            // errCode and falls through to the error report below.
            errCode = conn.getResponseCode();
            errMsg = conn.getResponseMessage();
            if (errCode == HttpURLConnection.HTTP_OK) {
                InputStream in = conn.getInputStream();
                ByteArrayOutputStream buf = new ByteArrayOutputStream();
                // The whole body is buffered in 4 KB reads before onRes sees it.
                byte[] bytes = new byte[4096];
                int len;
                while ((len = in.read(bytes)) != -1) {
                    buf.write(bytes, 0, len);
                }
                in.close();
                // The connection is closed before the callback runs, and the return that follows
                // skips the error path.
                conn.disconnect();
                res.onRes(buf.toString("utf-8"));
                return;
            }
        } catch (UnknownHostException | ConnectException | NoRouteToHostException e) {
            // These catches sit before IOException, the common parent of these exceptions, which
            // would otherwise take them all; for example a failed host lookup gives ERR_DOMAIN
            // (-100) rather than ERR_NET_DISCONNECT.
            errCode = AbsRtAction.ErrCode.ERR_DOMAIN;
            errMsg = e.toString();
        } catch (SocketTimeoutException e) {
            errCode = AbsRtAction.ErrCode.ERR_TIME_OUT;
            errMsg = e.toString();
        } catch (MalformedURLException | IllegalArgumentException | ClassCastException e) {
            // not an http address, or a bad port
            errCode = AbsRtAction.ErrCode.ERR_PARAM;
            errMsg = e.toString();
        } catch (IOException e) {
            errCode = AbsRtAction.ErrCode.ERR_NET_DISCONNECT;
            errMsg = e.toString();
        }
        // Reached for a status other than 200 and for every caught failure; conn is still null
        // when the URL could not be built or opened.
        if (conn != null) {
            conn.disconnect();
        }
        GenseeLog.w(TAG, "doPostRequest " + url + " err " + errCode + " " + errMsg);
        // errCode is either a positive HTTP status or a negative ErrCode, so a caller can tell the
        // two kinds apart by the sign.
        res.onConnectError(errCode, errMsg);
    }
}
