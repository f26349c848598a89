/*
 * A borderless text button whose look is built in init, which every constructor calls; setEnabled
 * is overridden so the faded look follows every later change of the enabled state.
 */
package net.lanranor.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

/**
 * A button without a fill: its text is in the event's main color, a light shade marks
 * the pressed state and a disabled button is shown faded.
 */
public class BorderlessButton extends AppCompatButton {

    public BorderlessButton(Context context) {
        super(context);
        init();
    }

    public BorderlessButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BorderlessButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        StateListDrawable background = new StateListDrawable();
        // A StateListDrawable uses the first entry that matches, so the pressed entry must come
        // before the empty state set, which matches every state; alpha 40 of 255 is about 16%
        // black.
        background.addState(new int[]{android.R.attr.state_pressed},
                new ColorDrawable(Color.argb(40, 0, 0, 0)));
        background.addState(new int[]{}, new ColorDrawable(Color.TRANSPARENT));
        setBackground(background);
        setTextColor(EventColors.accent());
        setAllCaps(false);
        // Reading isEnabled here also fades a button that is already disabled when built, not only
        // one disabled later through setEnabled.
        setAlpha(isEnabled() ? 1f : 0.4f);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        setAlpha(enabled ? 1f : 0.4f);
    }
}
