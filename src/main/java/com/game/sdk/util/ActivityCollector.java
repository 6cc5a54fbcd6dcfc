/*
 * Process-wide registry of the SDK's open activities, added in onCreate and removed in onDestroy,
 * so a screen can be finished by class name.
 */
package com.game.sdk.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * SDK打开的界面
 */
public class ActivityCollector {

    private static final ActivityCollector instance = new ActivityCollector();

    private final List<Activity> activities = new ArrayList<Activity>();

    public static ActivityCollector getInstance() {
        return instance;
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /**
     * 关闭该类名的所有界面
     */
    public void finishActivity(String name) {
        // Iterates over a copy so that removals during the loop cannot disturb it; matching uses
        // only the simple class name.
        for (Activity activity : new ArrayList<Activity>(activities)) {
            if (activity.getClass().getSimpleName().equals(name)) {
                activity.finish();
            }
        }
    }
}
