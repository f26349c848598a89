package net.lanranor.lead;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import net.lanranor.AppTest;
import net.lanranor.R;
import net.lanranor.appgrade.lead.LeadAddTeamMemberFragment;
import net.lanranor.appgrade.lead.LeadFragment;
import net.lanranor.appgrade.main.MainActivity;
import net.lanranor.stubserver.EventServer;
import net.lanranor.util.ResourceManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class LeadTeamTest extends AppTest {

    @Test
    public void addingMembersUntilTheTeamIsFull() throws Exception {
        EventServer.setTeam("demo-event", 101, 1);
        EventServer.setTeam("demo-event", 102, 1);
        MainActivity main = startLoggedIn();
        assertTrue(open(main, "lead", "lead_retrieved") instanceof LeadFragment);
        String team = text(main);
        assertTrue(team, team.contains("Ana Lima") && team.contains("Bruno Costa") && !team.contains("Carla Dias"));

        // a malformed address is refused before anything is sent
        assertEquals(ResourceManager.getString(R.string.login_error_incorrect_mail), addMember(main, "carla@"));
        // a third member fills the stand-in's team of three
        assertEquals(null, addMember(main, "carla@demo.test"));
        assertTrue(ShadowToast.showedToast(ResourceManager.getString(R.string.lead_member_invitation_success)));
        assertTrue(shown(main) instanceof LeadFragment);
        // the third member is listed below the first two: the user scrolls the team list to its end
        View list = main.findViewById(R.id.lead_add_team_member_button);
        while (!(list instanceof ListView)) list = (View) list.getParent();
        ((ListView) list).setSelection(((ListView) list).getCount() - 1);
        settle(500);
        assertTrue(text(main), text(main).contains("Carla Dias"));
        // a fourth one: the server answers 403.1
        assertEquals(ResourceManager.getString(R.string.lead_member_error_licenses_exceeded), addMember(main, "eva@demo.test"));
        // somebody the event doesn't know
        assertEquals(ResourceManager.getString(R.string.lead_member_not_possible_add_member), addMember(main, "nobody@demo.test"));
    }

    /**
     * Adds a member from the team header's button, leaving the app while it is sent; returns the
     * error dialog's message, or null.
     */
    private String addMember(MainActivity main, String email) {
        if (!(shown(main) instanceof LeadAddTeamMemberFragment)) {
            click(main.findViewById(R.id.lead_add_team_member_button));
            assertTrue(String.valueOf(shown(main)), shown(main) instanceof LeadAddTeamMemberFragment);
        }
        Dialog before = ShadowDialog.getLatestDialog();
        ((EditText) main.findViewById(R.id.leadFormEmail)).setText(email);
        tapAndLeave(main, main.findViewById(R.id.leadAddMemberButton));
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == before || !dialog.isShowing()) return null;
        String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        dialog.dismiss();
        return message;
    }
}
