package com.km.life.sillymouth.ui;

/**
 * Opened by Back on the starter screen; shows what MoreApps shows.
 */
public class AppsScreen extends MoreApps {
}
