// 替身：Cocos 引擎的 Cocos2dxActivity；没有 GL 线程，runOnGLThread 当场运行
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;

public class Cocos2dxActivity extends Activity {
    public static Context sContext;

    public void runOnGLThread(Runnable r) {
        r.run();
    }
}
