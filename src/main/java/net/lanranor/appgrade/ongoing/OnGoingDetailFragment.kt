/*
 * Shows the detail screen for one OnGoing. onCreate resolves the item from its arguments.
 * onCreateView inflates the layout and sets the action bar title. onViewCreated then fills the
 * header and builds the tab pager, relying on the item onCreate loaded. The options menu's
 * favorite star toggles an alarm for the item and saves the favorite. The two newInstance
 * factories build the two argument shapes that onCreate tells apart by a zero or missing objectId.
 */
package net.lanranor.appgrade.ongoing

import android.content.res.ColorStateList
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.viewpager.widget.ViewPager

import com.google.android.material.tabs.TabLayout

import net.lanranor.AppgradeApplication
import net.lanranor.R
import net.lanranor.appgrade.entry.EntryFragment
import net.lanranor.database.AppgradeDatabase
import net.lanranor.framework.model.Tab
import net.lanranor.model.Bookmark
import net.lanranor.model.Category
import net.lanranor.model.Entity
import net.lanranor.model.OnGoing
import net.lanranor.util.DetailFragment
import net.lanranor.util.ResourceManager
import net.lanranor.util.TabPagerAdapter

class OnGoingDetailFragment : DetailFragment() {

    private lateinit var onGoing: OnGoing
    private lateinit var eventSlug: String

    override fun getPageName(): String? {
        return mScreenName
    }

    override fun getEntity(): Entity {
        return onGoing
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val objectId: Long?
        val object_ = arguments
        // Without an id the whole object was passed in the arguments
        if (object_ != null && object_.getLong("objectId", 0) == 0L) {
            // A parcelled object is refreshed with update() before use. Its eventSlug is taken
            // from the object itself.
            onGoing = arguments?.getParcelable<OnGoing>("object")!!
            eventSlug = onGoing.eventSlug
            onGoing.update()
        } else {
            // In the id path, the item is loaded through retrieveData using the objectId and
            // eventSlug arguments.
            objectId = arguments?.getLong("objectId")
            eventSlug = arguments?.getString("eventSlug").toString()
            onGoing = OnGoing.retrieveData(objectId!!, eventSlug)
        }
        // Capitalizes only the first letter of type, for example "session" becomes "Session" and
        // the screen name reads "Session Detail - <name>". This needs a non-empty type.
        mModuleType = Character.toUpperCase(onGoing.type[0]).toString() + onGoing.type.substring(1)
        mScreenName = mModuleType + " Detail - " + onGoing.name
        mEntity = onGoing
    }

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.fragment_ongoing_detail, container, false)
        rootView.findViewById<View>(R.id.header_background).setBackgroundColor(AppgradeApplication.mainColor)
        mInflater = inflater

        // The title resource is looked up by a name built from the type, for example
        // "session_detail".
        baseActivity.configureActionBar(ResourceManager.getString(onGoing.type + "_detail"));
        setHasOptionsMenu(true);

        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        configHeader(view)
        configureTabs()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.fragment_entity_ongoing_detail, menu)
        // Favorite state comes from the "favorite" entry of the bookmarks map. The checked state
        // and the star icon are set from the same value so they agree.
        val favorite = getBooleanFavorite(onGoing.bookmarks["favorite"] as Bookmark?)
        menu.findItem(R.id.menu_favorite)?.isChecked = favorite
        menu.findItem(R.id.menu_favorite)?.setIcon(getStar(favorite))
        // Icon tint lists can only be set from API 26 on, so older devices keep the icon's own
        // colors.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            menu.findItem(R.id.menu_favorite)?.iconTintList = ColorStateList(mainTextColorStates, mainTextColors)
        }


    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.menu_favorite) {
            // isChecked still holds the state from before the tap. A checked item, which is
            // currently a favorite, turns its alarm off; an unchecked item turns it on.
            // saveFavorite runs after the alarm is toggled.
            if (item.isChecked) {
                Alarm.toggle(onGoing, false)
            }else{
                Alarm.toggle(onGoing, true)
            }
            saveFavorite(item, onGoing)
        }
        // Returns the superclass result, so the selection is not reported as handled here.
        return super.onOptionsItemSelected(item)
    }

    private fun configHeader(view: View) {
        val titleView = view.findViewById<TextView>(R.id.textViewTitle)
        titleView.text = onGoing.name
        titleView.setTextColor(AppgradeApplication.mainTextColor)

        val subtitleView = view.findViewById<TextView>(R.id.textViewSubtitle)
        // The subtitle is the first category's name. It is hidden when the item has no categories.
        if (onGoing.category != null && !onGoing.category.isEmpty()) {
            subtitleView.text = (onGoing.category[0] as Category).name
            subtitleView.setTextColor(AppgradeApplication.mainTextColor)
        } else {
            subtitleView.visibility = View.GONE
        }
    }

    private fun configureTabs() {
        // The info tab is always first. The forum tab is added only when the conditions below
        // allow it.
        val tabs = ArrayList<Tab>()

        val title = ResourceManager.getString(R.string.detail_info_tab)
        val fragment = OnGoingDetailInfoFragment.newInstance(onGoing)
        tabs.add(Tab(title, fragment,""))

        // The forum tab needs the type-level flag (for example "session_forum_enable") to be on.
        // It is also dropped when this item's "forum_disable" meta equals "1".
        val isBuzzEnabled = ResourceManager.getFlag(mEntity.type + "_forum_enable")
        val isBuzzDisabled = AppgradeDatabase.getInstance().retrieveMeta(mEntity.entity, onGoing.id, "forum_disable") == "1"
        if (isBuzzEnabled && !isBuzzDisabled) {
            val buzzTitle = ResourceManager.getString(R.string.detail_forum_tab)
            val buzzFragment = EntryFragment.newInstance("buzz", onGoing)
            tabs.add(Tab(buzzTitle, buzzFragment,""))
        }

        // Uses the child fragment manager because the tab fragments live inside this fragment.
        val tabPagerAdapter = TabPagerAdapter(childFragmentManager)
        tabPagerAdapter.setTabs(tabs)

        // configureTabs runs from onViewCreated, so view is already set when these lookups happen.
        val viewPager = view!!.findViewById<ViewPager>(R.id.viewPager)
        viewPager.adapter = tabPagerAdapter

        view!!.findViewById<TabLayout>(R.id.tabLayout).setBackgroundColor(ResourceManager.getColor(R.color.main_bar_color))
        view!!.findViewById<TabLayout>(R.id.tabLayout).setTabTextColors(ResourceManager.getColor(R.color.main_text_color), ResourceManager.getColor(R.color.main_text_color))
        view!!.findViewById<TabLayout>(R.id.tabLayout).setSelectedTabIndicatorColor(ResourceManager.getColor(R.color.main_text_color))
        // setupWithViewPager builds the tabs from the pager adapter's titles, so it must come
        // after the adapter is attached.
        view!!.findViewById<TabLayout>(R.id.tabLayout).setupWithViewPager(view!!.findViewById<ViewPager>(R.id.viewPager))

        // With only the info tab, the tab strip is hidden and the pager shows that page alone.
        if (tabs.size <= 1) {
            val tabLayout = view!!.findViewById<TabLayout>(R.id.tabLayout)
            tabLayout.visibility = View.GONE
        }

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {

        /**
         * The arguments carry the whole object and no objectId, which sends onCreate down the
         * parcel path.
         */
        fun newInstance(onGoing: OnGoing): OnGoingDetailFragment {
            val fragment = OnGoingDetailFragment()
            val args = Bundle()
            args.putParcelable("object", onGoing)
            fragment.arguments = args
            return fragment
        }

        /**
         * A nonzero objectId sends onCreate to look the item up by id and eventSlug.
         */
        fun newInstance(objectId: Long, eventSlug: String): OnGoingDetailFragment {
            val fragment = OnGoingDetailFragment()
            val args = Bundle()
            args.putLong("objectId", objectId)
            args.putString("eventSlug", eventSlug)
            fragment.arguments = args
            return fragment
        }
    }
}
