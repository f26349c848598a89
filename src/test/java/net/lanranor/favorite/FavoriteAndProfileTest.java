/*
 * Covers two account-related flows of a logged-in user. The first starts from an empty favourites
 * screen, opens a product from the sticky-header product list, favourites it from the detail menu
 * and expects it in favourites. The second opens the profile, follows its credential row to a
 * badge with a generated barcode bitmap, then logs out through the confirmation dialog.
 */
package net.lanranor.favorite;

import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import net.lanranor.AppTest;
import net.lanranor.R;
import net.lanranor.appgrade.favorite.FavoriteFragment;
import net.lanranor.appgrade.login.ProfileFragment;
import net.lanranor.appgrade.main.MainActivity;
import net.lanranor.appgrade.product.ProductDetailFragment;
import net.lanranor.model.User;
import net.lanranor.util.CredentialFragment;
import net.lanranor.util.ResourceManager;

import org.junit.Test;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FavoriteAndProfileTest extends AppTest {

    @Test
    public void aProductFromTheListIsFavouritedAndShowsInFavourites() throws Exception {
        MainActivity main = startLoggedIn();
        assertTrue(open(main, "favorite", "") instanceof FavoriteFragment);
        assertTrue(text(main), text(main).contains(ResourceManager.getString(R.string.favorite_empty_title)));

        open(main, "product", "product");
        // The sticky-header list wraps a plain ListView, and item positions and clicks go through
        // that inner list.
        ListView list = ((StickyListHeadersListView) main.findViewById(R.id.listView)).getWrappedList();
        int position = -1;
        for (int i = 0; i < list.getChildCount(); i++) {
            // Rows without a product_name view are skipped by the null check, and the last
            // matching visible row sets position.
            TextView name = list.getChildAt(i).findViewById(R.id.product_name);
            if (name != null && name.getText().toString().equals("Badge printer")) position = list.getFirstVisiblePosition() + i;
        }
        // position is an adapter position, so the child index is position minus the first visible
        // one; with the first visible at 0 and the match at child 2, both values are 2.
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, list.getItemIdAtPosition(position));
        settle(1000);
        assertTrue(String.valueOf(shown(main)), shown(main) instanceof ProductDetailFragment);
        assertTrue(text(main), text(main).contains("Badge printer") && text(main).contains("ACME"));

        // The favourite action lives in the product detail's options menu and is clicked through
        // the activity's shadow.
        shadowOf(main).clickMenuItem(R.id.menu_favorite);
        settle(1500);
        assertTrue(open(main, "favorite", "") instanceof FavoriteFragment);
        assertTrue(text(main), text(main).contains("Badge printer") && !text(main).contains(ResourceManager.getString(R.string.favorite_empty_title)));
    }

    @Test
    public void theProfileOpensTheCredentialAndLogsOut() throws Exception {
        MainActivity main = startLoggedIn();
        assertTrue(open(main, "login", "") instanceof ProfileFragment);
        assertTrue(text(main), text(main).contains("Ana Lima") && text(main).contains("ana@demo.test"));

        // The row is found by its visible title string, so a changed resource text would make the
        // lookup fail.
        click(find(main.findViewById(R.id.linearLayoutInformation), TextView.class, view -> view.getText().toString().equals(ResourceManager.getString(R.string.login_credential_proof_title))));
        settle(500);
        assertTrue(String.valueOf(shown(main)), shown(main) instanceof CredentialFragment);
        assertTrue(text(main), text(main).contains("C101"));
        // The first ImageView under the information layout that holds a BitmapDrawable is taken as
        // the barcode; a non-null bitmap shows that it was drawn.
        ImageView barcode = find(main.findViewById(R.id.linearLayoutInformation), ImageView.class, image -> image.getDrawable() instanceof BitmapDrawable);
        assertNotNull(((BitmapDrawable) barcode.getDrawable()).getBitmap());

        // The profile is opened again because the credential screen replaced it.
        open(main, "login", "");
        click(find(main.findViewById(R.id.linearLayoutInformation), TextView.class, view -> view.getText().toString().equals(ResourceManager.getString(R.string.profile_logout))));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(1500);
        // The dialog's positive button confirms, and afterwards User.isLoggedIn reports no
        // session.
        assertFalse(User.isLoggedIn());
    }
}
