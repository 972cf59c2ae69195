/*
 * Tests VAST ad handling: AdSource.parseAd on DOM elements built from strings, and VastLoader
 * fetching documents from a LocalAdServer made before each test and stopped after it. load
 * installs a listener that writes into a one-element array starting at "no answer", so its result
 * shows whether completion, an error or neither had been reported when loadUrl returned. The
 * trailing comments on the assertions name the element each checked field is expected to hold.
 */
package com.ads.core.vast.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.alritro.ad.model.AdList;
import com.alritro.creative.model.VastAdData;
import com.alritro.loader.VastLoader;
import com.sdk.settings.LocalAdServer;

import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VastParseTest {
    private LocalAdServer server;

    @Before
    public void startServer() throws Exception {
        // A new server per test; its host() goes into each URL and template, so no test depends on
        // a fixed address.
        server = new LocalAdServer(0);
        // A static setting, set again before each test.
        VastLoader.timeoutMillis = 5000;
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static Element parse(String xml) throws Exception {
        // Parses the string into a DOM and returns the root element, the form parseAd takes.
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml))).getDocumentElement();
    }

    /** Loads the path with a VastLoader; returns the error reported, or null on completion. */
    private String load(VastLoader loader, String path) {
        // A one-element array lets the anonymous listener write the outcome; the value returned is
        // whatever it holds when loadUrl returns.
        String[] error = {"no answer"};
        loader.setListener(new AdListener() {
            public void onAdRequestCompleted() {
                error[0] = null;
            }

            public void onError(String errorMessage) {
                error[0] = errorMessage;
            }
        });
        loader.loadUrl("http://" + server.host() + path);
        return error[0];
    }

    @Test
    public void parsesInlineLinearAd() throws Exception {
        SingleAd ad = (SingleAd) AdSource.parseAd(parse(LocalAdServer.vast("inline.xml", "h")));
        VastAdData data = (VastAdData) ad.getAds(new AdList()).get(0);

        assertEquals("http://h/ad.mp3", data.adInline.mediaFile.url);
        assertEquals("audio/mpeg", data.adInline.mediaFile.type);
        assertEquals(8, data.adInline.duration);
        assertEquals(2, data.errorUrls.size()); // the Impression trackers
        assertEquals("http://h/landing", data.adInline.impressionUrls.get(0)); // the ClickThrough
        assertEquals(1, data.adInline.errorUrls.size()); // the ClickTracking trackers
        assertEquals(1, ((ArrayList) data.adInline.trackingEvents.get("thirdquartile")).size());
        // the Linear's start and the CustomTracking extension's start
        assertEquals(2, ((ArrayList) data.adInline.trackingEvents.get("start")).size());
        assertEquals(1, data.impressionUrls.size()); // the Error tracker
        assertEquals("ctx42", data.clickThroughUrl); // the AdContext, context of the companion
        // The ad's raw element keeps both of its extensions.
        assertEquals(2, ad.baseAd.getExtensions().getLength());
    }

    @Test
    public void documentsWithoutAdsGiveNoAd() throws Exception {
        // Both an empty VAST root and a non-VAST root holding an Ad give null.
        assertNull(AdSource.parseAd(parse("<VAST version=\"2.0\"></VAST>")));
        assertNull(AdSource.parseAd(parse("<html><Ad/></html>")));
    }

    @Test
    public void loaderReportsHttpAndXmlErrors() {
        // A truncated document; /missing.xml is never served and draws a 404.
        server.serve("/broken.xml", "<VAST><Ad>");
        assertEquals("INCORRECT RETURN CODE: 404", load(new VastLoader(), "/missing.xml"));
        assertTrue(load(new VastLoader(), "/broken.xml").contains("SAXParseException"));
    }

    @Test
    public void wrapperLoadsItsInlineAdAndMergesIntoIt() throws Exception {
        server.serve("/wrapper.xml", LocalAdServer.vast("wrapper.xml", server.host()));
        server.serve("/inline.xml", LocalAdServer.vast("inline.xml", server.host()));
        VastLoader loader = new VastLoader();

        // null means the listener saw completion after the wrapper's inline ad was fetched too.
        assertNull(load(loader, "/wrapper.xml"));
        VastAdData data = (VastAdData) loader.getResult().getAds(new AdList()).get(0);
        assertEquals("http://" + server.host() + "/ad.mp3", data.adInline.mediaFile.url);
        // One tracker from the wrapper plus the inline ad's two gives 3.
        assertEquals(3, data.errorUrls.size()); // the wrapper's Impression, then the inline ad's two
        assertEquals(2, ((ArrayList) data.adInline.trackingEvents.get("complete")).size());
        // The sequence takes the wrapper's value of 30.
        assertEquals(30, data.sequence); // the wrapper's MaxNonLinearDuration
    }
}
