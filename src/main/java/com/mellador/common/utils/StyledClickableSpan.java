/*
 * Abstract clickable span painted from its fields and checked flag; subclasses supply onClick, and
 * a setChecked change shows only after the text is redrawn.
 */
package com.mellador.common.utils;

import android.text.TextPaint;
import android.text.style.ClickableSpan;

/**
 * 可设置文字颜色、选中背景色与下划线的点击文本
 */

public abstract class StyledClickableSpan extends ClickableSpan implements Checkable {

    private final int bgColor;
    public final int textColor;
    private final boolean useCustomColor;
    private final boolean underline;

    private boolean checked;

    /**
     * This constructor uses the paint's link color and adds no underline.
     */
    public StyledClickableSpan(int bgColor) {
        this(bgColor, 0, false, false);
    }

    public StyledClickableSpan(int bgColor, int textColor, boolean underline) {
        this(bgColor, textColor, true, underline);
    }

    StyledClickableSpan(int bgColor, int textColor, boolean useCustomColor, boolean underline) {
        super();
        this.bgColor = bgColor;
        this.textColor = textColor;
        this.useCustomColor = useCustomColor;
        this.underline = underline;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        if(useCustomColor) {
            ds.setColor(textColor);
        } else {
            // Without a custom color, this falls back to the link color already held in the paint.
            ds.setColor(ds.linkColor);
        }
        if(checked) {
            ds.bgColor = bgColor;
        } else {
            // Setting 0 removes a highlight left from an earlier checked draw.
            ds.bgColor = 0;
        }
        // Underline is only ever forced on; when false, the paint's existing underline setting is
        // kept.
        if(underline) {
            ds.setUnderlineText(true);
        }
    }

    @Override
    public void setChecked(boolean isChecked) {
        checked = isChecked;
    }

    @Override
    public boolean isChecked() {
        return checked;
    }
}
