/*
 * Client-side catalog that turns app actions into calls on one shared static server client and
 * checks each reply's code before casting its body to the expected type. Book lists come either
 * from the server or from the local BookDatabase, and loadBooks routes a CatalogRequest type
 * number to the matching loader while isPaged tells callers which of those types accept an offset.
 * Calls that send a body pass 1 as the third request argument and the rest pass 0. Writes that
 * change server state clear the related ObjectCache entries. A mismatched reply code is reported
 * through a return value such as null, -1, false or an empty list, or only logged, rather than
 * thrown.
 */
package biz.teltaren.librivox;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.firebase.crash.FirebaseCrash;

import biz.teltaren.catalogbase.BookSource;
import biz.teltaren.catalogbase.CatalogEntry;
import biz.teltaren.catalogbase.CatalogRequest;
import biz.teltaren.catalogbase.NamedEntry;
import biz.teltaren.librivox.book.BookBase;
import biz.teltaren.librivox.book.BookDatabase;
import biz.teltaren.librivox.book.BookList;
import biz.teltaren.librivox.book.MutableBook;
import biz.teltaren.librivox.book.RetailBook;
import biz.teltaren.librivox.book.Review;
import biz.teltaren.librivox.book.ReviewHolder;
import biz.teltaren.librivox.support.StringMatcher;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Semaphore;

public class BookCatalog implements BookSource {

    /**
     * A single fair permit shared across instances: one holder at a time, with waiting threads
     * served in arrival order.
     */
    static final Semaphore requestLock = new Semaphore(1, true);
    /**
     * When true, sendErrorReport skips Firebase crash reporting but still posts the report to the
     * server.
     */
    private static boolean crashReportingDisabled = false;
    /**
     * Shared by every instance; the first constructor call creates it and later instances reuse
     * it, so ServerApi keeps whichever catalog came first.
     */
    static ServerClient server;
    static long lastStartupTime = 0L;
    Context context;

    /**
     * Constructor, sets context for database calls.
     *
     * @param c Application or activity context.
     */
    public BookCatalog(Context c) {
        context = c;
        if (server == null) {
            server = new ServerApi(this);
        }
    }

    /**
     * Posts the passed google id token to the server.
     *
     * @param gToken Google id token.
     * @return 0 on success, -1 otherwise.
     */
    public int updateGid(String gToken) {
        // The token travels as a header instead of in the parameter string; success is signalled
        // by the code "user", not "ok".
        Map<String, String> headers = Collections.singletonMap("X-GTOKEN", gToken);
        ServerResponse2 resp =
                server.request("updatev3gid", null, 0, null, false, headers);
        if (!"user".equals(resp.code)) {
            return -1;
        }
        return 0;
    }

    /**
     * Sends a payment confirmation to the server and fetches the
     * metadata of the purchased book.
     *
     * @param token Payment token.
     * @param sku   Item sku.
     * @return 0 on success, -1 otherwise.
     */
    int confirmPayment(String token, String sku) {
        int res = 0;
        String param = "sku=" + sku;
        // The payment token is sent as the request body; on "cl" the reply body is a string handed
        // to the local retail book so it can fetch its metadata.
        ServerResponse2 body = server.request("pay", param, 1, token, false);
        if ("cl".equals(body.code)) {
            RetailBook rb = RetailBook.loadByRetailId(sku, context);
            // The server has accepted the payment at this point, yet a missing local book still
            // makes the result -1.
            if (rb == null) {
                reportMessage("Failed to lookup book " + sku, "paymentConfirmation");
                Log.e("LibriVox", "Couldn't look up book for payment confirmation");
                res = -1;
            } else {
                rb.fetchMetadata((String) body.body);
            }
        } else {
            reportMessage("Failed to send payment info to server " + body.code, "paymentConfirmation");
            res = -1;
        }
        return res;
    }

    /**
     * Gets the url for non-public domain books.
     *
     * @param book The book to fetch the url for
     * @return 0 on success, -1 otherwise.
     */
    public int fetchPaidUrl(RetailBook book) {
        // The sku sent is the book's DRM id, and a "cl" reply body is passed to fetchMetadata just
        // as in confirmPayment.
        String param = "sku=" + book.getDrmId();
        ServerResponse2 body = server.request("getpaid", param, 0, null, false);
        int res = 0;
        if ("cl".equals(body.code)) {
            book.fetchMetadata((String) body.body);
        } else {
            Log.e("LibriVox", "Failed to get metadata URL for "+book.getTitle());
            res = -1;
        }
        return res;
    }

    public void likeBook(BookBase b) {
        if (ActivityManager.isUserAMonkey()) { // Don't send recommendations during UI tests
            return;
        }

        // Try and like book on recommendations server
        String param;
        // Books for which isFavorite is true are liked by LibriVox id; any other book is liked as
        // a retail item, with its sku looked up from the LibriVox id in the local database.
        if (b.isFavorite()) {
            param = "book=" + b.getLibrivoxId();
            server.request("like", param, 0, null, false);
        } else {
            BookDatabase db = new BookDatabase(context);
            db.open();
            try {
                param = "sku=" + db.getSkuByLvid(b.getLibrivoxId());
                server.request("likeretail", param, 0, null, false);
            } finally {
                // Closing in finally releases the database even if the lookup or the request
                // throws.
                db.close();
            }
        }
    }

    public void starBook(BookBase b) {
        // No request is made during UI test runs or for books where isFavorite is false.
        if (ActivityManager.isUserAMonkey() || !b.isFavorite()) {
            return;
        }
        // Post star to recommendations server
        String param = "book=" + b.getLibrivoxId();
        server.request("star", param, 0, null, false);
        // Reset recommendations cache
        ObjectCache objectCache = new ObjectCache(context);
        // Both recommendation lists are dropped so the next load fetches them again and reflects
        // the new star.
        objectCache.remove("/getrecs");
        objectCache.remove("/getretail");
        // TODO: check for errors
    }

    public void unstarBook(BookBase b) {
        // Same guards as starBook, but unlike starBook no cache entries are cleared afterwards.
        if (ActivityManager.isUserAMonkey() || !b.isFavorite()) {
            return;
        }
        // Remove star from recommendations server
        String param = "book=" + b.getLibrivoxId();
        server.request("unstar", param, 0, null, false);
        // TODO: check for errors
    }

    public int postReview(Review r) {
        if (ActivityManager.isUserAMonkey()) { // Don't send recommendations during UI tests
            return -1;
        }

        // Post review to recommendations server
        ServerResponse b = new ServerResponse(context);
        // The review is serialised with the tag "review" and sent as the request body.
        String t = b.toJson(r, "review");
        ServerResponse2 resp = server.request("postReview", null, 1, t, false);
        // -1 covers both UI test runs and any reply code other than "ok".
        if (!"ok".equals(resp.code)) {
            return -1;
        }
        // Reset book details cache, so the details loaded next hold the review
        new ObjectCache(context).remove("/getbookdetails");
        return 0;
    }

    /**
     * Runs postReviewRating on an AsyncTask; its return code is dropped.
     */
    void postReviewRatingInBackground(ReviewHolder r) {
        (new ReviewRatingTask(this, r)).execute();
    }

    public int postReviewRating(ReviewHolder r) {
        if (ActivityManager.isUserAMonkey()) { // Don't send recommendations during UI tests
            return -1;
        }

        // Post review rating to recommendations server
        ServerResponse b = new ServerResponse(context);
        String t = b.toJson(r, "reviewrating");
        ServerResponse2 resp = server.request("rateReview", null, 1, t, false);
        if ("ok".equals(resp.code)) {
            return 0;
        } else {
            Log.w("LibriVox", "Error " + resp.code + " posting review rating.");
        }
        return -1;
    }

    /**
     * Static entry point usable without an instance: logs locally first, then builds a catalog on
     * the application context and sends the report on a background task.
     */
    static void reportError(Throwable t, String message, String tag) {
        Log.e("LibriVox", message, t);
        new BookCatalog(LibriVoxApplication.getAppContext()).reportErrorAsync(message, t, tag);
    }

    void reportMessage(String message, String tag) {
        reportErrorAsync(message, null, tag);
    }

    public void reportErrorAsync(String message, Throwable t, String tag) {
        // Wrapping the message gives sendErrorReport a throwable, so the report carries a stack
        // trace that starts in this method.
        if (t == null) {
            t = new Exception(message);
        }
        ErrorReportTask errorTask = new ErrorReportTask(this, message, t, tag);
        errorTask.execute();
    }

    /**
     * Sends on the calling thread with no message, so the report text is built from the throwable
     * alone.
     */
    public int reportException(Throwable t, String tag) {
        return sendErrorReport(null, t, tag);
    }

    /**
     * Reports to Firebase Crash unless disabled, then posts analytics JSON to the server either
     * way; the result is 0 only when the server answers "ok", and the Firebase step does not
     * affect it.
     */
    final int sendErrorReport(String message, Throwable t, String tag) {
        int res = 0;
        if (!crashReportingDisabled) {
            FirebaseCrash.log(tag);
            if (t != null) {
                FirebaseCrash.log(message);
                FirebaseCrash.report(t);
            } else {
                FirebaseCrash.report(new Exception(message));
            }
        }
        String text = "";
        if (message != null) {
            text = message;
        }
        // Example: message "Load failed" with an IOException "timeout" gives "Load
        // failed\ntimeout\n" followed by the printed trace, whose first line is
        // "java.io.IOException: timeout".
        if (t != null) {
            if (message != null) {
                text += "\n";
            }
            StringWriter traceWriter = new StringWriter();
            t.printStackTrace(new PrintWriter(traceWriter));
            String stackTrace = traceWriter.toString();
            text += t.getLocalizedMessage() + "\n" + stackTrace;
        }
        String version = "";
        // If the package can't be found, version stays empty and the report is still sent.
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("LibriVox", "Unable to get app version", e);
        }

        String analyticsJson = ServerResponse.analyticsJson(text, tag, version, Build.VERSION.RELEASE, getDeviceName());
        ServerResponse2 body = server.request("postAnalytics", null, 1, analyticsJson, false);
        if (!"ok".equals(body.code)) {
            res = -1;
        }
        return res;
    }

    public boolean setName(String name) {
        // The null check runs before the UI test check, so even test runs throw on null.
        if (name == null) {
            throw new UnsupportedOperationException("Name can not be set to null");
        }

        if (ActivityManager.isUserAMonkey()) { // Don't send recommendations during UI tests
            return false;
        }
        String param;
        try {
            // UTF-8 is always supported by the Java platform, so this checked exception is only
            // rethrown unchecked.
            param = "nm=" + URLEncoder.encode(name, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }

        ServerResponse2 b = server.request("setnm", param, 0, null, false);
        if ("ok".equals(b.code)) {
            return true;
        } else {
            return false;
        }
    }

    // Builds a readable device name from manufacturer and model
    private static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // The test is case-sensitive; e.g. manufacturer "xyz" with model "xyz 5" gives "Xyz 5",
        // while model "A1" gives "Xyz A1".
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    /**
     * Uppercases only the first character and leaves the rest; null or empty input gives an empty
     * string.
     */
    private static String capitalize(String s) {
        if (s == null || s.isEmpty()) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }

    public static void runStartupCheck(Context c) {
        StartupTask startup = new StartupTask(c);
        // The thread pool executor lets this check run alongside other AsyncTasks rather than
        // queuing behind them on the default serial executor.
        startup.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    final boolean loadStartupFlag() {
        boolean res = false;
        ServerResponse2 b = server.request("startup", null, 0, null, false);
        if (!"ld".equals(b.code)) {
            Log.e("LibriVox", "Error receiving startup data");
        } else {
            // An "ld" reply carries a Boolean body; any other code is logged and gives false.
            res = (Boolean) b.body;
        }
        return res;
    }

    private List loadBookList(int offset, int type, String query) {
        String param = "", command;
        // These are internal list types, not CatalogRequest types: 0 getrecs, 1 newbooks, 2
        // search, 3 getretail; any other value throws.
        switch (type) {
            case 0:
                command = "getrecs";
                break;
            case 1:
                command = "newbooks";
                break;
            case 2:
                // A null or empty query returns null without sending a request.
                if (query != null && !"".equals(query)) {
                    command = "search";
                    try {
                        // The trailing & lets the shared limit and offset parameters follow.
                        param = "query=" + URLEncoder.encode(query, "UTF-8") + "&";
                    } catch (UnsupportedEncodingException e) {
                        throw new RuntimeException(e);
                    }
                } else {
                    return null;
                }
                break;
            case 3:
                command = "getretail";
                break;
            default:
                throw new UnsupportedOperationException("Unknown search type " + type);
        }
        // Page size is fixed at 40; e.g. a search for "war" at offset 80 sends
        // "query=war&limit=40&offset=80" plus any language parameter.
        param = param + "limit=" + 40 + "&offset=" + offset + getLanguageParam();
        ServerResponse2 b = server.request(command, param, 0, null, true);
        List result = null;
        if ("booklist".equals(b.code)) {
            result = (ArrayList) b.body;
        }
        return result;
    }

    /**
     * Loads full metadata for one book.
     *
     * @param librivoxId The LibriVox id of the book.
     * @return The book.
     */
    MutableBook getBook(int librivoxId) {
        // Uses the same "booklist" reply as list loads and takes its first element; an empty list
        // or any other code gives null.
        String p = "book=" + librivoxId;
        ServerResponse2 body = server.request("getbook", p, 0, null, true);
        MutableBook res = null;
        if ("booklist".equals(body.code)) {
            List l = (List) body.body;
            if (l.size() >= 1) {
                res = (MutableBook) l.get(0);
            }
        }
        return res;
    }

    @Override
    public List searchBooks(String query, int offset) {
        String param;
        try {
            // This searches authors: the query must not be null, and each returned name becomes a
            // NamedEntry with the name passed for both constructor arguments.
            param = "query=" + URLEncoder.encode(query, "UTF-8") + "&limit=" + 40 + "&offset=" + offset + getLanguageParam();
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }

        ServerResponse2 b = server.request("searchauthors", param, 0, null, true);
        List<NamedEntry> res = null;
        if ("list".equals(b.code)) {
            List<String> authors = (ArrayList<String>) b.body;
            res = new ArrayList<>(authors.size());
            for (String author: authors) {
                res.add(new NamedEntry(author, author));
            }
        }
        return res;
    }

    public List getBooksForAuthor(String key) {
        // A null key gives an empty list, while a failed request gives null, so callers have to
        // handle both.
        if (key == null) {
            Log.e("LibriVox", "getBooksForAuthor called with no author specified.");
            return new ArrayList(0);
        } else {
            String p;
            try {
                p = "author=" + URLEncoder.encode(key, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                throw new RuntimeException(e);
            }
            // No limit or offset is sent; isPaged reports types 5 and 10 as unpaged to match.
            p += getLanguageParam();
            ServerResponse2 body = server.request("loadauthor", p, 0, null, true);
            ArrayList res = null;
            if ("booklist".equals(body.code)) {
                res = (ArrayList) body.body;
            }
            return res;
        }
    }

    public List getBooksForReader(String name) {
        // Same null and failure handling as getBooksForAuthor.
        if (name == null) {
            Log.e("LibriVox", "getBooksForReader called with no reader specified.");
            return new ArrayList(0);
        } else {
            String p;
            try {
                p = "reader=" + URLEncoder.encode(name, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                throw new RuntimeException(e);
            }
            p += getLanguageParam();
            ServerResponse2 body = server.request("loadreader", p, 0, null, true);
            ArrayList result = null;
            if ("booklist".equals(body.code)) {
                result = (ArrayList) body.body;
            }
            return result;
        }
    }

    /**
     * Gets a list of books in a genre.
     *
     * @param genre  The genre to look up.
     * @param offset The starting offset in the full list.
     * @param limit  The maximum number of books to return.
     * @return The list of books.
     */
    public List getBooksForGenre(String genre, int offset, int limit) {
        String param;
        if (genre == null) {
            Log.e("LibriVox", "getBooksForGenre called with no genre specified.");
            return new ArrayList(0);
        } else {
            try {
                // Unlike the other list loaders, the page size comes from the caller; loadBooks
                // passes 40.
                param = "genre=" + URLEncoder.encode(genre, "UTF-8") + "&limit=" + limit + "&offset=" + offset;
            } catch (UnsupportedEncodingException e) {
                throw new RuntimeException(e);
            }
            param += getLanguageParam();
            ServerResponse2 body = server.request("getgenre", param, 0, null, true);
            ArrayList result = null;
            if ("booklist".equals(body.code)) {
                result = (ArrayList) body.body;
            }
            return result;
        }
    }

    /**
     * Loads details for a book, including chapters from
     * the server.  Chapters are saved directly into the
     * database.
     *
     * @param librivoxId The LibriVox id of the book.
     * @return The number of chapters loaded.
     */
    public int loadBookDetails(int librivoxId) {
        // The returned book and its chapters are saved to the local database before the chapter
        // count is returned; -1 means the reply was not "bookdetails" and nothing was saved.
        String p = "book=" + librivoxId;
        ServerResponse2 body = server.request("getbookdetails", p, 0, null, true);
        int res = -1;
        if ("bookdetails".equals(body.code)) {
            MutableBook b = (MutableBook) body.body;
            BookDatabase db = new BookDatabase(context);
            db.open();
            try {
                b.saveToDatabase(db);
            } finally {
                db.close();
            }
            res = b.getChapterCount();
        }
        return res;
    }

    public RetailBook getRetailBook(String sku) {
        String p = "sku=" + sku;
        ServerResponse2 body = server.request("getretailbook", p, 0, null, true);
        RetailBook result = null;
        // Any code other than "rbook" is logged and gives null.
        if ("rbook".equals(body.code)) {
            result = (RetailBook) body.body;
        } else {
            Log.e("LibriVox", "Failed to load details for retail book " + sku + " from server");
        }
        return result;
    }

    public List getSimilarBooks(BookBase book, int offset, int limit) {
        ArrayList result;
        if (book == null) {
            Log.e("LibriVox", "GetSimilar called with null book");
            return new ArrayList(0);
        } else {
            String p;
            // Retail books are identified by their source id sent as sku, all others by LibriVox
            // id.
            if (book instanceof RetailBook) {
                p = "sku=" + book.getSourceId() +
                        "&offset=" + offset + "&limit=" + limit;
            } else {
                p = "book=" + book.getLibrivoxId() +
                        "&offset=" + offset + "&limit=" + limit;
            }
            ServerResponse2 b = server.request("getsimilar", p, 0, null, true);
            result = null;
            if ("booklist".equals(b.code)) {
                result = (ArrayList) b.body;
            }
            return result;
        }
    }

    @Override
    public List fetchSimilar(String query, int offset) {
        // Loads the genre list rather than similar books, sending the system language together
        // with the chosen content languages.
        String param = "syslang=" + Locale.getDefault().getLanguage();
        param += getLanguageParam();
        ServerResponse2 b = server.request("getgenres", param, 0, null, true);
        List result = null;
        if ("genrelist".equals(b.code)) {
            result = (ArrayList) b.body;
        }
        return result;
    }

    @Override
    public List fetchPage(String query, int pageOffset) { // Get user lists
        // Local matching lists come first, then server lists whose ids are not already local.
        List<CatalogEntry> localMatches = getLocalBooksMatching(query);
        List<CatalogEntry> userLists;
        // A full page of 40 local matches is returned without querying the server.
        if (localMatches.size() >= pageOffset+40) {
            return localMatches.subList(pageOffset, pageOffset + 40);
        } else if (localMatches.size() > pageOffset) {
            // A partial page of local matches is topped up below, so the page can hold more than
            // 40 entries.
            userLists =  localMatches.subList(pageOffset, localMatches.size());
        } else {
            userLists = new ArrayList<>();
        }

        // Exclude server lists that are already local
        Set<String> localIds = new HashSet<>(localMatches.size());
        // Ids are collected from every local match, not only this page, so a list stored locally
        // never reappears from the server.
        for (CatalogEntry local: localMatches) {
            localIds.add(local.getId());
        }

        int websOffset = pageOffset - localMatches.size();
        // Rounds the remaining offset up to a multiple of 40 and clamps negatives to 0; e.g. with
        // 25 local matches, pageOffset 0 gives -25 and then 0, pageOffset 40 gives 15 and then 40,
        // and pageOffset 100 gives 75 and then 80.
        websOffset = Math.max(0, ((websOffset + 40 - 1) / 40) * 40);
        List<CatalogEntry> serverMatches = getUserLists(query, websOffset);
        // Inside this loop the name server refers to the entry, not the static client.
        for (CatalogEntry server: serverMatches) {
            if (!localIds.contains(server.getId())) {
                userLists.add(server);
            }
        }
        return userLists;
    }

    private List<CatalogEntry> getLocalBooksMatching(String query) {
        BookDatabase db = new BookDatabase(context);
        db.open();
        Cursor cursor = null;
        try {
            // Reads every list returned by getRecentLists(0) and keeps those whose name matches
            // the query; the cursor and database are closed in finally even if reading fails.
            cursor = db.getRecentLists(0);
            List<CatalogEntry> localLists = new ArrayList<>(cursor.getCount());
            cursor.moveToFirst();
            // On an empty cursor isAfterLast is already true, so the loop body never runs.
            while (!cursor.isAfterLast()) {
                BookList item = new BookList(cursor);
                if (StringMatcher.matches(item.getName(), query)) {
                    localLists.add(item);
                }
                cursor.moveToNext();
            }
            return localLists;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            db.close();
        }
    }

    private List getUserLists(String query, int offset) {
        String params = "limit=" + 40 +
                "&offset=" + offset + getLanguageParam();
        // The query is appended only when it is non-empty; otherwise lists are requested without a
        // filter.
        if (query != null && !"".equals(query)) {
            try {
                params +=  "&query=" + URLEncoder.encode(query, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                throw new RuntimeException(e);
            }
        }
        ServerResponse2 b = server.request("srchlsts", params, 0, null, true);
        List result;
        // A failed reply gives an empty list rather than null, so fetchPage can iterate it
        // directly.
        if ("ulists".equals(b.code)) {
            result = (List) b.body;
        } else {
            Log.e("LibriVox", "Unexpected response " + b.code + " for user list request ");
            result = Collections.emptyList();
        }
        return result;
    }

    private List getListBooks(CatalogRequest listReq) {
        // Asks the server only when getLocalListBooks returns null, which it does when the list
        // can't be read locally.
        List localListBooks = getLocalListBooks(listReq);
        if (localListBooks != null) {
            return localListBooks;
        } else {
            return getBooksForUserList(listReq.getMachineType());
        }
    }

    public List getBooksForUserList(String id) {
        // A null id throws; any reply other than "booklist" gives null.
        if (id == null) {
            throw new UnsupportedOperationException("getBooksForUserListFromServer called with null key");
        }
        String demoParam = "key=" + id;
        ServerResponse2 body = server.request("getlist", demoParam, 0, null, true);
        if ("booklist".equals(body.code)) {
            return (ArrayList) body.body;
        }
        return null;
    }

    public void postBookList(BookList userList) {
        String json = ServerResponse.userListToJson(userList, context);
        ServerResponse2 response = server.request("postlist", null, 1, json, false);

        // A failed post is only logged; the caller gets no result, and the cache entries below are
        // cleared either way.
        if (!"ok".equals(response.code)) {
            Log.e("LibriVox", "Error posting BookList: " + response.body);
        }
        // Stored searches and copies of lists no longer match the server
        ObjectCache objectCache = new ObjectCache(context);
        objectCache.remove("/srchlsts");
        objectCache.remove("/getlist");
    }

    public void likeBookList(String _id) {
        BookDatabase db = new BookDatabase(context);
        db.open();
        try {
            if (db.isListPresent(_id)) {
                // Skip lists that are already in the local database
                return;
            }
        } finally {
            // The database is closed in finally, so it is also released on the early return and is
            // not held open during the request.
            db.close();
        }

        String param = "key=" + _id;
        ServerResponse2 body = server.request("lklst", param, 0, null, false);

        if (!"ok".equals(body.code)) {
            Log.e("LibriVox", "Error liking BookList: " + body.body);
        }
    }

    /**
     * Returns the input with escape codes for parens, apostrophes and
     * exclamation marks as literal characters.
     *
     * @param s The string to clean up
     * @return The unescaped string
     */
    final String unescapeUrl(String s) {
        // Only these four escapes are decoded; e.g. "%28Vol.%201%29" becomes "(Vol.%201)".
        String result = s.replace("%28", "(");
        result = result.replace("%29", ")");
        result = result.replace("%27", "'");
        result = result.replace("%21", "!");
        return result;
    }

    @Override
    public List loadBooks(CatalogRequest req, int offset) {
        List<BookBase> result;
        // Types 0, 1, 7 and 11 read only the local database; 2, 3, 4, 6, 8 and 9 are server lists
        // paged by offset; 5 and 10 take no offset; 12 tries the local copy and then the server.
        // These groups mirror isPaged.
        switch (req.getType()) {
            case 0:
            case 1:
            case 7:
            case 11:
                result = getLocalListBooks(req);
                break;
            case 2:
                // Request types and loadBookList types differ: request 2 maps to 0 (getrecs), 6 to
                // 1 (newbooks), 3 to 3 (getretail) and 8 to 2 (search).
                result = loadBookList(offset, 0, null);
                break;
            case 6:
                result = loadBookList(offset, 1, null);
                break;
            case 3:
                result = loadBookList(offset, 3, null);
                break;
            case 4:
                result = getBooksForGenre(req.getMachineType(), offset, 40);
                break;
            case 5:
                result = getBooksForAuthor(req.getSubtype());
                break;
            case 10:
                result = getBooksForReader(req.getSubtype());
                break;
            case 8:
                result = loadBookList(offset, 2, req.getSubtype());
                break;
            case 9:
                // The machine type holds a LibriVox id as text and is parsed outside the try; only
                // an IllegalArgumentException from building the book or loading its similar books
                // is reported and turned into an empty list.
                int librivoxId = Integer.valueOf(req.getMachineType());
                try {
                    result = getSimilarBooks(BookBase.forId(librivoxId, context), offset, 40);
                } catch (IllegalArgumentException e) {
                    BookCatalog.reportError(e, "Loading similar book", "book-load-error");
                    result = Collections.emptyList();
                }
                break;
            case 12:
                result = getListBooks(req);
                break;
            default:
                throw new UnsupportedOperationException("Unexpected book list type " + req.getType());
        }
        return result;
    }

    public List getLocalListBooks(CatalogRequest listReq) {
        BookDatabase db = new BookDatabase(context);
        db.open();
        try {
            Cursor c;
            // Types 0 and 1 read the lists that BookList.getOrCreateSpecial returns for 1 and 2,
            // type 7 reads purchased books, 11 downloaded books, and 12 the list whose id is the
            // machine type.
            switch (listReq.getType()) {
                case 0:
                    c = db.getBooksInList(BookList.getOrCreateSpecial(context, db, 1).getId());
                    break;
                case 1:
                    c = db.getBooksInList(BookList.getOrCreateSpecial(context, db, 2).getId());
                    break;
                case 7:
                    c = db.getPurchasedBooks();
                    break;
                case 11:
                    c = db.queryDownloadedBooks();
                    break;
                case 12:
                    try {
                        c = db.getBooksInList(listReq.getMachineType());
                    } catch (UnsupportedOperationException e) {
                        // Lists that can't be read locally are signalled with null
                        return null;
                    }
                    break;
                default:
                    throw new UnsupportedOperationException("Unknown search type: " + listReq);
            }
            return BookBase.fromCursor(c, context);
        } finally {
            // The database is closed in finally after BookBase.fromCursor has read the cursor, and
            // also on the null return for type 12.
            db.close();
        }
    }

    @Override
    public boolean isPaged(CatalogRequest req) {
        boolean result;
        // Must stay in step with loadBooks: the result is true only for the types whose loader
        // takes the offset, so adding a type means updating both switches.
        switch (req.getType()) {
            case 0:
            case 1:
            case 7:
            case 11:
            case 12:
                result = false;
                break;
            case 2:
            case 3:
            case 6:
            case 4:
            case 8:
            case 9:
                result = true;
                break;
            case 5:
            case 10:
                result = false;
                break;
            default:
                throw new UnsupportedOperationException("Unknown type: " + req);
        }
        return result;
    }

    private String getLanguageParam() {
        // Strips apostrophes and URL-encodes the stored value; e.g. "'en','de'" becomes
        // "&languages=en%2Cde", and with no preference the result is an empty string. The leading
        // & assumes another parameter comes first, which holds at every call here.
        String languages = PreferenceManager.getDefaultSharedPreferences(context).getString("languages", null);
        if (languages != null) {
            languages = languages.replace("'", "");
        }
        try {
            return languages != null ? "&languages=" + URLEncoder.encode(languages, "UTF-8") : "";
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

}
