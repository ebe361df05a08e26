// 替身：Cocos 引擎的 Cocos2dxJavascriptJavaBridge stand-in，记下要执行的脚本
package org.cocos2dx.lib;

import java.util.ArrayList;
import java.util.List;

public class Cocos2dxJavascriptJavaBridge {
    public static final List<String> evaluated = new ArrayList<>();

    public static int evalString(String s) {
        evaluated.add(s);
        return 0;
    }
}
