/*
 * Keeps two static, process-wide registries, one of live activities and one of exit listeners, so
 * any component can finish every registered activity or tell every listener to exit, optionally
 * sparing one class. Activities join and leave through addActivity and removeActivity, and
 * listeners through addExitListener and removeExitListener. Neither collection is synchronized.
 * Exceptions from adding, removing or finishing are caught, and either printed or ignored.
 */
package com.pritarel.airdoctor.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;

import com.pritarel.airdoctor.mvp.ExitListener;
import com.pritarel.airdoctor.ui.personal.LoginActivity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * @Description: 应用程序Activity管理类：用于Activity管理和应用程序退出
 */
public class AppManager {
    private static final List<ExitListener> exitListeners = new ArrayList<>();
    /**
     * A set, so registering the same activity twice keeps one entry, and finishAllActivities
     * visits the activities in no particular order.
     */
    private static HashSet<Activity> activityList = new HashSet<>();

    public static void addActivity(Activity activity) {
        try {
            activityList.add(activity);
        } catch (Exception aE) {
            aE.printStackTrace();
        }
    }


    public static void removeActivity(Activity activity) {
        try {
            activityList.remove(activity);
        } catch (Exception e) {
        }
    }

    public static void finishAllActivities() {
        try {
            for (Activity activity : activityList) {
                if (activity != null) {
                    activity.finish();
                }
            }
        } catch (Exception aE) {
            aE.printStackTrace();
        }
    }

    public static void exitAll() {
        // Iterates over a copy so that a listener which removes itself inside exit() does not
        // change the list being walked.
        final List<ExitListener> list = new ArrayList<>(exitListeners);
        for (ExitListener listener : list) {
            listener.exit();
        }
    }

    public static void exitAllExcept(Class<LoginActivity> aClass) {
        final List<ExitListener> list = new ArrayList<>(exitListeners);
        for (ExitListener listener : list) {
            // Exact class match: a listener whose runtime class is a subclass of aClass is still
            // told to exit.
            if (!listener.getClass().equals(aClass)) {

                listener.exit();
            }
        }
    }

    /**
     * 检查当前Activity 是否在栈顶
     *
     * @return
     */
    public static boolean isTopActivity(Class className, Context context) {
        ActivityManager manager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> runningTask = manager
                .getRunningTasks(1);
        // Reads only the foreground task (getRunningTasks(1)) and compares its top activity's
        // fully qualified name with className.getName().
        ActivityManager.RunningTaskInfo cinfoRunningTaskInfo = runningTask.get(0);
        ComponentName component = cinfoRunningTaskInfo.topActivity;
        String topActivityName = component.getClassName();
        return topActivityName.equals(className.getName());
    }

    public static void addExitListener(ExitListener aCls) {
        exitListeners.add(aCls);
    }

    public static void removeExitListener(ExitListener aCls) {
        try {
            exitListeners.remove(aCls);
        } catch (Exception aE) {
        }
    }
}
