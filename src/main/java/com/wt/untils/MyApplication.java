/*
 * Sets up NetUtils with the application context before the base onCreate runs.
 */
package com.wt.untils;

import android.app.Application;

/**
 * 应用程序信息初始化
 */
public class MyApplication extends Application {
	
	@Override
	public void onCreate() {
		NetUtils.initSysSetting(getApplicationContext());
		super.onCreate();
	}

}
