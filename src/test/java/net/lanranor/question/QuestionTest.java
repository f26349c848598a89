/*
 * Two tests drive MainActivity through the Q&A screens and check what each role may see and do.
 * The participant test opens the session list, enters a session, and posts a question that goes to
 * moderation and is kept off the audience view. It then checks that another user's question offers
 * report but not delete. The moderator test first seeds a pending question through the stub API,
 * then approves it, answers it and deletes it, checking the stored questions after each step. The
 * helper menu() reads the visible toolbar's menu, and the three-argument tap() presses a button on
 * a chosen card.
 */
package net.lanranor.question;

import android.app.Activity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import net.lanranor.AppTest;
import net.lanranor.R;
import net.lanranor.appgrade.main.MainActivity;
import net.lanranor.appgrade.question.QuestionDetailFragment;
import net.lanranor.appgrade.question.QuestionOnGoingFragment;
import net.lanranor.appgrade.question.QuestionPostFragment;
import net.lanranor.appgrade.question.SessionListFragment;
import net.lanranor.model.Question;
import net.lanranor.util.ResourceManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class QuestionTest extends AppTest {

    @Test
    public void aParticipantAsksInAnOpenSession() throws Exception {
        MainActivity main = startLoggedIn();
        // Opening the "question" target with an empty argument is expected to land on the session
        // list, not on a single session.
        assertTrue(open(main, "question", "") instanceof SessionListFragment);
        String sessions = text(main);
        // The whole screen text is the failure message, so a failed check shows what was on
        // screen.
        assertTrue(sessions, sessions.contains(ResourceManager.getString(R.string.session_open)) && sessions.contains("Opening keynote"));

        tap(main, "Opening keynote");
        assertTrue(String.valueOf(shown(main)), shown(main) instanceof QuestionOnGoingFragment);
        String questions = text(main);
        // For a participant the pending section header must be absent, while a public question is
        // listed.
        assertTrue(questions, questions.contains("Will the slides be shared?") && !questions.contains(ResourceManager.getString(R.string.question_section_pending)));

        // The nanoTime suffix makes the text unique, so the contains checks cannot match a
        // question left by an earlier run.
        String question = "Is there a recording? " + System.nanoTime();
        tap(main, ResourceManager.getString(R.string.question_send_hint));
        assertTrue(String.valueOf(shown(main)), shown(main) instanceof QuestionPostFragment);
        ((EditText) main.findViewById(R.id.question_post)).setText(question);
        // sent while the user has left the app: its answer is handled on the return
        tapAndLeave(main, main.findViewById(R.id.question_post_button));
        // The toast confirms that the question went to moderation and was not published.
        assertEquals(ResourceManager.getString(R.string.question_sent_to_moderation), ShadowToast.getTextOfLatestToast());
        // waiting for moderation: not shown to the audience
        assertTrue(String.valueOf(shown(main)), shown(main) instanceof QuestionOnGoingFragment);
        assertFalse(text(main), text(main).contains(question));

        // another's question: it may be reported, not deleted
        tap(main, "Will the slides be shared?");
        assertTrue(String.valueOf(shown(main)), shown(main) instanceof QuestionDetailFragment);
        assertTrue(text(main), text(main).contains("Bruno Costa"));
        // The detail screen's options come from the visible toolbar, so their visibility reflects
        // this user's rights over the question.
        Menu menu = menu(main);
        assertTrue(menu.findItem(R.id.menu_news_report).isVisible());
        assertFalse(menu.findItem(R.id.menu_news_delete).isVisible());
    }

    @Test
    public void aModeratorApprovesAnswersAndDeletesAnothersQuestion() throws Exception {
        // bruno asks from his phone: the question waits for moderation
        String question = "Who moderates? " + System.nanoTime();
        // The question is seeded as user 8 for session 501 with status 0, so the moderator finds
        // it under the pending header; pub_date is in seconds, hence the division of milliseconds
        // by 1000.
        call("POST", USER_API + "8/question", "[{\"mode\":\"ongoing\",\"link\":\"501\",\"info\":\"" + question + "\","
                + "\"pub_date\":" + System.currentTimeMillis() / 1000 + ",\"status\":0,\"premium\":0}]");
        MainActivity main = startLoggedIn("eva@demo.test");
        fromMenu(main, "Q&A");
        tap(main, "Opening keynote");
        String questions = text(main);
        // The pending header must appear earlier in the screen text than the seeded question,
        // meaning the question is listed under it.
        assertTrue(questions, questions.indexOf(ResourceManager.getString(R.string.question_section_pending)) < questions.indexOf(question));

        // The approve button is the one on the card that holds this question.
        tap(main, question, ResourceManager.getString(R.string.question_approve));
        // Waiting lets the approval reach the list before its order is checked.
        settle(1000);
        assertTrue(text(main), text(main).indexOf(ResourceManager.getString(R.string.question_section_popular)) < text(main).indexOf(question));
        tap(main, question, ResourceManager.getString(R.string.question_answer));
        settle(1000);
        // Exactly one stored question has this text, so answering neither lost nor duplicated it.
        assertEquals(1, Question.retrieveQuestionsByOnGoing(501L, 3).stream().filter(q -> q.getInfo().equals(question)).count());

        // bruno's question: its moderator deletes it from its detail (the replied section is below the others)
        RecyclerView list = main.findViewById(R.id.recycler_view);
        // The last adapter position is getItemCount() - 1. Scrolling to it brings the lowest rows
        // into the layout so their text can be found.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        settle(300);
        tap(main, question);
        assertTrue(String.valueOf(shown(main)), shown(main) instanceof QuestionDetailFragment);
        MenuItem delete = menu(main).findItem(R.id.menu_news_delete);
        assertTrue(delete.isVisible());
        // Selecting the item through onMenuItemSelected with the options-panel feature takes the
        // same path as a menu tap.
        main.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, delete);
        // The positive button of the confirmation dialog confirms the delete.
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
        settle(1500);
        // A count of zero shows the delete removed the question from the stored list.
        assertEquals(0, Question.retrieveQuestionsByOnGoing(501L, 3).stream().filter(q -> q.getInfo().equals(question)).count());
    }

    /**
     * Only a toolbar that is shown counts. A hidden toolbar elsewhere in the view tree would give
     * a menu that does not match the screen.
     */
    private static Menu menu(Activity activity) {
        Toolbar toolbar = find(activity.getWindow().getDecorView(), Toolbar.class, View::isShown);
        assertNotNull(toolbar);
        return toolbar.getMenu();
    }

    /** Taps a button of the card that shows the given text. */
    private static void tap(Activity activity, String card, String button) {
        // The text is searched in the whole window, so the first view showing it marks the card.
        View view = find(activity.getWindow().getDecorView(), card);
        assertNotNull(card, view);
        View found = null;
        // Each pass climbs one level and searches that ancestor for the button. The nearest
        // ancestor holding it wins, so the button belongs to this card and not to another card.
        // The loop stops at the root, whose parent is not a View.
        while (found == null && view.getParent() instanceof View) {
            view = (View) view.getParent();
            found = find(view, button);
        }
        // The button text is the failure message, so a missing button is named.
        assertNotNull(button, found);
        click(found);
    }

}
