/*
 * Checks StyledClickableSpan.updateDrawState: the background colour is applied only while the span
 * is checked, and the text colour and underline come from the constructor. drawState starts from a
 * new TextPaint with a blue linkColor so the one-argument span's colour can be seen to come from
 * linkColor. Span is a concrete subclass with an empty onClick, used only to reach the two
 * constructors.
 */
package com.mellador.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.text.TextPaint;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StyledClickableSpanTest {

    private static class Span extends StyledClickableSpan {
        Span(int bgColor) {
            super(bgColor);
        }

        Span(int bgColor, int textColor, boolean underline) {
            super(bgColor, textColor, underline);
        }

        @Override
        public void onClick(View widget) {
        }
    }

    private static TextPaint drawState(StyledClickableSpan span) {
        TextPaint ds = new TextPaint();
        // A known linkColor, so the one-argument constructor's fallback colour can be seen.
        ds.linkColor = 0xFF0000FF;
        span.updateDrawState(ds);
        return ds;
    }

    @Test
    public void checkedDrawsBackgroundAndCustomColorAndUnderline() {
        Span plain = new Span(0xFFFFFF00);
        TextPaint ds = drawState(plain);
        // Unchecked means bgColor stays 0, and setChecked switches it on and back off.
        assertEquals(0, ds.bgColor);
        // With only a background colour given, the text takes linkColor and has no underline.
        assertEquals(0xFF0000FF, ds.getColor());
        assertFalse(ds.isUnderlineText());
        plain.setChecked(true);
        assertEquals(0xFFFFFF00, drawState(plain).bgColor);
        plain.setChecked(false);
        assertEquals(0, drawState(plain).bgColor);

        ds = drawState(new Span(0xFFFFFF00, 0xFFFF0000, true));
        assertEquals(0xFFFF0000, ds.getColor());
        assertTrue(ds.isUnderlineText());
    }
}
