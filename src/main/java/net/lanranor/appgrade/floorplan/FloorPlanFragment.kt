/*
 * Only a factory: the private constructor blocks instances, and newInstance passes the places,
 * possibly null, straight to FloorPlanInteractiveFragment.newInstance and returns that fragment.
 */
package net.lanranor.appgrade.floorplan

import androidx.fragment.app.Fragment

import net.lanranor.appgrade.floorplan.interactive.FloorPlanInteractiveFragment
import net.lanranor.model.Place

/**
 * Opens the event's floor plan; with places, their stands are highlighted once the plan is drawn.
 */
class FloorPlanFragment private constructor() {

    companion object {

        fun newInstance(places: ArrayList<Place>?): Fragment {
            return FloorPlanInteractiveFragment.newInstance(places)
        }
    }
}
