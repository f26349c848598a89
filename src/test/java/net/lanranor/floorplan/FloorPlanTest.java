/*
 * Checks the interactive floor plan by reading the state of its drawing object through reflection.
 * The static mFloorplan field of FloorPlanInteractiveFragment holds the object whose map pixmap,
 * stands map, route path and camera the helpers read. One test taps a stand, sets it as the start,
 * picks the other stand through the search activity, and expects the route's midpoint drawn in the
 * selected colour. The other opens the plan from a company's stand cell and expects only that
 * stand highlighted.
 */
package net.lanranor.floorplan;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PointF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.math.Vector3;

import net.lanranor.AppTest;
import net.lanranor.R;
import net.lanranor.appgrade.floorplan.interactive.FloorPlanInteractiveFragment;
import net.lanranor.appgrade.floorplan.interactive.FloorplanSearchActivity;
import net.lanranor.appgrade.main.MainActivity;
import net.lanranor.navigationmanager.NavigationManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The floor plan of the stand-in's event: stands A1 (place 602, ACME) and B2 (place 604, GLOBEX)
 * and the main hall. What the plan shows is read from the pixmap the plan draws.
 */
public class FloorPlanTest extends AppTest {

    /**
     * The pixel value that the plan's pixmap holds where a stand or route is shown as selected,
     * compared with Pixmap.getPixel results.
     */
    private static final int SELECTED_COLOR = 0xa9ce39ff;
    /**
     * The height used to mirror a stand's pixmap y before it is projected through the camera.
     */
    private static final int BUFFER_SIZE = 2048;

    /** A tap on a stand, its dialog, the search of the other stand and the route drawn between them. */
    @Test
    public void routeBetweenTwoStands() throws Exception {
        MainActivity activity = startLoggedIn();
        Fragment plan = open(activity, "floorplan", "floorplan");
        assertTrue(plan instanceof FloorPlanInteractiveFragment);

        tapStand(plan, 602);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(dialogText(dialog).contains("ACME"));
        // The dialog's from button puts this stand into the route's start field.
        click(dialog.findViewById(R.id.from));
        assertEquals("Stand A1", ((EditText) plan.getView().findViewById(R.id.from)).getText().toString());

        // the destination comes from the search, which lists the exhibitors that have a stand
        click(plan.getView().findViewById(R.id.route_button));
        touch(plan.getView().findViewById(R.id.to));
        // Robolectric only records the started intent, so the search activity is built from the
        // intent the plan started for a result. Its result is then fed back with receiveResult.
        Intent search = shadowOf(activity).getNextStartedActivityForResult().intent;
        Activity searchActivity = Robolectric.buildActivity(FloorplanSearchActivity.class, search).setup().get();
        ListView companies = searchActivity.findViewById(R.id.floorplan_company_list);
        assertEquals(2, companies.getCount());
        ((EditText) searchActivity.findViewById(R.id.floorplan_search_text)).setText("glob");
        assertEquals(1, companies.getCount());
        companies.performItemClick(null, 0, companies.getItemIdAtPosition(0));
        shadowOf(activity).receiveResult(search, shadowOf(searchActivity).getResultCode(), shadowOf(searchActivity).getResultIntent());
        settle(3000);
        assertEquals("Stand B2", ((EditText) plan.getView().findViewById(R.id.to)).getText().toString());

        List<?> path = (List<?>) field(creator(), "mPath");
        assertFalse(path.isEmpty());
        // A point halfway along the route avoids both ends: with 7 points this is index 3, with 1
        // point it is index 0.
        Object middle = path.get(path.size() / 2);
        assertEquals(SELECTED_COLOR, map().getPixel((int) field(middle, "x"), (int) field(middle, "y")));
    }

    /** A company's stand cell opens the plan with that stand highlighted. */
    @Test
    public void standOfACompany() throws Exception {
        MainActivity activity = startLoggedIn();
        NavigationManager.INSTANCE.open(activity, "company", 301L);
        settle(1500);
        clickCell(activity.getWindow().getDecorView(), "A1");
        settle(2000);
        assertTrue(shown(activity) instanceof FloorPlanInteractiveFragment);

        assertEquals(SELECTED_COLOR, pixelInside(602));
        assertNotEquals(SELECTED_COLOR, pixelInside(604));
    }

    private static Object creator() throws Exception {
        Field field = FloorPlanInteractiveFragment.class.getDeclaredField("mFloorplan");
        field.setAccessible(true);
        // get(null) reads the field without an instance, which works only because mFloorplan is
        // static.
        return field.get(null);
    }

    private static Pixmap map() throws Exception {
        return (Pixmap) field(creator(), "map");
    }

    private static Object stand(long placeId) throws Exception {
        return ((java.util.Map<?, ?>) field(creator(), "mStandsHashMap")).get(placeId);
    }

    private static int pixelInside(long placeId) throws Exception {
        PointF center = (PointF) field(stand(placeId), "center");
        // The float center is cast before the offset is added, so a center of (100.7, 50.2) is
        // sampled at (103, 53), a few pixels off the center.
        return map().getPixel((int) center.x + 3, (int) center.y + 3);
    }

    /** Taps the plan's view where the camera shows the stand's center. */
    private static void tapStand(Fragment plan, long placeId) throws Exception {
        PointF center = (PointF) field(stand(placeId), "center");
        // center is in pixmap coordinates and its y is mirrored against BUFFER_SIZE; project then
        // maps the point to view pixels with y counted from the bottom.
        Vector3 screen = new Vector3(center.x, BUFFER_SIZE - center.y, 0);
        ((OrthographicCamera) field(creator(), "camera")).project(screen);
        View gdxView = ((FrameLayout) plan.getView().findViewById(R.id.gdxView)).getChildAt(0);
        long time = SystemClock.uptimeMillis();
        // The view height turns the projected y into Android's top-down touch coordinate, and a
        // down and an up 50 ms apart at one point form a tap.
        gdxView.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, screen.x, gdxView.getHeight() - screen.y, 0));
        gdxView.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, screen.x, gdxView.getHeight() - screen.y, 0));
        settle(500);
    }

    /** The route fields open the search on touch, not on click. */
    private static void touch(View view) {
        long time = SystemClock.uptimeMillis();
        // Only ACTION_DOWN is sent, at (1, 1) inside the field, which is enough to open the
        // search.
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 1, 1, 0));
        settle(200);
    }

    private static String dialogText(AlertDialog dialog) {
        StringBuilder text = new StringBuilder();
        collect(dialog.getWindow().getDecorView(), text);
        return text.toString();
    }

    private static void collect(View view, StringBuilder text) {
        // A depth-first walk that appends every TextView's text, buttons included since they are
        // TextViews, one per line.
        if (view instanceof TextView) text.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), text);
        }
    }

    private static Object field(Object object, String name) throws Exception {
        // getDeclaredField sees only fields declared by the object's own runtime class, so an
        // inherited field would throw NoSuchFieldException.
        Field field = object.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(object);
    }
}
