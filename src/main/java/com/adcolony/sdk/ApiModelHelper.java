/*
 * Static wrappers that build or call Android framework APIs (JobScheduler content triggers,
 * WebView tracing builders, typed foreground service start) so callers reach them through this one
 * class.
 */
package com.adcolony.sdk;

import android.app.Notification;
import android.app.job.JobInfo;
import android.net.Uri;
import android.webkit.TracingConfig;

import androidx.work.impl.foreground.SystemForegroundService;

public final class ApiModelHelper {

	public static void empty() {
		//no op
	}

	//JobScheduler Trigger Content URI
	public static JobInfo.TriggerContentUri createTriggerContentUri(Uri uri, int flag) {
		return new JobInfo.TriggerContentUri(uri, flag);
	}

	//Webview trace config
	public static TracingConfig.Builder createTracingConfigBuilder(){
		return new TracingConfig.Builder();
	}

	//work manager
	public static void startForeground(SystemForegroundService ref, int id, Notification notification, int type){
		// Uses the three-argument Service.startForeground overload, which takes a foreground
		// service type along with the notification.
		ref.startForeground(id, notification, type);
	}
}
