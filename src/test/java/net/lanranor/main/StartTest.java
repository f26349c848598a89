package net.lanranor.main;

import android.app.Activity;

import net.lanranor.AppTest;
import net.lanranor.appgrade.main.LoginActivity;
import net.lanranor.appgrade.main.MainActivity;

import org.junit.Test;

import static org.junit.Assert.assertTrue;

public class StartTest extends AppTest {

    @Test
    public void firstStartSyncsTheEventAndAsksForLogin() {
        Activity activity = start();
        assertTrue(activity instanceof LoginActivity);
    }

    @Test
    public void loginReachesTheMainScreenWithTheEventMenu() throws Exception {
        MainActivity main = startLoggedIn();
        String text = text(main);
        assertTrue(text, text.contains("Timeline"));
    }
}
