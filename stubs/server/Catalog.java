package server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Predicate;

/**
 * Data and command logic of the stand-in server (see StandInServer for the protocol). It loads
 * books.json once and keeps everything the app posts in memory; all methods run under the
 * server's lock.
 */
final class Catalog {

    private final File dataDir;
    private final String base;
    private final List<JSONObject> books = new ArrayList<>();
    private final Map<String, JSONObject> byId = new HashMap<>();
    private final Map<String, JSONObject> byDrm = new HashMap<>();
    private final JSONArray genres;
    private final Map<String, JSONObject> lists = new LinkedHashMap<>();

    // What the app posts
    final Set<String> starred = new LinkedHashSet<>();
    final Map<String, Integer> likes = new HashMap<>();
    private final Map<String, Integer> listLikes = new HashMap<>();
    private final Set<String> likedLists = new LinkedHashSet<>();
    private final Map<String, Integer> votes = new HashMap<>();
    private final Map<String, String> ownReviews = new HashMap<>(); // book id -> review id
    final List<String> reports = new ArrayList<>();
    private String displayName;
    private final Map<String, int[]> users = new HashMap<>(); // sign-in token -> {user, token}
    private final Random random = new Random();
    private int reviewCount;

    // Purchases and licences of paid books
    private final Set<String> paid = new HashSet<>();                  // drm ids
    private final Map<String, String> payments = new HashMap<>();      // payment id -> drm id

    Catalog(File dataDir, String base) throws IOException, JSONException {
        this.dataDir = dataDir;
        this.base = base;
        JSONObject data = new JSONObject(new String(
                Files.readAllBytes(new File(dataDir, "books.json").toPath()), StandardCharsets.UTF_8));
        genres = data.getJSONArray("genres");
        JSONArray all = data.getJSONArray("books");
        for (int i = 0; i < all.length(); i++) {
            JSONObject b = all.getJSONObject(i);
            books.add(b);
            byId.put(b.getString("id"), b);
            if (b.has("drm"))
                byDrm.put(b.getString("drm"), b);
        }
        JSONArray seedLists = data.getJSONArray("lists");
        for (int i = 0; i < seedLists.length(); i++)
            lists.put(seedLists.getJSONObject(i).getString("key"), seedLists.getJSONObject(i));
    }

    File dataDir() {
        return dataDir;
    }

    /** Answers one command; the reply always carries a msg that ServerResponse knows. */
    JSONObject command(String cmd, Map<String, String> p, String body, String gToken) throws JSONException {
        switch (cmd) {
            case "startup": return startup();
            case "getrecs": return bookList(page(recommended(false, p), p));
            case "getretail": return bookList(page(recommended(true, p), p));
            case "newbooks": {
                List<JSONObject> l = select(b -> !retail(b) && inLanguages(b, p));
                l.sort(Comparator.comparing((JSONObject b) -> b.optString("added")).reversed());
                return bookList(page(l, p));
            }
            case "search": {
                String[] words = words(p.get("query"));
                return bookList(page(select(b -> inLanguages(b, p) && matches(b, words)), p));
            }
            case "getbook": {
                JSONObject b = free(p.get("book"));
                return b == null ? error("user_error", "No book " + p.get("book")) : bookList(List.of(b));
            }
            case "getbookdetails": {
                JSONObject b = free(p.get("book"));
                return b == null ? error("user_error", "No book " + p.get("book")) : details(b);
            }
            case "getretailbook": {
                JSONObject b = byId.get(p.get("sku"));
                return b == null || !retail(b) ? error("user_error", "No paid book " + p.get("sku"))
                        : bookJson(b).put("msg", "rbook");
            }
            case "searchauthors": {
                String[] words = words(p.get("query"));
                Set<String> authors = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
                for (JSONObject b : select(b -> inLanguages(b, p)))
                    if (contains(b.getString("author"), words))
                        authors.add(b.getString("author"));
                return new JSONObject().put("msg", "list").put("list", new JSONArray(page(new ArrayList<>(authors), p)));
            }
            case "loadauthor":
                return bookList(select(b -> inLanguages(b, p) && b.optString("author").equalsIgnoreCase(p.get("author"))));
            case "loadreader":
                return bookList(select(b -> inLanguages(b, p) && b.optString("reader").equalsIgnoreCase(p.get("reader"))));
            case "getgenre":
                return bookList(page(select(b -> inLanguages(b, p) && genreSet(b).contains(p.get("genre"))), p));
            case "getgenres": return genreList(p);
            case "getsimilar": {
                JSONObject b = p.containsKey("sku") ? byId.get(p.get("sku")) : free(p.get("book"));
                return b == null ? error("user_error", "No book to compare") : bookList(page(similar(b), p));
            }
            case "srchlsts": return userLists(p);
            case "getlist": {
                JSONObject l = lists.get(p.get("key"));
                if (l == null || l.optBoolean("deleted") || !(l.optBoolean("pub") || l.optBoolean("mine")))
                    return error("user_error", "No list " + p.get("key"));
                List<JSONObject> items = new ArrayList<>();
                JSONArray ids = l.optJSONArray("books");
                for (int i = 0; ids != null && i < ids.length(); i++)
                    if (byId.containsKey(ids.getString(i)))
                        items.add(byId.get(ids.getString(i)));
                return bookList(items);
            }
            case "like":
            case "likeretail": {
                String id = "like".equals(cmd) ? p.get("book") : p.get("sku");
                if (!byId.containsKey(id))
                    return error("user_error", "No book " + id);
                likes.merge(id, 1, Integer::sum);
                return ok();
            }
            case "star":
            case "unstar": {
                JSONObject b = free(p.get("book"));
                if (b == null)
                    return error("user_error", "No book " + p.get("book"));
                if ("star".equals(cmd))
                    starred.add(b.getString("id"));
                else
                    starred.remove(b.getString("id"));
                return ok();
            }
            case "lklst": {
                JSONObject l = lists.get(p.get("key"));
                if (l == null || l.optBoolean("deleted") || !l.optBoolean("pub"))
                    return error("user_error", "No list " + p.get("key"));
                if (likedLists.add(l.getString("key")))
                    listLikes.merge(l.getString("key"), 1, Integer::sum);
                return ok();
            }
            case "setnm": {
                String name = p.get("nm");
                if (name == null || name.trim().isEmpty())
                    return error("user_error", "Empty name");
                displayName = name.trim();
                return ok();
            }
            case "postReview": return postReview(json(body, "review"));
            case "rateReview": return rateReview(json(body, "reviewrating"));
            case "postlist": return postList(json(body, "userlist"));
            case "postAnalytics":
                if (json(body, "an") == null)
                    return error("user_error", "No report");
                reports.add(body);
                return ok();
            case "updatev3gid": {
                if (gToken == null || gToken.trim().isEmpty())
                    return error("user_error", "No sign-in token");
                int[] user = users.computeIfAbsent(gToken, t -> new int[]{1001 + users.size(), 1 + random.nextInt(Integer.MAX_VALUE - 1)});
                return new JSONObject().put("msg", "user").put("user_key", user[0]).put("token_key", user[1]);
            }
            case "pay": return pay(p.get("sku"), body);
            case "getpaid":
                return paid.contains(p.get("sku")) ? metadataLink(p.get("sku")) : error("user_error", "Book not paid for");
            default:
                return error("other_error", "Unknown command " + cmd);
        }
    }

    // ---- catalog queries ----

    private List<JSONObject> select(Predicate<JSONObject> filter) {
        List<JSONObject> result = new ArrayList<>();
        for (JSONObject b : books)
            if (filter.test(b))
                result.add(b);
        return result;
    }

    private static boolean retail(JSONObject b) {
        return b.has("drm");
    }

    private JSONObject free(String id) {
        JSONObject b = id == null ? null : byId.get(id);
        return b == null || retail(b) ? null : b;
    }

    /** Languages come as "en,de"; without the parameter every language passes. */
    private static boolean inLanguages(JSONObject b, Map<String, String> p) {
        String langs = p.get("languages");
        if (langs == null || langs.trim().isEmpty())
            return true;
        for (String l : langs.split(","))
            if (l.trim().equalsIgnoreCase(b.optString("lang")))
                return true;
        return false;
    }

    private static String[] words(String query) {
        return query == null || query.trim().isEmpty() ? new String[0]
                : query.toLowerCase(Locale.ROOT).trim().split("\\s+");
    }

    private static boolean contains(String text, String[] words) {
        String t = text.toLowerCase(Locale.ROOT);
        for (String w : words)
            if (!t.contains(w))
                return false;
        return true;
    }

    private static boolean matches(JSONObject b, String[] words) {
        return words.length > 0 && contains(b.optString("title") + " " + b.optString("author") + " "
                + b.optString("reader") + " " + b.optString("desc"), words);
    }

    private static Set<String> genreSet(JSONObject b) {
        Set<String> s = new HashSet<>();
        JSONArray g = b.optJSONArray("genres");
        for (int i = 0; g != null && i < g.length(); i++)
            s.add(g.optString(i));
        return s;
    }

    /** Unstarred books of one kind, those sharing genres with the starred books first, then by likes and stars. */
    private List<JSONObject> recommended(boolean paidBooks, Map<String, String> p) {
        Set<String> liked = new HashSet<>();
        for (String id : starred)
            liked.addAll(genreSet(byId.get(id)));
        List<JSONObject> l = select(b -> retail(b) == paidBooks && !starred.contains(b.optString("id")) && inLanguages(b, p));
        Map<JSONObject, Double> score = new HashMap<>();
        for (JSONObject b : l) {
            Set<String> g = genreSet(b);
            g.retainAll(liked);
            score.put(b, 10.0 * g.size() + likes.getOrDefault(b.optString("id"), 0) + stars(b));
        }
        l.sort(Comparator.comparing((JSONObject b) -> score.get(b)).reversed());
        return l;
    }

    private List<JSONObject> similar(JSONObject book) {
        Set<String> g0 = genreSet(book);
        Map<JSONObject, Integer> shared = new HashMap<>();
        for (JSONObject b : books) {
            Set<String> g = genreSet(b);
            g.retainAll(g0);
            int n = g.size() + (b.optString("author").equals(book.optString("author")) ? 1 : 0);
            if (b != book && n > 0)
                shared.put(b, n);
        }
        List<JSONObject> l = new ArrayList<>(shared.keySet());
        l.sort(Comparator.comparing((JSONObject b) -> shared.get(b)).thenComparing(this::stars).reversed());
        return l;
    }

    private static <T> List<T> page(List<T> l, Map<String, String> p) {
        int offset = Math.max(0, number(p.get("offset"), 0));
        int limit = Math.max(0, number(p.get("limit"), 40));
        return offset >= l.size() ? new ArrayList<>() : l.subList(offset, Math.min(l.size(), offset + limit));
    }

    private static int number(String s, int dflt) {
        try {
            return s == null ? dflt : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return dflt;
        }
    }

    private JSONObject genreList(Map<String, String> p) throws JSONException {
        String lang = p.getOrDefault("syslang", "en");
        List<JSONObject> result = new ArrayList<>();
        for (int i = 0; i < genres.length(); i++) {
            JSONObject g = genres.getJSONObject(i);
            String system = g.getString("system");
            if (select(b -> inLanguages(b, p) && genreSet(b).contains(system)).isEmpty())
                continue;
            JSONObject names = g.getJSONObject("names");
            result.add(new JSONObject().put("user", names.optString(lang, names.getString("en"))).put("system", system));
        }
        result.sort(Comparator.comparing(o -> o.optString("user")));
        return new JSONObject().put("msg", "genrelist").put("genrelist", new JSONArray(result));
    }

    private JSONObject userLists(Map<String, String> p) throws JSONException {
        String[] words = words(p.get("query"));
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject l : lists.values()) {
            if (l.optBoolean("deleted") || !l.optBoolean("pub") || !contains(l.optString("name"), words))
                continue;
            JSONArray ids = l.optJSONArray("books");
            boolean inLang = p.get("languages") == null;
            for (int i = 0; !inLang && ids != null && i < ids.length(); i++)
                inLang = byId.containsKey(ids.getString(i)) && inLanguages(byId.get(ids.getString(i)), p);
            if (inLang)
                found.add(l);
        }
        found.sort(Comparator.comparing((JSONObject l) -> listLikes.getOrDefault(l.optString("key"), 0)).reversed());
        JSONArray out = new JSONArray();
        for (JSONObject l : page(found, p))
            out.put(listJson(l));
        return new JSONObject().put("msg", "ulists").put("ulists", out);
    }

    // ---- replies ----

    private static JSONObject ok() throws JSONException {
        return new JSONObject().put("msg", "ok");
    }

    static JSONObject error(String kind, String message) {
        try {
            return new JSONObject().put("msg", "error").put("error_key", kind).put("message_key", message);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private String url(String folder, String file) {
        return base + folder + "/" + file;
    }

    private JSONObject bookList(List<JSONObject> l) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject b : l)
            out.put(bookJson(b));
        return new JSONObject().put("msg", "booklist").put("booklist", out);
    }

    private double stars(JSONObject b) {
        JSONArray r = b.optJSONArray("reviews");
        double sum = 0;
        for (int i = 0; r != null && i < r.length(); i++)
            sum += r.optJSONObject(i).optDouble("stars", 0);
        return r == null || r.length() == 0 ? 0 : Math.round(sum * 10 / r.length()) / 10.0;
    }

    private JSONObject bookJson(JSONObject b) throws JSONException {
        String id = b.getString("id");
        JSONObject o = new JSONObject()
                .put("title_key", b.getString("title"))
                .put("author_key", b.getString("author"))
                .put("reader", b.getString("reader"))
                .put("cover_key", url("covers", id + ".png"))
                .put("stars", stars(b));
        if (!retail(b))
            return o.put("lvid_key", Integer.parseInt(id));
        return o.put("lvid_key", id).put("drm_id", b.getString("drm"))
                .put("thumb", url("covers", id + ".png"))
                .put("desc", b.optString("desc"))
                .put("price", b.getDouble("price"))
                .put("currency", b.getString("currency"))
                .put("sample_url", url("audio", b.getString("sample")))
                .put("reviews", reviews(b));
    }

    private JSONObject details(JSONObject b) throws JSONException {
        JSONArray chapters = new JSONArray();
        JSONArray src = b.getJSONArray("chapters");
        for (int i = 0; i < src.length(); i++) {
            JSONObject c = src.getJSONObject(i);
            chapters.put(new JSONObject().put("title", c.getString("title"))
                    .put("author", b.getString("author")).put("reader", b.getString("reader"))
                    .put("link", url("audio", c.getString("file"))).put("duration", c.getString("duration")));
        }
        JSONArray genreNames = new JSONArray();
        for (int i = 0; i < genres.length(); i++)
            if (genreSet(b).contains(genres.getJSONObject(i).getString("system")))
                genreNames.put(genres.getJSONObject(i).getJSONObject("names").getString("en"));
        return bookJson(b).put("msg", "bookdetails").put("desc", b.optString("desc"))
                .put("chlist", chapters).put("reviews", reviews(b)).put("genres", genreNames);
    }

    /** Most helpful first (thumbs-up votes), then newest. */
    private JSONArray reviews(JSONObject b) throws JSONException {
        JSONArray r = b.getJSONArray("reviews");
        List<JSONObject> l = new ArrayList<>();
        for (int i = 0; i < r.length(); i++)
            l.add(r.getJSONObject(i));
        l.sort(Comparator.comparing((JSONObject o) -> votes.getOrDefault(o.optString("id"), 0))
                .thenComparing(o -> o.optLong("date")).reversed());
        JSONArray out = new JSONArray();
        for (JSONObject o : l) {
            JSONObject x = new JSONObject().put("id", o.getString("id")).put("stars", o.getDouble("stars"))
                    .put("date", o.getLong("date")).put("title", o.optString("title"))
                    .put("text", o.optString("text"));
            if (o.has("reviewer"))
                x.put("reviewer", o.getString("reviewer"));
            String id = b.getString("id");
            out.put(retail(b) ? x.put("lvid", id) : x.put("lvid", Integer.parseInt(id)));
        }
        return out;
    }

    private static JSONObject listJson(JSONObject l) throws JSONException {
        JSONObject o = new JSONObject().put("key", l.getString("key"));
        if (l.optBoolean("deleted"))
            return o.put("deleted", true);
        o.put("name", l.getString("name")).put("ver", l.getLong("ver"))
                .put("pub", l.getBoolean("pub")).put("flags", l.getInt("flags"));
        return l.has("owner") ? o.put("owner", l.getString("owner")) : o;
    }

    /** Starred books, purchases and the user's own and liked lists. */
    private JSONObject startup() throws JSONException {
        JSONArray star = new JSONArray();
        for (String id : starred)
            star.put(bookJson(byId.get(id)));
        JSONArray bought = new JSONArray();
        for (String drm : paid)
            bought.put(bookJson(byDrm.get(drm)));
        JSONArray own = new JSONArray();
        for (JSONObject l : lists.values())
            if (l.optBoolean("mine") || likedLists.contains(l.getString("key")))
                own.put(listJson(l));
        return new JSONObject().put("msg", "ld").put("starlist", star).put("purchased", bought).put("ulists", own);
    }

    // ---- posts ----

    private static JSONObject json(String body, String msg) {
        try {
            JSONObject o = body == null ? null : new JSONObject(body);
            return o != null && msg.equals(o.optString("msg")) ? o : null;
        } catch (JSONException e) {
            return null;
        }
    }

    private JSONObject postReview(JSONObject r) throws JSONException {
        Object lvid = r == null ? null : r.opt("lvid");
        JSONObject b = lvid == null ? null : byId.get(lvid instanceof Number
                ? String.valueOf(((Number) lvid).longValue()) : lvid.toString());
        if (b == null || !r.has("stars"))
            return error("user_error", "Review for an unknown book");
        String id = "u" + (++reviewCount);
        JSONObject review = new JSONObject().put("id", id).put("stars", r.getDouble("stars"))
                .put("date", System.currentTimeMillis()).put("title", r.optString("title"))
                .put("text", r.optString("text"));
        review.put("reviewer", displayName != null ? displayName : "Anonymous");
        JSONArray old = b.getJSONArray("reviews"), kept = new JSONArray();
        for (int i = 0; i < old.length(); i++)
            if (!old.getJSONObject(i).getString("id").equals(ownReviews.get(b.getString("id"))))
                kept.put(old.getJSONObject(i));
        b.put("reviews", kept.put(review));
        ownReviews.put(b.getString("id"), id);
        return ok();
    }

    private JSONObject rateReview(JSONObject r) throws JSONException {
        String id = r == null ? null : r.optString("reviewid", null);
        for (JSONObject b : books) {
            JSONArray reviews = b.getJSONArray("reviews");
            for (int i = 0; id != null && i < reviews.length(); i++)
                if (id.equals(reviews.getJSONObject(i).getString("id"))) {
                    votes.put(id, r.optInt("rating"));
                    return ok();
                }
        }
        return error("user_error", "No review " + id);
    }

    private JSONObject postList(JSONObject l) throws JSONException {
        if (l == null || !l.has("key"))
            return error("user_error", "No list");
        JSONObject old = lists.get(l.getString("key"));
        if (old != null && !old.optBoolean("mine"))
            return error("user_error", "List belongs to someone else");
        JSONObject stored = new JSONObject().put("key", l.getString("key")).put("mine", true);
        if (l.optBoolean("deleted"))
            stored.put("deleted", true);
        else {
            if (!l.has("name"))
                return error("user_error", "List without a name");
            stored.put("name", l.getString("name")).put("ver", l.optLong("ver"))
                    .put("pub", l.optBoolean("pub")).put("flags", l.optInt("flags"))
                    .put("books", l.optJSONArray("books") == null ? new JSONArray() : l.getJSONArray("books"));
            if (displayName != null)
                stored.put("owner", displayName);
        }
        lists.put(l.getString("key"), stored);
        return ok();
    }

    // ---- paid books ----

    /**
     * A book becomes paid only with a confirmation body in the PayPal SDK's shape
     * ({"response_type":"payment","response":{"id":"PAY-...","state":"approved"}}), and each
     * payment id pays for one book.
     */
    private JSONObject pay(String drm, String body) throws JSONException {
        if (drm == null || !byDrm.containsKey(drm))
            return error("user_error", "No paid book " + drm);
        JSONObject c;
        try {
            c = new JSONObject(body == null ? "" : body);
        } catch (JSONException e) {
            return error("user_error", "No payment confirmation");
        }
        JSONObject r = c.optJSONObject("response");
        String id = r == null ? "" : r.optString("id");
        if (!"payment".equals(c.optString("response_type")) || !"approved".equals(r == null ? null : r.optString("state"))
                || id.isEmpty() || !drm.equals(payments.getOrDefault(id, drm)))
            return error("user_error", "Payment not confirmed");
        payments.put(id, drm);
        paid.add(drm);
        return metadataLink(drm);
    }

    private JSONObject metadataLink(String drm) throws JSONException {
        return new JSONObject().put("msg", "cl").put("cl", url("odm", drm));
    }

    /** The media description of a paid book, or null when nobody paid for it. */
    String metadata(String drm) throws JSONException {
        JSONObject b = byDrm.get(drm);
        if (b == null || !paid.contains(drm))
            return null;
        StringBuilder parts = new StringBuilder();
        JSONArray src = b.getJSONArray("parts");
        for (int i = 0; i < src.length(); i++) {
            JSONObject part = src.getJSONObject(i);
            parts.append("<Part number=\"").append(i + 1)
                    .append("\" filesize=\"").append(new File(dataDir, "parts/" + part.getString("file")).length())
                    .append("\" name=\"").append(xml(part.getString("name")))
                    .append("\" filename=\"").append(drm).append('\\').append(xml(part.getString("file")))
                    .append("\" duration=\"").append(part.getString("duration")).append("\" />");
        }
        String id = b.getString("id");
        return "<?xml version=\"1.0\"?><OverDriveMedia id=\"" + drm + "\" ODMVersion=\"3.0.0.0\">"
                + "<License><AcquisitionUrl>" + base + "license</AcquisitionUrl></License>"
                + "<![CDATA[<Metadata><ContentType>MP3 Audio Book</ContentType><Title>" + xml(b.getString("title"))
                + "</Title><Creators><Creator role=\"Author\">" + xml(b.getString("author"))
                + "</Creator><Creator role=\"Narrator\">" + xml(b.getString("reader")) + "</Creator></Creators>"
                + "<ThumbnailUrl>" + url("covers", id + ".png") + "</ThumbnailUrl><CoverUrl>" + url("covers", id + ".png")
                + "</CoverUrl><Description>" + xml(b.optString("desc")) + "</Description></Metadata>]]>"
                + "<Formats><Format name=\"MP3\"><Protocols><Protocol method=\"download\" baseurl=\"" + base
                + "parts\" /></Protocols><Parts count=\"" + src.length() + "\">" + parts
                + "</Parts></Format></Formats></OverDriveMedia>";
    }

    private static String xml(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
