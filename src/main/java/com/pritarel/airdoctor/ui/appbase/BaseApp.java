package com.pritarel.airdoctor.ui.appbase;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.text.TextUtils;

import com.pritarel.airdoctor.greenDao.DaoMaster;
import com.pritarel.airdoctor.greenDao.DaoSession;
import com.pritarel.airdoctor.ui.personal.LoginActivity;

import org.xutils.x;

/**
 * The application: sets up xUtils (the older screens' views and requests), the local database
 * and the tracker of the current activity, and checks the session before requests.
 */
public class BaseApp extends Application {

    /**
     * The file the older SQLHelper opens too.
     */
    private static final String DB_NAME = "airdoctor.db";

    private static BaseApp instance;

    private DaoSession daoSession;

    public static BaseApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        x.Ext.init(this);
        registerActivityLifecycleCallbacks(TopActivityTracker.getInstance());
        daoSession = new DaoMaster(new DaoMaster.DevOpenHelper(this, DB_NAME).getWritableDb()).newSession();
    }

    public DaoSession getDaoSession() {
        return daoSession;
    }

    /**
     * True when a token is stored. Otherwise the login screen is opened in a cleared task, as
     * BaseObserver does on 1003, and false returned.
     */
    public boolean isTokenValid(Activity activity) {
        if (!TextUtils.isEmpty(UserPrefs.getToken(this))) {
            return true;
        }
        activity.startActivity(new Intent(activity, LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK));
        return false;
    }
}
