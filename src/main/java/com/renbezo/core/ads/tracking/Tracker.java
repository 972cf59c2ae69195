/*
 * Fires one tracking URL over HTTP. The constructor stores a cleaned base URL. send() copies it
 * into decodedUrl, fills bracketed macros from the event's AdStateInfo for AdReport and
 * AdCustomClick events, and passes the result through DataUtils.replacePlaceholders. It then opens
 * a connection, reads the response code and disconnects, logging any failure at each stage instead
 * of throwing it.
 */
package com.renbezo.core.ads.tracking;

import com.sdk.settings.ads.config.sampling.Defaults;
import com.sdk.settings.ads.util.DataUtils;
import com.sdk.log.Logger;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;

/**
 * Tracking URL's representation
 *
 */
public class Tracker {
	protected String url;
    /**
     * Overwritten by every send() with the URL actually requested, so it reflects only the latest
     * call.
     */
    private String decodedUrl;
	protected String id;
    public int count = 0;


	/**
	 * base url : url as given, with line breaks removed
	 * final url : url with parsed macros so it is send out properly
	 *
	 */
	public Tracker (String url, String id) {

		this.url = url.trim().replaceAll("(\\r|\\n)", "");
		this.id = id;

        Logger.debug( "new tracker "+this+": url="+this.url+" id="+this.id);
	}

    private static String decorateUrl(String base, AdStateInfo state) {

        Logger.verbose(base+"::"+state);

        // Volume is taken from Defaults.sampleRate times 100.
        int volume = Defaults.sampleRate * 100;
        Date now = new Date();
        long absoluteTime = now.getTime();

        int displayTime = 0;

        if(state != null)
        {
            displayTime = state.getDisplayTime();
        }

        // Each pattern matches its macro case-insensitively in square or curly brackets; with
        // displayTime 12, both "t=[DISPLAYTIME]" and "t={displaytime}" become "t=12", and [paused]
        // is filled with the literal true.
        String decorated = base
            .replaceAll("(?i:\\[volume\\]|\\{volume\\})", volume + "")
            .replaceAll("(?i:\\[displayTime\\]|\\{displayTime\\})",  displayTime + "")
            .replaceAll("(?i:\\[paused\\]|\\{paused\\})", true + "");

        // These three macros are replaced only when state exists and the value is 0 or more;
        // otherwise they stay in the string passed on to replacePlaceholders.
        if(state!=null && state.getDeltaTime() > -1)
            decorated = decorated.replaceAll("(?i:\\[deltatime\\]|\\{deltatime\\})", state.getDeltaTime()+"");

        if(state != null && state.clickX > -1)
            decorated = decorated.replaceAll("(?i:\\[clickx\\]|\\{clickx\\})", state.clickX+"");

        if(state != null && state.clickY > -1)
            decorated = decorated.replaceAll("(?i:\\[clicky\\]|\\{clicky\\})", state.clickY+"");

        return decorated;

    }
	
	public boolean send(TrackingEvent event, TrackingData trackingData) {
        boolean result = false;

        Logger.verbose( event.getName() +" executing track event:base url="+url);

        if(DataUtils.hasText(url)) {
            // The result is true whenever url has text, even if the URL is malformed, the
            // connection fails or the server answers with an error; it is false only when hasText
            // rejects url.
            result = true;
            decodedUrl = url;

             // Parse ad report url specific data
             if("AdReport".equals(event.getName()) || "AdCustomClick".equals(event.getName()) )
             {
             	decodedUrl = decorateUrl(decodedUrl, event.getState());
             }
                
             decodedUrl = DataUtils.replacePlaceholders(decodedUrl);

             Logger.debug("decorated url="+decodedUrl);

			URL trackUrl = null;
			HttpURLConnection urlConnection = null;
			int responseCode = 0;

			try {
				// Each stage runs only if the previous one produced a value, so a malformed URL
				// skips connecting and a failed connection skips the request.
				trackUrl = new URL(decodedUrl);

			} catch (MalformedURLException exception) {

				Logger.warn("MalformedURLException::" + exception.getMessage());
			} catch (Exception exception) {
				Logger.warn("Exception::" + exception.getMessage());
			}

			try {
				if(trackUrl != null) {
                    // For a non-HTTP URL the cast throws ClassCastException, which is caught below
                    // and leaves urlConnection null.
                    urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(trackUrl.openConnection());
                    urlConnection.setReadTimeout(30 * 1000);

                    urlConnection.setInstanceFollowRedirects(true);
                }

			} catch (IOException exception) {
				Logger.warn("HttpURLConnection IOException::" + exception.getMessage());
			}  catch (Exception exception) {
				Logger.warn("HttpURLConnection Exception::" + exception.getMessage());
			}

			try {
                if(urlConnection != null) {
                    // getResponseCode is what sends the request; the code is only logged.
                    responseCode = urlConnection.getResponseCode();

                    Logger.verbose("Response:" + responseCode + " on:" + decodedUrl);
                }


			} catch (IOException exception) {
				Logger.warn("IOException::response code=" + responseCode + " url:" + decodedUrl + " error message:" + exception.getMessage());

			} catch (Exception exception) {
				Logger.warn("Exception urlConnection.getResponseCode() ::response code=" + responseCode + " error message:" + exception.getMessage());
			}finally {
				if(urlConnection != null)
					urlConnection.disconnect();
			}
		}

        return result;
	}

}
