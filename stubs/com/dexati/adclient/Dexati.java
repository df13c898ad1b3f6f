/*
 * Stand-in for the Dexati ad client, which no registry serves. Ad services are not rebuilt here:
 * initialize does nothing, so the app's code runs without ads.
 */
package com.dexati.adclient;

import android.content.Context;

public class Dexati {
	public static void initialize(Context context) {
	}
}
