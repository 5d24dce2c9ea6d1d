package com.norvarel.qu.open.cocos.process;

import android.content.Context;

public class GameDispatchApp extends AppLike {

    private static final String TAG = GameDispatchApp.class.getName();

    private static GameDispatchApp ourInstance;

    public static GameDispatchApp getInstance() {
        return ourInstance;
    }

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Set in attachBaseContext, so getInstance is null until then and valid before onCreate.
        ourInstance = this;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

}
