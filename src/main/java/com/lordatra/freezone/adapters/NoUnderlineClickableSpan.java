/*
 * Clickable text span whose taps do nothing and whose text is drawn without the usual link
 * underline.
 */
package com.lordatra.freezone.adapters;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.annotation.NonNull;

final class NoUnderlineClickableSpan extends ClickableSpan {
    @Override
    public void onClick(View textView) {
        // Do Nothing

    }

    @Override
    public void updateDrawState(@NonNull TextPaint ds) {
        ds.setUnderlineText(false);
    }
}
