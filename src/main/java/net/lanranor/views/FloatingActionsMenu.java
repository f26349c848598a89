/*
 * Recolors the menu's add button once the library menu is built, by looking through the menu's
 * children for the add-button type.
 */
package net.lanranor.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.getbase.floatingactionbutton.AddFloatingActionButton;

import net.lanranor.AppgradeApplication;

/**
 * A getbase floating actions menu whose "+" button takes the event's colors: the main color, the
 * pressed color while touched and the plus sign in the main text color.
 */
public class FloatingActionsMenu extends com.getbase.floatingactionbutton.FloatingActionsMenu {

    public FloatingActionsMenu(Context context) {
        super(context);
        init();
    }

    public FloatingActionsMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FloatingActionsMenu(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // Only children present when the constructor runs are scanned, and only
        // AddFloatingActionButton instances are changed; other action buttons keep their own
        // colors. The three colors are read once, so later changes to them do not reach this menu.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof AddFloatingActionButton) {
                AddFloatingActionButton addButton = (AddFloatingActionButton) child;
                addButton.setColorNormal(AppgradeApplication.mainColor);
                addButton.setColorPressed(AppgradeApplication.pressedColor);
                addButton.setPlusColor(AppgradeApplication.mainTextColor);
            }
        }
    }
}
