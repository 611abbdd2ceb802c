/*
 * Keeps track of open activities in a stack of weak references held by a lazily created singleton,
 * and finishes them one at a time, by class, or all together. Activities enter through
 * pushOneActivity, and the stack itself is only created on the first push, so getLastActivity and
 * finishActivity with a non-null argument need a push to have happened first. popOneActivity
 * matches the exact reference object, while the finishActivity overloads match the activity the
 * reference points to. Each finish path calls Activity.finish() in addition to dropping the stack
 * entry.
 */
package com.jallenor.cn.listener;

import android.app.Activity;
import android.content.Context;

import com.jallenor.cn.utils.LogUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Stack;

/**
 * app界面管理
 */
public class MianTaskManager {

    /**
     * Created by the first getInstance call and then kept in this static field.
     */
    private static MianTaskManager instance;

    /**
     * Entries are weak so that finished activities can be collected. popOneActivity compares
     * WeakReference objects by identity, so callers must pass back the same reference object they
     * pushed.
     */
    private Stack<WeakReference<Activity>> activityStack;
    private Context mContext;


    private MianTaskManager(Context context) {
        // Storing the application context rather than the one passed in keeps the static singleton
        // from holding on to an Activity.
        mContext = context.getApplicationContext();
    }


    public static MianTaskManager getInstance(Context _context) {
        // Only the first call's context is used; once instance exists, later arguments are
        // ignored.
        if (instance == null) {
            instance = new MianTaskManager(_context);
        }
        return instance;
    }

    public void pushOneActivity(WeakReference<Activity> actvity) {

        // Created on the first push; until then activityStack is null.
        if (activityStack == null) {
            activityStack = new Stack<WeakReference<Activity>>();
        }
        activityStack.add(actvity);

        // actvity.get() is dereferenced here, so the reference must still point to a live activity
        // when it is pushed.
        LogUtils.d("itchentask-push->" + actvity.get().getClass().getName().toString() + "-->" + activityStack.size());
    }

    /**
     * 获取Task中最后一个元素
     *
     * @return
     */
    public WeakReference<Activity> getLastActivity() {
        // Throws NoSuchElementException on an empty stack, and NullPointerException if nothing was
        // ever pushed.
        return activityStack.lastElement();
    }

    /**
     * 从队列中挤出一个元素
     */
    public void popOneActivity(WeakReference<Activity> _activity) {
        if (activityStack != null && activityStack.size() > 0) {
            // If the referent has already been collected, nothing happens and the entry stays in
            // the stack.
            if (_activity != null && _activity.get() != null) {
                LogUtils.d("itchentask--popremove-->" + _activity.get().getClass().getName().toString());
                // Removes only the first matching entry.
                activityStack.remove(_activity);
                _activity.get().finish();
            }
        }
    }

    public void finishActivity(Activity activity) {
        if (activity != null) {
            // Walks backwards so that removing index i does not shift entries not yet visited;
            // every entry pointing at the activity is removed, duplicates included.
            for (int i = activityStack.size() - 1; i >= 0; i--) {
                WeakReference<Activity> ref = activityStack.get(i);
                if (ref != null && ref.get() == activity) {
                    activityStack.remove(i);
                }
            }
            // The activity is finished even if no entry pointed to it.
            activity.finish();
        }
    }

    public void finishAllActivity() {
        if (activityStack != null) {
            LogUtils.d("itchentask-finishall-totalNumber=" + activityStack.size());
            if (activityStack.size() > 0) {
                int size = activityStack.size();
                // Nothing is removed inside the loop, so the indexes stay valid; activities are
                // finished from bottom to top and cleared references are skipped.
                for (int position = 0; position < size; position++) {
                    if (activityStack.get(position) != null && activityStack.get(position).get() != null) {
                        LogUtils.d("itchentask--要删除了---" + activityStack.get(position).get().getClass().getName());
                        activityStack.get(position).get().finish();
                    }
                }
            }
            // Logs the same count as before the loop, because entries are only removed by the
            // clear below.
            LogUtils.d("itchentask-剩余的内容:--" + activityStack.size());
            // Empties the stack, including entries whose activities were already collected.
            activityStack.clear();
        }
    }

    public void finishActivity(Class<?> cls) {
        // Iterates over a copy because finishActivity(Activity) removes entries from
        // activityStack, and changing it during a direct for-each would throw
        // ConcurrentModificationException.
        for (WeakReference<Activity> activityWeakReference : new ArrayList<WeakReference<Activity>>(activityStack)) {
            Activity activity = activityWeakReference.get();
            if (activity != null) {
                // Only the exact class matches; instances of subclasses are not finished.
                if (activity.getClass().equals(cls)) {
                    LogUtils.d("itchentask--删除指定-->" + String.valueOf(activity.getClass()));
                    finishActivity(activity);
                }
            }
        }
    }

}
