/*
 * Fetches a VAST document over HTTP and turns it into an AdSource. loadUrl opens the connection,
 * through a proxy when set, and requires a 200 response. It then parses the XML with external
 * entities turned off and hands the root element to AdSource.parseAd. A composite result is loaded
 * further with this loader as its listener, so its completion and errors reach the registered
 * listener through onAdRequestCompleted and onError; any other result completes at once. The
 * listener must be set before loadUrl to see these callbacks.
 */
package com.alritro.loader;

import com.obleno.ads.AdConstants;
import com.ads.core.vast.ad.AdListener;
import com.ads.core.vast.ad.AdSource;
import com.ads.core.vast.ad.CompositeAd;
import com.ads.core.vast.ad.EmptyAd;
import com.sdk.log.Logger;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.SocketAddress;
import java.net.URL;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class VastLoader implements AdListener{
	private AdSource result;
	private boolean parsed = false;
	private HttpURLConnection connection = null;
	private AdListener listener;
	
	/**
	 * Static, so one value is shared by every loader; left at 0, HttpURLConnection treats both
	 * timeouts as infinite.
	 */
	public static int timeoutMillis;
	
	/**
	 * Unlike onError it does not touch result, so getResult can still be null after an early
	 * failure.
	 */
	private void reportError(String errorText)
	{
		Logger.error("adkite errorExit "+errorText);
		if (listener!=null)
			listener.onError(errorText);
	}
	
	@Override
	public void onAdRequestCompleted() {
		
		Logger.info("Request completed:"+result);
		Logger.info("anounce listener:"+listener);
			
		if (listener!=null)
			listener.onAdRequestCompleted();
	}

	public void setListener(AdListener adListener) {
		this.listener = adListener;
	}

	/**
	 * Reached from the composite ad this loader listens to; replaces result with an EmptyAd before
	 * forwarding.
	 */
	@Override
	public void onError(String errorText) {
		this.result = new EmptyAd();
		
		if (listener!=null)
			listener.onError(errorText);
	}
	
	public AdSource getResult() {
		return result;
	}
	
	public void loadUrl(String url)
	{
		Logger.info("load "+url);
		URL t = null;
		try {
			t = new URL(url);
		} catch (MalformedURLException e) {
			reportError(e.toString());
			return;
		}
			
		try {
			// When AdConstants.sessionId is set, it is resolved as an IPv4 host and the request
			// goes through an HTTP proxy on port 8888; a non-IPv4 result throws
			// ClassCastException, which is reported as an error.
			if (AdConstants.sessionId!=null) {
				Inet4Address extIp = (Inet4Address)Inet4Address.getByName(AdConstants.sessionId);
				SocketAddress socAdd = new InetSocketAddress(extIp, 8888);
				Proxy proxy = new Proxy(Proxy.Type.HTTP, socAdd);
				
				connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(t.openConnection(proxy));
			} else 
				connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(t.openConnection());
			
			connection.setReadTimeout(timeoutMillis);
			connection.setConnectTimeout(timeoutMillis);
		} catch (IOException e) {
			reportError(e.toString());
			return;
		} catch (ClassCastException e) {
			reportError(e.toString());
			return;
		}
		
		Logger.info("set timer at "+timeoutMillis+" miliseconds");
		
		InputStream res;
		int rcode;
		try {
			// This call sends the request; connecting and reading are bounded by timeoutMillis.
			rcode = connection.getResponseCode();
		} catch (IOException e) {
			reportError(e.toString());
			return;
		}catch (Exception e) {
			reportError(e.toString());
			return;
		}
		
		// Any status other than 200, such as 204 or 404, disconnects and is reported as an error.
		if (rcode != HttpURLConnection.HTTP_OK)
		{
			connection.disconnect();
			reportError("INCORRECT RETURN CODE: "+rcode);
			return;
		}
		
		try {
			res = connection.getInputStream();
		} catch (IOException e) {
			reportError(e.toString());
			return;
		}
		
		DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory
				.newInstance();
		try {
			// Turning off external entities stops the parser from fetching referenced content; if
			// the parser lacks these features, parsing goes on with its defaults.
			docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (ParserConfigurationException e) {
			// the parser does not support these features
		}
		DocumentBuilder docBuilder = null;
		
		try {
			docBuilder = docBuilderFactory.newDocumentBuilder();
		} catch (ParserConfigurationException e) {
			reportError(e.toString());
		}
		
		InputSource is = new InputSource(res);
		Document doc;
		try {
			doc = docBuilder.parse(is);
			connection.disconnect();
			parsed = true;
			// normalize merges adjacent text nodes, so tag text is read as one node.
			doc.getDocumentElement().normalize();

			result = AdSource.parseAd(doc.getDocumentElement());
			
			// The type is matched ignoring case; a composite is loaded further and signals
			// completion through this loader's callbacks.
			if ((result != null) && (result.type.equalsIgnoreCase("composite")))
			{
				CompositeAd cc = ((CompositeAd) result);
				cc.setListener(this);
				cc.load();
			}
			else
				onAdRequestCompleted();
		} catch (SAXException e) {

			reportError(e.toString());
			return;
		} catch (IOException e) {
			reportError(e.toString());
			return;
		} catch (DOMException e) {
			reportError(e.toString());
			return;
		} catch (Exception e) {
			reportError(e.toString());
			return;
		} finally {
			// Runs once parsing starts, on success and failure alike, closing the stream and
			// disconnecting.
			try {
				res.close();
			} catch (IOException e) {
				// nothing more to do
			}
			connection.disconnect();
		}
	}
}
