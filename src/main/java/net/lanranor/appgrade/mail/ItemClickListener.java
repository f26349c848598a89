/*
 * Callback for a tapped row, given the row's view and its adapter position.
 */
package net.lanranor.appgrade.mail;

import android.view.View;

/**
 * Told of a tap on a row of a list, after the list has handled it.
 */
public interface ItemClickListener {
    void onClick(View view, int position);
}
