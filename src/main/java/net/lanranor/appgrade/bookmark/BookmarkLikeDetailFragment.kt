/*
 * Builds a PersonListFragment whose list_type argument is participant and hands it the interaction
 * through setInteraction.
 */
package net.lanranor.appgrade.bookmark

import android.os.Bundle

import net.lanranor.appgrade.person.PersonListFragment
import net.lanranor.model.Interaction

/**
 * The participants who liked an interaction (an entry, a comment, ...): the person list limited to
 * that item's active "like" bookmarks, titled with their number.
 */
class BookmarkLikeDetailFragment : PersonListFragment() {

    companion object {

        fun newInstance(interaction: Interaction): BookmarkLikeDetailFragment {
            val fragment = BookmarkLikeDetailFragment()
            val arguments = Bundle()
            arguments.putString("list_type", "participant")
            fragment.arguments = arguments
            // The interaction goes to the fragment instance itself, not into its arguments bundle.
            fragment.setInteraction(interaction)
            return fragment
        }
    }
}
