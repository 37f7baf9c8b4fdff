/*
 * Holds one page's values as plain strings, filled through setters; only headline and content can
 * be read back.
 */
package model;

/**
 * A content page of the API, such as the terms of use. All values are kept as the strings
 * received.
 */
public class Page {

	/**
	 * All other fields are stored but have no getter here, so nothing outside the class can read
	 * them.
	 */
	private String dynamicPageId, parentPageId, commentsEnabled, publishDate, titleId, textId,
			subTitleId, headline, content, subTitle, position;

	public void setDynamicPageId(String dynamicPageId) {
		this.dynamicPageId = dynamicPageId;
	}

	public void setParentPageId(String parentPageId) {
		this.parentPageId = parentPageId;
	}

	public void setCommentsEnabled(String commentsEnabled) {
		this.commentsEnabled = commentsEnabled;
	}

	public void setPublishDate(String publishDate) {
		this.publishDate = publishDate;
	}

	public void setTitleId(String titleId) {
		this.titleId = titleId;
	}

	public void setTextId(String textId) {
		this.textId = textId;
	}

	public void setSubTitleId(String subTitleId) {
		this.subTitleId = subTitleId;
	}

	public void setHeadline(String headline) {
		this.headline = headline;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setSubTitle(String subTitle) {
		this.subTitle = subTitle;
	}

	public void setPosition(String position) {
		this.position = position;
	}

	// Getter
	public String getHeadline() {
		// Returns null until setHeadline has been called.
		return headline;
	}

	public String getContent() {
		// Returns null until setContent has been called.
		return content;
	}
}
