// 替身：Cocos 引擎的 JS 桥；evaluated 留下交给 JS 的每段脚本
package org.cocos2dx.lib;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Cocos2dxJavascriptJavaBridge {
    /** 交给 JS 运行过的脚本，按先后 */
    public static final List<String> evaluated = Collections.synchronizedList(new ArrayList<String>());

    public static int evalString(String s) {
        evaluated.add(s);
        return 0;
    }
}
