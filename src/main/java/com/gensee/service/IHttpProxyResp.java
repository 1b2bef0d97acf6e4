/*
 * Callback that receives a parsed response once an HTTP request completes.
 */
package com.gensee.service;

public abstract class IHttpProxyResp {
	public abstract void onResp(RespBase respBase);
}
