package com.xiuba.lib.model;

import com.xiuba.sdk.request.BaseResult;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of a list from the server; the page and size it stands for are stamped by the caller.
 */
public class ListResult<T> extends BaseResult {
	private List<T> data;
	private int page;
	private int size;

	public List<T> getDataList() {
		if (data == null) {
			data = new ArrayList<T>();
		}
		return data;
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
}
