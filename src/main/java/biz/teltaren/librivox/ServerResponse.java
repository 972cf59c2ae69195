/*
 * Decodes JSON messages from the server into typed payloads, and encodes outgoing review, rating,
 * analytics and user-list messages. The parsing constructor reads the msg field and dispatches to
 * private parsers; the payload's type follows that field. An ld message also writes to the book
 * database and default preferences. Lists whose version changed are passed to a background task
 * that fetches and stores their books. The stored context is shared by all parsers, the database,
 * the preferences and that task.
 */
package biz.teltaren.librivox;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import biz.teltaren.catalogbase.Genre;
import biz.teltaren.librivox.book.AbstractBook;
import biz.teltaren.librivox.book.BookBase;
import biz.teltaren.librivox.book.BookDatabase;
import biz.teltaren.librivox.book.BookList;
import biz.teltaren.librivox.book.Chapter2;
import biz.teltaren.librivox.book.MutableBook;
import biz.teltaren.librivox.book.OverDriveCredentials;
import biz.teltaren.librivox.book.RetailBook;
import biz.teltaren.librivox.book.Review;
import biz.teltaren.librivox.book.ReviewHolder;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServerResponse {

    /**
     * Used by every parser and database call, and read by BookUpdateTask through its owner
     * reference.
     */
    Context context;
    /**
     * Stays null when the message could not be parsed, so callers can tell a failed parse from
     * every real type.
     */
    private String messageType;
    /**
     * Its type follows messageType: null for ok, a MutableBook, a list of books, a RetailBook, a
     * list of String keys, a list of Chapter2, a list of Genre, a Boolean for ld, a String for cl,
     * a BookList, a list of BookList, OverDriveCredentials, or a TrackInfo for an error.
     */
    private Object payload;

    /**
     * Used only for encoding; messageType and payload stay null.
     */
    public ServerResponse(Context context) {
        this.context = context;
    }

    /**
     * Parses the whole message at once. Any JSONException is logged and leaves messageType null.
     * An unknown msg value throws UnsupportedOperationException to the caller instead.
     */
    public ServerResponse(String jsonString, Context context) {
        this.context = context;
        try {
            JSONObject json = new JSONObject(jsonString);
            messageType = json.getString("msg");
            switch (messageType) {
                case "ok":
                    break;
                case "bookdetails":
                    payload = parseBook(json);
                    break;
                case "booklist":
                    payload = parseBookList((JSONArray) json.get("booklist"));
                    break;
                case "rbook":
                    payload = parseRetailBook(json);
                    break;
                case "list":
                    // Each element must be a String, or the cast fails.
                    JSONArray lists = (JSONArray) json.get("list");
                    List<String> listKeys = new ArrayList<>(lists.length());
                    for (int i = 0; i < lists.length(); i++) {
                        listKeys.add((String) lists.get(i));
                    }
                    payload = listKeys;
                    break;
                case "chapterlist":
                    payload = parseChapters((JSONArray) json.get("chapterlist"));
                    break;
                case "genrelist":
                    JSONArray genreJson = (JSONArray) json.get("genrelist");
                    List<Genre> genres = new ArrayList<>(genreJson.length());
                    for (int i = 0; i < genreJson.length(); i++) {
                        // Each entry is read as a string and parsed again into an object that
                        // holds user and system names.
                        JSONObject genrePair = new JSONObject(genreJson.getString(i));
                        Genre genre = new Genre(
                                genrePair.getString("user"),
                                genrePair.getString("system")
                        );
                        genres.add(genre);
                    }
                    payload = genres;
                    break;
                case "ld":
                    // Besides reporting whether anything changed, this writes the database and
                    // preferences.
                    payload = applyServerUpdate(json);
                    break;
                case "cl":
                    payload = json.getString("cl");
                    break;
                case "userlist":
                    payload = parseUserList(json);
                    break;
                case "ulists":
                    JSONArray ulistJson = json.getJSONArray("ulists");
                    List<BookList> ulists = new ArrayList<>();
                    for (int i = 0; i < ulistJson.length(); i++) {
                        ulists.add(parseUserList(ulistJson.getJSONObject(i)));
                    }
                    payload = ulists;
                    break;
                case "user":
                    int userKey = json.getInt("user_key");
                    int tokenKey = json.getInt("token_key");
                    payload = new OverDriveCredentials(userKey, tokenKey);
                    break;
                case "error":
                    String message = json.getString("message_key");
                    String errorType = json.getString("error_key");
                    long timeOut = 0;
                    // Only a time_error carries a time value; every other error keeps a timeout of
                    // zero.
                    if ("time_error".equals(errorType)) {
                        timeOut = json.getLong("time_key");
                    }
                    // The error is packed into a TrackInfo: title holds the message key, url the
                    // error type and duration the timeout.
                    TrackInfo e = new TrackInfo();
                    e.setTitle(message);
                    e.setUrl(errorType);
                    e.setDurationMillis(timeOut);
                    payload = e;
                    break;
                default:
                    throw new UnsupportedOperationException("Unknown type sent by server: " + messageType);
            }
        } catch (JSONException e) {
            Log.e("LibriVox", "Unable to parse JSON sent by server: " + jsonString, e);
            messageType = null;
        }
    }

    /**
     * Requires lvid_key and chlist; every other field is copied only when present. A book with no
     * reviews gets an empty list rather than null, while genres stay unset when absent.
     */
    private MutableBook parseBook(JSONObject json) throws JSONException {
        MutableBook book = new MutableBook(context);
        book.setId(json.getInt("lvid_key"));
        if (json.has("author_key"))
            book.setSingleItem(json.getString("author_key"));
        if (json.has("title_key"))
            book.setTitle(json.getString("title_key"));
        if (json.has("cover_key"))
            book.setAuthor(json.getString("cover_key"));
        if (json.has("stars"))
            book.setRating((float) json.getDouble("stars"));
        if (json.has("desc"))
            book.setDescription(json.getString("desc"));
        if (json.has("reader"))
            book.setReader(json.getString("reader"));
        book.setChapters(parseChapters(json.getJSONArray("chlist")));
        if (json.has("reviews"))
            book.setReviews(parseReviews(json.getJSONArray("reviews")));
        else
            book.setReviews(new ArrayList<>(0));
        if (json.has("genres")) {
            JSONArray genreJson = json.getJSONArray("genres");
            List<String> genres = new ArrayList<>(genreJson.length());
            for (int i = 0; i < genreJson.length(); i++) {
                genres.add(genreJson.getString(i));
            }
            book.setGenres(genres);
        }
        return book;
    }

    /**
     * Returns true when a starred book had its downloads reset or a purchase was recorded.
     * User-list changes and preference writes do not affect the result.
     */
    private boolean applyServerUpdate(JSONObject json) throws JSONException {
        boolean result = false;
        BookDatabase db = new BookDatabase(context);
        db.open();
        try {
            if (json.has("starlist")) {
                Set<Integer> keepIds = new HashSet<>();
                Set<String> retailKeep = new HashSet<>();
                // Special list flag 1 is the local favourites list, which is created if missing.
                BookList favs = BookList.getOrCreateSpecial(context, db, 1);
                List<BookBase> serverFavs = favs.listItems(db, context);
                // Retail books are keyed by DRM id and others by LibriVox id, so the two kinds are
                // checked in separate sets.
                for (BookBase fav : serverFavs) {
                    if (fav instanceof RetailBook) {
                        RetailBook retailFav = (RetailBook) fav;
                        retailKeep.add(retailFav.getDrmId());
                    } else
                        keepIds.add(fav.getLibrivoxId());
                }

                JSONArray starlist = json.getJSONArray("starlist");
                List<AbstractBook> starredBooks = parseBookList(starlist);
                // Example: local favourites hold LibriVox ids 5 and 9 and the server stars 5 and
                // 12. Only book 12 has its downloads reset, and result becomes true.
                for (AbstractBook fav : starredBooks) {
                    if (fav instanceof RetailBook) {
                        RetailBook retailFav = (RetailBook) fav;
                        if (!retailKeep.contains(retailFav.getDrmId())) {
                            fav.resetDownloads();
                            result = true;
                        }
                    } else {
                        if (!keepIds.contains(fav.getLibrivoxId())) {
                            fav.resetDownloads();
                            result = true;
                        }
                    }
                }
            }

            if (json.has("purchased")) {
                JSONArray purchased = json.getJSONArray("purchased");
                List<AbstractBook> books = parseBookList(purchased);
                for (AbstractBook book : books) {
                    // Only books whose stored purchase status is not 1 are rewritten, so repeating
                    // the same update changes nothing. Purchased entries must carry drm_id, since
                    // only those parse as RetailBook.
                    if (db.getPurchaseStatusBySku(book.getSourceId()) != 1) {
                        RetailBook retailBook = (RetailBook) book;
                        retailBook.setLicenseStatus(1);
                        retailBook.saveToDatabase(db);
                        result = true;
                    }
                }
            }

            if (json.has("ulists")) {
                JSONArray userLists = json.getJSONArray("ulists");
                applyUserLists(db, userLists);
            }

            // Each setting is written only when its key is present. All of them go out in one
            // batch after the database work.
            SharedPreferences.Editor prefs = PreferenceManager.getDefaultSharedPreferences(context).edit();
            if (json.has("vfd")) {
                boolean audioAds = json.getBoolean("vfd");
                prefs.putBoolean("play_audio_ads", audioAds);
            }
            if (json.has("vfe")) {
                long adInterval = json.getLong("vfe");
                prefs.putLong("audio_ad_interval", adInterval);
            }
            if (json.has("vff")) {
                long adDelay = json.getLong("vff");
                prefs.putLong("audio_ad_delay", adDelay);
            }
            if (json.has("rad")) {
                int readerAdType = json.getInt("rad");
                prefs.putInt("prad", readerAdType);
            }
            if (json.has("adt")) {
                boolean admobPreferText = json.getBoolean("adt");
                prefs.putBoolean("biz.teltaren.librivox.admob.prefer_text", admobPreferText);
            }
            prefs.apply();
        } finally {
            // Runs even when a JSONException escapes midway; the exception still reaches the
            // constructor, which logs it.
            db.close();
        }
        return result;
    }

    /**
     * Merges server lists into the database. Only lists that are new locally or whose version
     * differs are queued for fetching their books.
     */
    private void applyUserLists(BookDatabase db, JSONArray userLists) throws JSONException {
        List<BookList> updatedLists = new ArrayList<>();
        for (int i = 0; i < userLists.length(); i++) {
            JSONObject jsList = userLists.getJSONObject(i);
            BookList list = parseUserList(jsList);
            // A deleted list is written as is, and its books are never fetched.
            if (list.isDeleted())
                list.writeToDb(db);
            else {
                BookList dbList;
                // Non-zero flags mark a special list, which is matched locally by flags rather
                // than by key.
                if (list.getFlags() != 0) {
                    dbList = BookList.findSpecial(db, list.getFlags());
                    // Example: the server sends flags 1 with key A, but the local special list has
                    // key B. The incoming list takes key B, so no second special list is created.
                    if (dbList != null && (!list.getId().equals(dbList.getId()))) {
                        // the local special list already has its own key, so keep that key
                        list.setKey(dbList.getId());
                    }
                } else
                    dbList = BookList.findByKey(db, list.getId());

                // Any difference in version, older or newer, rewrites the list. Equal versions
                // skip both the write and the fetch.
                if (dbList == null || dbList.getLastUpdate() != list.getLastUpdate()) {
                    list.writeToDb(db);
                    updatedLists.add(list);
                }
            }
        }
        // All changed lists are fetched in a single background task, and no task starts when
        // nothing changed.
        if (!updatedLists.isEmpty())
            saveInBackground(updatedLists);
    }

    private void saveInBackground(List<BookList> updatedLists) {
        // The task keeps this response so it can reuse its context.
        new BookUpdateTask(this).execute(updatedLists.toArray(new BookList[updatedLists.size()]));
    }

    /**
     * Only lvid_key is required. If it is missing, the result is null. A later JSON error returns
     * the book with the fields read up to that point.
     */
    private RetailBook parseRetailBook(JSONObject json) {
        RetailBook book = null;
        try {
            String id = json.getString("lvid_key");
            // The application context keeps the book from holding a shorter-lived context such as
            // an activity.
            book = new RetailBook(id, context.getApplicationContext());
            if (json.has("drm_id"))
                book.setDrmId(json.getString("drm_id"));
            if (json.has("author_key"))
                book.setSingleItem(json.getString("author_key"));
            if (json.has("title_key"))
                book.setTitle(json.getString("title_key"));
            if (json.has("reader"))
                book.setReader(json.getString("reader"));
            if (json.has("cover_key"))
                book.setCoverUrl(json.getString("cover_key"));
            if (json.has("thumb"))
                book.setThumbnailUrl(json.getString("thumb"));
            if (json.has("desc"))
                book.setDescription(json.getString("desc"));
            if (json.has("stars"))
                book.setRating((float) json.getDouble("stars"));
            if (json.has("price"))
                book.setPrice(json.getDouble("price"));
            if (json.has("currency"))
                book.setFormat(json.getString("currency"));
            if (json.has("sample_url"))
                book.setSampleUrl(json.getString("sample_url"));
            if (json.has("reviews"))
                book.setReviews(parseReviews(json.getJSONArray("reviews")));
        } catch (JSONException e) {
            Log.e("LibriVox", "Error decoding retail book", e);
        }
        return book;
    }

    /**
     * Entries with drm_id become RetailBook and all others become MutableBook; retail entries that
     * came back null are skipped. A JSON error stops the loop and returns the books parsed so far.
     */
    private List parseBookList(JSONArray jsonBooks) {
        List<AbstractBook> books = new ArrayList<>(jsonBooks.length());

        try {
            for (int i = 0; i < jsonBooks.length(); i++) {
                // Each element is read as a string and parsed again into an object.
                JSONObject jsBook = new JSONObject(jsonBooks.getString(i));
                AbstractBook book = null;
                if (jsBook.has("drm_id"))
                    book = parseRetailBook(jsBook);
                else {
                    MutableBook lvBook = new MutableBook(context);
                    if (jsBook.has("author_key"))
                        lvBook.setSingleItem(jsBook.getString("author_key"));
                    if (jsBook.has("title_key"))
                        lvBook.setTitle(jsBook.getString("title_key"));
                    if (jsBook.has("cover_key"))
                        lvBook.setAuthor(jsBook.getString("cover_key"));
                    if (jsBook.has("lvid_key"))
                        lvBook.setId(jsBook.getInt("lvid_key"));
                    if (jsBook.has("chtit"))
                        lvBook.setUrl(jsBook.getString("chtit"));
                    if (jsBook.has("chno"))
                        lvBook.setVolume(jsBook.getInt("chno"));
                    if (jsBook.has("stars"))
                        lvBook.setRating((float) jsBook.getDouble("stars"));
                    if (jsBook.has("reader"))
                        lvBook.setReader(jsBook.getString("reader"));
                    book = lvBook;
                }
                if (book != null)
                    books.add(book);
            }
        } catch (JSONException e) {
            Log.e("LibriVox", "Error decoding book list from server", e);
        }
        return books;
    }

    /**
     * Fields missing from an entry stay unset. A JSON error returns the reviews parsed up to that
     * point.
     */
    private List<Review> parseReviews(JSONArray jsonReviews) {
        List<Review> reviews = new ArrayList<>(jsonReviews.length());
        try {
            for (int i = 0; i < jsonReviews.length(); i++) {
                JSONObject jsBook = jsonReviews.getJSONObject(i);
                Review book = new Review();
                if (jsBook.has("id"))
                    book.setTitle(jsBook.getString("id"));
                if (jsBook.has("stars"))
                    book.setRating((float) jsBook.getDouble("stars"));
                if (jsBook.has("reviewer"))
                    book.setText(jsBook.getString("reviewer"));
                if (jsBook.has("date"))
                    book.setDate(new Date(jsBook.getLong("date")));
                if (jsBook.has("text"))
                    book.setAuthor(jsBook.getString("text"));
                if (jsBook.has("title"))
                    book.setReviewer(jsBook.getString("title"));
                // A numeric lvid is a LibriVox book id, and any other value is taken as a retail
                // id string. For example, 42 becomes book id 42L, while a string id is stored as
                // the retail id.
                if (jsBook.has("lvid")) {
                    Object id = jsBook.get("lvid");
                    if (id instanceof Number)
                        book.setBookId(((Number) id).longValue());
                    else
                        book.setBookRetailId((String) id);
                }
                reviews.add(book);
            }
        } catch (JSONException e) {
            Log.e("LibriVox", "Unable to parse JSON for reviews", e);
        }
        return reviews;
    }

    /**
     * Absent string fields become null, start becomes 0, and vol and alt become null. Unlike the
     * other list parsers, JSON errors go to the caller.
     */
    private List parseChapters(JSONArray jsonBooks) throws JSONException {
        List<Chapter2> chapters = new ArrayList<>(jsonBooks.length());
        for (int i = 0; i < jsonBooks.length(); i++) {
            JSONObject jsBook = new JSONObject(jsonBooks.getString(i));
            String title = jsBook.has("title") ? jsBook.getString("title") : null;
            String author = jsBook.has("author") ? jsBook.getString("author") : null;
            String reader = jsBook.has("reader") ? jsBook.getString("reader") : null;
            String link = jsBook.has("link") ? jsBook.getString("link") : null;
            String duration = jsBook.has("duration") ? jsBook.getString("duration") : null;
            long start = 0;
            if (jsBook.has("strt"))
                start = jsBook.getLong("strt");
            Integer vol = null;
            if (jsBook.has("vol"))
                vol = jsBook.getInt("vol");
            String alt = null;
            if (jsBook.has("alt"))
                alt = jsBook.getString("alt");
            Chapter2 c2 = new Chapter2(title, author, reader, link, duration, start, vol, alt);
            chapters.add(c2);
        }
        return chapters;
    }

    /**
     * Only review and reviewrating are supported; any other type throws. Either way, a JSON
     * failure returns null.
     */
    public String toJson(Object object, String msgType) {
        JSONObject msg = null;
        if ("review".equals(msgType)) {
            Review reviewObject = (Review) object;
            msg = new ReviewJsonWriter(this, reviewObject).toJson(context);
            try {
                msg.put("msg", "review");
            } catch (JSONException e) {
                Log.e("LibriVox", "Unable to convert review to JSON", e);
                return null;
            }
        } else if ("reviewrating".equals(msgType)) {
            ReviewHolder rating = (ReviewHolder) object;
            msg = new JSONObject();
            try {
                msg.put("msg", "reviewrating");
                msg.put("bookid", rating.getReview().resolveBookId(context));
                msg.put("reviewid", rating.getReview().getTitle());
                // The holder's position is sent as the rating value.
                msg.put("rating", rating.getPosition());
            } catch (JSONException e) {
                Log.e("LibriVox", "Unable to convert review rating to JSON", e);
                return null;
            }

        } else
            throw new UnsupportedOperationException();

        return msg == null ? null : msg.toString();
    }

    /**
     * Static because it needs no context or parsed state. Returns null if building fails.
     */
    public static String analyticsJson(String id, String name, String buildVersion, String version, String deviceName) {
        JSONObject json = new JSONObject();
        try {
            json.put("msg", "an");
            json.put("an", name);
            json.put("ab", id);
            json.put("ver", buildVersion);
            json.put("av", version);
            json.put("dev", deviceName);
        } catch (JSONException e) {
            Log.e("LibriVox", "Error sending analytics data", e);
            return null;
        }
        return json.toString();
    }

    /**
     * A deleted list carries only its key and the deleted flag. Others carry name, version, public
     * flag, flags and the source ids of their items in list order, under the keys parseUserList
     * reads.
     */
    public static String userListToJson(BookList bookList, Context context) {
        try {
            JSONObject json = new JSONObject();
            json.put("msg", "userlist");
            json.put("key", bookList.getId());
            if (bookList.isDeleted()) {
                json.put("deleted", true);
            } else {
                json.put("name", bookList.getName());
                json.put("ver", bookList.getLastUpdate());
                json.put("pub", bookList.isFavorite());
                json.put("flags", bookList.getFlags());
                List<BookBase> books = bookList.getItems(context);
                JSONArray jsonBooks = new JSONArray();
                for (BookBase book : books) {
                    jsonBooks.put(book.getSourceId());
                }
                json.put("books", jsonBooks);
            }
            return json.toString();
        } catch (JSONException e) {
            Log.e("LibriVox", "Error generating JSON for BookList", e);
            return null;
        }
    }

    /**
     * key is always required. For a list that is not deleted, name, ver, pub and flags are also
     * required and owner is optional.
     */
    private BookList parseUserList(JSONObject json) throws JSONException {
        BookList bookList = new BookList(json.getString("key"));
        // A deleted value of false falls through to the full parse.
        if (json.has("deleted") && json.getBoolean("deleted"))
            bookList.markDeleted();
        else {
            bookList.setId(json.getString("name"));
            if (json.has("owner"))
                bookList.setCreator(json.getString("owner"));
            bookList.setLastUpdate(json.getLong("ver"));
            bookList.setFavorite(json.getBoolean("pub"));
            bookList.setFlags(json.getInt("flags"));
        }
        return bookList;
    }

    public String getMessageType() {
        return messageType;
    }

    public Object getPayload() {
        return payload;
    }
}
