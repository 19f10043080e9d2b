/*
 * Holds the parsed fields of one banner as plain mutable state. Each setter overwrites its field
 * without checks, and each getter returns the last value set, or null, 0 or false if none was.
 * Only the stat holder is created with the object and never replaced, so every caller of
 * getStatHolder adds to and reads the same list of tracking stats. Images and the click area are
 * kept by reference, so a ClickArea shared with the section settings stays the same instance here.
 */
package com.my.target;

import com.my.target.common.models.ImageData;

/** One banner's fields, filled by BannerParser. */
public class BannerData {
	/**
	 * Final and created per banner, so every stat read for this banner collects here; no setter
	 * can swap or clear the holder.
	 */
	private final StatHolder statHolder = new StatHolder();
	/**
	 * The tests preset an id and see it kept when the JSON has no usable id or bannerID.
	 */
	private String id;
	private String type;
	/**
	 * Stays 0 until set; the tests show the parser storing 60 when the JSON has no timeout key.
	 */
	private int timeout;
	private int width;
	private int height;
	private String ageRestrictions;
	/**
	 * The tests show a preset deeplink surviving when the JSON has none.
	 */
	private String deeplink;
	private String trackingLink;
	private String bundleId;
	private String urlscheme;
	private boolean openInBrowser;
	private boolean usePlayStoreAction;
	private boolean directLink;
	/**
	 * The tests show web stored when the key is absent, and a deeplink navigation type stored as
	 * store.
	 */
	private String navigationType;
	private String title;
	private String description;
	private String disclaimer;
	private int votes;
	private String category;
	private String subCategory;
	private String domain;
	private float duration;
	private String advertisingLabel;
	/**
	 * Stays 0 until set; the tests show a rating of 5.5 refused by the parser, which leaves 0.
	 */
	private float rating;
	/**
	 * The tests show Visit, or Install for the store navigation type, when the JSON gives no text.
	 */
	private String ctaText;
	/**
	 * Null unless set; the tests show it still null when the JSON has no icon keys.
	 */
	private ImageData icon;
	private ImageData image;
	/**
	 * May be the very same object as the section's click area; the tests compare it with
	 * assertSame.
	 */
	private ClickArea clickArea;

	/**
	 * Returns the live holder, not a copy, so stats added through it belong to this banner.
	 */
	public StatHolder getStatHolder() {
		return statHolder;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public int getTimeout() {
		return timeout;
	}

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public String getAgeRestrictions() {
		return ageRestrictions;
	}

	public void setAgeRestrictions(String ageRestrictions) {
		this.ageRestrictions = ageRestrictions;
	}

	public String getDeeplink() {
		return deeplink;
	}

	public void setDeeplink(String deeplink) {
		this.deeplink = deeplink;
	}

	public String getTrackingLink() {
		return trackingLink;
	}

	public void setTrackingLink(String trackingLink) {
		this.trackingLink = trackingLink;
	}

	public String getBundleId() {
		return bundleId;
	}

	public void setBundleId(String bundleId) {
		this.bundleId = bundleId;
	}

	public String getUrlscheme() {
		return urlscheme;
	}

	public void setUrlscheme(String urlscheme) {
		this.urlscheme = urlscheme;
	}

	public boolean isOpenInBrowser() {
		return openInBrowser;
	}

	public void setOpenInBrowser(boolean openInBrowser) {
		this.openInBrowser = openInBrowser;
	}

	public boolean isUsePlayStoreAction() {
		return usePlayStoreAction;
	}

	public void setUsePlayStoreAction(boolean usePlayStoreAction) {
		this.usePlayStoreAction = usePlayStoreAction;
	}

	public boolean isDirectLink() {
		return directLink;
	}

	public void setDirectLink(boolean directLink) {
		this.directLink = directLink;
	}

	public String getNavigationType() {
		return navigationType;
	}

	public void setNavigationType(String navigationType) {
		this.navigationType = navigationType;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDisclaimer() {
		return disclaimer;
	}

	public void setDisclaimer(String disclaimer) {
		this.disclaimer = disclaimer;
	}

	public int getVotes() {
		return votes;
	}

	public void setVotes(int votes) {
		this.votes = votes;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getSubCategory() {
		return subCategory;
	}

	public void setSubCategory(String subCategory) {
		this.subCategory = subCategory;
	}

	public String getDomain() {
		return domain;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	public float getDuration() {
		return duration;
	}

	public void setDuration(float duration) {
		this.duration = duration;
	}

	public String getAdvertisingLabel() {
		return advertisingLabel;
	}

	public void setAdvertisingLabel(String advertisingLabel) {
		this.advertisingLabel = advertisingLabel;
	}

	public float getRating() {
		return rating;
	}

	public void setRating(float rating) {
		this.rating = rating;
	}

	public String getCtaText() {
		return ctaText;
	}

	public void setCtaText(String ctaText) {
		this.ctaText = ctaText;
	}

	public ImageData getIcon() {
		return icon;
	}

	public void setIcon(ImageData icon) {
		this.icon = icon;
	}

	public ImageData getImage() {
		return image;
	}

	public void setImage(ImageData image) {
		this.image = image;
	}

	public ClickArea getClickArea() {
		return clickArea;
	}

	public void setClickArea(ClickArea clickArea) {
		this.clickArea = clickArea;
	}
}
