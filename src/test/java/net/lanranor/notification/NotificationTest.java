package net.lanranor.notification;

import android.widget.TextView;

import net.lanranor.AppTest;
import net.lanranor.R;
import net.lanranor.appgrade.main.MainActivity;
import net.lanranor.appgrade.notification.NotificationDetailFragment;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class NotificationTest extends AppTest {

    @Test
    public void aNotificationsDetailTakesALike() throws Exception {
        MainActivity main = startLoggedIn();
        assertTrue(open(main, "notification", "1301") instanceof NotificationDetailFragment);
        String detail = text(main);
        assertTrue(detail, detail.contains("Welcome") && detail.contains("Welcome to the demo event."));

        click(main.findViewById(R.id.like_button));
        settle(1000);
        assertEquals("1 like", ((TextView) main.findViewById(R.id.like_count)).getText().toString());
    }
}
