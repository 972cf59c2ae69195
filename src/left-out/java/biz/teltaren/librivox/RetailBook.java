/*
 * Models a purchasable audiobook from a retail server and keeps it in the local books database.
 * The constructor reads back stored fields when the retail id already maps to a local id;
 * otherwise the object starts empty and is filled through setters. Setting the metadata URL
 * downloads and parses the server's XML, rebuilds the chapter table, builds the license URL and
 * saves; a license is then requested if none is held. Failures are logged, reported to analytics
 * and signalled by returning -1.
 */
package biz.teltaren.librivox;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.Log;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.StandardExceptionParser;

import java.io.InputStream;
import java.io.Serializable;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Scanner;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.CharacterData;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXParseException;

public class RetailBook extends ServerBook
  implements Serializable {
  private static final long serialVersionUID = 2L;

  /**
   * Preference key for the counter that hands out local ids to books not yet in the database; see
   * getLvid.
   */
  private static final String KEY_NEXT_ID = "nextId";

  public static final String OD_USER_AGENT = "TeltaRen OverDrive Agent";
  /**
   * Fixed suffix appended to the string that is hashed for the license URL's Hash parameter.
   */
  public static final String OD_USER_AGENT_HASH = "TNEGA*EVIRDREVO*NGISEDKOOB";

  private String mTitle;
  private String mID;
  private String mAuthor;
  private String mReader;
  private String mDRMId;
  private String mSampleUrl;
  private String mLicenseUrl;
  private String mMetaDataUrl;
  private String mLicense;
  private double mPrice;
  private String mCurrency;
  private String mThumbnailUrl;
  private String mCoverUrl;
  /**
   * Loaded lazily by getReviews and written back by save only when non-null.
   */
  private List<Review>mReviewList;
  private boolean mStarred;
  private float mRating = 0;
  private int mDownloadStatus;
  /**
   * Starts at 0 for a new book; acquireLicense sets it to 1, which is the value opened() tests.
   */
  private int mPurchaseStatus;
  private String mDescription;

  /**
   * Local database id; 0 means not yet resolved, and getLvid fills it in.
   */
  public int mLvid = 0;
  
  /**
   * Opens its own adapter and closes it before returning. A non-zero local id means the book was
   * saved before, so its row and retail extras are read back; the cursor is assumed to hold that
   * row. Otherwise the status flags are reset and the other fields stay null until they are set.
   */
  public RetailBook(String id, Context context) {
    BooksDbAdapter dbh = new BooksDbAdapter(context);
    dbh.open();
    mContext = context;
    mID = id;
    mLvid = dbh.getRetailLvid(id); 
    if(mLvid != 0) {
      Cursor c = dbh.fetchBook(mLvid);
      c.moveToFirst();
      mTitle = c.getString(c.getColumnIndexOrThrow("title"));
      mAuthor = c.getString(c.getColumnIndexOrThrow("author"));
      mReader = c.getString(c.getColumnIndexOrThrow(
        "reader"));
      mThumbnailUrl = c.getString(c.getColumnIndexOrThrow(
        "albumcoverurl"));
      mDescription = c.getString(c.getColumnIndexOrThrow(
        "description"));
      mRating = c.getFloat(c.getColumnIndexOrThrow("rating"));
      mDownloadStatus = c.getInt(c.getColumnIndex("downloaded"));
      // The starred column is an integer; only 1 counts as starred.
      int i = c.getInt(c.getColumnIndex("starred"));
      if(i == 1) {
        mStarred = true;
      } else {
        mStarred = false;
      }
      c.close();
      
      // Get extra sales data
      mPrice = dbh.getRetailPrice(id);
      mCurrency = dbh.getRetailCurrency(id);
      mLicense = dbh.getRetailLicense(id);
      mLicenseUrl = dbh.getRetailLicenseUrl(id);
      mCoverUrl = dbh.getCoverImageUrl(id);
      mDRMId = dbh.getDRMId(mLvid);
      mPurchaseStatus = dbh.getPurchaseStatus(id);
    } else {
      mPurchaseStatus = 0;
      mDownloadStatus = 0;
      mStarred = false;
    }

    dbh.close();
  }
  
  /**
   * Maps a DRM id to a retail id and builds a full book from it; returns null when no stored book
   * has that DRM id.
   */
  static RetailBook getByDrmId(String drmId, Context ctx) {
    BooksDbAdapter dbh = new BooksDbAdapter(ctx);
    dbh.open();
    String ret = dbh.getRetailId(drmId);
    dbh.close();
    
    RetailBook rb = ((ret == null) ? null : new RetailBook(ret, ctx));
    return rb;
  }
  
  /**
   * Same as getByDrmId but keyed by local id; returns null when that local id has no retail id.
   */
  static RetailBook getByLvid(int lvid, Context ctx) {
    BooksDbAdapter dbh = new BooksDbAdapter(ctx);
    dbh.open();
    String ret = dbh.getRetailId(lvid);
    dbh.close();
    
    RetailBook rb = ((ret == null) ? null : new RetailBook(ret, ctx));
    return rb;
  }
  
  public void setContext(Context c) {
    mContext = c;
  }
  
  public String getTitle() {
    return mTitle;
  }

  public void setTitle(String title) {
    mTitle = title;
  }

  public String getAuthor() {
    return mAuthor;
  }

  public void setAuthor(String author) {
    mAuthor = author;
  }

  public String getReader() {
    return mReader;
  }

  public void setReader(String reader) {
    mReader = reader;
  }

  public String getImage() {
    return mThumbnailUrl;
  }

  public void setThumbnailUrl(String imageUrl) {
    this.mThumbnailUrl = imageUrl;
  }

  public String getCoverUrl() {
    // Falls back to the thumbnail when no separate cover URL was parsed or stored.
    return (mCoverUrl == null) ? mThumbnailUrl : mCoverUrl;
  }
  
  public void setCoverUrl(String imageUrl) {
    this.mCoverUrl = imageUrl;
  }
  
  /**
   * Resolves the id in three steps: the cached field, then a database lookup by retail id, then
   * allocation from a preference counter. Allocated ids count down from -1: the first call with no
   * stored counter returns -1 and stores -2 for the next one. The result is cached in mLvid, and
   * the counter is committed synchronously.
   */
  public int getLvid() {
    if(mLvid != 0) {
      return mLvid;
    }
    
    BooksDbAdapter dbh = new BooksDbAdapter(mContext);
    dbh.open();
    mLvid = dbh.getRetailLvid(mID);
    dbh.close();
    if(mLvid == 0) {
      SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(mContext);
      mLvid = settings.getInt(KEY_NEXT_ID, -1);
      SharedPreferences.Editor prefEdit = settings.edit();
      prefEdit.putInt(KEY_NEXT_ID, mLvid-1);
      prefEdit.commit();
    }
    
    return mLvid;
  }
  
  public String getID() {
    return mID;
  }

  public String getDRMId() {
    return mDRMId;
  }

  public void setDRMId(String drmID) {
    this.mDRMId = drmID;
  }

  public float getRating() {
    return mRating;
  }

  public void setRating(float rating) {
    mRating = rating;
  }

  public String getDescription() {
    return mDescription;
  }

  public void setDescription(String description) {
    this.mDescription = description;
  }

  public List<Review> getReviews() {
    // Caches the first database result, which is looked up by the current mLvid field rather than
    // through getLvid.
    if(mReviewList == null) {
      BooksDbAdapter dbAdapter = new BooksDbAdapter(mContext);
      dbAdapter.open();
      mReviewList = dbAdapter.getReviewsForBook(mLvid);
      dbAdapter.close();
    }
    return mReviewList;
  }

  public void setReviews(List<Review> reviewList) {
    this.mReviewList = reviewList;
  }

  public double getPrice() {
    return mPrice;
  }

  public void setPrice(double d) {
    this.mPrice = d;
  }

  public String getCurrency() {
    return mCurrency;
  }

  public void setCurrency(String currency) {
    this.mCurrency = currency;
  }

  public String getSampleUrl() {
    return mSampleUrl;
  }

  public void setSampleUrl(String sampleUrl) {
    this.mSampleUrl = sampleUrl;
  }

  public void setLicense(String license) {
    this.mLicense = license;
  }

  public String getLicense() {
    return mLicense;
  }

  public int purchaseStatus() {
    return mPurchaseStatus;
  }

  public boolean starred() {
    return mStarred;
  }

  public int star() {
    // Keeps the in-memory flag in step with the stored star that the parent writes.
    mStarred = true;
    return super.star();
  }

  public int unStar() {
    mStarred = false;
    return super.unStar();
  }

  public boolean opened() {
    return (mPurchaseStatus == 1);
  }
  
  public int downloadStatus() {
    return mDownloadStatus;
  }

  /**
   * Triggers a full network fetch and parse on the calling thread and returns parseMetaData's 0 or
   * -1.
   */
  public int setMetaDataUrl(String url) {
    this.mMetaDataUrl = url;
    return parseMetaData();
  }

  public String getMetaDataUrl() {
    return mMetaDataUrl;
  }

  public void setPurchased(int purchased) {
      this.mPurchaseStatus = purchased;
  }

  public void save() {
    // Opens and closes its own adapter around save(dbh).
    BooksDbAdapter dbh = new BooksDbAdapter(mContext);
    dbh.open();
    save(dbh);
    dbh.close();
  }
  
  @Override
  public void save(BooksDbAdapter dbh) {
    // Needs an open adapter; getLvid may allocate a new id before anything is written. Rating,
    // description and image are also updated after newBook, and an empty description never
    // overwrites the stored one.
    int l = getLvid();
    dbh.newBook(mTitle, mAuthor, mReader, null, null, l, null, mRating,
      mDescription);
    dbh.updateRating(l, mRating);
    if(mDescription != null && !"".equals(mDescription)) {
      dbh.updateDescription(l, mDescription);
    }
    dbh.updateImage(l, mThumbnailUrl);
    
    // Add fake chapter for sample
    if(mSampleUrl != null && !dbh.chapterTableExists(l)) {
      dbh.createChapterTable(l);
      dbh.newChapter(l, 1, mContext.getResources().getString(
          biz.teltaren.librivox.base.R.string.sample),
        mSampleUrl, 0, null, null);
    }
    dbh.addRetailData(l, mID, mDRMId, mPrice, mCurrency, mPurchaseStatus);
    
    // License, license URL and cover are written only when set, so null fields don't clear stored
    // values.
    if(mLicense != null) {
      dbh.setRetailLicense(mID, mLicense);
    }
    
    if(mLicenseUrl != null) {
      dbh.setRetailLicenseUrl(mID, mLicenseUrl);
    }
    if(mCoverUrl != null) {
      dbh.setCoverImageUrl(mID, mCoverUrl);
    }
    if(mReviewList != null) {
      // Old reviews are deleted before the list is re-added, so repeated saves don't duplicate
      // them. Resolving a review's book id may hit the database and throws if no id can be found.
      dbh.removeReviewsForBook(l);
      Review review;
      for(Iterator<Review> iter = mReviewList.iterator(); iter.hasNext();) {
        review = iter.next();
        dbh.addReview(
            review.getBookId(mContext),
            review.getRating(),
            review.getTitle(),
            review.getReviewerName(),
            review.getDate(),
            review.getText());
      }
    }
  }
  
  /**
   * Returns 0 on success and -1 on failure. It fetches the URL, parses the outer XML, then parses
   * the embedded metadata text as its own document. It copies title, description and image URLs,
   * finds the download base URL, rebuilds the chapter table from Part elements and builds the
   * license URL. Only after all of that succeeds is the book saved.
   */
  private int parseMetaData() {
    try {
      DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
      DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
      HttpURLConnection con = (HttpURLConnection) new URL(mMetaDataUrl)
        .openConnection();
      // Redirects are not followed, so a 302 can be detected and passed to a viewer activity
      // instead of being parsed.
      con.setInstanceFollowRedirects(false);
      int status = con.getResponseCode();
      if(status != 200) {
        Exception e = new RuntimeException("Unexpected status code " + status +
          " from OverDrive");
        logToAnalytics(e, "URL: " + mMetaDataUrl + " DRMID: " + mDRMId);
        // A 302 opens the same URL in a viewer activity; any status other than 200 still returns
        // -1.
        if(status == 302) {
          Intent iweb = new Intent(Intent.ACTION_VIEW, Uri.parse(mMetaDataUrl));
          mContext.startActivity(iweb);
        }
        return -1;
      }
      InputStream inputStream = con.getInputStream();
      final Document resp = dBuilder.parse(inputStream);

      // Merges adjacent text nodes, so the embedded metadata arrives as one character node instead
      // of split pieces.
      resp.getDocumentElement().normalize();

      // For some reason OverDrive escapes the Metadata node so we have to pull
      // it out and parse it separately.
      Document metaData = null;
      Node n;
      // Only direct children of the first matching element are scanned; if that element is
      // missing, the call throws and control goes to the catch below.
      NodeList nl = resp.getElementsByTagName("OverDriveMedia").item(0)
        .getChildNodes();
      for(int i = 0; i < nl.getLength(); i++) {
        n = nl.item(i);
        // Both CDATA sections and plain text nodes are CharacterData, so either form is accepted;
        // the first one containing a Metadata element is used.
        if(n instanceof CharacterData) {
          String mdString = ((CharacterData) n).getTextContent();
          if(mdString.contains("<Metadata>")) {
            try {
              // An XML declaration is prepended so the text parses as a standalone document.
              metaData = dBuilder.parse(new InputSource(new StringReader(
                "<?xml version=\"1.0\"?>" + mdString)));
            } catch(SAXParseException e) {
              String mdInit = mdString;
              Log.e("LibriVox", e + " in " + mdInit);
              // Recovery turns a bare ampersand followed by a space into an entity and cuts
              // everything before the first '<'. For example, 'x <Metadata>A & B</Metadata>'
              // becomes '<Metadata>A &amp; B</Metadata>'.
              mdString = mdString.replaceAll("& ", "&amp; ");
              mdString = mdString.substring(mdString.indexOf('<'));
              Log.i("LibriVox", "Attempting recovery with modified version: "
                + mdString);
              try {
                metaData = dBuilder.parse(new InputSource(new StringReader(
                  "<?xml version=\"1.0\"?>" + mdString)));
              } catch(SAXParseException e2) {
                logToAnalytics(e2, "Unable to recover from parse exception " +
                  e2.toString() + " XML: \n" + mdString);
                return -1;
              }
            }
            
            // Stops after the first metadata block, whether it parsed directly or after recovery.
            break;
          }
        }
      }
      
      if(metaData == null) {
        Log.e("LibriVox", "Unable to find metadata for retail book.");
        return -1;
      }

      // A missing title is only logged, and the current title is kept.
      NodeList titleList = metaData.getElementsByTagName("Title");
      if(titleList.getLength() < 1) {
        Log.e("LibriVox", "No title given for book");
      } else {
        mTitle = titleList.item(0).getTextContent();
      }

      NodeList descriptionList = metaData.getElementsByTagName("Description");
      if(descriptionList.getLength() > 0) {
        mDescription = descriptionList.item(0).getTextContent();
      }

      NodeList thumbUrlList = metaData.getElementsByTagName("ThumbnailUrl");
      if(thumbUrlList.getLength() > 0) {
        mThumbnailUrl = thumbUrlList.item(0).getTextContent();
      }
      
      NodeList coverUrlList = metaData.getElementsByTagName("CoverUrl");
      if(coverUrlList.getLength() > 0) {
        mCoverUrl = coverUrlList.item(0).getTextContent();
      }

      // Protocol elements are searched in the outer response, not in the metadata; the first one
      // whose method is download supplies the base URL.
      NodeList protocolList = resp.getElementsByTagName("Protocol");
      Element protocol;
      String baseUrl = null;
      for(int i = 0; i < protocolList.getLength(); i++) {
        protocol = (Element) protocolList.item(i);
        if("download".equals(protocol.getAttribute("method"))) {
          baseUrl = protocol.getAttribute("baseurl");
          break;
        }
      }

      if(baseUrl == null) {
        Log.e("LibriVox", "Could not find base download URL");
        return -1;
      }

      int lvid = getLvid();
      removeDownloads(null);

      BooksDbAdapter dbh = new BooksDbAdapter(mContext);
      dbh.open();
      NodeList chapters = resp.getElementsByTagName("Part");
      Node chapterNode;
      Element chapter;
      String title, reader, mp3Url, length;
      Integer filesize;
      List<JChapter> chapterList = new ArrayList<JChapter>();
      JChapter jChapter;
      dbh.createChapterTable(lvid);
      // Chapter numbers are the node index plus one. Each filename is URL-encoded as UTF-8 and
      // appended to the base URL. A missing or non-numeric filesize throws NumberFormatException
      // and aborts the whole parse.
      for(int i = 0; i < chapters.getLength(); i++) {
        if((chapterNode = chapters.item(i)).getNodeType() ==
          Node.ELEMENT_NODE) {
          chapter = (Element) chapterNode;
          title = chapter.getAttribute("name");
          reader = "";
          mp3Url = baseUrl + URLEncoder.encode(chapter.getAttribute(
            "filename"), "UTF-8");
          length = chapter.getAttribute("duration");
          filesize = Integer.valueOf(chapter.getAttribute("filesize"));
          dbh.newChapter(lvid, i + 1, title, mp3Url, filesize, reader, length);
          jChapter = new JChapter(title, reader, mp3Url, length);
          chapterList.add(jChapter);
        } else {
          Log.e("LibriVox", "Chapter node " + i + " not an element.");
        }
      }
      dbh.close();
      // Uses the first AcquisitionUrl element; if there is none, item(0) is null and the exception
      // path takes over.
      String licenseAcquisitionUrl = (String) resp.getElementsByTagName(
        "AcquisitionUrl").item(0).getTextContent();

      String clientID = String.valueOf((new User(mContext)).getId());
      PackageInfo pInfo = mContext.getPackageManager().getPackageInfo(
        mContext.getPackageName(), 0);
      String omc = pInfo.versionName;
      String os = String.valueOf(pInfo.versionCode);
      // The hash input is client id, version name and version code joined by '|', plus the fixed
      // suffix. For example, client 42, version 1.0 and code 7 give '42|1.0|7|' followed by the
      // constant. SHA-1 is taken over its UTF-16LE bytes and Base64 encoded.
      String toHash = clientID + "|" + omc + "|" + os;
      toHash += "|" + OD_USER_AGENT_HASH;
      MessageDigest md;
      md = MessageDigest.getInstance("SHA-1");
      
      byte[] sha1hash = md.digest(toHash.getBytes("UTF-16LE"));
      String hash = Base64.encodeToString(sha1hash, Base64.DEFAULT);
      
      // Joins the acquisition URL with the DRM id, client id, version name, version code and hash
      // as query parameters.
      mLicenseUrl = licenseAcquisitionUrl;
      mLicenseUrl += "?MediaId=" + this.mDRMId;
      mLicenseUrl += "&ClientID=" + clientID;
      mLicenseUrl += "&OMC=" + omc;
      mLicenseUrl += "&OS=" + os;
      mLicenseUrl += "&Hash=" + hash;

    } catch(Exception e) {
      // On any failure the URL is requested again, still without following redirects, to log the
      // status, Location header and body; errors in that second request are only logged. The
      // original exception is always reported before returning -1.
      Log.e("LibriVox", "Error Parsing metadata response: " + e.toString());
      try {
      HttpURLConnection con = (HttpURLConnection) new URL(mMetaDataUrl)
        .openConnection();
      con.setInstanceFollowRedirects(false);
      con.connect();
      int code = con.getResponseCode();
      System.out.println(code);
      String mLocation = con.getHeaderField("Location");
      System.out.println(mLocation);
      String input = convertStreamToString(con.getInputStream());
      Log.e("LibriVox", "input stream: " + input);
        logToAnalytics(e, "URL: " + mMetaDataUrl + " INPUT: " + input);
      } catch(Exception e2) {
        Log.e("LibriVox", "Error parsing error: " + e2);
      }
      logToAnalytics(e, e.toString() + " Metadata URL: " + mMetaDataUrl);
      e.printStackTrace();
      return -1;
    }
    
    // A license is requested only when none is held, and that result becomes the return value.
    save();

    return (mLicense == null) ? acquireLicense() : 0;
  }
  
  /**
   * Reads the whole stream into a string.
   */
  private static String convertStreamToString(java.io.InputStream is) {
    Scanner s =
      new java.util.Scanner(is);
    // The \A delimiter matches only the start of input, so the first token is the whole stream; an
    // empty stream yields "". Closing the scanner also closes the stream.
    s.useDelimiter("\\A");
    String ret = s.hasNext() ? s.next() : "";
    s.close();
    return ret;
  }
  
  /**
   * Sends the license URL with the fixed user agent. On HTTP 200 the whole body becomes the
   * license, the status becomes 1 and the book is saved. Any other code logs the error body and
   * returns -1 without saving.
   */
  private int acquireLicense() {
    try {
      HttpURLConnection c =
        (HttpURLConnection) new URL(mLicenseUrl).openConnection();
      c.setRequestProperty("User-Agent",
        RetailBook.OD_USER_AGENT);
      c.connect();
      int code = c.getResponseCode();
      if(code != HttpURLConnection.HTTP_OK) {
        InputStream error = c.getErrorStream();
        String errorString = convertStreamToString(error);
        Log.e("LibriVox", "Server error " + c.getResponseCode() + ": " + errorString);
        return -1;
      }
      InputStream in = c.getInputStream();
      String response = convertStreamToString(in);
      mLicense = response;
        mPurchaseStatus = 1;
    } catch(Exception ex) {
      Log.e("LibriVox", "Unable to acquire license: " + ex);
      logToAnalytics(ex, "AcquireLicense: " + ex.toString());
      return -1;
    }
    save();
    return 0;
  }

  /**
   * Reports a failure two ways. The payload goes to the app's server on a background task, and a
   * fatal exception event goes to Google Analytics at once, with the DRM id appended to its
   * description.
   */
  private void logToAnalytics(final Exception exception, final String payload) {
    AsyncTask<Void, Void, Void> aTask =  new AsyncTask<Void, Void, Void>() {
      @Override protected Void doInBackground(Void ... voids) {
        ServerService ss = new ServerService(mContext);
        ss.sendAnalytics(payload, "retail-crash");
        return null;
      }
    };
    aTask.execute();
    EasyTracker easyTracker = EasyTracker.getInstance(mContext);
    StandardExceptionParser exceptionParser = new StandardExceptionParser(mContext, null);
    String description = exceptionParser.getDescription(Thread.currentThread().getName(), exception);
    easyTracker.send(MapBuilder
        .createException(
            description + getDRMId(), // Context specific information is included in the exception description.
            true                      // Set fatal flag to true.
            )
            .build()
        );
  }
}
