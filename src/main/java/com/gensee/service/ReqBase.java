/*
 * Describes a request: its base URL and appended parameter string.
 */
package com.gensee.service;

public abstract class ReqBase {

    public abstract String getMethodName();

    public abstract String getReqParams();
}
