package net.lanranor.main;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.Gravity;
import java.io.File;
import net.lanranor.AppDriver;
import net.lanranor.AppTest;
import net.lanranor.appgrade.main.MainActivity;
import org.junit.Test;

public class TmpShotTest extends AppTest {
    @Test
    public void shots() throws Exception {
        MainActivity main = startLoggedIn();
        settle(2000);
        AppDriver.screenshot(main, new File("/work/coord/build-shell/shot-main.png"));
        main.getDrawerLayout().openDrawer(Gravity.START, false);
        settle(300);
        AppDriver.screenshot(main, new File("/work/coord/build-shell/shot-left.png"));
        main.getDrawerLayout().closeDrawer(Gravity.START, false);
        main.getDrawerLayout().openDrawer(Gravity.END, false);
        settle(300);
        AppDriver.screenshot(main, new File("/work/coord/build-shell/shot-right.png"));
        System.out.println("SHOTTEXT\n" + text(main));
    }
}
