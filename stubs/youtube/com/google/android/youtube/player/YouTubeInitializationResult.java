/*
 * Stand-in for the YouTube Android Player API's initialization results (see YouTubePlayer). SERVICE_MISSING, the
 * YouTube app not installed, can be recovered from: its dialog sends the user to get the app.
 */
package com.google.android.youtube.player;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * Only two results; the real enum also has SUCCESS and other failures, such as NETWORK_ERROR.
 */
public enum YouTubeInitializationResult {
	SERVICE_MISSING(true),
	INTERNAL_ERROR(false);

	static final String YOUTUBE_PACKAGE = "com.google.android.youtube";

	private final boolean mUserRecoverable;

	YouTubeInitializationResult(boolean userRecoverable) {
		mUserRecoverable = userRecoverable;
	}

	public boolean isUserRecoverableError() {
		return mUserRecoverable;
	}

	public Dialog getErrorDialog(final Activity activity, final int requestCode) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle("Get YouTube");
		builder.setMessage("This app won't run without the YouTube app, which is missing from your device.");
		builder.setPositiveButton("Get YouTube", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + YOUTUBE_PACKAGE));
				activity.startActivityForResult(intent, requestCode);
			}
		});
		return builder.create();
	}
}
