package com.cc.mytv;

import java.io.Serializable;

/***
 * 
 * a tape item that contains the name of the tape and its youtube
 * Source in a string
 * 
 * Note that the tape can also be a resource under the assets
 *
 */
public class TapeItem implements Serializable{
	/**
	 * Changing this makes previously serialized tapes fail to deserialize with an
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;
	public final String tapeTitle;
	public final String tapeSource;
	public final boolean fromAssets;
	
	public TapeItem(String title, String source, boolean assets) {
		this.tapeTitle = title;
		this.tapeSource = source;
		this.fromAssets = assets;
	}
	
	@Override
	public String toString() {
		// Returns only the title, so text built from a tape never shows its source.
		return tapeTitle;
	}

	public String getTapeSource() {
		return tapeSource;
	}

	public String getTapeTitle() {
		return tapeTitle;
	}
	
	public boolean isFromAssets() {
		return fromAssets;
	}
}
