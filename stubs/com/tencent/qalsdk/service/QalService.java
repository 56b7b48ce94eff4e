// Stand-in for the QAL service of Tencent IM SDK 3.x (com.tencent.qalsdk.service.QalService): only its static
// context, which TIMManager.init sets to the context it is given.
package com.tencent.qalsdk.service;

import android.content.Context;

public class QalService {
    public static Context context;
}
