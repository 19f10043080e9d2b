/*
 * Fills a BannerData from one banner's JSON object, using defaults for missing fields and taking
 * the advertising label and default click area from the section settings. fillBanner reads
 * identity, link, text and image fields, checks the rating and click-area mask, and then passes
 * the statistics array to parseStatistics. parseStatistics sends playhead and viewability entries
 * to their own parsers, which can scale percentage values by the banner duration. The banner id
 * found by fillBanner is kept in a field so logError can tag each reported problem with it.
 * encodeHtmlSource separately escapes percent signs in an HTML banner's source on KitKat and
 * later.
 */
package com.my.target;

import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.my.target.common.models.ImageData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BannerParser {
	
	/**
	 * Key names read from both the banner object and each entry of its statistics array; TYPE, URL
	 * and DURATION are used at both levels.
	 */
	public interface JsonKeys {
		String ID = "id";
		String TYPE = "type";
		String TIMEOUT = "timeout";
		String WIDTH = "width";
		String HEIGHT = "height";
		String TITLE = "title";
		String DESCRIPTION = "description";
		String DURATION = "duration";
		String CATEGORY = "category";
		String STATISTICS = "statistics";
		String URL = "url";
		String VALUE = "value";
		String BANNER_ID = "bannerID";
		String TRACKING_LINK = "trackingLink";
		String DISCLAIMER = "disclaimer";
		String RATING = "rating";
		String DOMAIN = "domain";
		String SUBCATEGORY = "subcategory";
		String DEEPLINK = "deeplink";
		String URL_SCHEME = "urlscheme";
		String VOTES = "votes";
		String AGE_RESTRICTIONS = "ageRestrictions";
		String BUNDLE_ID = "bundle_id";
		String OPEN_IN_BROWSER = "openInBrowser";
		String USE_PLAY_STORE_ACTION = "usePlayStoreAction";
		String DIRECT_LINK = "directLink";
		String NAVIGATION_TYPE = "navigationType";
		String CTA_TEXT = "ctaText";
		String ICON_LINK = "iconLink";
		String ICON_WIDTH = "iconWidth";
		String ICON_HEIGHT = "iconHeight";
		String IMAGE_LINK = "imageLink";
		String IMAGE_WIDTH = "imageWidth";
		String IMAGE_HEIGHT = "imageHeight";
		String PVALUE = "pvalue";
		String VIEWABLE_PERCENT = "viewablePercent";
		String OVV = "ovv";
		String SOURCE = "source";
		String CLICK_AREA="clickArea";
		String EXTENDED_CLICK_AREA="extendedClickArea";
	}

	@NonNull
	private final SectionSettings adConfig;
	@NonNull
	private final Context context;
	/**
	 * Null until fillBanner first runs, so a message logged before then ends in "banner Id =
	 * null". Each later fillBanner call overwrites it, so messages name the banner filled most
	 * recently.
	 */
	@Nullable
	private String bannerId;

	@NonNull
	public static BannerParser create(@NonNull SectionSettings adConfig, @NonNull Context context) {
		return new BannerParser(adConfig, context);
	}

	private BannerParser(@NonNull SectionSettings adConfig, @NonNull Context context) {
		this.context = context;
		this.adConfig = adConfig;
	}

	public void fillBanner(@NonNull JSONObject jsonObject, @NonNull BannerData banner) {
		// The id comes from "id", then from "bannerID", and finally from the id the banner already
		// has, so an object with neither key keeps the existing id.
		bannerId = JsonParser.getString(jsonObject, JsonKeys.ID, "");
		if (TextUtils.isEmpty(bannerId)) {
			bannerId = JsonParser.getString(jsonObject, JsonKeys.BANNER_ID, banner.getId());
		}

		banner.setId(bannerId);
		banner.setType(JsonParser.getString(jsonObject, JsonKeys.TYPE, ""));
		// A missing timeout becomes 60; missing width and height become 0.
		banner.setTimeout(JsonParser.getInt(jsonObject, JsonKeys.TIMEOUT, 60));
		banner.setWidth(JsonParser.getInt(jsonObject, JsonKeys.WIDTH, 0));
		banner.setHeight(JsonParser.getInt(jsonObject, JsonKeys.HEIGHT, 0));
		banner.setAgeRestrictions(JsonParser.getString(jsonObject, JsonKeys.AGE_RESTRICTIONS, ""));

		String str;

		// optString gives "" for an absent key, so these four links are set only when non-empty
		// and otherwise keep whatever the banner already held.
		str = jsonObject.optString(JsonKeys.DEEPLINK);
		if (!TextUtils.isEmpty(str)) {
			banner.setDeeplink(str);
		}
		str = jsonObject.optString(JsonKeys.TRACKING_LINK);
		if (!TextUtils.isEmpty(str)) {
			banner.setTrackingLink(str);
		}
		str = jsonObject.optString(JsonKeys.BUNDLE_ID);
		if (!TextUtils.isEmpty(str)) {
			banner.setBundleId(str);
		}
		str = jsonObject.optString(JsonKeys.URL_SCHEME);
		if (!TextUtils.isEmpty(str)) {
			banner.setUrlscheme(str);
		}

		banner.setOpenInBrowser(JsonParser.getBoolean(jsonObject, JsonKeys.OPEN_IN_BROWSER, false));
		banner.setUsePlayStoreAction(JsonParser.getBoolean(jsonObject, JsonKeys.USE_PLAY_STORE_ACTION, false));
		banner.setDirectLink(JsonParser.getBoolean(jsonObject, JsonKeys.DIRECT_LINK, false));
		banner.setNavigationType(JsonParser.getString(jsonObject, JsonKeys.NAVIGATION_TYPE, "web"));

		banner.setTitle(JsonParser.getString(jsonObject, JsonKeys.TITLE, ""));
		banner.setDescription(JsonParser.getString(jsonObject, JsonKeys.DESCRIPTION, ""));
		banner.setDisclaimer(JsonParser.getString(jsonObject, JsonKeys.DISCLAIMER, ""));
		banner.setVotes(JsonParser.getInt(jsonObject, JsonKeys.VOTES, 0));

		banner.setCategory(JsonParser.getString(jsonObject, JsonKeys.CATEGORY, ""));
		banner.setSubCategory(JsonParser.getString(jsonObject, JsonKeys.SUBCATEGORY, ""));
		banner.setDomain(JsonParser.getString(jsonObject, JsonKeys.DOMAIN, ""));

		// The duration must be set before parseStatistics runs, because the pvalue percentages
		// there are scaled by banner.getDuration().
		banner.setDuration((float) JsonParser.getDouble(jsonObject, JsonKeys.DURATION, 0));

		banner.setAdvertisingLabel(adConfig.getAdvertisingLabel());

		//rating must be between 0 and 5, otherwise it is not set
		if(jsonObject.has(JsonKeys.RATING)) {
			// The -1 default only matters if the key exists but cannot be read as a number; it
			// then fails the range check. For example, 4.5 is stored, while 7 is logged and leaves
			// the rating unset.
			float floatRating = (float) JsonParser.getDouble(jsonObject, JsonKeys.RATING, -1f);
			if(floatRating <= 5 && floatRating >= 0) {
				banner.setRating(floatRating);
			} else {
				logError("Bad value", "unable to parse rating " + floatRating);
			}
		}

		// The default label is chosen before "deeplink" is remapped to "store" further down, so a
		// deeplink banner without ctaText gets "Visit" even though its navigation type ends up as
		// "store".
		String defaultCta = "Visit";
		if("store".equals(banner.getNavigationType())) {
			defaultCta = "Install";
		}
		banner.setCtaText(JsonParser.getString(jsonObject, JsonKeys.CTA_TEXT, defaultCta));

		String iconuri = JsonParser.getString(jsonObject, JsonKeys.ICON_LINK, "");
		int iconw = JsonParser.getInt(jsonObject, JsonKeys.ICON_WIDTH, 0);
		int iconh = JsonParser.getInt(jsonObject, JsonKeys.ICON_HEIGHT, 0);
		// An icon or image is created only when its link is non-empty; missing dimensions are
		// passed as 0.
		if (!TextUtils.isEmpty(iconuri)) {
			banner.setIcon(ImageData.newImageData(iconuri, iconw, iconh));
		}
		String imageuri = JsonParser.getString(jsonObject, JsonKeys.IMAGE_LINK, "");
		int imagew = JsonParser.getInt(jsonObject, JsonKeys.IMAGE_WIDTH, 0);
		int imageh = JsonParser.getInt(jsonObject, JsonKeys.IMAGE_HEIGHT, 0);
		if (!TextUtils.isEmpty(imageuri)) {
			banner.setImage(ImageData.newImageData(imageuri, imagew, imageh));
		}

		if("deeplink".equals(banner.getNavigationType())) {
			banner.setNavigationType("store");
		}

		// The settings' click area is used unless the JSON supplies a positive mask. A mask of 0
		// or below, or one that cannot be read (default -1), is logged and the settings value is
		// kept.
		ClickArea clickArea=adConfig.getClickArea();
		if (jsonObject.has(JsonKeys.CLICK_AREA)) {
			int clickAreaMask = JsonParser.getInt(jsonObject, JsonKeys.CLICK_AREA, -1);
			if(clickAreaMask<=0) {
				logError("Bad value", "Bad ClickArea mask " + clickAreaMask);
			} else {
				clickArea = ClickArea.fromMask(clickAreaMask);
			}
		}
		banner.setClickArea(clickArea);

		// Runs last, so statistic parsing sees the final duration and the id used for logging.
		parseStatistics(banner, jsonObject);
	}

	/**
	 * Rewrites the "source" value in place inside the given object. Returns false when the source
	 * is absent or empty, or when it cannot be stored back; otherwise returns true.
	 */
	public boolean encodeHtmlSource(@NonNull JSONObject jsonObject) {
		String source = jsonObject.optString(JsonKeys.SOURCE);
		if(TextUtils.isEmpty(source)) {
			logError("Unable to parse required field", "HTML banner has no source field");
			return false;
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			if(source.contains("%")) {
				// Every "%" becomes "%25"; for example "50%" becomes "50%25".
				source = source.replace("%", "%25");
			}
			// Removing and re-putting the key replaces the old value. Below KitKat this block is
			// skipped and the source is left as it was.
			jsonObject.remove(JsonKeys.SOURCE);
			try {
				jsonObject.put(JsonKeys.SOURCE, source);
			} catch (JSONException e) {
				logError("Json error", "Unable to re-encode source of html banner");
				return false;
			}
		}
		return true;
	}

	private void logError(@NonNull String category, @NonNull String message) {
		LogBuilder.create(message + " banner Id = " + bannerId)
				.setCategory(getClass().getSimpleName())
				.setTitle(category)
				.send(context);
	}

	/**
	 * Nothing happens when the array is missing or empty. The loop stops at the first entry with
	 * an empty type or url, so every entry after it is ignored.
	 */
	private void parseStatistics(@NonNull BannerData data, @NonNull JSONObject json) {
		JSONArray jsonArray = JsonParser.getJSONArray(json, JsonKeys.STATISTICS);
		if (jsonArray != null) {
			int statLength = jsonArray.length();
			if (statLength > 0) {
				for (int i = 0; i < statLength; i++) {
					JSONObject jsonStat = jsonArray.optJSONObject(i);
					String type = JsonParser.getString(jsonStat, JsonKeys.TYPE, "");
					String url = JsonParser.getString(jsonStat, JsonKeys.URL, "");

					if (!TextUtils.isEmpty(type) && !TextUtils.isEmpty(url)) {
						StatHolder statHolder = data.getStatHolder();
						float duration = data.getDuration();
						// Both duration-based cases use the duration already stored on the banner;
						// every other type is stored by its type name and url.
						switch (type) {
							case "playheadReachedValue":
								PlayheadStat stat = parsePlayheadStat(jsonStat, url, duration);
								if (stat != null) {
									statHolder.add(stat);
								}
								break;

							case "playheadViewabilityValue":
								parseViewabilityStat(jsonStat, url, duration, statHolder);
								break;

							default:
								statHolder.addStat(type, url);
								break;
						}
					} else {
						logError("Unable to parse required field", "failed to parse stat " + jsonStat.toString());
						break;
					}
				}
			}
		}
	}

	/**
	 * viewablePercent must be within 0..100, and a missing value (-1) is rejected. If the entry
	 * has "ovv", it becomes a value stat. Otherwise, if it has "duration", it becomes a duration
	 * stat. Any path that adds nothing ends at the final log call.
	 */
	private void parseViewabilityStat(@NonNull JSONObject jsonStat, @NonNull String url, float bannerDuration, @NonNull StatHolder statHolder) {
		int viewable = JsonParser.getInt(jsonStat, JsonKeys.VIEWABLE_PERCENT, -1);

		if(viewable < 0 || viewable > 100) {
			logError("Bad value", "failed to parse viewAbilityStat " + jsonStat.toString());
			return;
		}

		if(jsonStat.has(JsonKeys.OVV)) {
			//value type
			ViewabilityValueStat vvs = ViewabilityValueStat.create(url);
			vvs.setViewablePercent(viewable);
			vvs.setOvv(JsonParser.getBoolean(jsonStat, JsonKeys.OVV, false));
			// pvalue takes precedence: with pvalue 25 and a banner duration of 20, the value is 25
			// * 20 / 100 = 5. A pvalue outside 0..100 falls through to the plain "value" key.
			if (jsonStat.has(JsonKeys.PVALUE)) {
				float pvalue = (float) JsonParser.getDouble(jsonStat, JsonKeys.PVALUE, -1f);
				if (pvalue >= 0 && pvalue <=100) {
					float value = pvalue * bannerDuration / 100;
					vvs.setValue(value);
					statHolder.add(vvs);
					return;
				}

			}
			if (jsonStat.has(JsonKeys.VALUE)) {
				float value = (float) JsonParser.getDouble(jsonStat, JsonKeys.VALUE, -1f);
				if (value >= 0) {
					vvs.setValue(value);
					statHolder.add(vvs);
					return;
				}
			}
		} else if(jsonStat.has(JsonKeys.DURATION)) {
			//duration type
			ViewabilityDurationStat vds = ViewabilityDurationStat.create(url);
			vds.setViewablePercent(viewable);
			// A negative or unreadable duration adds nothing and is logged below.
			float duration = (float) JsonParser.getDouble(jsonStat, JsonKeys.DURATION, -1f);
			if(duration >= 0) {
				vds.setDuration(duration);
				statHolder.add(vds);
				return;
			}
		}
		// Reached only when no stat was added: an "ovv" entry with neither a valid pvalue nor a
		// value of at least 0, a negative duration, or neither key present.
		logError("Bad value", "failed to parse viewAbilityStat " + jsonStat.toString());
	}

	@Nullable
	private PlayheadStat parsePlayheadStat(@NonNull JSONObject jsonStat, @NonNull String url, float bannerDuration) {
		PlayheadStat stat = PlayheadStat.create(url);
		if(jsonStat.has(JsonKeys.PVALUE)) {
			float pvalue = (float) JsonParser.getDouble(jsonStat, JsonKeys.PVALUE, -1f);
			if (pvalue >= 0 && pvalue <=100) {
				float value = pvalue * bannerDuration / 100;
				stat.setValue(value);
				Logger.log("");
				return stat;
			}
		}
		if (jsonStat.has(JsonKeys.VALUE)) {
			float value = (float) JsonParser.getDouble(jsonStat, JsonKeys.VALUE, -1f);
			if (value >= 0) {
				stat.setValue(value);
				return stat;
			}
		}
		return null;
	}
}
