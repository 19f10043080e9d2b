/*
 * Immutable url, width and height of a banner image, created only through newImageData. The values
 * are stored exactly as passed, with no check on the url or on zero sizes.
 */
package com.my.target.common.models;

/** An image of a banner: its url and size. */
public class ImageData {
	private final String url;
	private final int width;
	private final int height;

	private ImageData(String url, int width, int height) {
		this.url = url;
		this.width = width;
		this.height = height;
	}

	public static ImageData newImageData(String url, int width, int height) {
		return new ImageData(url, width, height);
	}

	public String getUrl() {
		return url;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
}
