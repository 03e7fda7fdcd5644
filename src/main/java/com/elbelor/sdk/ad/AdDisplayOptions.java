/*
 * A write-once set of optional display settings. The nested Builder collects a width, a height, a
 * video listener and text-ad style key/value pairs, and build copies them into a new instance.
 * Width and height stay null until they are set, and that null is how isWidthForced and
 * isHeightForced tell a forced size from an unset one.
 */
package com.elbelor.sdk.ad;

import com.elbelor.sdk.VPAdView;

import java.util.HashMap;

public final class AdDisplayOptions {
	private Integer width;
	private Integer height;
	private VPAdView.VideoListener videoListener;
	private HashMap<String, String> textAdStyle;

	/**
	 * This unboxes the stored Integer, so call it only after isHeightForced returns true; if the
	 * height was never set, the null unboxing throws.
	 */
	public int getHeight() {
		return height;
	}

	public HashMap<String, String> getTextAdStyle() {
		return textAdStyle;
	}

	public VPAdView.VideoListener getVideoListener() {
		return videoListener;
	}

	/**
	 * Same precondition as getHeight, checked with isWidthForced.
	 */
	public int getWidth() {
		return width;
	}

	public boolean isHeightForced() {
		return height != null;
	}

	public boolean isWidthForced() {
		return width != null;
	}


	public static class Builder {

		private Integer width = null;
		private Integer height = null;
		private VPAdView.VideoListener videoListener = null;
		private HashMap<String, String> textAdStyle = null;

		public Builder() { }

		public AdDisplayOptions build() {
			AdDisplayOptions adDisplayOptions = new AdDisplayOptions();
			adDisplayOptions.width = width;
			adDisplayOptions.height = height;
			adDisplayOptions.videoListener = videoListener;
			adDisplayOptions.textAdStyle = textAdStyle;
			return adDisplayOptions;
		}

		public Builder height(int height) {
			this.height = height;
			return this;
		}

		/**
		 * The map is created on first use, so it stays null if no style is given; putting the same
		 * key again keeps only the last value.
		 */
		public Builder textAdStyle(String key, String value) {
			if (textAdStyle == null) {
				textAdStyle = new HashMap<String, String>();
			}
			textAdStyle.put(key, value);
			return this;
		}

		public Builder videoListener(VPAdView.VideoListener videoListener) {
			this.videoListener = videoListener;
			return this;
		}

		public Builder width(int width) {
			this.width = width;
			return this;
		}
	}
}
