// 替身：穿山甲（Pangle）不感兴趣的词，只含本项目调用的成员
package com.bytedance.sdk.openadsdk;

import java.util.List;

public class FilterWord {
    private String name;
    private List<FilterWord> options;

    public String getName() {
        return name;
    }

    public List<FilterWord> getOptions() {
        return options;
    }

    public boolean hasSecondOptions() {
        return options != null && !options.isEmpty();
    }
}
