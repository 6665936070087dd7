package com.parse.radgram;

import android.app.Application;

import com.parse.Parse;

/**
 * Connects the app to its Parse Server, with the settings in res/values/parse.xml.
 */
public class RadgramApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Parse.initialize(new Parse.Configuration.Builder(this)
                .applicationId(getString(R.string.parse_application_id))
                .clientKey(getString(R.string.parse_client_key))
                .server(getString(R.string.parse_server_url))
                .build());
    }
}
