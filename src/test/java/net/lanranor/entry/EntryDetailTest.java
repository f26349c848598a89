/*
 * Drives the entry detail screen through the app's navigation with the user already logged in, and
 * checks what it shows after each step. One test posts a comment, reopens the entry to find it
 * kept, and deletes it as its author. The other follows the entry's top image, its linked cell and
 * a commenter's picture to their own screens. Each action is followed by settle before the screen
 * is read, and the checks rely on that ordering.
 */
package net.lanranor.entry;

import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import net.lanranor.AppTest;
import net.lanranor.R;
import net.lanranor.appgrade.ZoomImageViewFragment;
import net.lanranor.appgrade.entry.EntryDetailFragment;
import net.lanranor.appgrade.main.MainActivity;
import net.lanranor.appgrade.person.PersonDetailFragment;
import net.lanranor.navigationmanager.NavigationManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class EntryDetailTest extends AppTest {

    @Test
    public void aCommentIsAddedAndTheOwnIsDeleted() throws Exception {
        MainActivity main = startLoggedIn();
        NavigationManager.INSTANCE.open(main, "entry", 1104L);
        settle(1500);
        assertTrue(String.valueOf(shown(main)), shown(main) instanceof EntryDetailFragment);
        // The nanoTime suffix makes the text unique, so the later contains checks find only this
        // comment and its absence after deletion is meaningful.
        String comment = "See you there " + System.nanoTime();
        // The predicate accepts any EditText, so the comment field must be the first one found
        // under the content frame.
        EditText field = find(main.findViewById(R.id.content_frame), EditText.class, any -> true);
        field.setText(comment);
        click(main.findViewById(R.id.comment_send));
        settle(2500);
        LinearLayout comments = main.findViewById(R.id.comment_list);
        // A count of exactly 1 requires entry 1104 to have no other comments when the test starts.
        assertEquals(1, comments.getChildCount());
        View row = comments.getChildAt(0);
        assertEquals(comment, ((TextView) row.findViewById(R.id.comment_text)).getText().toString());
        assertEquals("Ana Lima", ((TextView) row.findViewById(R.id.person_name)).getText().toString());

        // kept when the entry is opened again, then deleted by its author
        main.onBackPressed();
        settle(500);
        NavigationManager.INSTANCE.open(main, "entry", 1104L);
        settle(1500);
        comments = main.findViewById(R.id.comment_list);
        assertTrue(text(main), text(main).contains(comment));
        // Row 0 is the new comment, and its delete button is visible because the logged-in user
        // wrote it.
        View delete = comments.getChildAt(0).findViewById(R.id.delete_comment);
        assertEquals(View.VISIBLE, delete.getVisibility());
        click(delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(2500);
        assertFalse(text(main), text(main).contains(comment));
    }

    @Test
    public void anEntryOpensItsLinkItsZoomedImageAndItsAuthor() throws Exception {
        MainActivity main = startLoggedIn();
        NavigationManager.INSTANCE.open(main, "entry", 1102L);
        settle(1500);
        assertTrue(text(main), text(main).contains("Keynote tomorrow") && text(main).contains("Opening keynote"));

        click(main.findViewById(R.id.imageViewTop));
        settle(800);
        assertTrue(String.valueOf(shown(main)), shown(main) instanceof ZoomImageViewFragment);
        main.onBackPressed();
        settle(800);

        // The linked cell leaves the entry detail for the screen it points to, and that screen's
        // description is checked next.
        clickCell(main.findViewById(R.id.content_frame), "Opening keynote");
        settle(1000);
        assertFalse(String.valueOf(shown(main)), shown(main) instanceof EntryDetailFragment);
        assertTrue(text(main), text(main).contains("Welcome and keynote."));

        NavigationManager.INSTANCE.open(main, "entry", 1103L);
        settle(1500);
        assertTrue(text(main), text(main).contains("Great keynote so far!") && text(main).contains("Bruno Costa"));
        // findViewById returns the first person_image in the hierarchy; the assertions below show
        // that it belongs to the other participant's comment, not to the logged-in user.
        click(main.findViewById(R.id.person_image));
        settle(1000);
        assertTrue(String.valueOf(shown(main)), shown(main) instanceof PersonDetailFragment);
        assertTrue(text(main), text(main).contains("Bruno Costa") && text(main).contains("Sales lead"));
    }
}
