/*
 * Records which live items the user has praised and plays a short praise animation over the praise
 * button. Praise state is kept in the shared cache under one key, as a map from schedule id to the
 * set of live ids praised within it. markPraised reads that map, adds to it and writes it back,
 * and isPraised only reads it. A live id of -1 is never stored and always reads as not praised.
 */
package com.rallerex.activity.praise;

import android.content.Context;
import android.view.View;

import com.rallerex.activity.R;
import com.xiuba.lib.util.CacheUtils;
import com.xiuba.lib.util.DisplayUtil;
import com.xiuba.lib.widget.anim.AnimationHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

public final class PraiseHelper {

    // 赞 动画绘制
    public static void showPraiseAnimation(Context context, View praiseBtn) {
        // The end point is 30 dp straight above the button's on-screen position: a button at (200,
        // 800), with 30 dp converting to 90 px, ends at (200, 710).
        int[] startPosition = new int[2];
        int[] endPosition = new int[2];
        praiseBtn.getLocationOnScreen(startPosition);
        endPosition[0] = startPosition[0];
        endPosition[1] = startPosition[1] - DisplayUtil.dpToPx(30);

        View view = View.inflate(context, R.layout.layout_praise_animate, null);
        AnimationHelper.startAnimation(view, startPosition, endPosition, 1000L,
                AnimationHelper.createAnimationSet(AnimationHelper.createAlphaAnimation(0f, 1000L)));
    }

    public static boolean isPraised(long liveId, String scheduleId) {
        // Returning early when the key is absent keeps the cast below from being reached without a
        // cached map.
        if (liveId == -1 || !CacheUtils.getInstance().contains("PraisePhotoState")) {
            return false;
        }

        Map<String, HashSet<Long>> praiseStates = (Map<String, HashSet<Long>>) CacheUtils.getInstance()
                .get("PraisePhotoState");
        HashSet<Long> liveIds = praiseStates.get(scheduleId);
        if (liveIds != null && liveIds.contains(liveId)) {
            return true;
        }

        return false;
    }

    public static void markPraised(long liveId, String scheduleId) {
        if (liveId == -1) {
            return;
        }

        // The first mark finds no cached map and starts an empty one. Later marks add to the
        // existing set for the schedule, and a duplicate live id leaves that set unchanged.
        Map<String, HashSet<Long>> praiseStates = (Map<String, HashSet<Long>>) CacheUtils.getInstance()
                .get("PraisePhotoState");
        if (praiseStates == null) {
            praiseStates = new HashMap<String, HashSet<Long>>();
        }
        HashSet<Long> liveIds = praiseStates.get(scheduleId);
        if (liveIds == null) {
            liveIds = new HashSet<Long>();
        }
        liveIds.add(liveId);
        praiseStates.put(scheduleId, liveIds);

        CacheUtils.getInstance().put("PraisePhotoState", praiseStates);
    }

}
