/*
 * Immutable pair of a category id and the title that CategoryAdapter displays.
 */
package com.ralridor.tax_services.model;

/**
 * 新闻分类：分类ID与标题
 */
public class Category {
	private int categoryID;
	private String title;

	public Category(int categoryID, String title) {
		this.categoryID = categoryID;
		this.title = title;
	}

	public int getCategoryID() {
		return categoryID;
	}

	public String getTitle() {
		return title;
	}
}
