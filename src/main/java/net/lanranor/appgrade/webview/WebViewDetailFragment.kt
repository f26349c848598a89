/*
 * Shows one WebView entity by nesting a WebViewFragment inside this fragment. newInstance stores
 * the object id and event slug as arguments, onCreate loads the entity from them, and
 * onViewCreated builds the child from the entity's info, name and mode. mEntity must be set in
 * onCreate before the view is created, because getEntity casts it.
 */
package net.lanranor.appgrade.webview

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import net.lanranor.AppgradeApplication
import net.lanranor.R
import net.lanranor.model.WebView
import net.lanranor.util.DetailFragment

class WebViewDetailFragment : DetailFragment() {

    /**
     * The cast throws if mEntity is null or holds a different type.
     */
    override fun getEntity(): WebView = mEntity as WebView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val eventSlug = arguments?.getString("eventSlug")
        // A missing key still yields 0L here, so null only arises when arguments itself is null.
        val objectId = arguments?.getLong("objectId")
        mEntity = when (objectId) {
            null -> null
            else -> {
                WebView.retrieveData(objectId, eventSlug)
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View?
        = inflater.inflate(R.layout.fragment_parent, container, false)

    override fun onViewCreated(fragView: View, savedInstanceState: Bundle?) {
        super.onViewCreated(fragView, savedInstanceState)
        val fragment =
            if (entity.mode == "html") {
                WebViewFragment.newInstance(entity.info, entity.name, false, false,
                    entity.mode, "Custom Item")
            } else {
                WebViewFragment.newInstance(entity.info, entity.name, true, false,
                    entity.mode, "Custom Item")
            }
        // replace drops any fragment already held in fragment_container.
        childFragmentManager.beginTransaction().replace(R.id.fragment_container, fragment).commit()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {

        /**
         * Java callers get a one-argument overload that uses the current event slug.
         */
        @JvmOverloads
        fun newInstance(objectId: Long, eventSlug: String = AppgradeApplication.getCurrentEventSlug())
            = WebViewDetailFragment().apply {
                arguments = Bundle().apply {
                    putLong("objectId", objectId)
                    putString("eventSlug", eventSlug)
                }
        }
    }

}
