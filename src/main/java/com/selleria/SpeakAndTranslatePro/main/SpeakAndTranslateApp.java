/*
 * Application subclass that forces the AsyncTask class to load when the process starts and hands
 * out one lazily built, cached object per TrackerName. Every object comes from the same
 * PROPERTY_ID.
 */
package com.selleria.SpeakAndTranslatePro.main;

import android.app.Application;

import com.google.android.gms.b.e;
import com.google.android.gms.b.i;

import java.util.HashMap;

public class SpeakAndTranslateApp extends Application {
 private static final String PROPERTY_ID = "UA-XXXXXXXX-X";

 /**
  * Enum used to identify the tracker that needs to be used for tracking.
  */
 public enum TrackerName {
  APP_TRACKER,
  GLOBAL_TRACKER,
  ECOMMERCE_TRACKER,
 }

 HashMap<TrackerName, i> mTrackers = new HashMap<TrackerName, i>();

 @Override
 public void onCreate() {
  super.onCreate();
  try {
   // Loading AsyncTask here runs its static initialisation on the thread that calls onCreate. Any
   // failure is swallowed.
   Class.forName("android.os.AsyncTask");
  } catch (Throwable ignore) {
  }
 }

 /**
  * Synchronized so two callers asking for the same name at once cannot both build and store an
  * object. Each name is set up identically, so only the map key tells them apart.
  */
 synchronized i getTracker(TrackerName trackerId) {
  if (!mTrackers.containsKey(trackerId)) {

   e analytics = e.a(this);
   analytics.a(30);
   analytics.d().a(0);
   i tracker = analytics.a(PROPERTY_ID);
   tracker.a(300L);
   tracker.a(100.0);
   tracker.a(true);

   mTrackers.put(trackerId, tracker);

  }
  return mTrackers.get(trackerId);
 }

}
