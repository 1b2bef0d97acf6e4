/*
 * Sends a request as an HTTP POST and hands the outcome to a callback. A ReqBase supplies the URL
 * as its method name followed by its parameter string. run performs the call and fills an
 * HttpResult with either the status code and UTF-8 body, or a negative code for a failure. The
 * callback fires from the finally block, so each run delivers one result whether or not the call
 * succeeded. reqWebcastInteract runs this on a new thread and wraps the raw result in a
 * RespWebcastInteract before passing it on.
 */
package com.gensee.service;

import com.gensee.entity.ReqWebcastInteract;
import com.gensee.entity.RespWebcastInteract;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

public class HttpProxy implements Runnable {

    /**
     * Milliseconds used for both the connect timeout and the socket read timeout, so a stalled
     * call can wait up to 15 seconds in each phase.
     */
    public static final int HTTP_REQ_TIMEOUT = 15000;

    private ReqBase reqBase;
    private IHttpResp httpResp;

    public HttpProxy(ReqBase reqBase, IHttpResp httpResp) {
        super();
        this.reqBase = reqBase;
        this.httpResp = httpResp;
    }

    public void run() {
        HttpResult httpResult = new HttpResult();
        String uriAPI = reqBase.getMethodName();
        HttpClient httpClient = null;
        try {
            // The parameter string is appended as is, so getReqParams must supply any separator
            // and encoding the URL needs; an exception here still reaches the callback as -1000.
            uriAPI = uriAPI + reqBase.getReqParams();
            HttpUriRequest reqMethod = new HttpPost(uriAPI);
            // Asks the server to close the connection after the reply, matching the per-call
            // client that is shut down in finally.
            reqMethod.setHeader("Connection", "close");
            BasicHttpParams httpParams = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParams,
                    HTTP_REQ_TIMEOUT);
            HttpConnectionParams.setSoTimeout(httpParams, HTTP_REQ_TIMEOUT);
            httpClient = new DefaultHttpClient(httpParams);
            HttpResponse response = httpClient.execute(reqMethod);
            // 200--success
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                String sReturnValue = EntityUtils.toString(
                        response.getEntity(), "utf-8");
                httpResult.setResult(response.getStatusLine().getStatusCode());
                httpResult.setValue(sReturnValue);
            } else {
                httpResult.setResult(response.getStatusLine().getStatusCode());
            }
        } catch (ConnectTimeoutException e) {// 连接超时
            e.printStackTrace();
            httpResult.setResult(-1001);
        } catch (SocketTimeoutException e) {// 连接超时
            e.printStackTrace();
            httpResult.setResult(-1001);
        } catch (HttpHostConnectException e) {// 服务器无应答
            e.printStackTrace();
            httpResult.setResult(-1002);
        } catch (UnknownHostException e) {// 无网络
            e.printStackTrace();
            httpResult.setResult(-1002);
        } catch (Exception e) {// 其他异常
            e.printStackTrace();
            httpResult.setResult(-1000);
        } finally {
            // Releases the client's connections after success or failure alike.
            if (null != httpClient) {
                httpClient.getConnectionManager().shutdown();
            }
            if (null != httpResp) {
                httpResp.onResp(httpResult);
            }
        }

    }

    private static void proxy(ReqBase reqBase, IHttpResp httpResp) {
        proxy(reqBase, httpResp, true);
    }

    /**
     * With haveNewThread false the request blocks the caller and the callback runs on the caller's
     * thread.
     */
    private static void proxy(ReqBase reqBase, IHttpResp httpResp,
            boolean haveNewThread) {
        if (haveNewThread) {
            new Thread(new HttpProxy(reqBase, httpResp)).start();
        } else {
            new HttpProxy(reqBase, httpResp).run();

        }
    }


    /**
     * @description 互动直播接口
     *
     * @param req
     * @param resp
     */
    public static void reqWebcastInteract(ReqWebcastInteract req,
            final IHttpProxyResp resp) {
        // Uses the threaded overload, so resp.onResp is invoked on the worker thread, not the
        // caller's.
        proxy(req, new IHttpResp() {
            public void onResp(HttpResult httpResult) {
                RespBase respBase = new RespWebcastInteract();
                respBase.onResp(httpResult);
                resp.onResp(respBase);
            }
        });
    }

    public interface IHttpResp {
        public void onResp(HttpResult httpResult);
    }
}
