/*
 * Fallback screen that reuses the generic empty layout and fills its title, description and image
 * with the unknown-entity texts and picture.
 */
package net.lanranor.appgrade;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.lanranor.R;
import net.lanranor.framework.app.ContentFragment;
import net.lanranor.util.ResourceManager;
import net.lanranor.views.ColoredImageView;
import net.lanranor.views.ColoredTextView;

/**
 * Shown for a menu item or link whose mode this version of the app does not know.
 */
public class UnknownEntityFragment extends ContentFragment
{
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The casts require empty_title in empty_layout to be a ColoredTextView and empty_image to
        // be a ColoredImageView; otherwise this method throws ClassCastException.
        View view = inflater.inflate(R.layout.empty_layout, container, false);

        ((ColoredTextView) view.findViewById(R.id.empty_title)).setText(ResourceManager.getString(R.string.unknown_entity_title));
        ((TextView) view.findViewById(R.id.empty_description)).setText(ResourceManager.getString(R.string.unknown_entity_description));
        ((ColoredImageView) view.findViewById(R.id.empty_image)).setImageResource(R.drawable.no_content_image);

        // This runs on every view creation, so the action bar is reset each time this screen is
        // shown.
        getBaseActivity().configureActionBar("");
        return view;
    }
}
