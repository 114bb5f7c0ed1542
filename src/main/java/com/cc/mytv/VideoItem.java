/*
 * Holds one video's artist, title and YouTube id, fixed at construction, and builds the text a
 * list row shows from them.
 */
package com.cc.mytv;

import android.text.TextUtils;

/***
 * 
 * a video on a tape: its artist, its title and its youtube video id
 * 
 * Note that videos from a youtube playlist have no artist
 *
 */
public class VideoItem {
	public final String artist;
	public final String title;
	public final String id;
	
	public VideoItem(String artist, String title, String id) {
		this.artist = artist;
		this.title = title;
		this.id = id;
	}

	public String getId() {
		return id;
	}

	public String getLabel() {
		// The text a row of the tape label shows.
		if (TextUtils.isEmpty(artist)) {
			return title;
		}
		// For example, artist a-ha and title Take On Me give "a-ha - Take On Me"; a null or empty
		// artist gives only the title.
		return artist + " - " + title;
	}
}
