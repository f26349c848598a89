/*
 * Walks the recommendation deck from its three cards down to the empty state. The first card is
 * liked with the button, the second is skipped by a long drag, a short drag leaves the third in
 * place, and the jump button then skips it. At the end the app's local bookmark table is read to
 * confirm that only the liked person has a recommendation value.
 */
package net.lanranor.person;

import android.database.Cursor;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.daprlabs.cardstack.SwipeDeck;

import net.lanranor.AppTest;
import net.lanranor.R;
import net.lanranor.appgrade.main.MainActivity;
import net.lanranor.appgrade.person.PersonMatchFragment;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.util.ResourceManager;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class MatchmakingTest extends AppTest {

    @Test
    public void recommendedParticipantsAreLikedAndSkippedUntilTheDeckIsEmpty() throws Exception {
        MainActivity main = startLoggedIn();
        assertTrue(open(main, "matchmaking", "") instanceof PersonMatchFragment);
        SwipeDeck deck = main.findViewById(R.id.swipe_deck);
        // One child view per recommended participant, with the top card as the last child, which
        // is the child top() reads.
        assertEquals(3, deck.getChildCount());
        assertEquals("Bruno Costa", topName(deck));

        // the like button sends the top card right
        click(top(deck).findViewById(R.id.button_like));
        settle(1000);
        assertEquals("Carla Dias", topName(deck));

        // a drag past a third of the width sends it left: a skip
        drag(deck, -deck.getWidth() / 2f);
        settle(1000);
        assertEquals("Eva Moura", topName(deck));

        // a short drag springs back
        drag(deck, deck.getWidth() / 10f);
        settle(1000);
        assertEquals("Eva Moura", topName(deck));

        click(top(deck).findViewById(R.id.button_jump));
        settle(1000);
        assertTrue(text(main), text(main).contains(ResourceManager.getString(R.string.recommendation_empty_title)));

        // The ids follow the deck order. The liked person holds value "1", while both skipped
        // people have no active recommendation row.
        assertEquals("1", recommendation(102));
        assertEquals("none", recommendation(103));
        assertEquals("none", recommendation(105));
    }

    private static View top(SwipeDeck deck) {
        return deck.getChildAt(deck.getChildCount() - 1);
    }

    private static String topName(SwipeDeck deck) {
        return ((TextView) top(deck).findViewById(R.id.header_title_text_view)).getText().toString();
    }

    private static void drag(SwipeDeck deck, float dx) {
        // Starts at the deck's centre, moves halfway after 50 ms, reaches the full dx after 100 ms
        // and lifts there after 150 ms. All four events share the down time t and the same y.
        long t = SystemClock.uptimeMillis();
        float x = deck.getWidth() / 2f;
        float y = deck.getHeight() / 2f;
        deck.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        deck.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x + dx / 2, y, 0));
        deck.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x + dx, y, 0));
        deck.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, x + dx, y, 0));
    }

    /** The value of the user's active recommendation bookmark on the person, or "none". */
    private static String recommendation(long personId) {
        // Reads the app's local database directly. The person id is bound as a string because it
        // is compared against the link column.
        Cursor cursor = AppgradeDatabase.mSqliteDatabase.rawQuery("SELECT value FROM bookmark WHERE mode = 'person'"
                + " AND type = 'recommendation' AND link = ? AND active = 1", new String[]{String.valueOf(personId)});
        // Only the first row is read; "none" is returned when no row matches.
        String value = cursor.moveToFirst() ? cursor.getString(0) : "none";
        cursor.close();
        return value;
    }
}
