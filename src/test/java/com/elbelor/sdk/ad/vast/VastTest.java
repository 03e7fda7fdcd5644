package com.elbelor.sdk.ad.vast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.elbelor.sdk.AdDimension;
import com.elbelor.sdk.HybridBridgeTest;
import com.elbelor.server.SdkServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;
import java.util.Set;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class VastTest {

    /**
     * No system property is set in this class, because the tracking URLs come from the XML itself.
     */
    private SdkServer server;

    @Before
    public void setUp() throws Exception {
        server = new SdkServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private Vast sample() throws Exception {
        InputStream in = VastTest.class.getResourceAsStream("sample.xml");
        String xml = new Scanner(in, "UTF-8").useDelimiter("\\A").next().replace("http://SERVER", server.url());
        return new Vast(new StringReader(xml), "interstitial", new AdDimension(320, 480));
    }

    @Test
    public void parsesAdsCreativesContentAndExtensions() throws Exception {
        Vast vast = sample();
        assertEquals("3.0", vast.version);
        // The ads keep their document order: the inline ad first, then the wrapper ad.
        assertEquals(Arrays.asList("spring-ad", "wrapper-ad"), Arrays.asList(vast.adList.get(0).id, vast.adList.get(1).id));
        assertFalse(vast.hasWrapper());
        VideoAd wrapper = vast.adList.get(1);
        assertTrue(wrapper.isWrapper);
        assertEquals(server.url() + "/vast/next.xml", wrapper.adTagUri);

        VideoAd ad = vast.adList.get(0);
        // The {vpAllParameters} macro is kept unexpanded in the parsed impression URI.
        assertEquals(server.url() + "/impression?{vpAllParameters}", ad.impressionTracking.trackingUri);
        // creativeList holds groups of creatives. The first group has two, and the loop below
        // tells them apart by whether linearAd is set, so their order inside the group does not
        // matter.
        assertEquals(2, ad.creativeList.size());
        assertEquals(2, ad.creativeList.get(0).size());
        Creative linearCreative = null;
        Creative companionCreative = null;
        for (Creative creative : ad.creativeList.get(0)) {
            if (creative.linearAd != null) {
                linearCreative = creative;
            } else {
                companionCreative = creative;
            }
        }

        LinearAd linear = linearCreative.linearAd;
        assertEquals("spring-video", linear.getCreativeAdId());
        // Durations are in milliseconds: 20000 is a 20-second video.
        assertEquals(20000, linear.duration);
        assertEquals(server.url() + "/media/spring.mp4", linear.getFirstMediaFile().src);
        assertEquals(1000f, linear.getFirstMediaFile().getBitrate(), 0f);
        // Both click-through URLs are kept in document order, while downloadableThroughs holds
        // only the store URL.
        assertEquals(Arrays.asList(server.url() + "/landing/spring", server.url() + "/store/app"), linear.clickThroughs);
        assertEquals(Arrays.asList(server.url() + "/store/app"), new ArrayList<>(linear.downloadableThroughs));
        assertEquals(2, linear.clickTrackings.size());
        assertEquals(1, linear.getTrackingEvents(Tracking.Event.Start).size());
        assertEquals(1, linear.getTrackingEvents(Tracking.Event.Complete).size());
        assertEquals(2, linear.trackings.size());
        assertEquals(4, linear.rateTrackings.size());
        // The first offset tracking fires at 3000 ms; playbackFiresEachTrackingOnceAtItsPosition
        // sees it as progress3s.
        assertEquals(3000, (int) linear.offsetTrackings.get(0).first);

        CompanionAd companion = companionCreative.companionAds.get(0);
        assertEquals(ComplexAd.ResourceType.Static, companion.getResourceType());
        assertEquals(300, companion.width);
        assertEquals("Dragon art", companion.altText);
        assertEquals(server.url() + "/landing/companion", companion.getClickThrough());
        assertEquals(1, companion.getTrackingEvents(Tracking.Event.CreativeView).size());
        // The second companion has its own CreativeView tracking, which is checked by its URI.
        assertEquals(server.url() + "/track/leaderboardView", companionCreative.companionAds.get(1).getTrackingEvents(Tracking.Event.CreativeView).get(0).trackingUri);

        NonLinearAd banner = ad.creativeList.get(1).iterator().next().nonLinearAds.get(0);
        assertEquals(ComplexAd.ResourceType.Html, banner.getResourceType());
        assertEquals(10000, banner.minSuggestedDuration);
        assertEquals(server.url() + "/landing/banner", banner.getClickThrough());

        // Custom trackings are keyed by event, and this ad has only Close.
        assertEquals(1, ad.customTrackings.size());
        assertEquals(server.url() + "/track/close", ad.customTrackings.get(Tracking.Event.Close).trackingUri);
        assertEquals("Skip ad", ad.extensionAttributes.get("SkipLabel"));
        // Extension values are keyed by element name, and their attributes by "element/attribute",
        // so SkipLabel's color is read as "SkipLabel/color".
        assertEquals("white", ad.extensionAttributes.get("SkipLabel/color"));
    }

    @Test
    public void documentWithoutAdsThrows() {
        // fail() throws AssertionError, which catch (Exception) does not catch, so a document that
        // parses without throwing still fails the test.
        try {
            new Vast(new StringReader("<VAST version=\"3.0\"></VAST>"), "interstitial", new AdDimension(320, 480));
            fail();
        } catch (Exception e) {
            // A VAST root with no Ad element must throw with exactly the message "Empty Ads".
            assertEquals("Empty Ads", e.getMessage());
        }
    }

    private List<String> received() throws Exception {
        // Waiting for the worker first lets tracking requests queued by earlier calls reach the
        // server before the queue is drained.
        HybridBridgeTest.awaitWorker();
        List<String> requests = new ArrayList<>();
        server.requests.drainTo(requests);
        return requests;
    }

    /** The linear ad of the ad's first creative group. */
    public static LinearAd linearOf(VideoAd ad) {
        // Returns the first creative in the first group whose linearAd is set, or null when the
        // group has none. An empty creativeList makes get(0) throw.
        for (Creative creative : ad.creativeList.get(0)) {
            if (creative.linearAd != null) {
                return creative.linearAd;
            }
        }
        return null;
    }

    @Test
    public void playbackFiresEachTrackingOnceAtItsPosition() throws Exception {
        Activity activity = Robolectric.setupActivity(Activity.class);
        LinearAd linear = linearOf(sample().adList.get(0));

        // Position 0 with duration 0, then 1000 of 20000 (5%), send nothing.
        linear.checkVideoPlayingRate(activity, 0, 0);
        linear.checkVideoPlayingRate(activity, 1000, 20000);
        assertEquals(0, received().size());
        // 3000 of 20000 is 15%, which passes the 10% rate and the 3-second offset in one call, so
        // both requests arrive. Their t matches the position in whole seconds.
        linear.checkVideoPlayingRate(activity, 3000, 20000);
        assertEquals(Arrays.asList("GET /track/progress10?t=3", "GET /track/progress3s?t=3"), received());
        // 3500 passes no new mark, and marks that have already fired are not sent again.
        linear.checkVideoPlayingRate(activity, 3500, 20000);
        assertEquals(0, received().size());
        // 15000 is 75%, so the quartile, midpoint and third-quartile trackings all fire in this
        // single call, in that order.
        linear.checkVideoPlayingRate(activity, 15000, 20000);
        assertEquals(Arrays.asList("GET /track/firstQuartile?t=15", "GET /track/midpoint?t=15", "GET /track/thirdQuartile?t=15"), received());
        // 19990 counts as complete and carries t=20 plus an at value that starts with a
        // yyyy-mm-ddT date.
        linear.checkVideoPlayingRate(activity, 19990, 20000);
        List<String> complete = received();
        assertEquals(1, complete.size());
        assertTrue(complete.get(0), complete.get(0).matches("GET /track/complete\\?t=20&at=\\d{4}-\\d\\d-\\d\\dT.*"));
        // Reaching 20000 exactly sends nothing, because complete has already fired.
        linear.checkVideoPlayingRate(activity, 20000, 20000);
        assertEquals(0, received().size());
    }

    @Test
    public void clickThroughAndErrorTracking() throws Exception {
        Activity activity = Robolectric.setupActivity(Activity.class);
        LinearAd linear = linearOf(sample().adList.get(0));

        // At 7000 ms the first click tracking gets t=7 and the second is sent without it. The call
        // returns true and opens the first clickThrough, not the store URL.
        assertTrue(VastUtils.openClickThrough(activity, linear, 7000));
        assertEquals(Arrays.asList("GET /click/1?t=7", "GET /click/2"), received());
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(server.url() + "/landing/spring", opened.getDataString());

        // The error code is appended to the given URL as reason=405.
        VastUtils.sendTrackingError(activity, server.url() + "/error?ad=spring", 0, 405);
        assertEquals(Arrays.asList("GET /error?ad=spring&reason=405"), received());
        // Waits 100 ms to confirm that no further request follows.
        assertNull(server.requests.poll(100, TimeUnit.MILLISECONDS));
    }
}
