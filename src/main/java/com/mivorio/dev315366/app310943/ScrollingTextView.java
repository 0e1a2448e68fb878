/*
 * Makes a TextView act as if it always held focus: isFocused always answers true and focus-loss
 * callbacks are dropped, so focus-dependent TextView behaviour such as marquee scrolling keeps
 * running.
 */
package com.mivorio.dev315366.app310943;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.TextView;

public class ScrollingTextView extends TextView {

public ScrollingTextView(Context context, AttributeSet attrs, int defStyle) {
super(context, attrs, defStyle);
}

public ScrollingTextView(Context context, AttributeSet attrs) {
super(context, attrs);
}

public ScrollingTextView(Context context) {
super(context);
}

@Override
public boolean isFocused() {
return true;
}

@Override
protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
// Only gains reach TextView, so a loss of focus is never processed.
if (focused)
super.onFocusChanged(focused, direction, previouslyFocusedRect);
}

@Override
public void onWindowFocusChanged(boolean focused) {
if (focused)
super.onWindowFocusChanged(focused);
}
}
