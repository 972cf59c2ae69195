/*
 * Fires the trackers for one ad's lifecycle events. Each public track method takes a list from
 * TrackingData, either directly or by key through getTrackedEvents, and hands it to
 * fireTrackingEvents. That method sends each Tracker inline, or through AdSdk.maxPriorityExecutor
 * when called on the main thread. Impression, start, the quartiles, midpoint and complete fire
 * once, guarded by entries in flags; click-through, custom click, creative view and five-second
 * events fire on every call. All public methods are synchronized on the manager, so one call's
 * flag checks and inline sends never interleave with another call's.
 */
package com.renbezo.core.ads.tracking;

import android.os.Looper;

import com.sdk.settings.AdSdk;
import com.sdk.log.Logger;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Manage track events sent out as an external notification
 *
 */
public class TrackingManager {
	public TrackingData data;

    /**
     * Maps a flag name to true once its one-shot event has fired; the keys are only the literal
     * strings used below, and an absent key means the event has not fired.
     */
    private HashMap flags;

	public TrackingManager(TrackingData data) {

        flags = new HashMap();
		this.data = data;

	}

    private synchronized ArrayList getTrackedEvents(String event) {

        ArrayList trackers = new ArrayList();

        // A missing map or key yields a new empty list, so nothing fires; otherwise the stored
        // list itself is returned, not a copy.
        if (data.trackingEvents != null && data.trackingEvents.get(event) != null )
            trackers = (ArrayList)data.trackingEvents.get(event);
        else
            Logger.debug("No tracking events found! for: " + event);

        return trackers;
    }

	/**
	 * trackers must be non-null because size() is read first; null entries inside it are skipped.
	 */
	private void fireTrackingEvents(final TrackingEvent event, final ArrayList trackers) {


		int length = trackers.size();

		Logger.debug("tracking event:" + event.getName() + " found " + length + " mathces");

		for (int i = 0; i < length; i++) {
			final Tracker tracker = (Tracker) trackers.get(i);

			if(tracker != null){

                Logger.debug("executing tracking event:" + event.getName());

				// On the main thread each send goes to the executor because Android rejects
				// network I/O on that thread; an executor exception is logged and that tracker is
				// skipped. Off the main thread the send runs inline while the caller still holds
				// the manager's lock.
				if (Looper.myLooper() == Looper.getMainLooper()) {


                    try {

                        AdSdk.maxPriorityExecutor.execute(
                                new TrackerRunnable(this, tracker, event));
                    } catch (Exception e) {
                        Logger.debug("executeOnCollection exception:" + e.toString());
                    }

				} else {
					tracker.send(event, data); 
				} 
			} 
		} 
	} 

	public synchronized void trackImpression(TrackingEvent event) {

        // The flag is set before any tracker fires, so a second call is refused even if every send
        // failed.
        if(flags.get("trackImpression") != null && (Boolean)flags.get("trackImpression") == true)
            Logger.warn("already tracked the impression");
        else
        {
            flags.put("trackImpression", true);

            // data.impressions must be non-null, since size() is called on it directly.
            if(data.impressions.size()>0)
                Logger.debug("track impressions, number of impression urls: " + data.impressions.size());
            else
                Logger.debug("track impressions, number of impression urls urls: " + 0);

            // Order is impression URLs, then eTag impression URLs if present, then trackers stored
            // under the "impression" key.
            fireTrackingEvents(event, data.impressions);

            if(data.eTagImpressions != null)
                Logger.debug("track e tag impressions, number of e tag impression urls: " + data.eTagImpressions.size());
            else
                Logger.debug("track e tag impressions, number of e tag impression urls: " + 0);

            if(data.eTagImpressions != null)
                fireTrackingEvents(event, data.eTagImpressions);

            fireTrackingEvents(event, getTrackedEvents("impression"));
        }
	} 

	public synchronized void trackClickThrough(TrackingEvent event) {
        Logger.trace();
		// clickThroughs must be non-null, since fireTrackingEvents reads its size.
		fireTrackingEvents(event, data.clickThroughs);

	} 

	public synchronized void trackCustomClick(TrackingEvent event) {
        Logger.trace();
		fireTrackingEvents(event, data.customClicks);

        fireTrackingEvents(event, getTrackedEvents("customclick"));
	} 

	public synchronized void trackCreativeView(TrackingEvent event) {

		fireTrackingEvents(event, getTrackedEvents("creativeview"));
	} 

	public synchronized void trackVideoStart(TrackingEvent event) {
        Logger.trace();

        if(flags.get("onVideoStart") != null && (Boolean)flags.get("onVideoStart") == true)
            Logger.warn("already tracked the onVideoStart");
        else
        {
            flags.put("onVideoStart", true);
            fireTrackingEvents(event, getTrackedEvents("start"));
        }
	} 

	public synchronized void trackFirstQuartile(TrackingEvent event) {
        Logger.trace();

        if(flags.get("onVideoFirstQuartile") != null && ((Boolean)flags.get("onVideoFirstQuartile")) == true)
            Logger.warn("already tracked the onVideoFirstQuartile");
        else {

            flags.put("onVideoFirstQuartile", true);
            fireTrackingEvents(event, getTrackedEvents("firstquartile"));
        }
	} 

	public synchronized void trackMidpoint(TrackingEvent event) {
        Logger.trace();

        if(flags.get("onVideoMidPoint") != null && ((Boolean)flags.get("onVideoMidPoint")) == true)
            Logger.warn("already tracked the onVideoMidPoint");
        else {
            flags.put("onVideoMidPoint", true);
            fireTrackingEvents(event, getTrackedEvents("midpoint"));
        }
	} 

	public synchronized void trackThirdQuartile(TrackingEvent event) {
        Logger.trace();

        if(flags.get("onVideoThirdQuartile") != null && ((Boolean)flags.get("onVideoThirdQuartile")) == true)
            Logger.warn("already tracked the onVideoThirdQuartile");
        else {

            flags.put("onVideoThirdQuartile", true);
            fireTrackingEvents(event, getTrackedEvents("thirdquartile"));
        }
	} 

	public synchronized void trackFiveSeconds(TrackingEvent event) {
        Logger.trace();

		fireTrackingEvents(event, getTrackedEvents("5seconds"));
	} 

	public synchronized void trackVideoComplete(TrackingEvent event) {
        Logger.trace();

        if(flags.get("onVideoComplete") != null && ((Boolean)flags.get("onVideoComplete")) == true)
            Logger.warn("already tracked the onVideoComplete");
        else {

            flags.put("onVideoComplete", true);
            fireTrackingEvents(event, getTrackedEvents("complete"));
        }
	} 
}
