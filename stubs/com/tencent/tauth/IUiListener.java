/*
 * Stand-in for the QQ connect SDK (com.tencent.tauth, not served by Maven Central): the listener
 * that hears how a QQ sign-in ended. Only what the project's QQAuth uses.
 */
package com.tencent.tauth;

public interface IUiListener {

    void onComplete(Object response);

    void onError(UiError uiError);

    void onCancel();
}
