// 替身：穿山甲（Pangle）不感兴趣的词，可带二级选项，只含本项目调用的成员
package com.bytedance.sdk.openadsdk;

import java.util.Arrays;
import java.util.List;

public class FilterWord {
    private final String name;
    private final List<FilterWord> options;

    /**
     * Unlike Pangle's FilterWord, this stub carries no id.
     */
    public FilterWord(String name, FilterWord... options) {
        this.name = name;
        this.options = Arrays.asList(options);
    }

    public String getName() {
        return name;
    }

    public List<FilterWord> getOptions() {
        return options;
    }

    public boolean hasSecondOptions() {
        return !options.isEmpty();
    }
}
