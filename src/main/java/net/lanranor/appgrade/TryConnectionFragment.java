/*
 * Error screen built from a title and a URL held in its arguments. On retry it checks the
 * connection: if online it swaps itself for a WebViewFragment on that URL, otherwise it shows the
 * no-connection message again as a short toast.
 */
package net.lanranor.appgrade;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.lanranor.R;
import net.lanranor.appgrade.webview.WebViewFragment;
import net.lanranor.framework.app.ContentFragment;
import net.lanranor.util.Reachability;
import net.lanranor.util.ResourceManager;
import net.lanranor.views.Toast;

/**
 * Shown when web content could not load for lack of a connection; the retry button reopens the
 * content once the device is online again.
 */
public class TryConnectionFragment extends ContentFragment
{
    private static final String TITLE = "title";
    private static final String URL = "url";

    /**
     * onCreateView reads both strings from the arguments set here.
     */
    public static TryConnectionFragment newInstance(String title, String url)
    {
        TryConnectionFragment fragment = new TryConnectionFragment();
        Bundle args = new Bundle();
        args.putString(TITLE, title);
        args.putString(URL, url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_try_connection, container, false);
        String title = getArguments().getString(TITLE);
        String url = getArguments().getString(URL);

        // The title keeps the action bar matching the content that failed, and the same title is
        // passed on to the web view on retry.
        getBaseActivity().configureActionBar(title);

        ((TextView) view.findViewById(R.id.try_connection_message)).setText(ResourceManager.getString(R.string.no_connection_message));

        TextView retryButton = view.findViewById(R.id.try_connection_button);
        retryButton.setText(ResourceManager.getString(R.string.button_retry));
        retryButton.setOnClickListener(v -> {
            if (Reachability.isConnected())
            {
                // This screen is replaced by the content, so back does not return to it.
                getFragmentManager().popBackStack();
                // WebViewFragment.newInstance takes the URL first and the title second, the
                // reverse of this class's newInstance.
                getBaseActivity().switchContent(WebViewFragment.newInstance(url, title));
            }
            else
            {
                // While still offline the screen stays and only the message repeats.
                Toast.makeText(getContext(), ResourceManager.getString(R.string.no_connection_message), Toast.LENGTH_SHORT).show();
            }
        });

        return view;
    }
}
