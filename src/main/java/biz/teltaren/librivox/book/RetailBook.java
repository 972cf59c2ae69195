/*
 * Represents a purchasable retail audiobook backed by the local book database. It loads its fields
 * from the books and retail tables by retail id and saves them back, allocating a negative
 * temporary book id when none exists. When the license is marked acquired but not held,
 * downloading goes through a background metadata fetch. That fetch reads the media description
 * over HTTP, stores one chapter per part, builds a signed license URL and then requests the
 * license. Each successful step ends with saveToDb, so parsed fields and the license persist.
 * Failures are reported asynchronously and return -1.
 */
package biz.teltaren.librivox.book;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.Log;

import biz.teltaren.librivox.BookCatalog;
import biz.teltaren.librivox.R;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.InputStream;
import java.io.Serializable;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.List;
import java.util.Scanner;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.CharacterData;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXParseException;

public class RetailBook extends AbstractBook implements Serializable {

	private static final long serialVersionUID = 2L;
	private int bookId = 0;
	private String title;
	private String reader;
	private String retailId;
	private float rating = 0.0f;
	private String description;
	private String thumbnailUrl;
	private String coverUrl;
	/**
	 * Cached review list: null means not loaded yet, getReviews fills it from the database, and
	 * onUpdate clears it again.
	 */
	private List reviews;
	private double price;
	private String format;
	private String sampleUrl;
	private String license; // body returned by the license acquisition URL
	private String metadataUrl;
	private String licenseUrl;
	private String drmId;
	private int licenseStatus; // 1 once the license has been acquired
	/**
	 * Read from the books table column of the same name when the book is loaded.
	 */
	private int downloaded;

	/**
	 * Opens and closes its own database connection. If no book row maps to the retail id, only the
	 * id is set and the status fields are zeroed.
	 */
	public RetailBook(String retailId, Context context) {
		this.context = context;
		this.retailId = retailId;
		loadFromDb();
	}

	/**
	 * Reads through the caller's open database and leaves it open.
	 */
	public RetailBook(String retailId, Context context, BookDatabase db) {
		this.context = context;
		this.retailId = retailId;
		populateFromDb(db);
	}

	/**
	 * The argument is looked up as a DRM id to find the sku the book is loaded by. Returns null
	 * when no mapping exists, and the database is closed on every path.
	 */
	public static RetailBook loadByRetailId(String retailId, Context context) {
		BookDatabase db = new BookDatabase(context);
		db.open();
		try {
			String sku = db.getSkuByDrmId(retailId);
			if (sku == null)
				return null;
			return new RetailBook(sku, context);
		}
		finally {
			db.close();
		}
	}

	/**
	 * Any IllegalArgumentException from loadFromDatabase propagates after the database has been
	 * closed.
	 */
	static RetailBook loadByBookId(int lvid, Context context) {
		BookDatabase db = new BookDatabase(context);
		db.open();
		try {
			return loadFromDatabase(lvid, context, db);
		}
		finally {
			db.close();
		}
	}

	/**
	 * Throws IllegalArgumentException when no sku is stored for the id, rather than returning null
	 * as loadByRetailId does.
	 */
	static RetailBook loadFromDatabase(int lvid, Context context, BookDatabase db) {
		String sku = db.getSkuByLvid(lvid);
		if (sku == null)
			throw new IllegalArgumentException("No retail book with lvid " + lvid + " found in DB");
		return new RetailBook(sku, context, db);
	}

	@Override
	public void resetCachedStatus() {
		loadFromDb();
		super.resetCachedStatus();
	}

	private void loadFromDb() {
		BookDatabase db = new BookDatabase(context);
		db.open();
		try {
			populateFromDb(db);
		}
		finally {
			db.close();
		}
	}

	private void populateFromDb(BookDatabase db) {
		// A null id means the retail id has not been saved yet. In that case only the two status
		// fields are reset, and every other field keeps its current value.
		Integer i = db.getLvidBySku(retailId);
		if (i == null) {
			licenseStatus = 0;
			downloaded = 0;
		}
		else {
			bookId = i;
			Cursor book = db.getBookByLvid(bookId);
			try {
				// A retail row that points at a missing book row throws; the finally block still
				// closes the cursor.
				if (book.getCount() == 0)
					throw new IllegalStateException("Book exists in retail table, but not in books table");
				book.moveToFirst();
				title = book.getString(book.getColumnIndexOrThrow("title"));
				setSingleItem(book.getString(book.getColumnIndexOrThrow("author")));
				reader = book.getString(book.getColumnIndexOrThrow("reader"));
				thumbnailUrl = book.getString(book.getColumnIndexOrThrow("albumcoverurl"));
				description = book.getString(book.getColumnIndexOrThrow("description"));
				rating = book.getFloat(book.getColumnIndexOrThrow("rating"));
				downloaded = book.getInt(book.getColumnIndex("downloaded"));
				// The stored value is read as epoch milliseconds.
				lastUpdated = new Date(book.getLong(book.getColumnIndex("lastupdate")));
			}
			finally {
				book.close();
			}
			// Retail-only fields are keyed by sku, except the DRM id, which is looked up by book
			// id.
			price = db.getPriceBySku(retailId);
			format = db.getCurrencyBySku(retailId);
			license = db.getLicenseBySku(retailId);
			licenseUrl = db.getLicenseUrlBySku(retailId);
			coverUrl = db.getCoverUrlBySku(retailId);
			drmId = db.getDrmIdByLvid(bookId);
			licenseStatus = db.getPurchaseStatusBySku(retailId);
		}
	}

	@Override
	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	@Override
	public String getReader() {
		return reader;
	}

	@Override
	public String getSourceId() {
		return retailId;
	}

	public void setReader(String reader) {
		this.reader = reader;
	}

	@Override
	public String getCoverUrl() {
		return thumbnailUrl;
	}

	public void setThumbnailUrl(String thumbnailUrl) {
		this.thumbnailUrl = thumbnailUrl;
	}
	
	/**
	 * Prefers the full-size cover and falls back to the thumbnail when no cover URL was stored or
	 * parsed.
	 */
	public String getBestCoverUrl() {
		if (coverUrl == null)
			return thumbnailUrl;
		return coverUrl;
	}

	public void setCoverUrl(String coverUrl) {
		this.coverUrl = coverUrl;
	}

	/**
	 * Returns the cached id if there is one, else the id stored for this retail id. Failing both,
	 * it allocates a temporary id and saves the book so the mapping exists for later calls.
	 * saveToDatabase calls back into this method, which then returns at once because bookId is
	 * set. An unsaved book without a title or DRM id makes that save throw
	 * UnsupportedOperationException.
	 */
	@Override
	public int getLibrivoxId() {
		if (bookId != 0)
			return bookId;
		BookDatabase db = new BookDatabase(context);
		db.open();
		try {
			Integer lvid = db.getLvidBySku(retailId);
			if (lvid != null) {
				bookId = lvid;
				return bookId;
			}

			allocateTempId();
			saveToDatabase(db);
			return bookId;
		}
		finally {
			db.close();
		}
	}

	@Override
	public Integer getBookIdForDb(BookDatabase db) {
		return db.getLvidBySku(retailId);
	}

	/**
	 * Hands out temporary ids counting down from -10 through preferences. The first call gets -10
	 * and stores -11 as the next value, the second gets -11, and so on.
	 */
	private int allocateTempId() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		bookId = prefs.getInt("nextId", -10);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putInt("nextId", bookId - 1);
		edit.apply();
		return bookId;
	}

	public String getDrmId() {
		return drmId;
	}

	public void setDrmId(String drmId) {
		this.drmId = drmId;
	}

	@Override
	public float getRating() {
		return rating;
	}

	@Override
	public boolean isFavorite() {
		return false;
	}

	public void setRating(float rating) {
		this.rating = rating;
	}
	
	@Override
	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
	
	@Override
	public void onUpdate() {
		reviews = null;
	}

	@Override
	public List getReviews() {
		if (reviews == null) {
			BookDatabase db = new BookDatabase(context);
			db.open();
			try {
				reviews = db.getReviewsForBook(bookId);
			}
			finally {
				db.close();
			}
		}
		return reviews;
	}

	@Override
	public int findBookmarkIndex(BookCatalog catalog) {
		RetailBook saved = catalog.getRetailBook(getSourceId());
		if (saved == null)
			return -1;

		title = saved.getTitle();
		reader = saved.getReader();
		retailId = saved.getSourceId();
		rating = saved.getRating();
		thumbnailUrl = saved.getCoverUrl();
		coverUrl = saved.getBestCoverUrl();
		description = saved.getDescription();
		price = saved.getPrice();
		format = saved.getFormat();
		sampleUrl = saved.getSampleUrl();
		drmId = saved.getDrmId();
		reviews = saved.getReviews();
		// The licence is fetched into this book, so that saving it below keeps the licence
		if (licenseStatus == 1 && license == null)
			catalog.fetchPaidUrl(this);

		saveToDb();
		return 0;
	}

	public void setReviews(List reviews) {
		this.reviews = reviews;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}
	
	public String getFormat() {
		return format;
	}

	public void setFormat(String format) {
		this.format = format;
	}

	private String getSampleUrl() {
		return sampleUrl;
	}

	public void setSampleUrl(String sampleUrl) {
		this.sampleUrl = sampleUrl;
	}

	public String getLicense() {
		return license;
	}

	@Override
	public int getSectionCount() {
		return licenseStatus;
	}

	@Override
	public String getUrlName() {
		// Formats the price as dollars with two decimals, for example 4.5 becomes "$4.50".
		return "$" + new DecimalFormat("0.00").format(getPrice());
	}
	
	@Override
	public boolean isCompleted() {
		return licenseStatus == 1;
	}

	@Override
	public int getDuration() {
		return downloaded;
	}

	@Override
	public String getWebUrl() {
		return "http://books.example/retail/" + getSourceId();
	}
	
	@Override
	public Uri getAppLinkUri() {
		// Builds an Android app-link URI for this app's package that mirrors the web URL path.
		return Uri.parse("android-app://" + context.getPackageName() + "/http/books.example/retail/" + getSourceId());
	}

	/**
	 * Stores the URL for parseMetadata, which performs blocking network I/O on the calling thread.
	 * A non-null metadataUrl also tells cancelDownloads that metadata was already fetched in this
	 * instance.
	 */
	public int fetchMetadata(String url) {
		metadataUrl = url;
		return parseMetadata();
	}

	public void setLicenseStatus(int licenseStatus) {
		this.licenseStatus = licenseStatus;
	}

	@Override
	boolean needsRefresh() {
		return getSectionCount() == 1 && getLicense() == null;
	}

	@Override
	public void cancelDownloads() {
		if (getSectionCount() != 1 || metadataUrl != null)
			super.cancelDownloads();
		else {
			new RetailMetadataTask(this).execute();
		}
	}

	// called by RetailMetadataTask once the metadata has been fetched
	void superCancelDownloads() {
		super.cancelDownloads();
	}

	/**
	 * Opens and closes its own connection around saveToDatabase.
	 */
	public void saveToDb() {
		BookDatabase db = new BookDatabase(context);
		db.open();
		try {
			saveToDatabase(db);
		}
		finally {
			db.close();
		}
	}

	@Override
	public void saveToDatabase(BookDatabase db) {
		getLibrivoxId(); // allocate a bookId if necessary
		// These checks run after the id has been allocated, so a failed save of a new book has
		// already used up a temporary id.
		if (title == null)
			throw new UnsupportedOperationException("Can not save retail book" +
					" without title. " + retailId);
		if (drmId == null)
			throw new UnsupportedOperationException("Can not save retail book" +
					" without DRM Id. " + retailId);
		db.insertBook(title, getAuthorNames(), reader, bookId, rating, description);
		db.updateBookRating(bookId, rating);
		if (description != null && ! "".equals(description))
			db.updateBookDescription(bookId, description);
		db.updateBookAlbumCoverUrl(bookId, thumbnailUrl);
		// The sample becomes chapter 1 only while the book has no chapters, so saving again adds
		// no duplicate and never mixes it into parsed chapters.
		if (sampleUrl != null && db.countChapters(bookId) == 0)
			db.insertChapter(bookId, 1, context.getResources().getString(R.string.sample), null,
					sampleUrl, 0, null, null, null, null);
		db.insertRetailBook(bookId, retailId, drmId, price, format, licenseStatus);
		if (license != null)
			db.setLicense(retailId, license);
		if (licenseUrl != null)
			db.setLicenseUrl(retailId, licenseUrl);
		if (coverUrl != null)
			db.setCoverUrl(retailId, coverUrl);
		// Stored reviews are read before they are deleted, so keepVote can carry each stored sort
		// order over to the new review with the same title. Every element must be a Review, or the
		// cast throws.
		if (reviews != null) {
			List stored = db.getReviewsForBook(bookId);
			db.deleteReviewsForBook(bookId);
			for (Object review : reviews) {
				db.insertReview(((Review) review).keepVote(stored));
			}
		}
	}

	// Reads the OverDrive media description, stores its chapters and builds the license acquisition URL.
	private int parseMetadata() {
		// Returns -1 on any failure. Otherwise it returns 0 when a license is already held, or the
		// result of acquireLicense.
		try {
			DocumentBuilderFactory dbf =
			DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbf.newDocumentBuilder();

			URL url = new URL(metadataUrl);
			HttpURLConnection urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
			// Redirects are not followed, so a 302 arrives here as a status code instead of being
			// fetched.
			urlConnection.setInstanceFollowRedirects(false);
			int responseCode = urlConnection.getResponseCode();
			if (responseCode < 200 || responseCode > 299) {
				reportError(new RuntimeException("Unexpected status code " + responseCode + " from OverDrive"),
						"Status code: " + responseCode + " URL: " + metadataUrl + " DRMID: " + drmId);

				// A redirect is opened in a viewer as a new task, which Android requires when the
				// context is not an activity; the method still returns -1.
				if (responseCode == 302) {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(metadataUrl));
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				}
				return -1;
			}
			InputStream metadataResult = urlConnection.getInputStream();
			Document doc = db.parse(metadataResult);
			doc.getDocumentElement().normalize();
			
			Document resultDoc = null;
			// search through child nodes, looking for a text value that includes "<Metadata>"
			Node root = doc.getElementsByTagName("OverDriveMedia").item(0);
			// If no OverDriveMedia element exists, root is null and the resulting exception is
			// handled by the outer catch.
			NodeList children = root.getChildNodes();
			for (int i = 0; i < children.getLength(); i++) {
				Node child = children.item(i);
				if (child instanceof CharacterData) {
					String content = child.getTextContent();
					if (content.contains("<Metadata>")) {
						try {
							// The metadata is carried as text or CDATA inside the outer document,
							// so it is parsed as a second document with an XML declaration
							// prepended.
							resultDoc = db.parse(new InputSource(new StringReader("<?xml version=\"1.0\"?>" + child.getTextContent())));
						}
						catch (SAXParseException e2) {
							content = child.getTextContent();
							Log.e("LibriVox", e2 + " in " + content);
							// Hack to recover from unescaped ampersand:
							String recover = content.replaceAll("& ", "&amp; ");
							// Anything before the first '<' is dropped. For example, "
							// <Metadata>A & B</Metadata>" becomes "<Metadata>A &amp;
							// B</Metadata>". The index cannot be -1 because the text contains
							// "<Metadata>".
							recover = recover.substring(recover.indexOf('<'));
							Log.i("LibriVox", "Attempting recovery with modified version: " + recover);
							try {
								resultDoc = db.parse(new InputSource(new StringReader("<?xml version=\"1.0\"?>" + recover)));
							} catch (SAXParseException e3) {
								reportError(e3, "Unable to recover from parse exception " + e3.toString() + " XML: \n" + recover);
								return -1;
							}
						}
						// Only the first text child containing the metadata marker is used.
						break;
					}
				}
			}
			if (resultDoc == null) {
				reportError(new Exception("No metadata"), "Unable to find metadata for retail book: " + documentToString(doc));
				Log.e("LibriVox", "Unable to find metadata for retail book.");
				return -1;
			}
			
			// Extract fields from resultDoc
			NodeList children2 = resultDoc.getElementsByTagName("Title");
			if (children2.getLength() < 1)
				Log.e("LibriVox", "No title given for book");
			else
				title = children2.item(0).getTextContent();
			
			children2 = resultDoc.getElementsByTagName("Description");
			if (children2.getLength() > 0)
				description = children2.item(0).getTextContent();
			children2 = resultDoc.getElementsByTagName("ThumbnailUrl");
			if (children2.getLength() > 0)
				thumbnailUrl = children2.item(0).getTextContent();
			children2 = resultDoc.getElementsByTagName("CoverUrl");
			if (children2.getLength() > 0)
				coverUrl = children2.item(0).getTextContent();

			// Extract base download URL from doc
			String baseUrl = null;
			// The first Protocol element in the outer document whose method is "download" supplies
			// the base URL.
			NodeList protocolList = doc.getElementsByTagName("Protocol");
			for (int i = 0; i < protocolList.getLength(); i++) {
				Element protocolElement = (Element) protocolList.item(i);
				if ("download".equals(protocolElement.getAttribute("method"))) {
					baseUrl = protocolElement.getAttribute("baseurl");
					break;
				}
			}
			if (baseUrl == null) {
				Log.e("LibriVox", "Could not find base download URL");
				reportError(new Exception("No base download"), "Could not find base download URL in " + documentToString(doc));
				return -1;
			}
			if (! baseUrl.endsWith("/"))
				baseUrl = baseUrl + "/";

			// Extract parts with chapter info from doc
			getLibrivoxId(); // allocate a bookId if necessary
			BookDatabase db1 = new BookDatabase(context);
			db1.open();
			try {
				cancelChapterDownloads(null);
				// create chapters
				NodeList partsWrapper = doc.getElementsByTagName("Part");
				
				for (int i = 0; i < partsWrapper.getLength(); i++) {
					Node partNode = partsWrapper.item(i);
					if (partNode.getNodeType() != Node.ELEMENT_NODE) {
						Log.e("LibriVox", "Chapter node " + i + " not an element.");
						reportError(new Exception("Chapter node not element"), "Chapter node " + i + " not an element: " + documentToString(doc));
						continue;
					}
					Element partElement = (Element) partNode;
					String partName = partElement.getAttribute("name");
					String fileName = partElement.getAttribute("filename");
					// Turns backslashes into slashes and percent-encodes everything except "/".
					// For example, "Disc 1\a b.mp3" becomes "Disc%201/a%20b.mp3".
					fileName = fileName.replace('\\', '/');
					fileName = Uri.encode(fileName, "/");
					String chapterUrl = baseUrl + fileName;
					String duration = partElement.getAttribute("duration");
					String fileSize = partElement.getAttribute("filesize");
					// A missing filesize attribute reads as an empty string, so valueOf throws.
					// The outer catch then returns -1, and the parts inserted before it stay in
					// the database.
					int length = Integer.valueOf(fileSize);
					db1.insertChapter(bookId, i + 1, partName, null, chapterUrl, length, "", duration, null, null);
				}
			}
			finally {
				db1.close();
			}
			
			// Go to acquire license
			licenseUrl = doc.getElementsByTagName("AcquisitionUrl").item(0).getTextContent();
			OverDriveCredentials credentials = new OverDriveCredentials(context);
			String clientId = String.valueOf(credentials.getUserId());
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			String omc = packageInfo.versionName;
			String os = String.valueOf(packageInfo.versionCode);
			String hash = clientId + "|" + omc + "|" + os + "|HASH_SALT_PLACEHOLDER";
			MessageDigest md = MessageDigest.getInstance("SHA-1");
			// The joined string is encoded as UTF-16LE, hashed with SHA-1 and Base64-encoded with
			// default flags.
			byte[] out = md.digest(hash.getBytes("UTF-16LE"));
			hash = Base64.encodeToString(out, 0);
			licenseUrl += "?MediaId=" + drmId;
			licenseUrl += "&ClientID=" + clientId;
			licenseUrl += "&OMC=" + omc;
			licenseUrl += "&OS=" + os;
			licenseUrl += "&Hash=" + hash;
		}
		catch (Exception e) {
			Log.e("LibriVox", "Error Parsing metadata response", e);
			try {
				HttpURLConnection connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument((new URL(metadataUrl)).openConnection());
				connection.setInstanceFollowRedirects(false);
				connection.connect();
				int responseCode = connection.getResponseCode();
				InputStream inputStream = connection.getInputStream();
				String s = readStream(inputStream);
				Log.e("LibriVox", "input stream: " + s);
				reportError(e, "URL: " + metadataUrl + " Response code: " + responseCode + " INPUT: " + s);
			}
			catch (Exception e2) {
				reportError(e2, "Error parsing error for " + e.toString() + " Metadata URL: " + metadataUrl);
				Log.e("LibriVox", "Error parsing error", e2);
			}
			return -1;
		}
		// Persists the parsed title, description, covers and license URL before the license is
		// requested.
		saveToDb();
	
		if (license == null)
			return acquireLicense();
		return 0;
	}

	/**
	 * The "\A" delimiter makes the whole stream a single token, so an empty stream yields "". A
	 * null stream, as getErrorStream may return, throws; the callers' catch blocks handle that.
	 */
	private static String readStream(InputStream inputStream) {
		Scanner s = new Scanner(inputStream);
		s.useDelimiter("\\A"); 
		String result =  s.hasNext() ? s.next() : "";
		s.close();
		return result;
	}

	/**
	 * Only HTTP 200 counts as success. The body then becomes the license, the status is set to 1
	 * and the book is saved. Error bodies are logged but not reported.
	 */
	private int acquireLicense() {
		try {
			URL url = new URL(licenseUrl);
			HttpURLConnection urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
			urlConnection.setRequestProperty("User-Agent", "Acme OverDrive Agent");
			urlConnection.connect();
			int responseCode = urlConnection.getResponseCode();
			if (responseCode != 200) {
				InputStream input = urlConnection.getErrorStream();
				String error = readStream(input);
				Log.e("LibriVox", "Server error " + responseCode + ": " + error);
				return -1;
			}
			InputStream input = urlConnection.getInputStream();
			license = readStream(input);
			licenseStatus = 1;
		}
		catch (Exception e) {
			Log.e("LibriVox", "Unable to acquire license", e);
			reportError(e, "AcquireLicense: " + e.toString());
			return -1;
		}
		saveToDb();
		return 0;
	}

	/**
	 * Reports through a newly created catalog, asynchronously, tagged "retail-crash".
	 */
	private void reportError(Exception e, String error) {
		BookCatalog catalog = new BookCatalog(context);
		catalog.reportErrorAsync(error, e, "retail-crash");
	}

	/**
	 * Serialises a DOM as indented UTF-8 XML with its declaration, using four-space indentation.
	 * It is used only to attach documents to error reports.
	 */
	private static String documentToString(Document doc) throws TransformerException {
		TransformerFactory tf = TransformerFactory.newInstance();
		Transformer transformer = tf.newTransformer();
		transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "no");
		transformer.setOutputProperty(OutputKeys.METHOD, "xml");
		transformer.setOutputProperty(OutputKeys.INDENT, "yes");
		transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
		transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");

		StringWriter sw = new StringWriter();
		StreamResult sr = new StreamResult(sw);
		DOMSource source = new DOMSource(doc);
		transformer.transform(source, sr);
		return sw.toString();
	}
}
