/*
 * Application subclass that stores itself in a static holder on creation, giving shared code a
 * context.
 */
package ru.prinoto.stickman.editor2;

import android.app.Application;

import com.lansatro.commons.utils.StaticContextHolder;

public class StubApp extends Application {
	
	public static StubApp sInstance;
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		StaticContextHolder.mCtx = this;
	}
	

}
