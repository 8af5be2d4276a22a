/*
 * Initializes the Flurry analytics agent with a key once per process, when the Android application
 * object is created.
 */
package com.quarotra.orthodox.liturgy;

import android.app.Application;

import com.flurry.android.FlurryAgent;

public class BibleApp extends Application {

  @Override
  public void onCreate() {
    super.onCreate();

    // configure Flurry
    FlurryAgent.init(this, "YOUR_FLURRY_API_KEY");
  }
}
