/*
 * Loads one native ad and fills a container view with it. loadAd inflates an empty container,
 * starts a request that accepts both app-install and content formats, and returns the container at
 * once. Whichever loaded callback fires then inflates a matching layout, binds the ad's assets and
 * adds it to that container. The callbacks use the inflater and container fields, so loadAd must
 * run before any of them. On failure the container is handed to the application's fillAdContainer,
 * and the format last shown is kept so that clicks are logged under a matching event name.
 */
package biz.teltaren.librivox;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.google.firebase.analytics.FirebaseAnalytics;

import biz.teltaren.librivox.support.ImageUtils;

import java.util.List;

class NativeAdLoader extends AdListener implements NativeAppInstallAd.OnAppInstallAdLoadedListener,
    NativeContentAd.OnContentAdLoadedListener {

  /**
   * Set by onAppInstallAdLoaded or onContentAdLoaded to the layout actually shown; onAdClicked
   * reads it to choose the analytics event.
   */
  private ContentType adType;
  private FirebaseAnalytics analytics;
  private Context context;
  /**
   * Assigned in loadAd and reused by the loaded callbacks to inflate the ad layouts.
   */
  private LayoutInflater inflater;
  /**
   * The view handed back to the caller; ad views are added to it later, when a load callback
   * fires.
   */
  private ViewGroup adContainer;

  NativeAdLoader(Context context) {
    this.context = context;
    analytics = FirebaseAnalytics.getInstance(this.context);
  }

  /**
   * Returns before any ad arrives, so the caller gets an empty container that fills in
   * asynchronously. This object is registered both as the listener for the two formats and as the
   * general ad listener, which routes failures and clicks back here.
   */
  View loadAd(ViewGroup parent) {
    inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    adContainer = (ViewGroup) inflater.inflate(R.layout.native_ad_container, parent, false);
    new AdLoader.Builder(context, "ca-app-pub-0000000000000000/0000000000")
        .forAppInstallAd((NativeAppInstallAd.OnAppInstallAdLoadedListener) this).forContentAd((NativeContentAd.OnContentAdLoadedListener) this)
        .withAdListener((AdListener) this)
        .withNativeAdOptions(new NativeAdOptions.Builder().setImageOrientation(2).build())
        .build()
        .loadAd(new AdRequest.Builder().build());

    return adContainer;
  }

  @Override
  public void onAppInstallAdLoaded(NativeAppInstallAd install) {
    // Inflated with no parent and then added by hand, so the container's own layout parameters
    // apply.
    NativeAppInstallAdView adView = (NativeAppInstallAdView) inflater.inflate(R.layout.ad_app_install, null);
    adContainer.addView(adView);

    adView.setHeadlineView(adView.findViewById(R.id.appinstall_headline));
    adView.setBodyView(adView.findViewById(R.id.appinstall_body));
    adView.setCallToActionView(adView.findViewById(R.id.appinstall_call_to_action));
    adView.setIconView(adView.findViewById(R.id.appinstall_app_icon));
    adView.setPriceView(adView.findViewById(R.id.appinstall_price));
    adView.setStarRatingView(adView.findViewById(R.id.appinstall_stars));

    ((TextView) adView.getHeadlineView()).setText(install.getHeadline());
    ((TextView) adView.getBodyView()).setText(install.getBody());
    ((Button) adView.getCallToActionView()).setText(install.getCallToAction());
    ((ImageView) adView.getIconView()).setImageDrawable(install.getIcon().getDrawable());

    // A missing price hides its view entirely, so the layout collapses instead of showing an empty
    // field.
    if (install.getPrice() == null) {
      adView.getPriceView().setVisibility(View.GONE);
    } else {
      adView.getPriceView().setVisibility(View.VISIBLE);
      ((TextView) adView.getPriceView()).setText(install.getPrice());
    }

    // The rating view is hidden when there is no rating and shown only after the value is set.
    if (install.getStarRating() == null) {
      adView.getStarRatingView().setVisibility(View.GONE);
    } else {
      ((RatingBar) adView.getStarRatingView()).setRating(install.getStarRating().floatValue());
      adView.getStarRatingView().setVisibility(View.VISIBLE);
    }

    // Registered after every asset view is set up, so the ad object is bound to views that already
    // hold its content.
    adView.setNativeAd(install);
    adType = ContentType.INSTALL;
    analytics.logEvent("native_install_display", null);
  }

  @Override
  public void onContentAdLoaded(NativeContentAd content) {
    // Defaults to true when the preference has never been written, which biases the choice below
    // toward text ads.
    boolean preferText = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("biz.teltaren.librivox.admob.prefer_text", true);
    Drawable landscapeImage = null;
    Drawable wideImage = null;
    // Sorts the images by shape. A square image (aspect exactly 1.0) or one that
    // ImageUtils.isBanner matches goes to landscapeImage. Any other image wider than tall goes to
    // wideImage. Tall images are only logged. With preferText the loop stops at the first square
    // or banner image; without it, it stops at the first wide one. Example: a 1200x627 image has
    // an aspect of about 1.91, so it becomes wideImage unless isBanner matches it.
    for (NativeAd.Image nai : (List<NativeAd.Image>) content.getImages()) {
      Drawable image = nai.getDrawable();
      double aspect = (double) image.getIntrinsicWidth() / (double) image.getIntrinsicHeight();
      boolean isLandscape = aspect > 1.0;
      if (aspect == 1.0 || ImageUtils.isBanner(image)) {
        if (preferText) {
          landscapeImage = image;
          break;
        } else {
          landscapeImage = image;
        }
      } else if (isLandscape) {
        wideImage = image;
        if (!preferText) {
          break;
        }
      } else {
        Log.w("LibriVox", "Unexpected tall image");
      }
    }
    NativeContentAdView adView;

    // A text ad is chosen when no usable image was found, when text is preferred and a square or
    // banner image exists, or when text is not preferred and no wide image exists. So an image ad
    // appears only with a wide image, and under preferText only when no square or banner image was
    // seen.
    if ((landscapeImage == null && wideImage == null) || (preferText && landscapeImage != null) || (!preferText && wideImage == null)) {
      // make a text ad
      adView = (NativeContentAdView) inflater.inflate(R.layout.ad_content_text, null);
      adContainer.addView(adView);

      adType = ContentType.TEXT;
      analytics.logEvent("native_text_display", null);
    } else {
      // make an image ad
      adView = (NativeContentAdView) inflater.inflate(R.layout.ad_content_image, null);
      adContainer.addView(adView);

      adType = ContentType.IMAGE;
      analytics.logEvent("native_image_display", null);
      // The image layout shows the wide image, so it replaces landscapeImage. In the text layout
      // landscapeImage keeps the square or banner image, if there is one.
      landscapeImage = wideImage;
    }

    adView.setHeadlineView(adView.findViewById(R.id.contentad_headline));
    adView.setImageView(adView.findViewById(R.id.contentad_image));
    adView.setBodyView(adView.findViewById(R.id.contentad_body));
    adView.setCallToActionView(adView.findViewById(R.id.contentad_call_to_action));
    adView.setAdvertiserView(adView.findViewById(R.id.contentad_advertiser));

    ((TextView) adView.getHeadlineView()).setText(content.getHeadline());
    TextView bodyView = (TextView) adView.getBodyView();
    // The null checks let either layout leave out the body or advertiser views.
    if (bodyView != null) {
      ((TextView) adView.getBodyView()).setText(content.getBody());
    }
    ((TextView) adView.getCallToActionView()).setText(content.getCallToAction());
    TextView advView = (TextView) adView.getAdvertiserView();
    if (advView != null) {
      ((TextView) adView.getAdvertiserView()).setText(content.getAdvertiser());
    }

    // The logo is registered only when the inflated layout contains a logo view; a missing logo
    // image hides that view.
    View logoView = adView.findViewById(R.id.contentad_logo);
    if (logoView != null) {
      adView.setLogoView(logoView);
      NativeAd.Image logo = content.getLogo();
      if (logo == null) {
        adView.getLogoView().setVisibility(View.GONE);
      } else {
        ((ImageView) adView.getLogoView()).setImageDrawable(logo.getDrawable());
        adView.getLogoView().setVisibility(View.VISIBLE);
      }
    }

    // Nothing is set when no image was kept, which leaves the layout's default in place.
    if (landscapeImage != null) {
      ((ImageView) adView.getImageView()).setImageDrawable(landscapeImage);
    }

    adView.setNativeAd(content);
  }

  /**
   * The error code is ignored; the container is passed on with null so the application decides
   * what fills the slot.
   */
  @Override
  public void onAdFailedToLoad(int errorCode) {
    ((LibriVoxApplication) LibriVoxApplication.getContext()).fillAdContainer(adContainer, null);
  }

  @Override
  public void onAdClicked() {
    // Each of the three formats logs its own click event.
    switch (adType) {
      case INSTALL:
        analytics.logEvent("native_install_clicked", null);
        break;
      case TEXT:
        analytics.logEvent("native_text_clicked", null);
        break;
      case IMAGE:
        analytics.logEvent("native_image_clicked", null);
        break;
    }

  }
}
