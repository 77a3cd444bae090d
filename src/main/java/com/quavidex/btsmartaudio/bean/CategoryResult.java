/*
 * Result envelope for a category request: a numeric ret code, an error message and the list of
 * CategoriesEntity items.
 */
package com.quavidex.btsmartaudio.bean;

import java.util.ArrayList;
import java.util.List;

public class CategoryResult{

	private int ret;
	/**
	 * Starts as an empty list so getCategories is non-null unless setCategories is given null.
	 */
	private List<CategoriesEntity> categories = new ArrayList<CategoriesEntity>();
	private String errmsg;

	public int getRet() {
		return ret;
	}
	public void setRet(int ret) {
		this.ret = ret;
	}
	public List<CategoriesEntity> getCategories() {
		return categories;
	}
	public String getErrmsg() {
		return errmsg;
	}
	public void setErrmsg(String errmsg) {
		this.errmsg = errmsg;
	}
	/**
	 * Replaces the list reference; the caller's list is stored, not copied.
	 */
	public void setCategories(List<CategoriesEntity> categories) {
		this.categories = categories;
	}
	@Override
	public String toString() {
		return "CategoryResult [ret=" + ret + ", categories=" + categories
				+ ", errmsg=" + errmsg + "]";
	}

}
