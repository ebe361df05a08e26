// 替身：Cocos 引擎的 Cocos2dxActivity stand-in，runOnGLThread 就地执行
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;

public class Cocos2dxActivity extends Activity {
    public static Context sContext;

    public void runOnGLThread(Runnable r) {
        r.run();
    }
}
