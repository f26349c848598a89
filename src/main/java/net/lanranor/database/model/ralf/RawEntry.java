/*
 * Holder of a timeline entry that is both read from server JSON and built in code. Most fields
 * have setters so a new post can be filled in field by field. language and premium have no setters
 * and keep whatever the server sent.
 */
package net.lanranor.database.model.ralf;

/**
 * Timeline entry (news, poll, post, push, ...) as sent by the server or built locally for a
 * new post; dates in epoch seconds.
 */
public class RawEntry extends RawEntity {

	private String name;
	private String info;
	private String type;
	private String mode;
	private String link;
	private String language;
	/**
	 * Epoch seconds, like pin_date. A post built locally must set it itself, because nothing here
	 * fills it in.
	 */
	private long pub_date;
	private long pin_date;
	private long from_person;
	private String context;
	private long context_id;
	private int premium;

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getInfo() {
		return info;
	}
	public void setInfo(String info) {
		this.info = info;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getMode() {
		return mode;
	}
	public void setMode(String mode) {
		this.mode = mode;
	}
	public String getLink() {
		return link;
	}
	public void setLink(String link) {
		this.link = link;
	}
	public String getLanguage() {
		return language;
	}
	public long getPubDate() {
		return pub_date;
	}
	public void setPubDate(long pubDate) {
		this.pub_date = pubDate;
	}
	public long getPinDate() {
		return pin_date;
	}
	public void setPinDate(long pinDate) {
		this.pin_date = pinDate;
	}
	public long getFromPerson() {
		return from_person;
	}
	public void setFromPerson(long fromPerson) {
		this.from_person = fromPerson;
	}
	public String getContext() {
		return context;
	}
	public void setContext(String context) {
		this.context = context;
	}
	public long getContextId() {
		return context_id;
	}
	public void setContextId(long contextId) {
		this.context_id = contextId;
	}
	public int getPremium() {
		return premium;
	}

	/**
	 * Sets the attachment field inherited from RawEntity, which is protected so this subclass can
	 * write it. Despite the plural name, it replaces the single RawAttachment.
	 */
	public void setAttachments(RawAttachment attachment) {
		this.attachment = attachment;
	}
}
