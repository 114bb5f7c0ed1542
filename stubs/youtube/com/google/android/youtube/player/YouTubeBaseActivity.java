/*
 * Stand-in for the YouTube Android Player API's base activity (see YouTubePlayer): the activity that hosts
 * YouTubePlayerViews. The player views release their players themselves when they leave the window.
 */
package com.google.android.youtube.player;

import android.app.Activity;

/**
 * Empty here; the real base activity forwards lifecycle events and saved state to its player
 * views.
 */
public class YouTubeBaseActivity extends Activity {
}
