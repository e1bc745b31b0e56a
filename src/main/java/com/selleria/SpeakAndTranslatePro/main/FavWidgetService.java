/*
 * Hands each collection-widget request a new FavWidgetFactory, built with the application context
 * and the request intent.
 */
package com.selleria.SpeakAndTranslatePro.main;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.widget.RemoteViewsService;

@SuppressLint("NewApi")
public class FavWidgetService extends RemoteViewsService 
{
	@Override
	public RemoteViewsFactory onGetViewFactory(Intent intent) 
	{
		return new FavWidgetFactory(getApplicationContext(), intent);
	}
}
