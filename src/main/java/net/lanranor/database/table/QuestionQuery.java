/*
 * Writes each question of a server page into the question table for the event with one INSERT OR
 * REPLACE. The statement is compiled once in the constructor and reused. Text fields that arrive
 * null are stored as "". Questions marked inactive are removed by the inherited delete, together
 * with their categoryRelation and attachment rows under mode "question".
 */
package net.lanranor.database.table;

import android.database.sqlite.SQLiteStatement;

import net.lanranor.database.AppgradeDatabase;
import net.lanranor.database.model.ralf.RawQuestion;
import net.lanranor.database.model.ralf.RequestJson;

/**
 * Writes the questions asked on sessions; mode and link name the session.
 */
public class QuestionQuery extends EntityUpdater<RawQuestion> {

	private SQLiteStatement sqLiteStatement;

	public QuestionQuery(RequestJson<RawQuestion> requestJson, String eventSlug) {
		// Eleven placeholders, bound in column order below; adding a column means changing both
		// this list and insert.
		sqLiteStatement = AppgradeDatabase.mSqliteDatabase.compileStatement("INSERT OR REPLACE INTO question(_id,event_slug,ext_id,type,mode,link,info,pub_date,status,premium,from_person) VALUES (?,?,?,?,?,?,?,?,?,?,?)");
		mTableName = "question";
		mData = requestJson.content;
		mEventSlug = eventSlug;
	}

	@Override
	protected void insert(RawQuestion data) {
		// Clears the previous question's values first.
		sqLiteStatement.clearBindings();
		sqLiteStatement.bindLong(1, data.getId());
		sqLiteStatement.bindString(2, mEventSlug);
		// ext_id comes from the shared entity fields, as in the other updaters.
		sqLiteStatement.bindString(3, data.getExtId() == null ? "" : data.getExtId());
		sqLiteStatement.bindString(4, data.getType() == null ? "" : data.getType());
		sqLiteStatement.bindString(5, data.getMode() == null ? "" : data.getMode());
		sqLiteStatement.bindString(6, data.getLink() == null ? "" : data.getLink());
		sqLiteStatement.bindString(7, data.getInfo() == null ? "" : data.getInfo());
		// pub_date, status, premium and from_person are bound as the numbers received, with no
		// defaults or checks.
		sqLiteStatement.bindLong(8, data.getPubDate());
		sqLiteStatement.bindLong(9, data.getStatus());
		sqLiteStatement.bindLong(10, data.getPremium());
		sqLiteStatement.bindLong(11, data.getFromPerson());
		sqLiteStatement.execute();
	}
}
