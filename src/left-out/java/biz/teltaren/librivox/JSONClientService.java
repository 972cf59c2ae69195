/*
 * Decodes one JSON message from the server into a Java object, and encodes review and analytics
 * messages to send. The string constructor reads the message's msg field and picks a branch for
 * it. It leaves the decoded result in object and the tag in objectType, which callers then read
 * through getType() and fromJSON(). The private helpers for book lists, retail books and reviews
 * are shared by several branches. The "ld" branch also writes to the local book database, so
 * building from that message has side effects. Encoding goes through toJSON, which handles only
 * reviews and uses the Context given to the other constructor.
 */
package biz.teltaren.librivox;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import biz.teltaren.librivoxshared.JSONService;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONClientService implements JSONService {

	
	/**
	 * Decoded result, whose runtime type depends on objectType (see fromJSON). It stays null when
	 * msg is missing or unknown, or when parsing fails before the branch assigns it.
	 */
	Object object;
	/**
	 * Set only by the Context constructor; toJSON passes it to the review representation.
	 */
	Context mContext;
	/**
	 * Value of the message's msg field. It is null when the field is absent or when parsing
	 * failed.
	 */
	String objectType;
	
	/**
	 * Constructor for encoding: nothing is decoded, so getType and fromJSON return null.
	 */
	public JSONClientService(Context context) {
		mContext = context;
	}
	
	/**
	 * Decodes JSONString at once. A JSONException from any branch is caught below, logged with the
	 * raw text, and resets objectType to null so callers can see the message was not understood.
	 */
	public JSONClientService(String JSONString, Context context) {

		try {
			JSONObject entry = new JSONObject(JSONString);
			
			if (entry.has("msg")) {
				objectType = entry.getString("msg");
				if ("user".equals(objectType)) {
					int userId = entry.getInt("user_key"); 
					int token = entry.getInt("token_key"); 
					User user = new User(userId, token);
					object = user;
				} else if ("error".equals(objectType)) {
					// Stays 0 unless error_key is time_error, in which case the server's time_key
					// value is carried along.
					long serverTime = 0;
					String msg = entry.getString("message_key");
					String errorType = entry.getString("error_key");
					if ("time_error".equals(errorType)) {
						serverTime = entry.getLong("time_key");
					}
					ServerError e = new ServerError();
					e.setMessage(msg);
					e.setErrorType(errorType);
					e.setServerTime(serverTime);
					object = e;
				} else if ("booklist".equals(objectType)) { 
					JSONArray jArray = (JSONArray)entry.get("booklist");
					object = decodeBookList(jArray, context);
				} else if ("rbook".equals(objectType)) {
					object = decodeRetailBook(entry, context);
				} else if ("chapterlist".equals(objectType)) {
					JSONArray jArray = (JSONArray)entry.get("chapterlist");
					List<JChapter> chapterList = new ArrayList<JChapter>(jArray
							.length());
					for (int i = 0; i < jArray.length(); i++) {
						// Each element is read as text and parsed again, so it may be a nested
						// object or a string holding one. Missing fields become null rather than
						// failing the list.
						JSONObject chapterObject = new JSONObject(jArray
								.getString(i));
						String title = null;
						String reader = null;
						String link = null;
						String duration = null;
						if (chapterObject.has("title")) {
							title = chapterObject.getString("title");
						}
						if (chapterObject.has("reader")) {
							reader = chapterObject.getString("reader");
						}
						if (chapterObject.has("link")) {
							link = chapterObject.getString("link");
						}
						if (chapterObject.has("duration")) {
							duration = chapterObject.getString("duration");
						}
						JChapter newChapter = new JChapter(title, reader, link,
								duration);
						chapterList.add(newChapter);
					}
					object = chapterList;
				} else if ("list".equals(objectType)) {
					JSONArray jArray = (JSONArray)entry.get("list");
					List<String> stringList = new ArrayList<String>(jArray.length());
					for (int i = 0; i < jArray.length(); i++) {
						// The cast needs every element to be a JSON string.
						stringList.add((String) jArray.get(i));
					}
					object = stringList;
				} else if ("genrelist".equals(objectType)) {
					JSONArray jArray = (JSONArray)entry.get("genrelist");
					List<Genre> genreList = new ArrayList<Genre>(jArray.length());
					for (int i = 0; i < jArray.length(); i++) {
						JSONObject genreObject = new JSONObject(jArray.getString(i));
						// Unlike chapter fields, user and system are both required. If either is
						// missing, a JSONException is raised and the whole message is dropped.
						Genre genre = new Genre(genreObject.getString("user"), genreObject.getString("system"));
						genreList.add(genre);
					}
					object = genreList;
				} else if ("bookdetails".equals(objectType)) {
					JBook newBook = new JBook(context);
					// lvid_key is required for book details; the other book fields are optional.
					newBook.setLvid(entry.getInt("lvid_key"));
					if (entry.has("author_key")) {
						newBook.setAuthor(entry.getString("author_key"));
					} 
					if (entry.has("title_key")) {
						newBook.setTitle(entry.getString("title_key"));
					} 
					if (entry.has("cover_key")) {
						newBook.setImage(entry.getString("cover_key"));
					} 
					if (entry.has("stars")) {
						newBook.setRating((float)entry.getDouble("stars"));
					} 
					if (entry.has("desc")) {
						newBook.setDescription(entry.getString("desc"));
					} 
					if (entry.has("reader")) {
						newBook.setReader(entry.getString("reader"));
					}
					// chlist is required; its chapters decode the same way as in the chapterlist
					// branch.
					JSONArray jArray = entry.getJSONArray("chlist");
					List<JChapter> chapterList = new ArrayList<JChapter>(jArray
							.length());

					for (int i = 0; i < jArray.length(); i++) {
						JSONObject chapterObject = new JSONObject(jArray
								.getString(i));
						String title = null;
						String reader = null;
						String link = null;
						String duration = null;
						if (chapterObject.has("title")) {
							title = chapterObject.getString("title");
						}
						if (chapterObject.has("reader")) {
							reader = chapterObject.getString("reader");
						}
						if (chapterObject.has("link")) {
							link = chapterObject.getString("link");
						}
						if (chapterObject.has("duration")) {
							duration = chapterObject.getString("duration");
						}
						JChapter newChapter = new JChapter(title, reader, link,
								duration);
						chapterList.add(newChapter);
					}
					newBook.setChapters(chapterList);
					if (entry.has("reviews")) {
						newBook.setReviews(decodeReviews(entry.getJSONArray("reviews"), context));
					} else {
						// Reviews are always set, to an empty list when the message has none.
						newBook.setReviews(new ArrayList<Review>(0));
					}
					object = newBook;
				} else if (objectType.equals("ld")) {
					// Merges the server's star and purchase lists into the local database. object
					// becomes a Boolean that is true if any star or purchase was written.
					BooksDbAdapter dbHelper = new BooksDbAdapter(context);
					dbHelper.open();
					// check for star updates
					Boolean changed = false;
					if (entry.has("starlist")) {
						// Local stars are split by the sign of lvid. Positive lvids are kept by
						// lvid; the others are kept by the DRM id the adapter maps them to.
						Set<Integer> starredFree = new HashSet<Integer>();
						Set<String> starredPaid = new HashSet<String>();
						Cursor starred = dbHelper.fetchStarredBooks();
						starred.moveToFirst();
						while (! starred.isAfterLast()) {
							int lvid = starred.getInt(starred.getColumnIndexOrThrow("lvid"));
							if (lvid > 0) {
								starredFree.add(lvid);
							} else {
								starredPaid.add(dbHelper.getDRMId(lvid));
							}
							starred.moveToNext();
						}
						starred.close();
						JSONArray starredArray = entry.getJSONArray("starlist");
						// Only stars missing locally are saved. For example, local free stars {12}
						// and a server list with lvids 12 and 40 save just 40 and set changed.
						// Local stars absent from the server list are left as they are.
						for (ServerBook book : decodeBookList(starredArray, context)) {
							if (book instanceof RetailBook) {
								String drmId = ((RetailBook)book).getDRMId();
								if (! starredPaid.contains(drmId)) {
									Log.d("LibriVox", "New star for purchased book");
									book.saveAsStarredSilent();
									changed = true;
								}
							} else {
								if (! starredFree.contains(book.getLvid())) {
									Log.d("LibriVox", "New star for free book");
									book.saveAsStarredSilent();
									changed = true;						
								}
							}
						}
					}
					// check for newly purchased books
					if (entry.has("purchased")) {
						JSONArray purchasedArray = entry.getJSONArray("purchased");
						for (ServerBook book : decodeBookList(purchasedArray, context)) {
							// Each purchased entry must carry drm_id so that decodeBookList
							// returns a RetailBook for this cast. A book whose stored purchase
							// status is anything but 1 is marked purchased and saved.
							if (dbHelper.getPurchaseStatus(((RetailBook)book).getID())  != 1) {
								Log.d("LibriVox", "New purchase");
								changed = true;							
								((RetailBook)book).setPurchased(1);
								book.save(dbHelper);
							}
						}
					}
					if (entry.has("rc")) {

					}
					dbHelper.close();
					object = changed;
				} else if (objectType.equals("cl")) {
					// cl holds a single string, which is returned as it is.
					String contentLink = entry.getString("cl");
					object = contentLink;
				}
			}
		} catch (JSONException e) {
			Log.e("LibriVox",
					"Unable to parse JSON sent by server: " + e
							+ "(" + JSONString + ")");
			objectType = null;
		}
	}
	
	/**
	 * Builds a RetailBook keyed by the string in lvid_key and copies whichever optional fields are
	 * present. Returns null if lvid_key is missing. If a later field fails, the error is logged
	 * and the partly filled book is returned.
	 */
	private RetailBook decodeRetailBook(JSONObject bookObject, Context context) {
		RetailBook book = null;
		try {
			String id = bookObject.getString("lvid_key");
			book = new RetailBook(id, context.getApplicationContext());
			if (bookObject.has("drm_id")) {
				book.setDRMId(bookObject.getString("drm_id"));
			}
			if (bookObject.has("author_key")) {
				book.setAuthor(bookObject.getString("author_key"));
			} 
			if (bookObject.has("title_key")) {
				book.setTitle(bookObject.getString("title_key"));
			} 
			if (bookObject.has("reader")) {
				book.setReader(bookObject.getString("reader"));
			} 
			if (bookObject.has("cover_key")) {
				book.setCoverUrl(bookObject.getString("cover_key"));
			} 
			if (bookObject.has("thumb")) {
				book.setThumbnailUrl(bookObject.getString("thumb"));
			} 
			if (bookObject.has("desc")) {
				book.setDescription(bookObject.getString("desc"));
			}
			if (bookObject.has("stars")) {
				book.setRating((float)bookObject.getDouble("stars"));
			} 
			if (bookObject.has("price")) {
				book.setPrice(bookObject.getDouble("price"));
			} 
				if (bookObject.has("currency")) {
				book.setCurrency(bookObject.getString("currency"));
			} 
			if (bookObject.has("sample_url")) {
				book.setSampleUrl(bookObject.getString("sample_url"));
			} 
			if (bookObject.has("reviews")) {
				book.setReviews(decodeReviews(bookObject.getJSONArray("reviews"), context));
			} 
		} catch (JSONException e) {
			Log.e("LibriVox", "Error decoding retail book: " + e.getLocalizedMessage());
		}
		return book;
	}

	/**
	 * Entries with drm_id become RetailBooks; the rest become JBooks with optional fields. A
	 * JSONException stops the loop and the books decoded so far are returned, so a bad third entry
	 * gives a list of two.
	 */
	private List<ServerBook> decodeBookList(JSONArray jArray, Context context) {
		List<ServerBook> bookList = new ArrayList<ServerBook>(jArray.length());
		try {
			for (int i = 0; i < jArray.length(); i++) {
				JSONObject bookObject = new JSONObject(jArray.getString(i));
				ServerBook newBook;
				if (bookObject.has("drm_id")) {
					newBook = decodeRetailBook(bookObject, context);
				} else { 
					JBook jBook = new JBook(context);
					if (bookObject.has("author_key")) {
						jBook.setAuthor(bookObject.getString("author_key"));
					}
					if (bookObject.has("title_key")) {
						jBook.setTitle(bookObject.getString("title_key"));
					}
					if (bookObject.has("cover_key")) {
						jBook.setImage(bookObject.getString("cover_key"));
					}
					if (bookObject.has("lvid_key")) {
						jBook.setLvid(bookObject.getInt("lvid_key"));
					}
					if (bookObject.has("chtit")) {
						jBook.setChapterTitle(bookObject.getString("chtit"));
					}
					if (bookObject.has("chno")) {
						jBook.setChapterNumber(bookObject.getInt("chno"));
					}
					if (bookObject.has("stars")) {
						jBook.setRating((float)bookObject.getDouble("stars"));
					}
					if (bookObject.has("reader")) {
						jBook.setReader(bookObject.getString("reader"));
					} 
					newBook = jBook;
				}
				bookList.add(newBook);
			}
		} catch (JSONException e) {
			Log.e("LibriVox",
					"Error decoding book list from server: " + e);
		}
		return bookList;
	}
	
	/**
	 * As with book lists, a failure stops decoding and returns the reviews read before it.
	 */
	private List<Review> decodeReviews(JSONArray jReviews, Context context) {
		List<Review> reviewList = new ArrayList<Review>(jReviews.length());
		try {
			for (int i = 0; i < jReviews.length(); i++) {
				JSONObject reviewObject = jReviews.getJSONObject(i);
				Review review = new Review();
				if (reviewObject.has("stars")) {
					review.setRating((float)reviewObject.getDouble("stars"));
				}
				if (reviewObject.has("reviewer")) {
					review.setReviewerName(reviewObject.getString("reviewer"));
				}
				if (reviewObject.has("date")) {
					// date is read as milliseconds since the epoch.
					review.setDate(new Date(reviewObject.getLong("date")));
				}
				if (reviewObject.has("text")) {
					review.setText(reviewObject.getString("text"));
				}
				if (reviewObject.has("title")) {
					review.setTitle(reviewObject.getString("title"));
				}
				if (reviewObject.has("lvid")) {
					// A numeric lvid is kept as the book id and any other value as the retail id.
					// This mirrors how ClientReviewRepresentation writes the field.
					Object bookID = reviewObject.get("lvid");
					if (bookID instanceof Number) {
						review.setBookId(((Number)bookID).longValue());
					} else {
						review.setRetailId((String)bookID);
					}
				}
				reviewList.add(review);
			}
		} catch (JSONException e) {
			Log.e("LibriVox", "Unable to parse JSON for reviews");
			} 
		return reviewList;
	}

	/**
	 * Only the type "review" is supported; any other type throws UnsupportedOperationException.
	 * The review is serialised by ClientReviewRepresentation and then tagged with msg "review",
	 * the same field the decoder reads. Returns null if tagging fails.
	 */
	@Override
	public String toJSON(Object o, String type) {
		if (!"review".equals(type))
		    throw new UnsupportedOperationException();
		Review review = (Review)o;
		ClientReviewRepresentation reviewRep = new ClientReviewRepresentation(review);
		JSONObject reviewObject = reviewRep.toJSON(mContext);
		try {
			reviewObject.put("msg", "review");
		} catch (JSONException e) {
			Log.e("LibriVox",
					"Unable to convert review to JSON: " + e.getLocalizedMessage());
			return null;
		}
		return reviewObject.toString();
	}
	
	
	/**
	 * Wraps analytics data as {msg: an, an: type, ab: data} and returns the text. Returns null if
	 * building the object fails.
	 */
	public static String analyticsToJson(String data, String type) {

		JSONObject jObject = new JSONObject();
		try {
			jObject.put("msg", "an");
			jObject.put("an", type);
			jObject.put("ab", data);
		} catch (JSONException e) {
			Log.e("LibriVox",
					"Error sending analytics data: " + e.toString());
			return null;
		}
		return jObject.toString();
		
	}
	
	public String getType() {
		return objectType;
	}

	/**
	 * Cast the result according to getType(): user gives User, error gives ServerError, booklist
	 * gives List<ServerBook>, rbook gives RetailBook, chapterlist gives List<JChapter>, list gives
	 * List<String>, genrelist gives List<Genre>, bookdetails gives JBook, ld gives Boolean and cl
	 * gives String.
	 */
	@Override
	public Object fromJSON() {
		return object;
	}
	
	/**
	 * Serialises a review for upload. lvid holds the retail id when the review has one and the
	 * numeric book id otherwise, which is the split decodeReviews reads back. Returns null on a
	 * JSON error.
	 */
	class ClientReviewRepresentation implements ReviewRepresentation {
		
		private Review mReview;
		
		ClientReviewRepresentation(Review review) {
			mReview = review;
		}

		public JSONObject toJSON(Context context) {
			JSONObject jReview = new JSONObject();
			try {
				jReview.put("stars", mReview.getRating());
				jReview.put("reviewer", mReview.getReviewerName());
				jReview.put("text", mReview.getText());
				jReview.put("title", mReview.getTitle());
				String retailID = mReview.getRetailId(context);
				if (retailID != null) {
					jReview.put("lvid", retailID);
				} else {
					jReview.put("lvid", mReview.getBookId(context));
				}
			} catch (JSONException e) {
				Log.e("LibriVox", "Unable to convert review to JSON: " + e.getLocalizedMessage());
				jReview = null;
			}
			return jReview;
		}
		
	}

}
