/*
 * Writes mail rows for an event, together with their participant rows in rel_person_mail. insert
 * tries an UPDATE keyed by _id and event first and runs an INSERT only when no row changed.
 * Columns this class does not set therefore survive a sync. Participants are fully replaced on
 * each insert, and delete removes them along with the rows the base delete handles.
 */
package net.lanranor.database.table;

import android.database.sqlite.SQLiteStatement;

import net.lanranor.database.AppgradeDatabase;
import net.lanranor.database.model.ralf.RawMail;
import net.lanranor.database.model.ralf.RequestJson;

/**
 * Writes the user's mails (messages, meetings, appointments, replies) and their participants
 * (rel_person_mail). An existing row is updated in place so the local alarm flag stays.
 */
public class MailQuery extends EntityUpdater<RawMail> {

	/**
	 * The update and insert statements share one column order so bindMail can fill either.
	 */
	private SQLiteStatement sqLiteUpdateStatement;
	private SQLiteStatement sqLiteInsertStatement;
	/**
	 * INSERT OR IGNORE, so a person listed twice for the same mail does not abort the page's
	 * transaction.
	 */
	private SQLiteStatement sqLitePersonStatement;

	public MailQuery(RequestJson<RawMail> requestJson, String eventSlug) {
		sqLiteUpdateStatement = AppgradeDatabase.mSqliteDatabase.compileStatement("UPDATE mail SET type = ?,ext_id = ?,name = ?,info = ?,createddate = ?,startdate = ?,enddate = ?,local = ?,from_person = ?,status = ?,parent = ?,mandatory = ?,updated_time = ? WHERE _id = ? AND event_slug = ?");
		sqLiteInsertStatement = AppgradeDatabase.mSqliteDatabase.compileStatement("INSERT INTO mail(type,ext_id,name,info,createddate,startdate,enddate,local,from_person,status,parent,mandatory,updated_time,_id,event_slug) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
		sqLitePersonStatement = AppgradeDatabase.mSqliteDatabase.compileStatement("INSERT OR IGNORE INTO rel_person_mail(event_slug,mail_id,person_id) VALUES (?,?,?)");
		mTableName = "mail";
		mData = requestJson.content;
		mEventSlug = eventSlug;
	}

	@Override
	protected void insert(RawMail data) {
		// executeUpdateDelete returns the number of changed rows; 0 means the mail is new under
		// this event.
		bindMail(sqLiteUpdateStatement, data);
		if (sqLiteUpdateStatement.executeUpdateDelete() == 0) {
			bindMail(sqLiteInsertStatement, data);
			sqLiteInsertStatement.execute();
		}

		// Dropped participants vanish because every existing relation is deleted before the
		// current list is inserted.
		deleteAllPersonRelations(data.getId());
		// A null person list leaves the mail with no participants.
		if (data.getPerson() != null) {
			for (Long personId : data.getPerson()) {
				sqLitePersonStatement.clearBindings();
				sqLitePersonStatement.bindString(1, mEventSlug);
				sqLitePersonStatement.bindLong(2, data.getId());
				sqLitePersonStatement.bindLong(3, personId);
				sqLitePersonStatement.execute();
			}
		}
	}

	/**
	 * Both statements take the same values in the same order, the key last.
	 */
	private void bindMail(SQLiteStatement statement, RawMail data) {
		// Resets the statement so values from the previous mail or from the other statement's last
		// use do not remain.
		statement.clearBindings();
		statement.bindString(1, data.getType() == null ? "" : data.getType());
		statement.bindString(2, data.getExtId() == null ? "" : data.getExtId());
		statement.bindString(3, data.getName() == null ? "" : data.getName());
		statement.bindString(4, data.getInfo() == null ? "" : data.getInfo());
		statement.bindLong(5, data.getCreatedTime());
		statement.bindLong(6, data.getStartTime());
		statement.bindLong(7, data.getEndTime());
		statement.bindString(8, data.getLocal() == null ? "" : data.getLocal());
		statement.bindLong(9, data.getFromPerson());
		statement.bindLong(10, data.getStatus());
		statement.bindLong(11, data.getParent());
		statement.bindLong(12, data.getMandatory());
		statement.bindLong(13, data.getUpdatedTime());
		// Positions 14 and 15 are the WHERE _id and event_slug of the update and the last two
		// columns of the insert.
		statement.bindLong(14, data.getId());
		statement.bindString(15, mEventSlug);
	}

	@Override
	protected void delete(RawMail data) {
		// The base delete removes the mail row plus its categoryRelation and attachment rows with
		// mode "mail".
		super.delete(data);
		deleteAllPersonRelations(data.getId());
	}

	private void deleteAllPersonRelations(long mailId) {
		// The mail id is passed as a string and compared with the mail_id column.
		AppgradeDatabase.mSqliteDatabase.execSQL("DELETE FROM rel_person_mail WHERE mail_id = ? AND event_slug = ?",
				new Object[]{String.valueOf(mailId), mEventSlug});
	}
}
