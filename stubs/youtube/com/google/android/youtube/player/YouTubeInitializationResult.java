/*
 * Stand-in for the YouTube player API's initialisation result, which no registry serves. The
 * stand-in player always initialises, so no result is ever handed on.
 */
package com.google.android.youtube.player;

public enum YouTubeInitializationResult {
}
