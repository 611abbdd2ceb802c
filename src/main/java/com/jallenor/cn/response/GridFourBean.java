/*
 * Holds two text strings and an image URL string, all set together by the only constructor in the
 * order top, bottom, url. The setters can replace each one later, and with no no-argument
 * constructor, code must pass all three values.
 */
package com.jallenor.cn.response;

public class GridFourBean {
	private String textViewTop;
	private String textViewBottom;
	private String imageViewUrl;

	public GridFourBean(String top, String bottom, String url) {
		this.textViewTop = top;
		this.textViewBottom = bottom;
		this.imageViewUrl = url;
	}

	public String getImageViewUrl() {
		return imageViewUrl;
	}

	public void setImageViewUrl(String imageViewUrl) {
		this.imageViewUrl = imageViewUrl;
	}

	public String getTextViewBottom() {
		return textViewBottom;
	}

	public void setTextViewBottom(String textViewBottom) {
		this.textViewBottom = textViewBottom;
	}

	public String getTextViewTop() {
		return textViewTop;
	}

	public void setTextViewTop(String textViewTop) {
		this.textViewTop = textViewTop;
	}
}
