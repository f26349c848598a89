package net.lanranor.contentmanager

import net.lanranor.contentmanager.callback.delete.DELETEBODY
import net.lanranor.contentmanager.callback.delete.DeleteAppointmentCallback
import net.lanranor.contentmanager.callback.delete.DeleteBlacklistCallback
import net.lanranor.contentmanager.callback.delete.DeleteBookmarkCallback
import net.lanranor.contentmanager.callback.delete.DeleteEntryCallback
import net.lanranor.contentmanager.callback.delete.DeleteLeadCallback
import net.lanranor.contentmanager.callback.delete.DeleteQuestionCallback
import net.lanranor.contentmanager.callback.delete.DeleteTeamMemberCallback
import net.lanranor.contentmanager.callback.get.ParticipantScheduleCallback
import net.lanranor.contentmanager.callback.get.SinglePersonCallback
import net.lanranor.contentmanager.callback.head.BookmarkCountCallback
import net.lanranor.contentmanager.callback.head.LeadCountCallback
import net.lanranor.contentmanager.callback.post.AddTeamMemberCallback
import net.lanranor.contentmanager.callback.post.CreateEntryCallback
import net.lanranor.contentmanager.callback.post.CreateFeedbackCallback
import net.lanranor.contentmanager.callback.post.CreateLeadCallback
import net.lanranor.contentmanager.callback.post.CreateMailCallback
import net.lanranor.contentmanager.callback.post.CreateOrganizationLeadCallback
import net.lanranor.contentmanager.callback.post.CreateQuestionCallback
import net.lanranor.contentmanager.callback.post.CreateReportCallback
import net.lanranor.contentmanager.callback.post.LeadBackupCallback
import net.lanranor.contentmanager.callback.post.LeadImageCallback
import net.lanranor.contentmanager.callback.post.PersonImageCallback
import net.lanranor.contentmanager.callback.post.ReplyMeetingCallback
import net.lanranor.contentmanager.callback.post.SendPasswordRecoveryCallback
import net.lanranor.contentmanager.callback.post.UploadImageCallback
import net.lanranor.contentmanager.callback.post.UploadLeadImageCallback
import net.lanranor.contentmanager.callback.post.jsonbody.CreateBlacklist
import net.lanranor.contentmanager.callback.post.jsonbody.CreateBookmark
import net.lanranor.contentmanager.callback.post.jsonbody.CreateEntry
import net.lanranor.contentmanager.callback.post.jsonbody.CreateFeedback
import net.lanranor.contentmanager.callback.post.jsonbody.CreateLead
import net.lanranor.contentmanager.callback.post.jsonbody.CreateMail
import net.lanranor.contentmanager.callback.post.jsonbody.CreateQuestion
import net.lanranor.contentmanager.callback.post.jsonbody.CreateReport
import net.lanranor.contentmanager.callback.post.jsonbody.MeetingResponse
import net.lanranor.contentmanager.callback.post.jsonbody.UploadImageBody
import net.lanranor.contentmanager.callback.put.TriggerLeadBackupCallback
import net.lanranor.contentmanager.callback.put.UpdateStatusQuestionCallback
import net.lanranor.contentmanager.callback.put.jsonbody.UpdateBlacklist
import net.lanranor.contentmanager.callback.put.jsonbody.UpdateBookmark
import net.lanranor.contentmanager.callback.put.jsonbody.UpdateImageLead
import net.lanranor.contentmanager.callback.put.jsonbody.UpdateQuestion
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
import net.lanranor.database.model.ralf.RawPersonExtended
import net.lanranor.database.model.ralf.RawPlace
import net.lanranor.database.model.ralf.RawProduct
import net.lanranor.database.model.ralf.RawQuestion
import net.lanranor.database.model.ralf.RawSubevent
import net.lanranor.database.model.ralf.RawWebView
import net.lanranor.database.model.ralf.RequestJson
import retrofit.Callback
import retrofit.http.Body
import retrofit.http.DELETE
import retrofit.http.Field
import retrofit.http.FormUrlEncoded
import retrofit.http.GET
import retrofit.http.HEAD
import retrofit.http.Headers
import retrofit.http.Multipart
import retrofit.http.POST
import retrofit.http.PUT
import retrofit.http.Part
import retrofit.http.Path
import retrofit.http.Query
import retrofit.mime.TypedFile

/**
 * Interface com todas as requisicoes ao servidor. <br>
 */
interface RalfRequest {

    /**
     * Salva o que veio no blacklist do usuario.
     */
    @POST("/user/{user_identifier}/blacklist")
    fun createBlacklist(
        @Path(value = "user_identifier") user_identifier: String
        , @Body blacklistBody: List<CreateBlacklist>
        , @Query("source") source: String
        , cb: Callback<List<Long>>
    )

    /**
     * Envia compromisso da pessoa a outra.
     */
    @POST("/user/{user_identifier}/appointment")
    @Headers("Content-Type: text/plain")
    fun createAppointment(
        @Path(value = "user_identifier") user_identifier: String
        , @Body jsonBody: List<CreateMail>
        , @Query("source") source: String
        , cb: CreateMailCallback
    )

    /**
     * Salva o que veio no bookmarks do usuario.
     */
    @POST("/user/{user_identifier}/bookmark")
    fun createBookmark(
        @Path(value = "user_identifier") user_identifier: String
        , @Body jsonBody: List<CreateBookmark>
        , @Query("source") source: String
        , cb: Callback<List<Long>>
    )

    /**
     * Salva o que veio no entry do usuario.
     */
    @POST("/user/{user_identifier}/entry")
    fun createEntry(
        @Path(value = "user_identifier") user_identifier: String
        , @Body jsonBody: List<CreateEntry>
        , @Query("source") source: String
        , callback: CreateEntryCallback
    )

    /**
     * Salva o que veio no feedback do usuario.
     */
    @POST("/feedback")
    fun createFeedback(
        @Body feedbackBody: List<CreateFeedback>
        , @Query("source") source: String
        , cb: CreateFeedbackCallback
    )

    /**
     * Salva o que veio no contato do usuario.
     */
    @POST("/user/{user_identifier}/lead")
    fun createLead(
        @Path(value = "user_identifier") user_identifier: String
        , @Body leadBody: List<CreateLead>
        , @Query("source") source: String
        , callback: CreateLeadCallback
    )

    /**
     * Posts leads to the organization endpoint rather than under a user path, so no user
     * identifier is sent. It takes the same CreateLead body as createLead, so a change to that
     * body type affects both endpoints.
     */
    @POST("/organization_lead")
    fun createOrganizationLead(
        @Body jsonBody: List<CreateLead>
        , @Query("source") source: String
        , callback: CreateOrganizationLeadCallback
    )

    /**
     * Envia reuniao da pessoa a outra.
     */
    @POST("/user/{user_identifier}/meeting")
    @Headers("Content-Type: text/plain")
    fun createMeeting(
        @Path(value = "user_identifier") user_identifier: String
        , @Body jsonBody: List<CreateMail>
        , @Query("source") source: String
        , callback: CreateMailCallback
    )

    /**
     * Envia mensagem da pessoa a outra.
     */
    @POST("/user/{user_identifier}/message")
    fun createMessage(
        @Path(value = "user_identifier") user_identifier: String
        , @Body jsonBody: List<CreateMail>
        , @Query("source") source: String
        , callback: CreateMailCallback
    )

    /**
     * Salva o que veio no question do usuario.
     */
    @POST("/user/{user_identifier}/question")
    fun createQuestion(
        @Path(value = "user_identifier") user_identifier: String
        , @Body jsonBody: List<CreateQuestion>
        , @Query("source") source: String
        , callback: CreateQuestionCallback
    )

    /**
     * Salva o que veio no relatorio do usuario.
     */
    @POST("/report")
    fun createReport(
        @Body jsonBody: List<CreateReport>
        , @Query("source") source: String
        , callback: CreateReportCallback
    )

    /**
     * Apaga todos os blacklist.
     */
    @DELETEBODY("/user/{user_identifier}/blacklist")
    fun deleteAllBlacklist(
        @Path(value = "user_identifier") user_identifier: String
        , @Body jsonBody: List<Long>
        , @Query("source") source: String
        , callback: DeleteBlacklistCallback
    )

    /**
     * Apaga todos os bookmark.
     */
    @DELETEBODY("/user/{user_identifier}/bookmark")
    fun deleteAllBookmark(
        @Path(value = "user_identifier") user_identifier: String
        , @Body jsonBody: List<Long>
        , @Query("source") source: String
        , callback: DeleteBookmarkCallback
    )

    /**
     * Apaga o appointment por id do appointment do usuário.
     */
    @DELETE("/user/{user_identifier}/appointment/{appointment_id}")
    fun deleteAppointment(
        @Path(value = "user_identifier") user_identifier: String
        , @Path(value = "appointment_id") appointment_id: Long
        , @Query("source") source: String
        , callback: DeleteAppointmentCallback
    )

    /**
     * Apaga os dados da tabela blacklist pelo id da blacklist.
     *
     * @param blacklist_id O id da blacklist que será apagado.
     * @param user_identifier O id key do usuário.
     * @param callback O callback da requisição, contendo uma lista com o "id" do blacklist apagado.
     * @delete /user/:user_identifier/blacklist/:blacklist_id
     */
    @DELETE("/user/{user_identifier}/blacklist/{blacklist_id}")
    fun deleteBlacklist(
        @Path(value = "user_identifier") user_identifier: String
        , @Path(value = "blacklist_id") blacklist_id: Long
        , @Query("source") source: String
        , callback: DeleteBlacklistCallback
    )

    /**
     * Apaga os dados da tabela bookmark pelo id do bookmark.
     *
     * @param bookmark_id O id do bookmark que será apagado.
     * @param user_identifier O id key do usuário.
     * @param cb O callback da requisição, contendo uma lista com o "id" do bookmark apagado.
     * @delete /user/:user_identifier/bookmark/:bookmark_id
     */
    @DELETE("/user/{user_identifier}/bookmark/{bookmark_id}")
    fun deleteBookmark(
        @Path(value = "user_identifier") user_identifier: String
        , @Path(value = "bookmark_id") bookmark_id: Long
        , @Query("source") source: String
        , cb: Callback<List<Long>>
    )

    /**
     * Apaga os dados da tabela entry pelo id do entry.
     *
     * @param user_identifier O id key do usuário.
     * @param jsonBody A lista com id dos entries que serao apagados.
     * @delete /user/:user_identifier/entry
     */
    @DELETEBODY("/user/{user_identifier}/entry")
    fun deleteEntry(
        @Path(value = "user_identifier") user_identifier: String
        , @Body jsonBody: List<Long>
        , @Query("source") source: String
        , callback: DeleteEntryCallback
    )

    /**
     * Apaga os dados da tabela lead pelo id do lead.
     *
     * @param lead_id O id do lead que será apagado.
     * @param user_identifier O id key do usuário.
     * @param callback O callback da requisição, contendo uma lista com o "id" do lead apagado.
     * @delete /user/:user_identifier/lead/:lead_id
     */
    @DELETE("/user/{user_identifier}/lead/{lead_id}")
    fun deleteLead(
        @Path(value = "user_identifier") user_identifier: String
        , @Path(value = "lead_id") lead_id: Long
        , @Query("source") source: String
        , callback: DeleteLeadCallback
    )

    /**
     * Apaga todas os attachments do lead.
     *
     * @param lead_id O id do lead cujos attachments serão apagados.
     * @param user_identifier O id key do usuário.
     * @param cb O callback da requisição.
     * @delete /user/:user_identifier/lead/:lead_id/attachment
     */
    @DELETE("/user/{user_identifier}/lead/{lead_id}/attachment")
    fun deleteLeadAttachments(
        @Path(value = "user_identifier") user_identifier: String
        , @Path(value = "lead_id") lead_id: Long
        , @Query("source") source: String
        , cb: Callback<List<Long>>
    )

    /**
     * Apaga os dados da tabela lead pelo id do lead.
     *
     * @param jsonBody A lista com id dos leads que serao apagados.
     * @param user_identifier O id key do usuário.
     * @param callback O callback da requisição.
     * @delete /user/:user_identifier/lead
     */
    @DELETEBODY("/user/{user_identifier}/lead")
    fun deleteLeads(
        @Path(value = "user_identifier") user_identifier: String
        , @Body jsonBody: List<Long>
        , @Query("source") source: String
        , callback: DeleteLeadCallback
    )

    /**
     * Apaga os dados da tabela question pelo id da pegunta.
     *
     * @param user_identifier O id key do usuário.
     * @param jsonBody A lista com id das perguntas que serao apagadas.
     * @delete /user/:user_identifier/question
     */
    @DELETEBODY("/user/{user_identifier}/question")
    fun deleteQuestion(
        @Path(value = "user_identifier") user_identifier: String
        , @Body jsonBody: List<Long>
        , @Query("source") source: String
        , callback: DeleteQuestionCallback
    )

    /**
     * Removes members from a team. The standard DELETE in Retrofit 1 cannot carry a body, so the
     * custom DELETEBODY method is used to send the id list. These ids are Strings, unlike the Long
     * ids in the other bulk deletes, and must match the type addTeamMember sends for the same
     * members.
     */
    @DELETEBODY("/team/{team_id}/member")
    fun deleteTeamMember(
        @Path(value = "team_id") team_id: String
        , @Body ids: List<String>
        , @Query("source") source: String
        , cb: DeleteTeamMemberCallback
    )

    /**
     * Fetches another participant's mail entries by numeric participant id, not by the user
     * identifier used in responseMail. It sends no last_update, so each call asks for the whole
     * schedule instead of changes since a timestamp.
     */
    @GET("/participant/{participant_id}/mail")
    fun getParticipantSchedule(
        @Path(value = "participant_id") participant_id: Long
        , @Query("source") source: String
        , cb: ParticipantScheduleCallback
    )

    /**
     * Obter dados de um unico participante
     */
    @GET("/person/{id}")
    fun getSinglePerson(
        @Path(value = "id") id: Long?
        , @Query("source") source: String
        , cb: SinglePersonCallback
    )

    /**
     * The language and extended values are fixed in the path string. Retrofit appends the source
     * query after them, so the URL carries all three parameters. To change those two values, edit
     * this string; they cannot be set per call. The id is nullable like getSinglePerson, and the
     * result is wrapped in RequestJson rather than handled by a dedicated callback.
     */
    @GET("/person/{id}?language=bb&extended=true")
    fun getSinglePersonExtended(
        @Path(value = "id") id: Long?
        , @Query("source") source: String
        , cb: Callback<RequestJson<RawPersonExtended>>
    )

    /**
     * Adds members to a team. It uses the same path as deleteTeamMember and differs only in the
     * HTTP method and the callback. The body is a list of String ids, so both methods must agree
     * on the id format.
     */
    @POST("/team/{team_id}/member")
    fun addTeamMember(
        @Path(value = "team_id") team_id: String
        , @Body ids: List<String>
        , @Query("source") source: String
        , cb: AddTeamMemberCallback
    )

    /**
     * Multipart upload to the same path as personImage. Only the callback type differs, so the
     * entity path value decides which record the server attaches the image to. It authenticates
     * with the token query instead of source. The "types" part is an UploadImageBody object sent
     * as its own part, next to the file and the plain text parts.
     */
    @Multipart
    @POST("/event/{entity}/uploadImage/{entity_id}")
    fun leadImage(
        @Part("arquivo") file: TypedFile
        , @Part("language") language: String
        , @Part("imageSizeToReturn") imagetype: String
        , @Part("types") pictureBody: UploadImageBody
        , @Path("entity") type: String
        , @Path("entity_id") id: Long?
        , @Query("token") token: String
        , callback: LeadImageCallback
    )

    /**
     * Envia o arquivo de backup dos leads.
     */
    @Multipart
    @POST("/upload/leadBackup/{event_slug}")
    fun backupLead(
        @Path("event_slug") slug: String
        , @Part("arquivo") file: TypedFile
        , @Part("language") language: String
        , @Query("source") source: String
        , callback: LeadBackupCallback
    )

    /**
     * Obtem dados do servidor sobre advertisement.
     */
    @GET("/{advertisement_type}")
    fun responseAdvertisement(@Path(value = "advertisement_type") advertisement_type: String
                              , @Query("last_update") last_update: Long
                              , @Query("language") language: String
                              , @Query("source") source: String
                              , callback: Callback<RequestJson<RawAdvertisement>>)

    /**
     * Obtem dados do servidor sobre advertisement.
     */
    @GET("/{advertisement_type}")
    fun responseAdvertisement(@Path(value = "advertisement_type") advertisement_type: String
                              , @Query("last_update") last_update: Long
                              , @Query("language") language: String
                              , @Query("source") source: String
                              , @Query("page") page: Int
                              , @Query("rpp") rpp: Int
                              , callback: Callback<RequestJson<RawAdvertisement>>)

    /**
     * Obtem dados do servidor sobre category.
     */
    @GET("/{category_type}")
    fun responseCategory(@Path(value = "category_type") category_type: String
                         , @Query("last_update") last_update: Long
                         , @Query("language") language: String
                         , @Query("source") source: String
                         , callback: Callback<RequestJson<RawCategory>>)

    /**
     * Obtem dados do servidor sobre category, por pagina.
     */
    @GET("/{category_type}")
    fun responseCategory(@Path(value = "category_type") category_type: String
                         , @Query("last_update") last_update: Long
                         , @Query("language") language: String
                         , @Query("source") source: String
                         , @Query("page") page: Int
                         , @Query("rpp") rpp: Int
                         , callback: Callback<RequestJson<RawCategory>>)

    /**
     * Obtem dados do servidor sobre company.
     */
    @GET("/{company_type}")
    fun responseCompany(@Path(value = "company_type") company_type: String
                        , @Query("last_update") last_update: Long
                        , @Query("language") language: String
                        , @Query("source") source: String
                        , callback: Callback<RequestJson<RawCompany>>)

    /**
     * Obtem dados do servidor sobre company, por pagina.
     */
    @GET("/{company_type}")
    fun responseCompany(@Path(value = "company_type") company_type: String
                        , @Query("last_update") last_update: Long
                        , @Query("language") language: String
                        , @Query("source") source: String
                        , @Query("page") page: Int
                        , @Query("rpp") rpp: Int
                        , callback: Callback<RequestJson<RawCompany>>)

    /**
     * Obtem as entradas do servidor sobre entry.
     */
    @GET("/{entry_type}")
    fun responseEntry(@Path(value = "entry_type") entry_type: String
                      , @Query("last_update") last_update: Long
                      , @Query("language") language: String
                      , @Query("source") source: String
                      , callback: Callback<RequestJson<RawEntry>>)

    /**
     * Obtem as entradas do servidor sobre entry, por pagina.
     */
    @GET("/{entry_type}")
    fun responseEntry(@Path(value = "entry_type") entry_type: String
                      , @Query("last_update") last_update: Long
                      , @Query("language") language: String
                      , @Query("source") source: String
                      , @Query("page") page: Int
                      , @Query("rpp") rpp: Int
                      , callback: Callback<RequestJson<RawEntry>>)

    /**
     * Unlike most type-driven GETs, this one sends no language query and has no paged overload.
     * The flight list for a user is always fetched in a single response filtered only by
     * last_update.
     */
    @GET("/user/{user_identifier}/flight")
    fun responseFlight(@Path(value = "user_identifier") user_identifier: String
                       , @Query("last_update") last_update: Long
                       , @Query("source") source: String
                       , callback: Callback<RequestJson<RawFlight>>)

    /**
     * Obtem dados do servidor sobre hyperlink.
     */
    @GET("/{hyperlink_type}")
    fun responseHyperlink(@Path(value = "hyperlink_type") hyperlink_type: String
                          , @Query("last_update") last_update: Long
                          , @Query("language") language: String
                          , @Query("source") source: String
                          , callback: Callback<RequestJson<RawHyperlink>>)

    /**
     * Obtem dados do servidor sobre hyperlink, por pagina.
     */
    @GET("/{hyperlink_type}")
    fun responseHyperlink(@Path(value = "hyperlink_type") hyperlink_type: String
                          , @Query("last_update") last_update: Long
                          , @Query("language") language: String
                          , @Query("source") source: String
                          , @Query("page") page: Int
                          , @Query("rpp") rpp: Int
                          , callback: Callback<RequestJson<RawHyperlink>>)

    /**
     * Obtem dados do servidor sobre meetings.
     */
    @GET("/user/{user_identifier}/mail")
    fun responseMail(@Path(value = "user_identifier") user_identifier: String
                     , @Query("last_update") last_update: Long
                     , @Query("source") source: String
                     , callback: Callback<RequestJson<RawMail>>)

    /**
     * Obtem dados do servidor sobre meetings, por pagina.
     */
    @GET("/user/{user_identifier}/mail")
    fun responseMail(@Path(value = "user_identifier") user_identifier: String
                     , @Query("last_update") last_update: Long
                     , @Query("source") source: String
                     , @Query("page") page: Int
                     , @Query("rpp") rpp: Int
                     , callback: Callback<RequestJson<RawMail>>)

    /**
     * Obtem dados do servidor sobre menu.
     */
    @GET("/{menu_type}")
    fun responseMenu(@Path(value = "menu_type") menu_type: String
                     , @Query("last_update") last_update: Long
                     , @Query("language") language: String
                     , @Query("source") source: String
                     , callback: Callback<RequestJson<RawMenu>>)

    /**
     * Obtem dados do servidor sobre menu, por pagina.
     */
    @GET("/{menu_type}")
    fun responseMenu(@Path(value = "menu_type") menu_type: String
                     , @Query("last_update") last_update: Long
                     , @Query("language") language: String
                     , @Query("source") source: String
                     , @Query("page") page: Int
                     , @Query("rpp") rpp: Int
                     , callback: Callback<RequestJson<RawMenu>>)

    /**
     * Obtem dados do servidor sobre meta.
     */
    @GET("/{meta_type}")
    fun responseMeta(@Path(value = "meta_type") meta_type: String
                     , @Query("last_update") last_update: Long
                     , @Query("language") language: String
                     , @Query("source") source: String
                     , callback: Callback<RequestJson<RawConfig>>)

    /**
     * Obtem dados do servidor sobre meta, por pagina.
     */
    @GET("/{meta_type}")
    fun responseMeta(@Path(value = "meta_type") meta_type: String
                     , @Query("last_update") last_update: Long
                     , @Query("language") language: String
                     , @Query("source") source: String
                     , @Query("page") page: Int
                     , @Query("rpp") rpp: Int
                     , callback: Callback<RequestJson<RawConfig>>)

    /**
     * Obtem dados do servidor sobre notification.
     */
    @GET("/{notification_type}")
    fun responseNotification(@Path(value = "notification_type") notification_type: String
                             , @Query("last_update") last_update: Long
                             , @Query("language") language: String
                             , @Query("source") source: String
                             , callback: Callback<RequestJson<RawNotification>>)

    /**
     * Obtem dados do servidor sobre notification, por pagina.
     */
    @GET("/{notification_type}")
    fun responseNotification(@Path(value = "notification_type") notification_type: String
                             , @Query("last_update") last_update: Long
                             , @Query("language") language: String
                             , @Query("source") source: String
                             , @Query("page") page: Int
                             , @Query("rpp") rpp: Int
                             , callback: Callback<RequestJson<RawNotification>>)

    /**
     * Obtem dados do servidor sobre ongoing.
     */
    @GET("/{ongoing_type}")
    fun responseOnGoing(@Path(value = "ongoing_type") ongoing_type: String
                        , @Query("last_update") last_update: Long
                        , @Query("language") language: String
                        , @Query("source") source: String
                        , callback: Callback<RequestJson<RawOnGoing>>)

    /**
     * Obtem dados do servidor sobre ongoing, por pagina.
     */
    @GET("/{ongoing_type}")
    fun responseOnGoing(@Path(value = "ongoing_type") ongoing_type: String
                        , @Query("last_update") last_update: Long
                        , @Query("language") language: String
                        , @Query("source") source: String
                        , @Query("page") page: Int
                        , @Query("rpp") rpp: Int
                        , callback: Callback<RequestJson<RawOnGoing>>)

    /**
     * Obtem dados do servidor sobre person.
     */
    @GET("/{person_type}")
    fun responsePerson(@Path(value = "person_type") person_type: String
                       , @Query("last_update") last_update: Long
                       , @Query("language") language: String
                       , @Query("source") source: String
                       , callback: Callback<RequestJson<RawPerson>>)

    /**
     * Obtem dados do servidor sobre person, por pagina.
     */
    @GET("/{person_type}")
    fun responsePerson(@Path(value = "person_type") person_type: String
                       , @Query("last_update") last_update: Long
                       , @Query("language") language: String
                       , @Query("source") source: String
                       , @Query("page") page: Int
                       , @Query("rpp") rpp: Int
                       , callback: Callback<RequestJson<RawPerson>>)

    /**
     * Obtem dados do servidor sobre place.
     */
    @GET("/{place_type}")
    fun responsePlace(@Path(value = "place_type") place_type: String
                      , @Query("last_update") last_update: Long
                      , @Query("language") language: String
                      , @Query("source") source: String
                      , callback: Callback<RequestJson<RawPlace>>)

    /**
     * Obtem dados do servidor sobre place, por pagina.
     */
    @GET("/{place_type}")
    fun responsePlace(@Path(value = "place_type") place_type: String
                      , @Query("last_update") last_update: Long
                      , @Query("language") language: String
                      , @Query("source") source: String
                      , @Query("page") page: Int
                      , @Query("rpp") rpp: Int
                      , callback: Callback<RequestJson<RawPlace>>)

    /**
     * Obtem dados do servidor sobre product.
     */
    @GET("/{product_type}")
    fun responseProduct(@Path(value = "product_type") product_type: String
                        , @Query("last_update") last_update: Long
                        , @Query("language") language: String
                        , @Query("source") source: String
                        , callback: Callback<RequestJson<RawProduct>>)

    /**
     * Obtem dados do servidor sobre product, por pagina.
     */
    @GET("/{product_type}")
    fun responseProduct(@Path(value = "product_type") product_type: String
                        , @Query("last_update") last_update: Long
                        , @Query("language") language: String
                        , @Query("source") source: String
                        , @Query("page") page: Int
                        , @Query("rpp") rpp: Int
                        , callback: Callback<RequestJson<RawProduct>>)

    /**
     * Obtem as perguntas do servidor sobre question.
     */
    @GET("/{question_type}")
    fun responseQuestion(@Path(value = "question_type") question_type: String
                         , @Query("last_update") last_update: Long
                         , @Query("language") language: String
                         , @Query("source") source: String
                         , callback: Callback<RequestJson<RawQuestion>>)

    /**
     * Obtem as perguntas do servidor sobre question, por pagina.
     */
    @GET("/{question_type}")
    fun responseQuestion(@Path(value = "question_type") question_type: String
                         , @Query("last_update") last_update: Long
                         , @Query("language") language: String
                         , @Query("source") source: String
                         , @Query("page") page: Int
                         , @Query("rpp") rpp: Int
                         , callback: Callback<RequestJson<RawQuestion>>)

    /**
     * Obtem dados do servidor sobre subevent.
     */
    @GET("/{subevent_type}")
    fun responseSubevent(@Path(value = "subevent_type") subevent_type: String
                         , @Query("last_update") last_update: Long
                         , @Query("language") language: String
                         , @Query("source") source: String
                         , callback: Callback<RequestJson<RawSubevent>>)

    /**
     * Obtem dados do servidor sobre subevent, por pagina.
     */
    @GET("/{subevent_type}")
    fun responseSubevent(@Path(value = "subevent_type") subevent_type: String
                         , @Query("last_update") last_update: Long
                         , @Query("language") language: String
                         , @Query("source") source: String
                         , @Query("page") page: Int
                         , @Query("rpp") rpp: Int
                         , callback: Callback<RequestJson<RawSubevent>>)

    /**
     * Obtem dados do servidor sobre webView.
     */
    @GET("/{webview_type}")
    fun responseWebView(@Path(value = "webview_type") webview_type: String
                        , @Query("last_update") last_update: Long
                        , @Query("language") language: String
                        , @Query("source") source: String
                        , callback: Callback<RequestJson<RawWebView>>)

    /**
     * Obtem dados do servidor sobre webView, por pagina.
     */
    @GET("/{webview_type}")
    fun responseWebView(@Path(value = "webview_type") webview_type: String
                        , @Query("last_update") last_update: Long
                        , @Query("language") language: String
                        , @Query("source") source: String
                        , @Query("page") page: Int
                        , @Query("rpp") rpp: Int
                        , callback: Callback<RequestJson<RawWebView>>)

    /**
     * Atualiza os leads do usuario.
     *
     * @param user_identifier O id key do usuário.
     * @param callback O callback da requisição.
     */
    @PUT("/user/{user_identifier}/lead")
    fun updateLead(@Path(value = "user_identifier") user_identifier: String
                   , @Body leadBody: List<CreateLead>
                   , @Query("source") source: String
                   , callback: CreateLeadCallback)

    /**
     * Salva o que veio no contato do usuario.
     */
    @PUT("/user/{user_identifier}/lead")
    fun updateLeadAttachments(@Path(value = "user_identifier") user_identifier: String
                              , @Body jsonBody: List<UpdateImageLead>
                              , @Query("source") source: String
                              , callback: Callback<List<Long>>)

    /**
     * Envia a imagem de uma pessoa.
     */
    @Multipart
    @POST("/event/{entity}/uploadImage/{entity_id}")
    fun personImage(
        @Part("arquivo") file: TypedFile
        , @Part("language") language: String
        , @Part("imageSizeToReturn") imagetype: String
        , @Part("types") jsonBody: UploadImageBody
        , @Path("entity") type: String
        , @Path("entity_id") id: Long?
        , @Query("token") token: String
        , callback: PersonImageCallback
    )

    /**
     * Salva o que veio no blacklist do usuario.
     */
    @PUT("/user/{user_identifier}/blacklist")
    fun updateBlacklist(
        @Path(value = "user_identifier") user_identifier: String
        , @Body blacklistBody: List<UpdateBlacklist>
        , @Query("source") source: String
        , cb: Callback<List<Long>>
    )

    /**
     * Salva o que veio no bookmarks do usuario.
     */
    @PUT("/user/{user_identifier}/bookmark")
    fun updateBookmark(
        @Path(value = "user_identifier") user_identifier: String
        , @Body jsonBody: List<UpdateBookmark>
        , @Query("source") source: String
        , cb: Callback<List<Long>>
    )

    /**
     * Salva o que veio no question do usuario.
     */
    @PUT("/user/{user_identifier}/question")
    fun updateStatusQuestion(@Path(value = "user_identifier") user_identifier: String
                             , @Body jsonBody: List<UpdateQuestion>
                             , @Query("source") source: String
                             , callback: UpdateStatusQuestionCallback)

    /**
     * Requisicao para recuperar a senha do usuario.
     *
     * @param email User Email
     */
    @FormUrlEncoded
    @POST("/event/user/recoverPassword")
    fun sendRecovery(
        @Field("user_email") email: String
        , @Query("token") token: String
        , @Query("lang") lang: String
        , callback: SendPasswordRecoveryCallback
    )

    /**
     * This triggers the ralf to send the requested information to the email
     *
     * @param user_identifier User's primary key
     * @param body An empty text, because this is a trigger request (Retrofit refuses a null body)
     * @param callback The callback to be executed as a response, regarding if it was successful or not.
     */
    @PUT("/user/{user_identifier}/lead")
    @Headers("Content-Type: text/plain")
    fun triggerLeadBackup(
        @Path(value = "user_identifier") user_identifier: String
        , @Body body: String
        , @Query("source") source: String
        , callback: TriggerLeadBackupCallback
    )

    /**
     * Responde a uma reuniao.
     */
    @POST("/user/{user_identifier}/meeting_response")
    @Headers("Content-Type: text/plain")
    fun replyMeeting(
        @Path(value = "user_identifier") user_identifier: String
        , @Body jsonBody: List<MeetingResponse>
        , @Query("source") source: String
        , callback: ReplyMeetingCallback
    )

    /**
     * Generic image upload with no event slug or entity in the path. It uses the same multipart
     * parts as uploadLeadImage, and the "arquivo" part name must stay the same across all upload
     * methods, because it is the file field in every one.
     */
    @Multipart
    @POST("/upload/image")
    fun uploadImage(@Part("arquivo") file: TypedFile
                    , @Part("language") language: String
                    , @Part("imageSizeToReturn") imagetype: String
                    , @Part("types") jsonBody: UploadImageBody
                    , @Query("token") token: String
                    , callback: UploadImageCallback)

    /**
     * Same parts as uploadImage, but scoped to an event through the slug in the path. The slug is
     * a path segment, so Retrofit URL-encodes it.
     */
    @Multipart
    @POST("/upload/image/{event_slug}")
    fun uploadLeadImage(@Path(value = "event_slug") event_slug: String
                        , @Part("arquivo") file: TypedFile
                        , @Part("language") language: String
                        , @Part("imageSizeToReturn") imagetype: String
                        , @Part("types") jsonBody: UploadImageBody
                        , @Query("token") token: String
                        , callback: UploadLeadImageCallback)

    /**
     * Lists a team's bookmarks. The where string is sent as a query value and Retrofit URL-encodes
     * it, so pass it unescaped. last_update limits the result to entries after that timestamp.
     */
    @GET("/team/{team_id}/bookmark")
    fun responseTeamBookmark(
        @Path(value = "team_id") team_id: String
        , @Query("where") where: String
        , @Query("last_update") last_update: Long
        , @Query("source") source: String
        , cb: Callback<RequestJson<RawBookmark>>
    )

    /**
     * Paged form of the team bookmark query. page and rpp are added to the same where and
     * last_update filters, so callers that walk pages should keep those filters the same from one
     * page to the next.
     */
    @GET("/team/{team_id}/bookmark")
    fun responseTeamBookmark(
        @Path(value = "team_id") team_id: String
        , @Query("where") where: String
        , @Query("last_update") last_update: Long
        , @Query("source") source: String
        , @Query("page") page: Int
        , @Query("rpp") rpp: Int
        , cb: Callback<RequestJson<RawBookmark>>
    )

    /**
     * HEAD returns no body, so LeadCountCallback can read only the status and headers. It sends
     * where but no source or last_update, which differs from the lead GETs on the same path.
     */
    @HEAD("/team/{team_id}/lead")
    fun responseLeadCount(
        @Path(value = "team_id") team_id: String
        , @Query("where") where: String
        , callback: LeadCountCallback
    )

    /**
     * Gets a team's leads with no where filter. A count from responseLeadCount with a where clause
     * may therefore differ from the number of items this returns.
     */
    @GET("/team/{team_id}/lead")
    fun responseLead(
        @Path(value = "team_id") team_id: String
        , @Query("last_update") last_update: Long
        , @Query("source") source: String
        , cb: Callback<RequestJson<RawLead>>
    )

    /**
     * Paged form of the team lead list. It adds only page and rpp. The parameter is named callback
     * here, while the unpaged overload uses cb, but that has no effect on the request.
     */
    @GET("/team/{team_id}/lead")
    fun responseLead(
        @Path(value = "team_id") team_id: String
        , @Query("last_update") last_update: Long
        , @Query("source") source: String
        , @Query("page") page: Int
        , @Query("rpp") rpp: Int
        , callback: Callback<RequestJson<RawLead>>
    )

    /**
     * HEAD request, so the bookmark count can come only from the response status and headers.
     * entity and id are both path segments, so this covers any entity type whose route follows
     * /{entity}/{id}/bookmark.
     */
    @HEAD("/{entity}/{id}/bookmark")
    fun responseEntityBookmarkCount(
        @Path(value = "entity") entity: String
        , @Path(value = "id") id: Long
        , @Query("source") source: String
        , @Query("where") where: String
        , callback: BookmarkCountCallback
    )

    /**
     * Gets the bookmarks of any entity. There is no last_update, where or paging, so every call
     * returns the full set for that entity.
     */
    @GET("/{entity}/{id}/bookmark")
    fun responseEntityBookmark(
        @Path(value = "entity") entity: String
        , @Path(value = "id") id: Long
        , @Query("source") source: String
        , cb: Callback<RequestJson<RawBookmark>>
    )

    /**
     * Lists the user's own bookmarks. It uses the same where, last_update and source queries as
     * the team form, but on the user path.
     */
    @GET("/user/{user_identifier}/bookmark")
    fun responseUserBookmark(
        @Path(value = "user_identifier") user_identifier: String
        , @Query("where") where: String
        , @Query("last_update") last_update: Long
        , @Query("source") source: String
        , cb: Callback<RequestJson<RawBookmark>>
    )

    /**
     * Paged form of the user bookmark query. It adds page and rpp, and the filters should stay the
     * same for every page of one walk.
     */
    @GET("/user/{user_identifier}/bookmark")
    fun responseUserBookmark(
        @Path(value = "user_identifier") user_identifier: String
        , @Query("where") where: String
        , @Query("last_update") last_update: Long
        , @Query("source") source: String
        , @Query("page") page: Int
        , @Query("rpp") rpp: Int
        , cb: Callback<RequestJson<RawBookmark>>
    )

    /**
     * Lists the user's blacklist, limited only by last_update. It has no paged overload, so the
     * whole change set comes back in one response.
     */
    @GET("/user/{user_identifier}/blacklist")
    fun responseUserBlacklist(
        @Path(value = "user_identifier") user_identifier: String
        , @Query("last_update") last_update: Long
        , @Query("source") source: String
        , cb: Callback<RequestJson<RawBlacklist>>
    )
}
