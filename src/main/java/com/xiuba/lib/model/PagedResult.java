package com.xiuba.lib.model;

import com.xiuba.sdk.request.BaseResult;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of a list from the server; page and size are the ones it was asked with, set by the caller.
 */
public class PagedResult<T> extends BaseResult {
	private List<T> data;
	private int mPage;
	private int mSize;

	public List<T> getDataList() {
		if (data == null) {
			data = new ArrayList<T>();
		}
		return data;
	}

	public int getPage() {
		return mPage;
	}

	public void setPage(int page) {
		mPage = page;
	}

	public int getSize() {
		return mSize;
	}

	public void setSize(int size) {
		mSize = size;
	}

	/** A page shorter than the size asked for is the last one. */
	public boolean isAllDataLoaded() {
		return getDataList().size() < mSize;
	}
}
