package com.xiuba.lib.ui;

/**
 * Base of the secondary screens, closed by going back.
 */
public class BaseSlideClosableActivity extends BaseActivity {
}
