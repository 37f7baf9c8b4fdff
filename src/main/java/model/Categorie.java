/*
 * Holds one category record as plain strings, with setters named in camel case and getters named
 * with underscores over the same fields. toString returns only the title, so any code that renders
 * the object as text shows the title, or the text null when no title was set.
 */
package model;

public class Categorie {

	private String category_id;
	private String custom_order;
	private String description_id;
	/**
	 * The array is stored and returned as given, with no copy, so changes through either reference
	 * are shared.
	 */
	private String[] parentids;
	private String description;
	private String title_id;

	private String title;
	@Override
	public String toString() {
		return title;
	}
	public void setCategoryId(String category_id) {
		this.category_id = category_id;
	}
	
	public void setTitleId(String title_id) {
		this.title_id = title_id;
	}

	public void setCustomOrder(String custom_order) {
		this.custom_order = custom_order;
	}

	public void setDescriptionId(String description_id) {
		this.description_id = description_id;
	}

	public void setParentCategoryIds(String[] parentids) {
		this.parentids = parentids;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	// Getter
	public String getCategory_id() {
		return category_id;
	}

	public String getTitle_id() {
		return title_id;
	}

	public String getCustom_order() {
		return custom_order;
	}

	public String getDescription_id() {
		return description_id;
	}

	public String[] getParentids() {
		return parentids;
	}

	public String getDescription() {
		return description;
	}

	public String getTitle() {
		return title;
	}
}
