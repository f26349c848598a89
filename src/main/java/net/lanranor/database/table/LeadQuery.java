/*
 * Stores the team's leads from a server page in the lead table, matching rows by server id and
 * event instead of _id. insert builds ContentValues, including a searchable ascii text made of
 * name, company, job title and info. It writes them with update-or-insert, then replaces the
 * lead's photo attachment. The photo is linked by the local _id, which is looked up after the row
 * exists. delete removes the attachments before the row because the lookup needs the row to still
 * be there.
 */
package net.lanranor.database.table;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import net.lanranor.database.AppgradeDatabase;
import net.lanranor.database.model.ralf.RawLead;
import net.lanranor.database.model.ralf.RequestJson;
import net.lanranor.util.StringNormalizer;

/**
 * Writes the leads of the user's team. Rows are keyed by the server id (ralf_id) and event, so the
 * local _id of a lead created on this device stays the same; the photo goes to attachment under
 * that local _id.
 */
public class LeadQuery extends EntityUpdater<RawLead> {

	/**
	 * No compiled statement: rows are written through ContentValues, so columns absent from the
	 * page keep their stored values on update.
	 */
	public LeadQuery(RequestJson<RawLead> requestJson, String eventSlug) {
		mTableName = "lead";
		mData = requestJson.content;
		mEventSlug = eventSlug;
	}

	@Override
	protected void insert(RawLead data) {
		ContentValues values = new ContentValues();
		values.put("ralf_id", data.getId());
		values.put("event_slug", mEventSlug);
		// Marks the row as matching the server copy.
		values.put("sync", 1);
		// Stored even though manage only calls insert for non-zero values.
		values.put("active", data.getActive());
		values.put("credential_id", data.getCredentialId());
		values.put("credential_type", data.getCredentialType());
		values.put("scanned_info", data.getScannedInfo());
		values.put("job_title", data.getJobTitle());
		values.put("company_name", data.getCompanyName());
		values.put("type", data.getType());
		values.put("name", data.getName());
		values.put("info", data.getInfo());
		values.put("person_id", data.getPersonId());
		values.put("from_person", data.getFromPerson());
		values.put("team", data.getTeam());
		values.put("phone", data.getPhone());
		values.put("email", data.getEmail());
		values.put("city", data.getCity());
		values.put("state", data.getState());
		values.put("country", data.getCountry());
		values.put("pub_date", data.getPubDate());
		// Empty or null parts become "" but the three spaces are always kept; for example name
		// "Ana", company null, job title "CTO" and info "" give "Ana  CTO ", which is then
		// normalized.
		String merge = (TextUtils.isEmpty(data.getName()) ? "" : data.getName()) + " "
				+ (TextUtils.isEmpty(data.getCompanyName()) ? "" : data.getCompanyName()) + " "
				+ (TextUtils.isEmpty(data.getJobTitle()) ? "" : data.getJobTitle()) + " "
				+ (TextUtils.isEmpty(data.getInfo()) ? "" : data.getInfo());
		values.put("search_ascii", StringNormalizer.normalizeRemovingAccents(merge));
		insertOrUpdate(values);

		// Only the first image URL is kept, and only when the list is non-empty; leads without an
		// image keep any attachment they already had.
		if (data.getAttachment() != null && data.getAttachment().getImage() != null && !data.getAttachment().getImage().isEmpty()) {
			// Read after insertOrUpdate so that a newly inserted lead already has its _id.
			long localId = retrieveLocalId(data.getId());
			// Removes the previous photo so the lead keeps one image row.
			deleteAttachments(localId);
			ContentValues attachment = new ContentValues();
			attachment.put("event_slug", mEventSlug);
			attachment.put("type", "image");
			attachment.put("source", data.getAttachment().getImage().get(0));
			attachment.put("mode", mTableName);
			attachment.put("link", localId);
			attachment.put("sync", 1);
			AppgradeDatabase.mSqliteDatabase.insert("attachment", null, attachment);
		}
	}

	@Override
	protected void insertOrUpdate(ContentValues data) {
		// Updates by ralf_id and event first; only when no row matched is a new row inserted,
		// which leaves the existing _id, and the attachments linked to it, unchanged.
		String[] args = {String.valueOf(data.getAsLong("ralf_id")), mEventSlug};
		if (AppgradeDatabase.mSqliteDatabase.update(mTableName, data, "ralf_id = ? AND event_slug = ?", args) == 0)
			AppgradeDatabase.mSqliteDatabase.insert(mTableName, null, data);
	}

	@Override
	protected void delete(RawLead data) {
		// Runs before the row delete, because once the row is gone retrieveLocalId returns 0.
		deleteAttachments(retrieveLocalId(data.getId()));
		AppgradeDatabase.mSqliteDatabase.delete(mTableName, "ralf_id = ? AND event_slug = ?", new String[]{String.valueOf(data.getId()), mEventSlug});
	}

	/**
	 * Returns the local _id of the first matching row, or 0 when no row has this server id in this
	 * event.
	 */
	private long retrieveLocalId(long ralfId) {
		long localId = 0;
		Cursor cursor = AppgradeDatabase.mSqliteDatabase.rawQuery("SELECT _id FROM lead WHERE ralf_id = ? AND event_slug = ?",
				new String[]{String.valueOf(ralfId), mEventSlug});
		if (cursor.moveToFirst())
			localId = cursor.getLong(0);
		// Closed on every path after the read; nothing between query and close is expected to
		// throw.
		cursor.close();
		return localId;
	}

	private void deleteAttachments(long localId) {
		AppgradeDatabase.mSqliteDatabase.delete("attachment", "mode = ? AND link = ? AND event_slug = ?",
				new String[]{mTableName, String.valueOf(localId), mEventSlug});
	}
}
