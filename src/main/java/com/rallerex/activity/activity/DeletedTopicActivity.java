/*
 * Shows the fixed deleted-topic layout, titled with the family_topic string.
 */
package com.rallerex.activity.activity;

import android.os.Bundle;

import com.rallerex.activity.R;
import com.xiuba.lib.ui.BaseSlideClosableActivity;

public class DeletedTopicActivity extends BaseSlideClosableActivity
{
    private void initTitle()
    {
        mActionBar.setTitle(getString(R.string.family_topic));
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_deleted_topic);
        initTitle();
    }
}
