/*
 * Holds a reply's ret code and its tag list; the list starts empty rather than null.
 */
package com.quavidex.btsmartaudio.bean;

import java.util.ArrayList;
import java.util.List;

public class CategoryTagResult{

	private int ret;
	private List<CategoriesTagEntity> tags = new ArrayList<CategoriesTagEntity>();

	public int getRet() {
		return ret;
	}
	public List<CategoriesTagEntity> getTags() {
		return tags;
	}
}
