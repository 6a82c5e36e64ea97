package com.rallerex.activity.widget;

/**
 * A view holding several lists, one shown at a time.
 */
public interface TabSelectable {
	void selectList(int index);
}
