/*
 * Bean of two url lists with getters and setters. The setters let code build an attachment itself,
 * and either list is null when its key is missing.
 */
package net.lanranor.database.model.ralf;

import java.util.List;

/**
 * Files of an item: full-size image URLs and their thumbnails.
 */
public class RawAttachment {

	private List<String> image;
	private List<String> thumbnail;

	public List<String> getImage() {
		return image;
	}
	public void setImage(List<String> image) {
		this.image = image;
	}
	public List<String> getThumbnail() {
		return thumbnail;
	}
	public void setThumbnail(List<String> thumbnail) {
		this.thumbnail = thumbnail;
	}
}
