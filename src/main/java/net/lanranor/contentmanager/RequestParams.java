/*
 * Carries everything one GET sync needs and changes while the sync runs. GenericCallback advances
 * page after each full page. It reads paged, rpp, type and eventSlug to decide whether to go on
 * and where to store the new last update.
 */
package net.lanranor.contentmanager;

import android.text.TextUtils;

import net.lanranor.AppgradeApplication;
import net.lanranor.BuildConfig;
import net.lanranor.R;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.util.ResourceManager;

/**
 * State of one request: the client, the event, the type and the query values. The callbacks read
 * it back to store the answer and to ask for the next page.
 */
public class RequestParams {

    public static final String SOURCE = "android";
    /** Pages start at 1. */
    public static final int FIRST_PAGE = 1;

    public RalfRequest request;
    public String type;
    /**
     * Stays 0 when type is empty, so such requests send 0 and no stored last update is read for
     * them.
     */
    public long lastUpdate;
    public String language;
    public String source = SOURCE;
    public int page = FIRST_PAGE;
    /**
     * Page size; a page with at least this many items counts as full.
     */
    public int rpp = BuildConfig.RALF_RPP_REQUEST;
    /**
     * User id, or the team id for team requests.
     */
    public String userId;
    public String eventSlug;
    public boolean paged;

    /**
     * For the current event, with no type.
     */
    public RequestParams(RalfRequest request, boolean paged) {
        this(request, AppgradeApplication.getCurrentEventSlug(), "", paged);
    }

    /**
     * For the current event.
     */
    public RequestParams(RalfRequest request, String type, boolean paged) {
        this(request, AppgradeApplication.getCurrentEventSlug(), type, paged);
    }

    public RequestParams(RalfRequest request, String eventSlug, String type, boolean paged) {
        this.request = request;
        this.eventSlug = eventSlug;
        this.type = type;
        this.paged = paged;
        this.language = ResourceManager.getString(R.string.language);
        if (!TextUtils.isEmpty(type)) {
            this.lastUpdate = AppgradeDatabase.getInstance().retrieveLastUpdateForType(type, eventSlug);
        }
    }
}
