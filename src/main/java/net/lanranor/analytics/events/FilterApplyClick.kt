/*
 * Filter-apply analytics event; setCategories puts the category ids into the inherited map and
 * returns the event for chaining.
 */
package net.lanranor.analytics.events

class FilterApplyClick : AnalyticsEvent<FilterApplyClick>() {

    init {
        name = "filterApplyClick"
        content = "filter"
    }

    fun setCategories(categoriesIds: List<Long>) = with(map) {
        put("categoriesIds", categoriesIds)
        this@FilterApplyClick
    }
}
