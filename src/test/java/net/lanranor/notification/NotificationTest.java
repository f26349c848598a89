package net.lanranor.notification;

import android.widget.TextView;

import net.lanranor.AppTest;
import net.lanranor.R;
import net.lanranor.appgrade.main.MainActivity;
import net.lanranor.appgrade.notification.NotificationDetailFragment;
import net.lanranor.appgrade.question.QuestionOnGoingFragment;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class NotificationTest extends AppTest {

    @Test
    public void aNotificationsDetailTakesALikeAndFollowsItsLink() throws Exception {
        MainActivity main = startLoggedIn();
        assertTrue(open(main, "notification", "1301") instanceof NotificationDetailFragment);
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
    }

}
