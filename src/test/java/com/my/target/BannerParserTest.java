/*
 * Checks how BannerParser fills a BannerData from a banner's JSON: every field it reads, the
 * defaults for absent keys, the fallbacks for id, call-to-action and navigation type, rejected
 * values logged with the banner id, the typed tracking stats, and percent-encoding of HTML source.
 * Each test starts from a banner that already holds an id and a deeplink, so it can tell when the
 * parser leaves a field alone. Log output is read back from Robolectric's ShadowLog under the
 * MyTarget tag.
 */
package com.my.target;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

/**
 * Robolectric supplies the Application context the parser is created with and records
 * android.util.Log output for the log checks.
 */
@RunWith(RobolectricTestRunner.class)
public class BannerParserTest {
	private final SectionSettings settings = new SectionSettings();
	/**
	 * Mask 3 differs from the 5 in the full JSON, so assertSame shows whether a banner's click
	 * area came from the section.
	 */
	private final ClickArea sectionClickArea = ClickArea.fromMask(3);
	private BannerParser parser;

	@Before
	public void setUp() {
		settings.setAdvertisingLabel("Ad");
		settings.setClickArea(sectionClickArea);
		// A fresh parser per test, sharing these section settings.
		parser = BannerParser.create(settings, RuntimeEnvironment.getApplication());
	}

	private BannerData fill(String json) throws Exception {
		BannerData banner = new BannerData();
		// These preset values let a test see which absent keys leave a field as it was; type has
		// no preset, so the test can see it become the empty string.
		banner.setId("own");
		banner.setDeeplink("earlier");
		parser.fillBanner(new JSONObject(json), banner);
		return banner;
	}

	private static String log() {
		StringBuilder log = new StringBuilder();
		// Only the MyTarget tag is read, the one Logger writes to; ShadowLog holds the entries of
		// the current test.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MyTarget")) {
			log.append(item.msg).append('\n');
		}
		return log.toString();
	}

	@Test
	public void fillsBannerFromJson() throws Exception {
		// Unquoted keys and single-quoted strings are accepted by org.json's lenient tokenizer.
		// The keys bundle_id and subcategory fill bundleId and subCategory.
		BannerData banner = fill("{id:'b1', type:'teaser', timeout:30, width:300, height:250, ageRestrictions:'18+',"
				+ "deeplink:'app://x', trackingLink:'http://t', bundle_id:'com.x', urlscheme:'x://', openInBrowser:true,"
				+ "usePlayStoreAction:true, directLink:true, navigationType:'store', title:'T', description:'D',"
				+ "disclaimer:'Di', votes:12, category:'C', subcategory:'S', domain:'x.com', duration:30.5, rating:4.5,"
				+ "ctaText:'Go', iconLink:'http://i', iconWidth:16, iconHeight:17, imageLink:'http://m', imageWidth:320,"
				+ "imageHeight:240, clickArea:5}");

		assertEquals("b1", banner.getId());
		assertEquals("teaser", banner.getType());
		assertEquals(30, banner.getTimeout());
		assertEquals(300, banner.getWidth());
		assertEquals(250, banner.getHeight());
		assertEquals("18+", banner.getAgeRestrictions());
		assertEquals("app://x", banner.getDeeplink());
		assertEquals("http://t", banner.getTrackingLink());
		assertEquals("com.x", banner.getBundleId());
		assertEquals("x://", banner.getUrlscheme());
		assertTrue(banner.isOpenInBrowser() && banner.isUsePlayStoreAction() && banner.isDirectLink());
		assertEquals("store", banner.getNavigationType());
		assertEquals("T", banner.getTitle());
		assertEquals("D", banner.getDescription());
		assertEquals("Di", banner.getDisclaimer());
		assertEquals(12, banner.getVotes());
		assertEquals("C", banner.getCategory());
		assertEquals("S", banner.getSubCategory());
		assertEquals("x.com", banner.getDomain());
		assertEquals(30.5f, banner.getDuration(), 0);
		assertEquals(4.5f, banner.getRating(), 0);
		assertEquals("Go", banner.getCtaText());
		// The JSON has no label, so this one comes from the section settings.
		assertEquals("Ad", banner.getAdvertisingLabel());
		assertEquals("http://i", banner.getIcon().getUrl());
		assertEquals(16, banner.getIcon().getWidth());
		assertEquals(17, banner.getIcon().getHeight());
		assertEquals("http://m", banner.getImage().getUrl());
		assertEquals(320, banner.getImage().getWidth());
		assertEquals(240, banner.getImage().getHeight());
		// The banner's own mask 5 replaces the section's 3.
		assertEquals(5, banner.getClickArea().getMask());
	}

	@Test
	public void absentFieldsTakeTheirDefaults() throws Exception {
		BannerData banner = fill("{}");

		assertEquals("own", banner.getId());
		// An absent type becomes the empty string, while absent id and deeplink keep their
		// presets, so the parser treats these keys differently.
		assertEquals("", banner.getType());
		// The defaults seen here: timeout 60, navigation type web, call-to-action Visit.
		assertEquals(60, banner.getTimeout());
		assertEquals("earlier", banner.getDeeplink());
		assertEquals("web", banner.getNavigationType());
		assertEquals("Visit", banner.getCtaText());
		assertEquals(0, banner.getRating(), 0);
		assertNull(banner.getIcon());
		// The section's own ClickArea instance, not an equal copy.
		assertSame(sectionClickArea, banner.getClickArea());
		// No statistics key means no stats at all.
		assertTrue(banner.getStatHolder().getStats().isEmpty());
	}

	@Test
	public void idFallsBackToBannerIdThenToTheBannersOwn() throws Exception {
		assertEquals("b1", fill("{id:'b1', bannerID:'b2'}").getId());
		// An empty id counts as missing, so bannerID is used; when both are present, id wins.
		assertEquals("b2", fill("{id:'', bannerID:'b2'}").getId());
	}

	@Test
	public void ctaDefaultFollowsNavigationTypeBeforeDeeplinkBecomesStore() throws Exception {
		// With store and no ctaText the default is Install. For deeplink it is Visit while the
		// stored type becomes store, so the default is chosen from the type before the type is
		// rewritten.
		assertEquals("Install", fill("{navigationType:'store'}").getCtaText());
		BannerData deeplink = fill("{navigationType:'deeplink'}");
		assertEquals("Visit", deeplink.getCtaText());
		assertEquals("store", deeplink.getNavigationType());
	}

	@Test
	public void badValuesAreLoggedWithTheBannerIdAndLeaveDefaults() throws Exception {
		// Rating 5.5 and mask 0 are both refused; each keeps its default and logs a line ending
		// with banner Id = b1.
		BannerData banner = fill("{id:'b1', rating:5.5, clickArea:0}");

		assertEquals(0, banner.getRating(), 0);
		assertSame(sectionClickArea, banner.getClickArea());
		assertTrue(log().contains("unable to parse rating 5.5 banner Id = b1"));
		assertTrue(log().contains("Bad ClickArea mask 0 banner Id = b1"));
	}

	@Test
	public void readsStatisticsByType() throws Exception {
		List<Stat> stats = fill("{duration:40, statistics:[{type:'click', url:'u1'},"
				+ "{type:'playheadReachedValue', url:'u2', value:3},"
				+ "{type:'playheadViewabilityValue', url:'u3', viewablePercent:50, ovv:true, value:2},"
				+ "{type:'playheadViewabilityValue', url:'u4', viewablePercent:60, duration:1.5}]}")
				.getStatHolder().getStats();

		// Four entries give four stats in JSON order. The class depends on type and, for
		// playheadViewabilityValue, on whether value or duration is given.
		assertEquals(4, stats.size());
		assertEquals("click", stats.get(0).getType());
		assertEquals("u1", stats.get(0).getUrl());
		assertEquals(3f, ((PlayheadStat) stats.get(1)).getValue(), 0);
		ViewabilityValueStat value = (ViewabilityValueStat) stats.get(2);
		assertEquals(50, value.getViewablePercent());
		assertTrue(value.isOvv());
		assertEquals(2f, value.getValue(), 0);
		ViewabilityDurationStat duration = (ViewabilityDurationStat) stats.get(3);
		assertEquals(60, duration.getViewablePercent());
		assertEquals(1.5f, duration.getDuration(), 0);
	}

	@Test
	public void statisticsRules() throws Exception {
		List<Stat> stats = fill("{id:'b1', duration:40, statistics:["
				+ "{type:'playheadReachedValue', url:'u1', pvalue:25, value:3},"
				+ "{type:'playheadViewabilityValue', url:'u2', viewablePercent:50, ovv:false, pvalue:50, value:3},"
				+ "{type:'playheadViewabilityValue', url:'u3', viewablePercent:101, duration:1},"
				+ "{type:'click'},"
				+ "{type:'click', url:'u5'}]}")
				.getStatHolder().getStats();

		// Only two stats are kept: viewablePercent 101 is refused, the click without url is
		// refused, and the u5 click adds nothing either, while only the first two refusals are
		// checked in the log.
		assertEquals(2, stats.size());
		// pvalue overrides value as a percentage of the banner duration 40: 25% gives 10 here and
		// 50% gives 20 below, so value 3 is ignored in both cases.
		assertEquals(10f, ((PlayheadStat) stats.get(0)).getValue(), 0);
		assertEquals(20f, ((ViewabilityValueStat) stats.get(1)).getValue(), 0);
		assertTrue(log().contains("failed to parse viewAbilityStat"));
		assertTrue(log().contains("failed to parse stat {\"type\":\"click\"} banner Id = b1"));
	}

	@Test
	public void encodesPercentSignsOfHtmlSource() throws Exception {
		JSONObject html = new JSONObject("{source:'<b>50% off</b>'}");
		// The % in 50% becomes %25, its URL-encoded form, and true is returned.
		assertTrue(parser.encodeHtmlSource(html));
		assertEquals("<b>50%25 off</b>", html.getString("source"));

		// An empty source counts as none, so false is returned and the failure is logged.
		assertFalse(parser.encodeHtmlSource(new JSONObject("{source:''}")));
		assertTrue(log().contains("HTML banner has no source field"));
	}
}
