/*
 * Models a configurable web page entry: it carries a display mode and a sort value on top of the
 * shared Entity fields, travels between Android components as a Parcelable, and is loaded from the
 * local database by id and type. When its type marks it as person-specific, reading its info
 * replaces <%tag%> placeholders with the current participant's details, fetched again on every
 * call. A static helper also tells callers whether an entity type maps to exactly one URL-mode
 * entry.
 */
package net.lanranor.model;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import net.lanranor.AppgradeApplication;
import net.lanranor.database.AppgradeDatabase;

public class WebView extends Entity implements Parcelable {

	public final static String ENTITY = "webview";
	public final static String LINK_PERSON = "person_webview";
	public final static String LINK_PARAMETERIZED = "webview_person";

	public static final String MODE_HTML = "html";
	public static final String MODE_FILE = "file";
	public static final String MODE_URL = "url";

	public static final String MODE_ABOUT_APP = "about_app";

	private String mode;
	private int sort;

	public static final Parcelable.Creator<WebView> CREATOR = new Parcelable.Creator<WebView>() {
		public WebView createFromParcel(Parcel in) {
			return new WebView(in);
		}

		public WebView[] newArray(int size) {
			return new WebView[size];
		}
	};

	public WebView() {
		super(ENTITY);
	}

	/**
	 * Reads sort and then mode after the parent's fields; this order must mirror writeToParcel, or
	 * values land in the wrong fields.
	 */
	protected WebView(Parcel in) {
		super(in);
		this.sort = in.readInt();
		this.mode = in.readString();
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		super.writeToParcel(out, flags);
		out.writeInt(this.sort);
		out.writeString(this.mode);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public String getMode() {
		return mode;
	}

	public void setMode(String mode) {
		this.mode = mode;
	}

	public int getSort() {
		return sort;
	}

	public void setSort(int sort) {
		this.sort = sort;
	}

	@Override
	public String getInfo() {
		// A type of exactly person_webview (in any case), or any type containing webview_person
		// such as webview_person_profile, gets placeholder substitution; every other type returns
		// the stored text unchanged.
		if(getType().equalsIgnoreCase(LINK_PERSON) || getType().contains(LINK_PARAMETERIZED))
			return parsePersonWebview(super.getInfo());
		else
			return super.getInfo();
	}

	//Utility
	public static WebView retrieveData(long id, String type) {
		// If the cursor has no row, the result keeps only its constructor defaults (sort 0, mode
		// null) and is never null itself; the cursor is closed either way.
		WebView data = new WebView();
		Cursor webviewCursor = AppgradeDatabase.getInstance().retrieveWebviewById(id, type);
		if (webviewCursor.moveToFirst()) {
			data.setId(webviewCursor.getLong(webviewCursor.getColumnIndex("_id")));
			data.setName(webviewCursor.getString(webviewCursor.getColumnIndex("name")));
			data.setInfo(webviewCursor.getString(webviewCursor.getColumnIndex("info")));
			data.setSort(webviewCursor.getInt(webviewCursor.getColumnIndex("sort")));
			data.setType(webviewCursor.getString(webviewCursor.getColumnIndex("type")));
			data.setMode(webviewCursor.getString(webviewCursor.getColumnIndex("mode")));
		}
		webviewCursor.close();
		return data;
	}

	//Utility

	// Replaces each <%tag%> placeholder with the current participant's data, one tag per pass
	private static String parsePersonWebview(String content) {
		Person p = Person.retrieveMyData(User.getParticipantId(), AppgradeApplication.getCurrentEventSlug());
		try{
			// For "Hi <%name%>", the tag starts at index 3 + 2 = 5 and ends at 9, giving "name";
			// once no "<%" or "%>" is left, indexOf returns -1, substring throws, and that ends
			// the recursion.
			String tag = content.substring(content.indexOf("<%") + 2, content.indexOf("%>"));
			// A tag not listed here is left in place, and parsing continues with the text after it.
			switch (tag) {
				case "name":
					content = content.replace("<%" + tag + "%>", p.getName());
					break;
				case "type":
					content = content.replace("<%" + tag + "%>", p.getType());
					break;
				case "email":
					content = content.replace("<%" + tag + "%>", p.getMail());
					break;
				case "credential_id":
					content = content.replace("<%" + tag + "%>", p.getCredentialId());
					break;
				case "apid":
					content = content.replace("<%" + tag + "%>", p.getApid());
					break;
				case "job_title":
					content = content.replace("<%" + tag + "%>", p.getJobTitle());
					break;
				case "team":
					content = content.replace("<%" + tag + "%>", String.valueOf(p.getTeam()));
					break;
				case "company":
					content = content.replace("<%" + tag + "%>", p.getCompanyName());
					break;
				case "phone":
					content = content.replace("<%" + tag + "%>", p.getPhone());
					break;
				case "premium":
					content = content.replace("<%" + tag + "%>", String.valueOf(p.getPremium()));
					break;
				case "id":
					content = content.replace("<%" + tag + "%>", String.valueOf(User.getParticipantId()));
					break;
				default:
					int end = content.indexOf("%>") + 2;
					return content.substring(0, end) + parsePersonWebview(content.substring(end));
			}

			// The whole text is scanned again after each substitution; because replace swapped
			// every copy of that tag, the next pass finds the next different tag.
			content = parsePersonWebview(content);
		}
		catch(StringIndexOutOfBoundsException e){
			// no more placeholders left
		}

		return content;
	}

	static boolean shouldOpenDirectly(String entity) {
		Cursor webviewCursor = AppgradeDatabase.getInstance().retrieveWebviewByType(entity, "");
		// True only when the query returns exactly one row and that row's mode is url; zero or
		// several rows give false.
		if(webviewCursor.getCount() == 1 && webviewCursor.moveToFirst()){
			return webviewCursor.getString(webviewCursor.getColumnIndex("mode")).equals(WebView.MODE_URL);
		}
		else{
			return false;
		}
	}
}
