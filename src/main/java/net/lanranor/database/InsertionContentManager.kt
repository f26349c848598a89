/*
 * Packages server content for local storage. createListItem wraps one object in a RequestJson
 * stamped with the current time in seconds. Each manage method hands a RequestJson and an event
 * slug to the matching table query object and runs its manage(). The object keeps no state of its
 * own, and every call builds a fresh query. BlacklistQuery shows that building a query compiles
 * its SQL statement against AppgradeDatabase.mSqliteDatabase, so that database must be open before
 * any manage method is called.
 */
package net.lanranor.database

import java.util.ArrayList
import java.util.Calendar

import net.lanranor.database.model.ralf.RawAdvertisement
import net.lanranor.database.model.ralf.RawBlacklist
import net.lanranor.database.model.ralf.RawBookmark
import net.lanranor.database.model.ralf.RawCategory
import net.lanranor.database.model.ralf.RawCompany
import net.lanranor.database.model.ralf.RawConfig
import net.lanranor.database.model.ralf.RawEntry
import net.lanranor.database.model.ralf.RawFlight
import net.lanranor.database.model.ralf.RawHyperlink
import net.lanranor.database.model.ralf.RawLead
import net.lanranor.database.model.ralf.RawMail
import net.lanranor.database.model.ralf.RawMenu
import net.lanranor.database.model.ralf.RawNotification
import net.lanranor.database.model.ralf.RawOnGoing
import net.lanranor.database.model.ralf.RawPerson
import net.lanranor.database.model.ralf.RawPlace
import net.lanranor.database.model.ralf.RawProduct
import net.lanranor.database.model.ralf.RawQuestion
import net.lanranor.database.model.ralf.RawSubevent
import net.lanranor.database.model.ralf.RawWebView
import net.lanranor.database.model.ralf.RequestJson
import net.lanranor.database.table.AdvertisementQuery
import net.lanranor.database.table.BlacklistQuery
import net.lanranor.database.table.BookmarkQuery
import net.lanranor.database.table.CategoryQuery
import net.lanranor.database.table.CompanyQuery
import net.lanranor.database.table.EntryQuery
import net.lanranor.database.table.FlightQuery
import net.lanranor.database.table.HyperlinkQuery
import net.lanranor.database.table.LeadQuery
import net.lanranor.database.table.MailQuery
import net.lanranor.database.table.MenuQuery
import net.lanranor.database.table.MetaQuery
import net.lanranor.database.table.NotificationQuery
import net.lanranor.database.table.OnGoingQuery
import net.lanranor.database.table.PersonQuery
import net.lanranor.database.table.PlaceQuery
import net.lanranor.database.table.ProductQuery
import net.lanranor.database.table.QuestionQuery
import net.lanranor.database.table.SubeventQuery
import net.lanranor.database.table.WebViewQuery

object InsertionContentManager {
    /**
     * Wraps a single item in a one-element mutable list so a lone object travels in the same
     * RequestJson shape that list content uses; if T is nullable, a null element is accepted as
     * is.
     */
    fun <T> createListItem(o: T): RequestJson<T> {
        val contentList: MutableList<T> = ArrayList()
        contentList.add(o)
        return createBDJson(contentList)
    }

    /**
     * Builds the envelope; last_update comes from the clock at the moment of this call, never from
     * anything inside the content list.
     */
    private fun <T> createBDJson(content: List<T>): RequestJson<T> {
        val json = RequestJson<T>()
        val instance = Calendar.getInstance()
        // Long division truncates milliseconds to whole seconds, e.g. 1234567 ms becomes 1234, so
        // two calls within the same second get the same stamp.
        json.last_update = instance.timeInMillis / 1000
        json.content = content
        return json
    }

    /**
     * Every manage method has one pattern: construct the query for its table from the content and
     * slug, then call manage() once; because construction compiles a statement, that cost is paid
     * again on every call.
     */
    fun manageQuestion(questions: RequestJson<RawQuestion>,eventSlug:String) {
        QuestionQuery(questions,eventSlug).manage()
    }
    fun manageSubevent(subevents: RequestJson<RawSubevent>,eventSlug:String) {
        SubeventQuery(subevents,eventSlug).manage()
    }
    fun manageHyperlinks(hyperlinks: RequestJson<RawHyperlink>,eventSlug:String) {
        HyperlinkQuery(hyperlinks,eventSlug).manage()
    }
    fun manageMenu(menuItems: RequestJson<RawMenu>,eventSlug:String) {
        MenuQuery(menuItems,eventSlug).manage()
    }
    fun manageMeta(metaItems: RequestJson<RawConfig>,eventSlug:String) {
        MetaQuery(metaItems,eventSlug).manage()
    }
    fun manageProducts(products: RequestJson<RawProduct>,eventSlug:String) {
        ProductQuery(products,eventSlug).manage()
    }
    fun manageOnGoings(onGoing: RequestJson<RawOnGoing>,eventSlug:String) {
        OnGoingQuery(onGoing, eventSlug).manage()
    }
    fun manageCompany(company: RequestJson<RawCompany>,eventSlug:String) {
        CompanyQuery(company,eventSlug).manage()
    }
    fun managePersons(person: RequestJson<RawPerson>,eventSlug:String) {
        PersonQuery(person, eventSlug).manage()
    }

    fun managePlaces(place: RequestJson<RawPlace>,eventSlug:String) {
        PlaceQuery(place, eventSlug).manage()
    }
    fun manageAdvertisements(advertisements: RequestJson<RawAdvertisement>,eventSlug:String) {
        AdvertisementQuery(advertisements, eventSlug).manage()
    }
    fun manageEntries(entries: RequestJson<RawEntry>,eventSlug:String) {
        EntryQuery(entries, eventSlug).manage()
    }
    fun manageCategory(categories: RequestJson<RawCategory>,eventSlug:String) {
        CategoryQuery(categories, eventSlug).manage()
    }
    fun manageWebView(webViews: RequestJson<RawWebView>,eventSlug:String) {
        WebViewQuery(webViews, eventSlug).manage()
    }
    fun manageMails(mail: RequestJson<RawMail>,eventSlug:String) {
        MailQuery(mail, eventSlug).manage()
    }
    fun manageBookmark(bookmark: RequestJson<RawBookmark>,eventSlug:String) {
        BookmarkQuery(bookmark, eventSlug).manage()
    }
    fun manageLead(lead: RequestJson<RawLead>,eventSlug:String) {
        LeadQuery(lead, eventSlug).manage()
    }
    fun manageBlacklist(blacklist: RequestJson<RawBlacklist>,eventSlug:String) {
        BlacklistQuery(blacklist, eventSlug).manage()
    }
    fun manageNotification(notifications: RequestJson<RawNotification>,eventSlug:String) {
        NotificationQuery(notifications, eventSlug).manage()
    }
    /**
     * Flight content takes the same path as the others; supporting another table means one more
     * query class plus one more method of this shape.
     */
    fun manageFlight(flight: RequestJson<RawFlight>,eventSlug:String) {
        FlightQuery(flight, eventSlug).manage()
    }
}
