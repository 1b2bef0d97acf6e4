/*
 * Callback that receives the parsed RespBase after a site request completes.
 */
package com.gensee.ui.sitemanage.service;

public abstract class IHttpProxyResp {
    public abstract void onResp(RespBase resp);
}
