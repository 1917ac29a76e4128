/*
 * A fixed triple of a category code, a category name and one word under it. The constructor sets
 * all three fields and there are no setters, so the values never change after creation.
 */
package com.quarivio.client.kaikai.vo;

/**
 * 城市分类下的一个词（由 CityCategory 的解析器生成）
 */
public class CityCategorySub {
	private String categoryCode;
	private String categoryName;
	private String subCategoryName;

	public CityCategorySub(String categoryCode, String categoryName, String subCategoryName) {
		this.categoryCode = categoryCode;
		this.categoryName = categoryName;
		this.subCategoryName = subCategoryName;
	}

	public String getCategoryCode() {
		return categoryCode;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public String getSubCategoryName() {
		return subCategoryName;
	}
}
