/*
 * Lets a caller ask whoever implements it to restart the app.
 */
package com.gensee.utils;

public interface IAppController {

    void restartApp();
}
