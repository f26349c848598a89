/*
 * Drives the timeline through the app's screens as the logged-in user, against the test server. It
 * posts with and without a photo, deletes the user's own post, likes a post and lists who liked
 * it, and answers a poll. Each test starts from fresh server data and a new login. It finds
 * entries through the timeline ListView's adapter and calls settle after each tap, so requests and
 * screen changes finish before the asserts run.
 */
package net.lanranor.entry;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import net.lanranor.AppTest;
import net.lanranor.R;
import net.lanranor.appgrade.bookmark.BookmarkLikeDetailFragment;
import net.lanranor.appgrade.entry.EntryDetailFragment;
import net.lanranor.appgrade.entry.EntryFragment;
import net.lanranor.appgrade.entry.EntryPostFragment;
import net.lanranor.appgrade.main.MainActivity;
import net.lanranor.model.Entry;
import net.lanranor.navigationmanager.NavigationManager;
import net.lanranor.util.ImagePickerFragment;
import net.lanranor.util.ResourceManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TimelineTest extends AppTest {

    @Test
    public void postsWithAndWithoutAPhotoShowInTheTimelineAndTheOwnIsDeleted() throws Exception {
        MainActivity main = startLoggedIn();
        // the event's timeline lists the participants' posts too: its post card is shown
        assertTrue(fromMenu(main, "Timeline") instanceof EntryFragment);

        // an empty post is refused
        click(main.findViewById(R.id.card_post));
        // The assert message prints the shown fragment, so a failing run names the screen that
        // appeared instead.
        assertTrue(String.valueOf(shown(main)), shown(main) instanceof EntryPostFragment);
        click(main.findViewById(R.id.timeline_post_send_button));
        // Sending an empty text field only shows a toast, and the post form stays open.
        assertEquals(ResourceManager.getString(R.string.timeline_send_empty), ShadowToast.getTextOfLatestToast());

        // a text post, sent while the user has left the app
        String text = "Text only " + System.nanoTime();
        ((TextView) main.findViewById(R.id.timeline_post_content_text_view)).setText(text);
        // tapAndLeave stops and restarts the activity around the send. The assert after it checks
        // that the send still brings the user back to the timeline after the app went to the
        // background.
        tapAndLeave(main, main.findViewById(R.id.timeline_post_send_button));
        settle(1000);
        assertTrue(String.valueOf(shown(main)), shown(main) instanceof EntryFragment);
        // System.nanoTime makes the text unique, so entry matches this post and no earlier one.
        assertNotNull(entry(main, text));

        // a photo picked in the gallery is uploaded and posted with the text
        click(main.findViewById(R.id.card_post));
        // A 320x200 bitmap is written to a real file, so its file Uri can be passed to
        // onActivityResult with the gallery request code, the way a pick returns it.
        File png = new File(main.getCacheDir(), "picked.png");
        Bitmap bitmap = Bitmap.createBitmap(320, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF3366CC);
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shown(main).onActivityResult(ImagePickerFragment.GALLERY_REQUEST_CODE, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(png)));
        // The preview becoming visible shows that the picked file was accepted before sending.
        assertEquals(View.VISIBLE, main.findViewById(R.id.timeline_post_image_view).getVisibility());
        String withPhoto = "With a photo " + System.nanoTime();
        send(main, withPhoto);
        // A non-empty image on the listed entry shows that the photo was uploaded and attached to
        // the post.
        assertFalse(TextUtils.isEmpty(entry(main, withPhoto).getImage()));

        // one's own post is deleted from its detail
        NavigationManager.INSTANCE.open(main, "entry", entry(main, text).getId());
        settle(1000);
        assertTrue(shown(main) instanceof EntryDetailFragment);
        // Delete is a menu item, and its confirmation dialog is answered with the positive button
        // on the next line.
        shadowOf(main).clickMenuItem(R.id.menu_news_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(2500);
        assertTrue(String.valueOf(shown(main)), shown(main) instanceof EntryFragment);
        // Only the deleted text post is gone; the photo post is still listed.
        assertEquals(null, entry(main, text));
        assertNotNull(entry(main, withPhoto));
    }

    @Test
    public void aLikeFromTheTimelineCountsAndListsWhoLiked() throws Exception {
        MainActivity main = startLoggedIn();
        open(main, "entry", "news");
        ListView list = main.findViewById(R.id.listView);
        // The first entry row comes after the list's header views; in the server's data this entry
        // starts with 0 likes.
        View row = list.getChildAt(list.getHeaderViewsCount());
        assertEquals("0", ((TextView) row.findViewById(R.id.like_count)).getText().toString());

        click(row.findViewById(R.id.like_button));
        settle(1000);
        // The count is read again from the same row view after the like.
        assertEquals("1", ((TextView) row.findViewById(R.id.like_count)).getText().toString());

        int position = list.getHeaderViewsCount();
        // Opens the entry the way a row tap does, passing the adapter's item id at that position.
        list.performItemClick(row, position, list.getAdapter().getItemId(position));
        settle(1000);
        assertTrue(shown(main) instanceof EntryDetailFragment);
        assertTrue(text(main), text(main).contains("1 like"));

        click(main.findViewById(R.id.like_count));
        settle(1000);
        assertTrue(String.valueOf(shown(main)), shown(main) instanceof BookmarkLikeDetailFragment);
        // The liker list holds the logged-in user's name and not the other user's name.
        assertTrue(text(main), text(main).contains("Ana Lima") && !text(main).contains("Bruno Costa"));
    }

    @Test
    public void aPollIsAnsweredAndTheAnswerIsKept() throws Exception {
        MainActivity main = startLoggedIn();
        // Opens entry 1105 directly by id; the assert below checks that it is the poll with these
        // options.
        NavigationManager.INSTANCE.open(main, "entry", 1105L);
        settle(1000);
        assertTrue(text(main), text(main).contains("Which session next?") && text(main).contains("Design"));
        // The send button's id comes from net.lanranor.fcem.R. The button stays disabled until an
        // option is chosen.
        View send = main.findViewById(net.lanranor.fcem.R.id.text_send_button);
        assertFalse(send.isEnabled());

        // find searches the information layout for the RadioButton labelled Data; checking it
        // enables send.
        click(find(main.findViewById(R.id.linearLayoutInformation), RadioButton.class, button -> button.getText().toString().equals("Data")));
        assertTrue(send.isEnabled());
        click(send);
        assertEquals(ResourceManager.getString(R.string.entry_poll_saved), ShadowToast.getTextOfLatestToast());
        // Send is disabled again once the answer is saved.
        assertFalse(send.isEnabled());

        // the answer is stored and shown checked when the poll is opened again
        main.onBackPressed();
        settle(500);
        NavigationManager.INSTANCE.open(main, "entry", 1105L);
        settle(1000);
        // After going back and reopening, the chosen option is shown checked and send is disabled,
        // so the answer was stored and not only held by the old screen.
        assertTrue(((RadioButton) find(main.findViewById(R.id.linearLayoutInformation), RadioButton.class, button -> button.getText().toString().equals("Data"))).isChecked());
        assertFalse(main.findViewById(net.lanranor.fcem.R.id.text_send_button).isEnabled());
    }

    /**
     * Fills in the post text and taps send, then waits three seconds before asserting that the
     * timeline is shown again.
     */
    private static void send(MainActivity main, String text) {
        ((TextView) main.findViewById(R.id.timeline_post_content_text_view)).setText(text);
        click(main.findViewById(R.id.timeline_post_send_button));
        settle(3000);
        assertTrue(String.valueOf(main.getSupportFragmentManager().findFragmentById(R.id.content_frame)),
                main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof EntryFragment);
    }

    /** The timeline's entry with this text, or null. */
    private static Entry entry(MainActivity main, String info) {
        // Searches the adapter rather than the visible rows, so entries scrolled out of view are
        // found too. Items that are not Entry are skipped, and info must match exactly.
        ListView list = main.findViewById(R.id.listView);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof Entry && info.equals(((Entry) item).getInfo())) {
                return (Entry) item;
            }
        }
        return null;
    }
}
