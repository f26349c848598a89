package net.lanranor.notification;

import android.view.Gravity;
import android.widget.TextView;

import net.lanranor.AppTest;
import net.lanranor.R;
import net.lanranor.appgrade.main.MainActivity;
import net.lanranor.appgrade.notification.NotificationDetailFragment;
import net.lanranor.appgrade.question.QuestionOnGoingFragment;
import net.lanranor.util.ResourceManager;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NotificationTest extends AppTest {

    /** The user's drawer lists the synced notifications; one opened takes a like and follows its link. */
    @Test
    public void theDrawersNotificationsOpenTakeALikeAndFollowTheirLink() throws Exception {
        MainActivity main = startLoggedIn();
        // the menu's list of pushes received on this phone: none yet
        fromMenu(main, "Notifications");
        assertTrue(text(main), text(main).contains(ResourceManager.getString(R.string.push_empty_title)));

        // the user's button opens the right drawer
        shadowOf(main).clickMenuItem(R.id.userProfile);
        drawFrames(main, () -> !main.getDrawerLayout().isDrawerOpen(Gravity.END));
        assertNotNull(find(main.findViewById(R.id.right_drawer_container), "Ask the speaker now."));
        tap(main, "Welcome to the demo event.");
        assertTrue(String.valueOf(shown(main)), shown(main) instanceof NotificationDetailFragment);
        String detail = text(main);
        assertTrue(detail, detail.contains("Welcome") && detail.contains("Welcome to the demo event."));

        click(main.findViewById(R.id.like_button));
        settle(1000);
        assertEquals("1 like", ((TextView) main.findViewById(R.id.like_count)).getText().toString());

        // a notification that links to a session's questions
        open(main, "notification", "1302");
        assertTrue(text(main), text(main).contains("Ask the speaker now."));
        tap(main, "Opening keynote");
        assertTrue(String.valueOf(shown(main)), shown(main) instanceof QuestionOnGoingFragment);
        assertTrue(text(main), text(main).contains("Will the slides be shared?"));

        // a link without a notification's id opens an empty one
        assertTrue(open(main, "notification", "0") instanceof NotificationDetailFragment);
        assertTrue(text(main), text(main).contains("0 likes"));
    }

}
