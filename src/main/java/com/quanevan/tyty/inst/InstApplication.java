/*
 * At process start, builds an AppEnvironment from string resources and app storage paths, then
 * hands it with an InstRouter to AppContext.init, so AppContext is set up before any screen is
 * created.
 */
package com.quanevan.tyty.inst;

import android.app.Application;

import com.quanevan.tyty.common.app.AppContext;
import com.quanevan.tyty.common.app.AppEnvironment;

import java.io.File;

/**
 * The app's Application: it sets up AppContext, with the settings and the services' server.
 */
public class InstApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        AppEnvironment environment = new AppEnvironment();
        environment.defaultDomain = getString(R.string.server_domain);
        environment.defaultInstitutionId = getString(R.string.institution_id);
        environment.databasePath = getDatabasePath("room.db").getPath();
        File external = getExternalFilesDir(null);
        // getExternalFilesDir can return null when shared storage is unavailable, so the primary
        // storage path is then null.
        environment.storagePrimary = external == null ? null : external.getPath();
        environment.storageSecondary = getFilesDir().getPath();
        AppContext.init(this, environment, new InstRouter());
    }
}
