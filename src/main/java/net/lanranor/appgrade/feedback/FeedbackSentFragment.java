/*
 * Confirmation screen shown after feedback is sent. It fills the title, message and button text
 * from ResourceManager strings, and its button pops the back stack to return to the previous
 * screen. getPageName gives the ContentFragment base the fixed screen name.
 */
package net.lanranor.appgrade.feedback;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import net.lanranor.R;
import net.lanranor.framework.app.ContentFragment;
import net.lanranor.util.ResourceManager;

/**
 * Confirms that the feedback was sent; its button goes back to the form.
 */
public class FeedbackSentFragment extends ContentFragment {

    private String mScreenName = "Feedback Sent";

    public FeedbackSentFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_feedback_sent, container, false);
        ((TextView) view.findViewById(R.id.feedback_sent_title)).setText(ResourceManager.getString(R.string.feedback_sent_title));
        ((TextView) view.findViewById(R.id.feedback_sent_message)).setText(ResourceManager.getString(R.string.feedback_sent_message));
        Button button = view.findViewById(R.id.feedback_sent_button);
        button.setText(ResourceManager.getString(R.string.mail_got_it));
        // popBackStack is asynchronous; the previous screen returns once the fragment manager runs
        // the pending transaction.
        button.setOnClickListener(v -> getBaseActivity().getSupportFragmentManager().popBackStack());
        return view;
    }

    @Override
    protected String getPageName() {
        return mScreenName;
    }
}
