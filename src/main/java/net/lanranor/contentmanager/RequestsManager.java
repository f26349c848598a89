/*
 * Turns app-level actions such as fetching, creating, updating and deleting questions, people,
 * mail, bookmarks, leads, blacklist entries, images and team members into calls on a RalfRequest
 * client. Each public method builds a fresh RequestParams holding the client, the event slug, the
 * item type and, where the server needs one, a user or team id. It then makes one call and passes
 * a callback object built from those params and any local models, so the outcome is handled in the
 * callback rather than returned. The class keeps no state of its own; event slugs come from
 * AppgradeApplication and ids from User on every call. When a helper finds no id it returns null,
 * and hasAuthorization turns that into a silent no-op, so nothing is sent and no callback runs.
 */
package net.lanranor.contentmanager;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.contentmanager.callback.delete.DeleteAppointmentCallback;
import net.lanranor.contentmanager.callback.delete.DeleteBlacklistCallback;
import net.lanranor.contentmanager.callback.delete.DeleteBookmarkCallback;
import net.lanranor.contentmanager.callback.delete.DeleteBookmarkSyncCallback;
import net.lanranor.contentmanager.callback.delete.DeleteEntryCallback;
import net.lanranor.contentmanager.callback.delete.DeleteLeadCallback;
import net.lanranor.contentmanager.callback.delete.DeleteQuestionCallback;
import net.lanranor.contentmanager.callback.delete.DeleteTeamMemberCallback;
import net.lanranor.contentmanager.callback.get.BookmarkCallback;
import net.lanranor.contentmanager.callback.get.FlightCallback;
import net.lanranor.contentmanager.callback.get.MailCallback;
import net.lanranor.contentmanager.callback.get.ParticipantScheduleCallback;
import net.lanranor.contentmanager.callback.get.PersonCallback;
import net.lanranor.contentmanager.callback.get.QuestionCallback;
import net.lanranor.contentmanager.callback.get.SinglePersonCallback;
import net.lanranor.contentmanager.callback.get.SinglePersonHyperlinksCallback;
import net.lanranor.contentmanager.callback.head.BookmarkCountCallback;
import net.lanranor.contentmanager.callback.head.LeadCountCallback;
import net.lanranor.contentmanager.callback.post.AddTeamMemberCallback;
import net.lanranor.contentmanager.callback.post.CreateBlacklistCallback;
import net.lanranor.contentmanager.callback.post.CreateBookmarkCallback;
import net.lanranor.contentmanager.callback.post.CreateBookmarkSyncCallback;
import net.lanranor.contentmanager.callback.post.CreateEntryCallback;
import net.lanranor.contentmanager.callback.post.CreateFeedbackCallback;
import net.lanranor.contentmanager.callback.post.CreateLeadCallback;
import net.lanranor.contentmanager.callback.post.CreateMailCallback;
import net.lanranor.contentmanager.callback.post.CreateOrganizationLeadCallback;
import net.lanranor.contentmanager.callback.post.CreateQuestionCallback;
import net.lanranor.contentmanager.callback.post.CreateReportCallback;
import net.lanranor.contentmanager.callback.post.LeadImageCallback;
import net.lanranor.contentmanager.callback.post.PersonImageCallback;
import net.lanranor.contentmanager.callback.post.ReplyMeetingCallback;
import net.lanranor.contentmanager.callback.post.SendPasswordRecoveryCallback;
import net.lanranor.contentmanager.callback.post.UploadImageCallback;
import net.lanranor.contentmanager.callback.post.UploadLeadImageCallback;
import net.lanranor.contentmanager.callback.post.jsonbody.CreateAttachment;
import net.lanranor.contentmanager.callback.post.jsonbody.CreateBlacklist;
import net.lanranor.contentmanager.callback.post.jsonbody.CreateBookmark;
import net.lanranor.contentmanager.callback.post.jsonbody.CreateEntry;
import net.lanranor.contentmanager.callback.post.jsonbody.CreateFeedback;
import net.lanranor.contentmanager.callback.post.jsonbody.CreateLead;
import net.lanranor.contentmanager.callback.post.jsonbody.CreateMail;
import net.lanranor.contentmanager.callback.post.jsonbody.CreateQuestion;
import net.lanranor.contentmanager.callback.post.jsonbody.CreateReport;
import net.lanranor.contentmanager.callback.post.jsonbody.Image;
import net.lanranor.contentmanager.callback.post.jsonbody.MeetingResponse;
import net.lanranor.contentmanager.callback.post.jsonbody.UploadImageBody;
import net.lanranor.contentmanager.callback.put.TriggerLeadBackupCallback;
import net.lanranor.contentmanager.callback.put.UpdateStatusQuestionCallback;
import net.lanranor.contentmanager.callback.put.jsonbody.UpdateBlacklist;
import net.lanranor.contentmanager.callback.put.jsonbody.UpdateBookmark;
import net.lanranor.contentmanager.callback.put.jsonbody.UpdateQuestion;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.model.Blacklist;
import net.lanranor.model.Bookmark;
import net.lanranor.model.Entity;
import net.lanranor.model.Interaction;
import net.lanranor.model.Lead;
import net.lanranor.model.User;
import net.lanranor.util.BitmapUtils;
import net.lanranor.util.PassportToken;
import net.lanranor.util.ResourceManager;

import retrofit.mime.TypedFile;

/**
 * Stateless static entry points; every method builds its own client and params, so calls can be
 * made in any order and from several places without sharing setup.
 */
public class RequestsManager {

    /* GET */

    public static void getQuestions() {
        // Questions are fetched for the current event through the three-argument RequestParams
        // constructor, so no user id is needed.
        RequestParams requestParams = new RequestParams(createRequest(), "question", false);
        requestParams.request.responseQuestion(requestParams.type, requestParams.lastUpdate, requestParams.language,
                                               requestParams.source, new QuestionCallback(requestParams));
        // The question call is handed a callback, so it does not wait for a result, and the person
        // fetch is issued straight after it. Every question refresh therefore also refreshes
        // people.
        getPersons();
    }

    public static void getPersons() {
        // This is the only RequestParams built here with true as the last argument, and the only
        // request that reads page and rpp from it.
        RequestParams requestParams = new RequestParams(createRequest(), "person", true);
        requestParams.request.responsePerson(requestParams.type, requestParams.lastUpdate, requestParams.language,
                                             requestParams.source, requestParams.page, requestParams.rpp, new PersonCallback(requestParams));
    }

    public static void getMails() {
        // With the unified-login flag set for the app event, mail is read from the app-level
        // event; otherwise it is read from whichever event is current.
        if (ResourceManager.getFlag("event_unified_login_enable", AppgradeApplication.getAppEventSlug())) {
            getMails(AppgradeApplication.getAppEventSlug());
        } else {
            getMails(AppgradeApplication.getCurrentEventSlug());
        }
    }

    public static void getMails(String eventSlug) {
        // Returns null when User holds no id for this slug, and the null check below then skips
        // the request entirely.
        RequestParams requestParams = getRequestParamsForUser("mail", eventSlug);
        if (hasAuthorization(requestParams)) {
            requestParams.request.responseMail(requestParams.userId, requestParams.lastUpdate,
                                               requestParams.source, new MailCallback(requestParams));
        }
    }

    public static void getFlights() {
        // Unlike getMails there is no unified-login branch here, so flights always come from the
        // current event.
        getFlights(AppgradeApplication.getCurrentEventSlug());
    }

    public static void getFlights(String eventSlug) {
        RequestParams requestParams = getRequestParamsForUser("flight", eventSlug);
        if (hasAuthorization(requestParams)) {
            requestParams.request.responseFlight(requestParams.userId, requestParams.lastUpdate,
                                                 requestParams.source, new FlightCallback(requestParams));
        }
    }

    public static void getSinglePerson(long entityId, String eventSlug) {
        // No user id is resolved; the person is looked up anonymously on the client for the given
        // slug.
        RequestParams requestParams = new RequestParams(createRequest(eventSlug), eventSlug, "person",
                                                        false);
        requestParams.request.getSinglePerson(entityId, requestParams.source,
                                              new SinglePersonCallback(requestParams));
    }

    public static void getPersonHyperlinks(long personId, String eventSlug) {
        // Stored hyperlinks for this person and event are cleared before the request is sent, so
        // the callback writes the fetched links into an empty set instead of merging with older
        // ones.
        AppgradeDatabase.getInstance().deleteHyperlink("person", personId, eventSlug);
        RequestParams requestParams = new RequestParams(createRequest(eventSlug), eventSlug, "person",
                                                        false);
        requestParams.request.getSinglePersonExtended(personId, requestParams.source,
                                                      new SinglePersonHyperlinksCallback(requestParams));
    }

    /* POST */
    public static void replyMeeting(MeetingResponse meetingResponse) {
        // "meeting_response" is one of the five types the private helper sends through unified
        // login when the flag is on.
        RequestParams requestParams = getRequestParamsForUser("meeting_response");
        if (hasAuthorization(requestParams)) {
            // The endpoint takes a list, so the single response is wrapped; the callback also gets
            // the original object.
            List<MeetingResponse> meetingsResponse = new ArrayList<>();
            meetingsResponse.add(meetingResponse);
            requestParams.request.replyMeeting(requestParams.userId, meetingsResponse, requestParams.source,
                                               new ReplyMeetingCallback(requestParams, meetingResponse));
        }
    }

    public static void deleteBookmarkSync(Bookmark bookmark) {
        RequestParams requestParams = getRequestParamsForUser(bookmark.getType(), bookmark.getEventSlug());
        if (hasAuthorization(requestParams)) {
            // Same server call as deleteBookmark; only the callback class differs, so the two
            // differ only in what happens after the reply.
            requestParams.request.deleteBookmark(requestParams.userId, bookmark.getRalfId(), requestParams.source,
                                                 new DeleteBookmarkSyncCallback(requestParams));
        }
    }

    public static void deleteBookmark(Bookmark bookmark) {
        // The bookmark's own type and event slug pick the user id and client, so a bookmark from
        // another event is deleted under that event's user.
        RequestParams requestParams = getRequestParamsForUser(bookmark.getType(), bookmark.getEventSlug());
        if (hasAuthorization(requestParams)) {
            requestParams.request.deleteBookmark(requestParams.userId, bookmark.getRalfId(), requestParams.source,
                                                 new DeleteBookmarkCallback(requestParams));
        }
    }

    public static void createBookmark(Bookmark bookmark) {
        // An empty link or the literal "0" means there is nothing to point the bookmark at, so the
        // method returns before any user lookup. For example, a link of "0" sends nothing and no
        // callback runs.
        if (TextUtils.isEmpty(bookmark.getLink()) || bookmark.getLink().equals("0")) { return; }

        RequestParams requestParams = getRequestParamsForUser(bookmark.getType(), bookmark.getEventSlug());

        if (hasAuthorization(requestParams)) {
            // Builds the wire body field by field; unlike updateBookmark no id is set, while
            // from_person is copied.
            CreateBookmark createBookmark = new CreateBookmark();
            createBookmark.name = bookmark.getName();
            createBookmark.info = bookmark.getInfo();
            createBookmark.type = bookmark.getType();
            createBookmark.mode = bookmark.getMode();
            createBookmark.link = bookmark.getLink();
            createBookmark.value = bookmark.getValue();
            createBookmark.from_person = bookmark.getFromPerson();
            createBookmark.pub_date = bookmark.getPubDate();

            List<CreateBookmark> bookmarks = new ArrayList<>();
            bookmarks.add(createBookmark);

            // The callback receives the local Bookmark model, not the request body, so it can work
            // on the app's own object once the server replies.
            ArrayList<Bookmark> temp = new ArrayList<>();
            temp.add(bookmark);

            requestParams.request.createBookmark(requestParams.userId, bookmarks, requestParams.source,
                                                 new CreateBookmarkCallback(requestParams, temp));
        }
    }

    public static void updateBookmark(Bookmark bookmark) {
        RequestParams requestParams = getRequestParamsForUser(bookmark.getType(), bookmark.getEventSlug());

        if (hasAuthorization(requestParams)) {
            UpdateBookmark updateBookmark = new UpdateBookmark();
            // The server-side id comes from getRalfId; this update body carries no from_person
            // field.
            updateBookmark.id = bookmark.getRalfId();
            updateBookmark.name = bookmark.getName();
            updateBookmark.info = bookmark.getInfo();
            updateBookmark.type = bookmark.getType();
            updateBookmark.mode = bookmark.getMode();
            updateBookmark.link = bookmark.getLink();
            updateBookmark.value = bookmark.getValue();
            updateBookmark.pub_date = bookmark.getPubDate();

            List<UpdateBookmark> bookmarks = new ArrayList<>();
            bookmarks.add(updateBookmark);

            ArrayList<Bookmark> temp = new ArrayList<>();
            temp.add(bookmark);

            requestParams.request.updateBookmark(requestParams.userId, bookmarks, requestParams.source,
                                                 new CreateBookmarkCallback(requestParams, temp));
        }

    }

    public static void createBookmarkSync(Bookmark bookmark) {
        // Same guard as createBookmark: an empty or "0" link stops the call before anything is
        // built.
        if (TextUtils.isEmpty(bookmark.getLink()) || bookmark.getLink().equals("0")) { return; }

        RequestParams requestParams = getRequestParamsForUser(bookmark.getType(), bookmark.getEventSlug());

        if (hasAuthorization(requestParams)) {
            CreateBookmark createBookmark = new CreateBookmark();
            createBookmark.name = bookmark.getName();
            createBookmark.info = bookmark.getInfo();
            createBookmark.type = bookmark.getType();
            createBookmark.mode = bookmark.getMode();
            createBookmark.link = bookmark.getLink();
            createBookmark.value = bookmark.getValue();
            createBookmark.from_person = bookmark.getFromPerson();
            createBookmark.pub_date = bookmark.getPubDate();

            List<CreateBookmark> bookmarks = new ArrayList<>();
            bookmarks.add(createBookmark);

            ArrayList<Bookmark> temp = new ArrayList<>();
            temp.add(bookmark);

            requestParams.request.createBookmark(requestParams.userId, bookmarks, requestParams.source,
                                                 new CreateBookmarkSyncCallback(requestParams, bookmark));
        }
    }

    public static void sendMeeting(CreateMail createMeeting) {
        // The mail's own type drives routing: "meeting" uses unified login when the flag is on,
        // while any other type uses the current event's user.
        RequestParams requestParams = getRequestParamsForUser(createMeeting.type);
        if (hasAuthorization(requestParams)) {
            List<CreateMail> temp = new ArrayList<>();
            temp.add(createMeeting);
            requestParams.request.createMeeting(requestParams.userId, temp, requestParams.source,
                                                new CreateMailCallback(requestParams, createMeeting));
        }
    }

    public static void createAppointment(CreateMail createAppointment) {
        // Appointments are always resolved as type "appointment", which unified login covers when
        // the flag is on.
        RequestParams requestParams = getRequestParamsForUser("appointment");
        if (hasAuthorization(requestParams)) {
            List<CreateMail> temp = new ArrayList<>();
            temp.add(createAppointment);
            requestParams.request.createAppointment(requestParams.userId, temp, requestParams.source,
                                                    new CreateMailCallback(requestParams, createAppointment));
        }
    }

    public static void deleteAppointment(long appointmentId) {
        RequestParams requestParams = getRequestParamsForUser("appointment");
        if (hasAuthorization(requestParams)) {
            // The appointment id is passed both to the server and to the callback, so the callback
            // knows which one was removed.
            requestParams.request.deleteAppointment(requestParams.userId, appointmentId,
                                                    requestParams.source, new DeleteAppointmentCallback(requestParams, appointmentId));
        }
    }

    public static void sendMessage(CreateMail sendMessage) {
        // "message" is one of the unified-login types, so with the flag on the user id and client
        // come from the app event.
        RequestParams requestParams = getRequestParamsForUser("message");
        if (hasAuthorization(requestParams)) {
            List<CreateMail> temp = new ArrayList<>();
            temp.add(sendMessage);
            if (ResourceManager.getFlag("event_unified_login_enable", AppgradeApplication.getAppEventSlug())) {
                requestParams.eventSlug = AppgradeApplication.getAppEventSlug();
            }
            requestParams.request.createMessage(requestParams.userId, temp, requestParams.source,
                                                new CreateMailCallback(requestParams, sendMessage));
        }
    }

    public static void getBookmarkCount(Entity entity, final int adapterPosition) {
        // No user is needed; the type is left empty here and filled in on the next line from the
        // entity, because the constructor needs it before the entity kind is read.
        RequestParams requestParams = new RequestParams(createRequest(entity.getEventSlug()), entity.getEventSlug(), "",
                                                        false);
        requestParams.type = entity.getEntity();
        // The "active>0" filter limits the count to active bookmarks; the entity id and
        // adapterPosition travel to the callback with the params.
        requestParams.request.responseEntityBookmarkCount(entity.getEntity(), entity.getId(), requestParams.source,
                                                          "active>0", new BookmarkCountCallback(requestParams, entity.getId(),
                adapterPosition));
    }

    public static void getSyncedLeadsCount(String eventSlug) {
        // Unlike getRequestParamsForTeam, there is no zero check here, so a missing team still
        // sends a request.
        long teamId = User.getTeamId(eventSlug);
        RalfRequest leadsRequest = createRequest(eventSlug);
        // The team id is narrowed to int before being sent as text; for example 42L becomes "42".
        leadsRequest.responseLeadCount(String.valueOf((int) teamId), "active>0", new LeadCountCallback(eventSlug));
    }

    /* HELPER METHODS */

    public static RequestParams getRequestParamsForUser(String type, String eventSlug) {
        // Resolves the user id for the given event rather than the current one; an empty or
        // missing id yields null, which callers treat as not signed in.
        String userId = User.getUserId(eventSlug);
        if (!TextUtils.isEmpty(userId)) {
            RalfRequest ralfRequest = RestManager.createRalfClient(eventSlug, 120);
            RequestParams requestParams = new RequestParams(ralfRequest, eventSlug, type, false);
            requestParams.userId = userId;
            return requestParams;
        }
        return null;
    }

    public static RequestParams getRequestParamsForTeam(String type, String eventSlug) {
        // A team id of 0 means no team for this event, and the method then returns null.
        long teamId = User.getTeamId(eventSlug);
        if (teamId != 0L) {
            RalfRequest ralfRequest = RestManager.createRalfClient(eventSlug, 120);
            RequestParams requestParams = new RequestParams(ralfRequest, eventSlug, type, false);
            // For team requests the userId field carries the team id as text, so team endpoints
            // can read the same field as user endpoints.
            requestParams.userId = String.valueOf(teamId);
            return requestParams;
        }
        return null;
    }

    public static RequestParams getRequestParamsForBackup(String type, String eventSlug) {
        String userId = User.getUserId(eventSlug);
        if (!TextUtils.isEmpty(userId)) {
            // Uses a separate base URL for backup calls, while still scoping the client to the
            // event slug with the same 120 as the other event clients.
            RalfRequest request = RestManager.createRalfClient("https://api.example/api/v2/event/backup/", eventSlug,
                                                               120);
            RequestParams requestParams = new RequestParams(request, eventSlug, type, false);
            requestParams.userId = userId;
            return requestParams;
        }
        return null;
    }

    public static RequestParams getRequestParamsForUser() {
        // An empty type matches none of the unified-login types, so this always resolves the user
        // of the current event.
        return getRequestParamsForUser("");
    }

    public static RequestParams getRequestParamsForUserWithUnifiedLogin() {
        // Both the client and the user id come from the app-level event, whatever event is
        // current.
        String eventSlug = AppgradeApplication.getAppEventSlug();

        String userId = User.getUserId(eventSlug);

        if (!TextUtils.isEmpty(userId)) {
            RequestParams requestParams = new RequestParams(createRequest(eventSlug), eventSlug, "", false);
            requestParams.userId = User.getUserId(eventSlug);
            return requestParams;
        }
        return null;
    }

    private static RequestParams getRequestParamsForUser(String type) {
        // Unified login applies only when the flag is set for the app event and the type is read,
        // message, meeting, appointment or meeting_response. type must not be null when the flag
        // is on, because equals is called on it. For example, with the flag on, "message" goes to
        // the app event, while "lead" goes to the current event.
        if (ResourceManager.getFlag("event_unified_login_enable", AppgradeApplication.getAppEventSlug()) &&
                (type.equals("read") || type.equals("message") || type.equals("meeting") ||
                        type.equals("appointment") || type.equals("meeting_response"))) {
            return getRequestParamsForUserWithUnifiedLogin();
        } else {
            // The no-argument getUserId is used for the current-event branch; an empty result
            // makes the method return null.
            String userId = User.getUserId();
            if (!TextUtils.isEmpty(userId)) {
                RequestParams requestParams = new RequestParams(createRequest(), type,
                                                                false);
                requestParams.userId = User.getUserId();
                return requestParams;
            }
        }
        return null;
    }

    private static RequestParams getRequestParamsForUserByEventSlug(String type, String
            eventSlug) {
        // The user id comes from the no-argument getUserId while the client and slug come from the
        // given event, so the two can belong to different events.
        String userId = User.getUserId();
        if (!TextUtils.isEmpty(userId)) {

            RequestParams requestParams = new RequestParams
                    (createRequest(eventSlug), eventSlug, type, false);
            requestParams.userId = User.getUserId();
            return requestParams;
        }
        return null;
    }

    public static RequestParams getPassportRequestParamsForUser() {
        // Passport requests go to the auth client with a timeout of 40 and leave eventSlug unset.
        if (!TextUtils.isEmpty(User.getUserId())) {
            RequestParams requestParams = new RequestParams(createPassportRequest(40), false);
            requestParams.userId = User.getUserId();
            return requestParams;
        }
        return null;
    }

    private static RequestParams getPassportRequestParamsForUser(String eventSlug) {
        if (!TextUtils.isEmpty(User.getUserId())) {
            RequestParams requestParams = new RequestParams(createPassportRequest(40), false);
            requestParams.userId = User.getUserId();
            // Same as the public version, but it also records the event slug; the upload methods
            // later read it back, for example uploadLeadImage passes newRequestParams.eventSlug to
            // the server.
            requestParams.eventSlug = eventSlug;
            return requestParams;
        }
        return null;
    }

    private static boolean hasAuthorization(RequestParams requestParams) {
        // The only check is that a user-based helper returned params, which happens only when a
        // user or team id was found; no token or session is inspected.
        return (requestParams != null);
    }

    private static RalfRequest createPassportRequest(int timeout) {
        // Every passport call goes to this one auth host, and callers choose the timeout: 40 for
        // uploads and 20 for password recovery.
        return RestManager.createGenericClient("https://auth.example/", timeout);
    }

    private static RalfRequest createRequest() {
        // Reads the current event slug on each call, so a change of event takes effect on the next
        // request.
        return createRequest(AppgradeApplication.getCurrentEventSlug());
    }

    private static RalfRequest createRequest(String eventSlug) {
        // All event-scoped clients in this class are built here or with the same 120 argument in
        // the public helpers.
        return RestManager.createRalfClient(eventSlug, 120);
    }

    public static void getParticipantSchedule(long participantId) {
        RalfRequest request;
        RequestParams requestParams;
        String eventSlug;
        // The schedule is read from the app event when unified login is on, and from the current
        // event otherwise; no user id is attached in either case.
        if (ResourceManager.getFlag("event_unified_login_enable", AppgradeApplication.getAppEventSlug())) {
            eventSlug = AppgradeApplication.getAppEventSlug();
            request = createRequest(eventSlug);
            requestParams = new RequestParams(request, eventSlug,"", false);
        } else {
            eventSlug = AppgradeApplication.getCurrentEventSlug();
            request = createRequest();
            requestParams = new RequestParams(request, eventSlug,"", false);
        }
        requestParams.request.getParticipantSchedule(participantId, requestParams.source,
                                                     new ParticipantScheduleCallback(requestParams, participantId));
    }

    public static void postTimeline(String info, String imageUrl, String thumbnailUrl, Entity context_name) {
        // Timeline posts always use the current event's user, since the no-argument helper passes
        // an empty type.
        RequestParams requestParams = getRequestParamsForUser();
        if (hasAuthorization(requestParams)) {
            CreateEntry createEntry = new CreateEntry();
            createEntry.type = "person_post";
            createEntry.info = info;
            createEntry.name = "";
            createEntry.mode = "";
            createEntry.link = "";
            createEntry.from_person = User.getParticipantId();
            // A null context entity is sent as an empty context with id 0, so the server receives
            // both fields every time.
            createEntry.context = (context_name != null) ? context_name.getEntity() : "";
            createEntry.context_id = (context_name == null) ? 0L : context_name.getId();

            // An attachment is added only when there is an image URL; the thumbnail URL is added
            // as given, even if it is empty or null.
            if (!TextUtils.isEmpty(imageUrl)) {
                CreateAttachment createAttachment = new CreateAttachment();

                ArrayList<String> images = new ArrayList<>();
                images.add(imageUrl);
                createAttachment.image = images;

                ArrayList<String> thumbnails = new ArrayList<>();
                thumbnails.add(thumbnailUrl);
                createAttachment.thumbnail = thumbnails;

                createEntry.attachment = createAttachment;
            }

            // The endpoint expects a list; the callback gets the same CreateEntry object that is
            // sent.
            ArrayList<CreateEntry> temp = new ArrayList<>();
            temp.add(createEntry);

            requestParams.request.createEntry(requestParams.userId, temp, requestParams.source,
                                              new CreateEntryCallback(requestParams, createEntry));
        }
    }

    /* DELETING */

    public static void deleteEntry(List<Long> entity) {
        RequestParams requestParams = getRequestParamsForUser();
        if (hasAuthorization(requestParams)) {
            // The whole id list goes out in one request, and the callback gets the same list.
            requestParams.request.deleteEntry(requestParams.userId, entity, requestParams.source,
                                              new DeleteEntryCallback(requestParams, entity));
        }
    }

    public static void deleteQuestion(final List<Long> questionId) {
        RequestParams requestParams = getRequestParamsForUser();
        if (hasAuthorization(requestParams)) {
            requestParams.request.deleteQuestion(requestParams.userId, questionId, requestParams.source,
                                                 new DeleteQuestionCallback(requestParams, questionId));
        }
    }

    public static void updateStatusQuestion(UpdateQuestion updateQuestion) {
        // The list is built before the user check, so it is discarded when no user is found.
        List<UpdateQuestion> temp = new ArrayList<>();
        temp.add(updateQuestion);
        RequestParams requestParams = getRequestParamsForUser();
        if (hasAuthorization(requestParams)) {
            requestParams.request.updateStatusQuestion(requestParams.userId, temp, requestParams.source,
                                                       new UpdateStatusQuestionCallback(requestParams, temp));
        }
    }

    public static void uploadImage(final Bitmap profileBitmap, final String context, final Long entityId, String
            eventSlug) {
        // The bitmap is written to a file and the token is read before the user check, so both
        // happen even when nothing is sent.
        File file = BitmapUtils.bitmapToFile(profileBitmap);
        TypedFile textFile = new TypedFile("image/png", file);
        //Get passport token.
        String passportToken = PassportToken.getPassportToken("", eventSlug);

        Image image = new Image();
        // The full image is requested at 640 by 640 and cropped; the thumbnail is cropped to 104
        // by 104.
        image.height = 640;
        image.width = 640;
        image.crop = true;

        Image thumbnail = new Image();
        thumbnail.height = 104;
        thumbnail.width = 104;
        thumbnail.crop = true;

        UploadImageBody uploadImageBody = new UploadImageBody();
        uploadImageBody.image = image;
        uploadImageBody.thumbnail = thumbnail;

        // The params carry the event slug, while the client is the slug-independent passport
        // client.
        RequestParams requestParams = getPassportRequestParamsForUser(eventSlug);
        if (hasAuthorization(requestParams)) {
            // Only "person" and "lead" send a request; any other context sends nothing, and a null
            // context throws, because a switch on a String dereferences it.
            switch (context) {
                case "person" :
                    requestParams.request.personImage(textFile, "bb", "thumbnail", uploadImageBody, context, entityId,
                                                      passportToken, new PersonImageCallback(requestParams));
                    break;
                case "lead" :
                    // The lead callback is given the entity id and the original bitmap along with
                    // the params.
                    requestParams.request.leadImage(textFile, "bb", "thumbnail", uploadImageBody, context, entityId,
                                                    passportToken, new LeadImageCallback(requestParams, entityId, profileBitmap));
                    break;
            }
        }
    }

    public static void uploadImage(final Bitmap profileBitmap) {
        File file = BitmapUtils.bitmapToFile(profileBitmap);
        TypedFile textFile = new TypedFile("image/png", file);
        //Get passport token.
        String passportToken = PassportToken.getPassportToken("");

        Image image = new Image();
        image.height = 640;
        image.width = 640;
        // Here the main image is not cropped, while the thumbnail still is.
        image.crop = false;

        Image thumbnail = new Image();
        thumbnail.height = 104;
        thumbnail.width = 104;
        thumbnail.crop = true;

        UploadImageBody uploadImageBody = new UploadImageBody();
        uploadImageBody.image = image;
        uploadImageBody.thumbnail = thumbnail;

        // Uses the passport params with no event slug, so nothing event-specific reaches the
        // server apart from the token.
        RequestParams requestParams = getPassportRequestParamsForUser();
        if (hasAuthorization(requestParams)) {
            requestParams.request.uploadImage(textFile, "bb", "thumbnail", uploadImageBody, passportToken,
                                              new UploadImageCallback(profileBitmap));
        }
    }

    /**
     * Loads the image at the given url and uploads it as a lead image, cropped to 640x640 with a 104x104 thumbnail.
     */
    public static void uploadLeadImage(RequestParams requestParams, String url, long ralfId, long entityId) {

        ImageLoader imageLoader = ImageLoader.getInstance();
        // Loads the image synchronously, so this call blocks its thread until the bitmap is ready,
        // before the file is written and the upload is sent.
        Bitmap profileBitmap = imageLoader.loadImageSync(url);
        File file = BitmapUtils.bitmapToFile(profileBitmap);
        TypedFile textFile = new TypedFile("image/png", file);

        String passportToken = PassportToken.getPassportToken("");

        Image image = new Image();
        image.height = 640;
        image.width = 640;
        image.crop = true;

        Image thumbnail = new Image();
        thumbnail.height = 104;
        thumbnail.width = 104;
        thumbnail.crop = true;

        UploadImageBody uploadImageBody = new UploadImageBody();
        uploadImageBody.image = image;
        uploadImageBody.thumbnail = thumbnail;

        // New passport params are built for the same event, while the caller's original params are
        // the ones handed to the callback, together with both ids.
        RequestParams newRequestParams = getPassportRequestParamsForUser(requestParams.eventSlug);
        if (hasAuthorization(newRequestParams)) {
            newRequestParams.request.uploadLeadImage(newRequestParams.eventSlug, textFile, "bb", "thumbnail",
                                                     uploadImageBody, passportToken, new UploadLeadImageCallback(requestParams, ralfId, entityId));
        }

    }

    public static void sendPasswordRecovery(String email, String eventSlug) {
        // No user id is needed for recovery; the passport client uses a timeout of 20, and the
        // token is sent as the app id with the language from resources.
        RalfRequest request = createPassportRequest(20);
        String appid = PassportToken.getPassportToken("", eventSlug);
        String language = ResourceManager.getString(R.string.language);
        request.sendRecovery(email, appid, language, new SendPasswordRecoveryCallback());
    }

    public static void createOrUpdateLead(Lead lead) {
        RequestParams requestParams = getRequestParamsForUser();

        if (hasAuthorization(requestParams)) {
            ArrayList<Lead> temp = new ArrayList<>();
            temp.add(lead);

            List<CreateLead> createLead = new ArrayList<>();
            CreateLead tempLead = new CreateLead();
            // The wire body is filled from the Lead in a single set call, and the callback is
            // given the original Lead in a one-element list.
            tempLead.set(lead);
            createLead.add(tempLead);

            // A server id of 0 means the lead has never been stored remotely, so it is created;
            // any other id updates it. For example, a lead with id 0 goes to createLead, and one
            // with id 15 goes to updateLead.
            if (lead.getRalfId() == 0) {
                requestParams.request.createLead(requestParams.userId, createLead, requestParams.source,
                                                 new CreateLeadCallback(requestParams, temp));
            } else {
                requestParams.request.updateLead(requestParams.userId, createLead, requestParams.source,
                                                 new CreateLeadCallback(requestParams, temp));
            }
        }
    }

    public static void deleteLead(Lead lead) {
        RequestParams requestParams = getRequestParamsForUser();

        if (hasAuthorization(requestParams)) {
            // The server id identifies the lead remotely, and the callback receives the whole
            // Lead.
            requestParams.request.deleteLead(requestParams.userId, lead.getRalfId(), requestParams.source,
                                             new DeleteLeadCallback(requestParams, lead));
        }
    }

    public static void getBookmarkByEntityId(Interaction interaction) {
        // No user id is needed; the client and the slug come from the interaction's own event.
        RequestParams requestParams = new RequestParams(createRequest(interaction.getEventSlug()),
                                                        interaction.getEventSlug(), "", false);
        requestParams.request.responseEntityBookmark(interaction.getEntity(), interaction.getId(),
                                                     requestParams.source, new BookmarkCallback(requestParams));
    }

    /* Feedback & Reports */
    public static void createFeedback(CreateFeedback feedback) {
        // Feedback is sent without a user id on the current event, and its callback gets no
        // params.
        RequestParams requestParams = new RequestParams(createRequest(), false);
        List<CreateFeedback> temp = new ArrayList<>();
        temp.add(feedback);
        requestParams.request.createFeedback(temp, requestParams.source, new CreateFeedbackCallback());
    }

    public static void createReport(CreateReport report) {
        // Reports follow the same anonymous, current-event pattern as feedback.
        RequestParams requestParams = new RequestParams(createRequest(), false);
        List<CreateReport> temp = new ArrayList<>();
        temp.add(report);
        requestParams.request.createReport(temp, requestParams.source, new CreateReportCallback());
    }

    /* QUESTION */

    public static void postQuestion(CreateQuestion createQuestion) {
        // Questions are posted as the current event's user; the callback keeps the original
        // CreateQuestion.
        RequestParams requestParams = getRequestParamsForUser();

        if (hasAuthorization(requestParams)) {
            ArrayList<CreateQuestion> temp = new ArrayList<>();
            temp.add(createQuestion);
            requestParams.request.createQuestion(requestParams.userId, temp, requestParams.source,
                                                 new CreateQuestionCallback(requestParams, createQuestion));
        }
    }

    public static void createOrganizationLead(CreateLead lead) {
        // Organization leads are sent without a user id, unlike createOrUpdateLead.
        RequestParams requestParams = new RequestParams(createRequest(), false);
        ArrayList<CreateLead> tempArray = new ArrayList<>();
        tempArray.add(lead);
        requestParams.request.createOrganizationLead(tempArray, requestParams.source, new
                CreateOrganizationLeadCallback());
    }

    public static void createBlacklist(Blacklist blacklist) {
        // Same guard as bookmarks: an empty link or "0" returns before anything is built.
        if (TextUtils.isEmpty(blacklist.getLink()) || blacklist.getLink().equals("0")) { return; }

        RequestParams requestParams = getRequestParamsForUser(blacklist.getType(), blacklist.getEventSlug());

        if (hasAuthorization(requestParams)) {
            CreateBlacklist createBlacklist = new CreateBlacklist();
            // Only type, mode and link are sent for a new entry; the callback gets the local
            // Blacklist.
            createBlacklist.setType(blacklist.getType());
            createBlacklist.setMode(blacklist.getMode());
            createBlacklist.setLink(blacklist.getLink());

            List<CreateBlacklist> bookmarks = new ArrayList<>();
            bookmarks.add(createBlacklist);

            ArrayList<Blacklist> temp = new ArrayList<>();
            temp.add(blacklist);

            requestParams.request.createBlacklist(requestParams.userId, bookmarks, requestParams.source,
                                                  new CreateBlacklistCallback(requestParams, temp));
        }
    }

    public static void updateBlacklist(Blacklist blacklist) {
        RequestParams requestParams = getRequestParamsForUser(blacklist.getType(), blacklist.getEventSlug());

        if (hasAuthorization(requestParams)) {
            UpdateBlacklist updateBlacklist = new UpdateBlacklist();
            // Updates are addressed by server id and send mode and link; replies go to the same
            // callback class as creates.
            updateBlacklist.setId(blacklist.getRalfId());
            updateBlacklist.setMode(blacklist.getMode());
            updateBlacklist.setLink(blacklist.getLink());

            ArrayList<UpdateBlacklist> temp1 = new ArrayList<>();
            temp1.add(updateBlacklist);

            ArrayList<Blacklist> temp = new ArrayList<>();
            temp.add(blacklist);

            requestParams.request.updateBlacklist(requestParams.userId, temp1, requestParams.source,
                                                  new CreateBlacklistCallback(requestParams, temp));
        }

    }

    public static void deleteBlacklist(Blacklist blacklist) {
        RequestParams requestParams = getRequestParamsForUser(blacklist.getType(), blacklist.getEventSlug());

        if (hasAuthorization(requestParams)) {
            // Deletion sends only the server id, and the callback receives only the params.
            requestParams.request.deleteBlacklist(requestParams.userId, blacklist.getRalfId(), requestParams.source,
                                                  new DeleteBlacklistCallback(requestParams));
        }
    }

    public static void triggerLeadBackup(){
        // Backup uses its own client and needs the current event's user; the body argument is sent
        // as an empty string.
        RequestParams requestParams = getRequestParamsForBackup
                ("lead", AppgradeApplication.getCurrentEventSlug());

        if (hasAuthorization(requestParams)){
            requestParams.request.triggerLeadBackup(requestParams.userId, "",
                                                    requestParams.source, new TriggerLeadBackupCallback());
        }
    }

    public static void addTeamMember(String toBeAdded){
        // Resolves the current event's team id; with no team, nothing is added.
        RequestParams requestParams = getRequestParamsForTeam("team", AppgradeApplication.getCurrentEventSlug());

        if (hasAuthorization(requestParams)){
            ArrayList<String> userToAdd = new ArrayList<>();
            // The endpoint takes a list of members, so the single entry is wrapped, with userId
            // holding the team id.
            userToAdd.add(toBeAdded);
            requestParams.request.addTeamMember(requestParams.userId, userToAdd, requestParams.source,
                                                new AddTeamMemberCallback(requestParams));
        }
    }

    public static void deleteTeamMember(String toBeDeleted){
        // Same team resolution as addTeamMember; a zero team id sends nothing.
        RequestParams requestParams = getRequestParamsForTeam("team", AppgradeApplication.getCurrentEventSlug());

        if (hasAuthorization(requestParams)){
            ArrayList<String> userToDelete = new ArrayList<>();
            userToDelete.add(toBeDeleted);
            requestParams.request.deleteTeamMember(requestParams.userId, userToDelete, requestParams.source,
                                                   new DeleteTeamMemberCallback(requestParams));
        }
    }
}
