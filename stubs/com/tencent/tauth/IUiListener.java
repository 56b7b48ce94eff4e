// Stand-in for the QQ Connect open SDK (com.tencent.tauth.IUiListener, before onWarning was added).
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
