/*
 * Stand-in for the YouTube player API's base activity, which no registry serves: a plain
 * Activity, enough for VideoActivity to run.
 */
package com.google.android.youtube.player;

import android.app.Activity;

public class YouTubeBaseActivity extends Activity {
}
