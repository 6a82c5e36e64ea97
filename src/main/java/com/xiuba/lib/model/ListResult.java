package com.xiuba.lib.model;

import com.xiuba.sdk.request.BaseResult;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One page of a list from the server: data {"count": all records, "list": this page}. The screen
 * notes which page and size it asked for; ResultMerger joins pages.
 */
public class ListResult<T> extends BaseResult {
	private Page<T> data;
	private int page;
	private int size;

	static class Page<T> implements Serializable {
		private int count;
		private List<T> list;
	}

	public List<T> getDataList() {
		if (data == null) {
			data = new Page<T>();
		}
		if (data.list == null) {
			data.list = new ArrayList<T>();
		}
		return data.list;
	}

	/** The number of records on the server, all pages. */
	public int getCount() {
		return data == null ? 0 : data.count;
	}

	public int getPage() {
		return page;
	}

	public void setPage(int page) {
		this.page = page;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	/** Whether the pages up to this one (pages counted from 1) hold all the records. */
	public boolean isAllDataLoaded() {
		return page * size >= getCount();
	}
}
