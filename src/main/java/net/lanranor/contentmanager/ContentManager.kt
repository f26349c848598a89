/*
 * Fetches an event's content from a remote service, one request per entity type, each routed to a
 * callback class made for that type. A single client is built from the event slug when the object
 * is created and reused by every send method. Each send method builds a fresh RequestParams from
 * the client, slug, entity name and paged flag. It then calls the client's matching response
 * method, with page and rpp added only when paged, and passes the same params object to the
 * callback. update sends the whole set, then calls the User sync steps and returns how many send
 * calls it made; updateEntity re-sends a single type by name.
 */
package net.lanranor.contentmanager

import net.lanranor.contentmanager.callback.get.AdvertisementCallback
import net.lanranor.contentmanager.callback.get.CategoryCallback
import net.lanranor.contentmanager.callback.get.CompanyCallback
import net.lanranor.contentmanager.callback.get.EntryCallback
import net.lanranor.contentmanager.callback.get.HyperlinkCallback
import net.lanranor.contentmanager.callback.get.MenuCallback
import net.lanranor.contentmanager.callback.get.MetaCallback
import net.lanranor.contentmanager.callback.get.NotificationCallback
import net.lanranor.contentmanager.callback.get.OnGoingCallback
import net.lanranor.contentmanager.callback.get.PersonCallback
import net.lanranor.contentmanager.callback.get.PlaceCallback
import net.lanranor.contentmanager.callback.get.ProductCallback
import net.lanranor.contentmanager.callback.get.QuestionCallback
import net.lanranor.contentmanager.callback.get.SubeventCallback
import net.lanranor.contentmanager.callback.get.WebViewCallback
import net.lanranor.model.User

/**
 * One instance is tied to one event slug for its whole life, since both the slug and the client
 * are read-only after construction.
 */
class ContentManager(private val mEventSlug: String) {
    /**
     * Grows by one in every send method, including those reached through updateEntity; only update
     * resets it and reads it back.
     */
    private var mRequestsCount = 0
    private val mRequest: RalfRequest

    init {
        // The client gets the same slug stored in mEventSlug, so requests and RequestParams always
        // refer to the same event.
        mRequest = RestManager.createRalfClient(mEventSlug, 120)
    }

    // Sends a request for every entity type and returns how many were sent.
    fun update(): Int {
        // Without this reset, sends made earlier through updateEntity would inflate the count that
        // update returns.
        mRequestsCount = 0

        // The config (meta) request is issued first and the others follow in this fixed order;
        // this method does not wait on any callback between sends.
        sendMetaRequest("config", false)
        sendMenuRequest("menu", false)
        // Company, person, speaker and entry are the only calls with paged set to true, so only
        // they pass page and rpp to the client.
        sendCompanyRequest("company", true)
        sendOnGoingRequest("ongoing", false)
        sendWebViewRequest("webview", false)
        sendPersonRequest("person", true)
        // Speaker has no send method of its own: it goes through sendPersonRequest with a
        // different entity name, so the type string in its RequestParams is what sets it apart.
        sendPersonRequest("speaker", true)
        sendEntryRequest("entry", true)
        sendProductRequest("product", false)
        sendPlaceRequest("place", false)
        sendCategoryRequest("category", false)
        sendAdvertisementRequest("advertisement", false)
        sendSubeventRequest("subevent", false)
        sendHyperlinkRequest("hyperlink", false)
        sendQuestionRequest("question", false)
        sendNotificationRequest("notification", false)
        // These two calls run only after every send call above has returned. A throw from any send
        // stops update before this point, so the sync date is not saved.
        User.syncData()
        User.saveSyncDate()
        // Each of the sixteen send calls above adds one, so a run with no exceptions returns 16,
        // counting person and speaker separately.
        return mRequestsCount
    }

    /**
     * The flag passed for each name matches the one update uses, so a single refresh builds the
     * same request as a full update. This method does not reset mRequestsCount, and it returns
     * nothing.
     */
    fun updateEntity(entityName: String) {
        // A name not listed here, including "question", matches no branch and sends nothing, with
        // no error.
        when (entityName) {
            "subevent" -> sendSubeventRequest("subevent", false)
            "speaker" -> sendPersonRequest("speaker", true)
            "config" -> sendMetaRequest("config", false)
            "ongoing" -> sendOnGoingRequest("ongoing", false)
            "person" -> sendPersonRequest("person", true)
            "product" -> sendProductRequest("product", false)
            "advertisement" -> sendAdvertisementRequest("advertisement", false)
            "menu" -> sendMenuRequest("menu", false)
            "category" -> sendCategoryRequest("category", false)
            "entry" -> sendEntryRequest("entry", true)
            "place" -> sendPlaceRequest("place", false)
            "notification" -> sendNotificationRequest("notification", false)
            "hyperlink" -> sendHyperlinkRequest("hyperlink", false)
            "company" -> sendCompanyRequest("company", true)
            "webview" -> sendWebViewRequest("webview", false)
        }
    }

    /**
     * A new RequestParams per call keeps parameters from leaking between requests. The same
     * instance is passed to the callback, so the callback sees the values the request was built
     * from.
     */
    private fun sendHyperlinkRequest(entity: String, paged: Boolean) {
        val requestParams = RequestParams(mRequest, mEventSlug, entity, paged)
        // Only the paged variant takes requestParams.page and requestParams.rpp; the other
        // overload leaves them out.
        if (paged) {
            mRequest.responseHyperlink(requestParams.type, requestParams.lastUpdate, requestParams.language,
                    requestParams.source, requestParams.page, requestParams.rpp, HyperlinkCallback(requestParams))
        } else {
            mRequest.responseHyperlink(requestParams.type, requestParams.lastUpdate, requestParams.language,
                    requestParams.source, HyperlinkCallback(requestParams))
        }
        // The count goes up after the client call returns, so a call that throws is not counted.
        mRequestsCount++
    }

    /**
     * Both callers pass false here, so only the non-paged overload is ever reached.
     */
    private fun sendWebViewRequest(entity: String, paged: Boolean) {
        val requestParams = RequestParams(mRequest, mEventSlug, entity, paged)
        if (paged) {
            mRequest.responseWebView(requestParams.type, requestParams.lastUpdate, requestParams.language, requestParams.source,
                    requestParams.page, requestParams.rpp, WebViewCallback(requestParams))
        } else {
            mRequest.responseWebView(requestParams.type, requestParams.lastUpdate, requestParams.language,
                    requestParams.source, WebViewCallback(requestParams))
        }
        mRequestsCount++
    }

    /**
     * The paged flag is false from both update and updateEntity, so category is always fetched
     * through the overload without page and rpp.
     */
    private fun sendCategoryRequest(entity: String, paged: Boolean) {
        val requestParams = RequestParams(mRequest, mEventSlug, entity, paged)
        if (paged) {
            mRequest.responseCategory(requestParams.type, requestParams.lastUpdate, requestParams.language,
                    requestParams.source, requestParams.page, requestParams.rpp, CategoryCallback(requestParams))
        } else {
            mRequest.responseCategory(requestParams.type, requestParams.lastUpdate, requestParams.language,
                    requestParams.source, CategoryCallback(requestParams))
        }
        mRequestsCount++
    }

    /**
     * Entry is one of the four types sent with paged true, so the first branch runs and
     * requestParams.page and requestParams.rpp go to the client.
     */
    private fun sendEntryRequest(entity: String, paged: Boolean) {
        val requestParams = RequestParams(mRequest, mEventSlug, entity, paged)
        if (paged) {
            mRequest.responseEntry(requestParams.type, requestParams.lastUpdate, requestParams.language,
                    requestParams.source, requestParams.page, requestParams.rpp, EntryCallback(requestParams))
        } else {
            mRequest.responseEntry(requestParams.type, requestParams.lastUpdate, requestParams.language,
                    requestParams.source, EntryCallback(requestParams))
        }
        mRequestsCount++
    }

    /**
     * The structure is the same as the other send methods. Only the client method and callback
     * type change, and both must match the entity kind for the response to be handled by the right
     * callback.
     */
    private fun sendAdvertisementRequest(entity: String, paged: Boolean) {
        val requestParams = RequestParams(mRequest, mEventSlug, entity, paged)
        if (paged) {
            mRequest.responseAdvertisement(requestParams.type, requestParams.lastUpdate, requestParams.language,
                    requestParams.source, requestParams.page, requestParams.rpp, AdvertisementCallback(requestParams))
        } else {
            mRequest.responseAdvertisement(requestParams.type, requestParams.lastUpdate, requestParams.language,
                    requestParams.source, AdvertisementCallback(requestParams))
        }
        mRequestsCount++
    }

    /**
     * Product is sent non-paged from both entry points.
     */
    private fun sendProductRequest(entity: String, paged: Boolean) {
        val requestParams = RequestParams(mRequest, mEventSlug, entity, paged)
        if (paged) {
            mRequest.responseProduct(requestParams.type, requestParams.lastUpdate, requestParams.language,
                    requestParams.source, requestParams.page, requestParams.rpp, ProductCallback(requestParams))
        } else {
            mRequest.responseProduct(requestParams.type, requestParams.lastUpdate, requestParams.language,
                    requestParams.source, ProductCallback(requestParams))
        }
        mRequestsCount++
    }

    /**
     * Place is sent non-paged. Only the entity string and paged flag come from the caller, and the
     * rest of the request comes from RequestParams.
     */
    private fun sendPlaceRequest(entity: String, paged: Boolean) {
        val requestParams = RequestParams(mRequest, mEventSlug, entity, paged)
        if (paged) {
            mRequest.responsePlace(requestParams.type, requestParams.lastUpdate, requestParams.language,
                    requestParams.source, requestParams.page, requestParams.rpp, PlaceCallback(requestParams))
        } else {
            mRequest.responsePlace(requestParams.type, requestParams.lastUpdate, requestParams.language,
                    requestParams.source, PlaceCallback(requestParams))
        }
        mRequestsCount++
    }

    /**
     * Company is sent with paged true from both update and updateEntity, so the page and rpp
     * overload is used.
     */
    private fun sendCompanyRequest(entity: String, paged: Boolean) {
        val requestParams = RequestParams(mRequest, mEventSlug, entity, paged)
        if (paged) {
            mRequest.responseCompany(requestParams.type, requestParams.lastUpdate, requestParams.language,
                    requestParams.source, requestParams.page, requestParams.rpp, CompanyCallback(requestParams))
        } else {
            mRequest.responseCompany(requestParams.type, requestParams.lastUpdate, requestParams.language,
                    requestParams.source, CompanyCallback(requestParams))
        }
        mRequestsCount++
    }

    /**
     * This method is shared by "person" and "speaker". Both go through responsePerson with a
     * PersonCallback, and they differ only in the entity string given to RequestParams.
     */
    private fun sendPersonRequest(entity: String, paged: Boolean) {
        val requestParams = RequestParams(mRequest, mEventSlug, entity, paged)
        if (paged) {
            mRequest.responsePerson(requestParams.type, requestParams.lastUpdate, requestParams.language,
                    requestParams.source, requestParams.page, requestParams.rpp, PersonCallback(requestParams))
        } else {
            mRequest.responsePerson(requestParams.type, requestParams.lastUpdate, requestParams.language,
                    requestParams.source, PersonCallback(requestParams))
        }
        mRequestsCount++
    }

    /**
     * Ongoing is sent non-paged and counted like every other request.
     */
    private fun sendOnGoingRequest(entity: String, paged: Boolean) {
        val requestParams = RequestParams(mRequest, mEventSlug, entity, paged)
        if (paged) {
            mRequest.responseOnGoing(requestParams.type, requestParams.lastUpdate, requestParams.language,
                    requestParams.source, requestParams.page, requestParams.rpp, OnGoingCallback(requestParams))
        } else {
            mRequest.responseOnGoing(requestParams.type, requestParams.lastUpdate, requestParams.language,
                    requestParams.source, OnGoingCallback(requestParams))
        }
        mRequestsCount++
    }

    /**
     * Menu is the second request update issues, right after config.
     */
    private fun sendMenuRequest(entity: String, paged: Boolean) {
        val requestParams = RequestParams(mRequest, mEventSlug, entity, paged)
        if (paged) {
            mRequest.responseMenu(requestParams.type, requestParams.lastUpdate, requestParams.language,
                    requestParams.source, requestParams.page, requestParams.rpp, MenuCallback(requestParams))
        } else {
            mRequest.responseMenu(requestParams.type, requestParams.lastUpdate, requestParams.language,
                    requestParams.source, MenuCallback(requestParams))
        }
        mRequestsCount++
    }

    /**
     * Reached with entity "config", not a name matching the method. The meta call is the first
     * request made by update.
     */
    private fun sendMetaRequest(entity: String, paged: Boolean) {
        val requestParams = RequestParams(mRequest, mEventSlug, entity, paged)
        if (paged) {
            mRequest.responseMeta(requestParams.type, requestParams.lastUpdate, requestParams.language,
                    requestParams.source, requestParams.page, requestParams.rpp, MetaCallback(requestParams))
        } else {
            mRequest.responseMeta(requestParams.type, requestParams.lastUpdate, requestParams.language,
                    requestParams.source, MetaCallback(requestParams))
        }
        mRequestsCount++
    }

    /**
     * Subevent is non-paged from both update and updateEntity.
     */
    private fun sendSubeventRequest(entity: String, paged: Boolean) {
        val requestParams = RequestParams(mRequest, mEventSlug, entity, paged)
        if (paged) {
            mRequest.responseSubevent(requestParams.type, requestParams.lastUpdate, requestParams.language,
                    requestParams.source, requestParams.page, requestParams.rpp, SubeventCallback(requestParams))
        } else {
            mRequest.responseSubevent(requestParams.type, requestParams.lastUpdate, requestParams.language,
                    requestParams.source, SubeventCallback(requestParams))
        }
        mRequestsCount++
    }

    /**
     * Only update calls this method; updateEntity has no branch that reaches it.
     */
    private fun sendQuestionRequest(entity: String, paged: Boolean) {
        val requestParams = RequestParams(mRequest, mEventSlug, entity, paged)
        if (paged) {
            mRequest.responseQuestion(requestParams.type, requestParams.lastUpdate, requestParams.language,
                    requestParams.source, requestParams.page, requestParams.rpp, QuestionCallback(requestParams))
        } else {
            mRequest.responseQuestion(requestParams.type, requestParams.lastUpdate, requestParams.language,
                    requestParams.source, QuestionCallback(requestParams))
        }
        mRequestsCount++
    }

    /**
     * Notification is the last request update sends before the User sync calls, and it is
     * non-paged from both callers.
     */
    private fun sendNotificationRequest(entity: String, paged: Boolean) {
        val requestParams = RequestParams(mRequest, mEventSlug, entity, paged)
        if (paged) {
            mRequest.responseNotification(requestParams.type, requestParams.lastUpdate, requestParams.language,
                    requestParams.source, requestParams.page, requestParams.rpp, NotificationCallback(requestParams))
        } else {
            mRequest.responseNotification(requestParams.type, requestParams.lastUpdate, requestParams.language,
                    requestParams.source, NotificationCallback(requestParams))
        }
        mRequestsCount++
    }
}
