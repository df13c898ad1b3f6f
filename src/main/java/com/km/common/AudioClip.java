/*
 * Loads one raw sound resource into a MediaPlayer when constructed and keeps that player in a
 * private field.
 */
package com.km.common;

import android.content.Context;
import android.media.MediaPlayer;

/**
 * A raw sound resource loaded into a MediaPlayer.
 */
public class AudioClip {
	private MediaPlayer mPlayer;

	public AudioClip(Context context, int id) {
		mPlayer = MediaPlayer.create(context, id);
	}
}
