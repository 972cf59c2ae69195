/*
 * Declares one method that turns an object into JSON text for a given type string and one that
 * yields an object back, plus the shared string constants. The top-level constants are short type
 * tags, such as "book" or "error", that can be passed as the type argument of toJSON. The nested
 * interfaces group field key names by kind of record. Any code that refers to a constant picks up
 * a changed value, so editing one changes the JSON text produced or expected with it.
 */
package biz.teltaren.librivoxshared;

public interface JSONService {

	/**
	 * Every type tag below has a distinct value, so a tag can be compared on its own without
	 * ambiguity; a new tag needs a value unused by the others to keep this true.
	 */
	public static final String STRING_LIST_TYPE = "list";

	public static final String BOOK_TYPE = "book";

	public static final String AUTHOR_LIST_TYPE = "authorlist";

	public static final String GENRE_LIST_TYPE = "genrelist";

	public static final String CHAPTER_LIST_TYPE = "chapterlist";

	public static final String PURCHASED_LIST_TYPE = "purchased";

	public static final String AUTHOR_TYPE = "author";

	public static final String USER_TYPE = "user";

	public static final String GENRE_TYPE = "genre";

	public static final String REVIEW_TYPE = "review";

	public static final String CONTENT_LINK_TYPE = "cl";

	public static final String STAR_LIST_TYPE = "starlist";

	public static final String RETAIL_COUNTRYLIST_TYPE = "rc";

	public static final String RETAIL_BOOK_TYPE = "rbook";

	public static final String PARTNER_BOOK_TYPE = "pbook";

	public static final String BOOK_LIST_TYPE = "booklist";

	public static final String PARTNER_BOOK_LIST_TYPE = "partnerbooklist";

	public static final String BOOK_DETAILS_TYPE = "bookdetails";

	public static final String KEY_TYPE = "msg";
	
	public static final String ANALYTICS_TYPE = "an";

	public static final String ANALYTICS_BODY = "ab";
	
	public static final String LAUNCH_DATA_TYPE = "ld";

	public static final String OK_TYPE = "ok";

	public static final String ERROR_TYPE = "error";

	/**
	 * One method serves every kind of payload because the type string is passed alongside the
	 * object.
	 */
	public String toJSON(Object object, String type);

	/**
	 * Takes no argument and returns a plain Object, so callers must cast the result to use
	 * anything specific to it.
	 */
	public Object fromJSON();
	
	/**
	 * READER_KEY matches ChapterRepresentation.READER_KEY and STARS_KEY matches
	 * ReviewRepresentation.STARS_KEY, so such a key can only be told apart by the record holding
	 * it.
	 */
	public interface BookRepresentation {

		public static final String CHAPTER_NUMBER_KEY = "chno";
		public static final String CHAPTER_TITLE_KEY = "chtit";
		public static final String TITLE_KEY = "title_key";
		public static final String LVID_KEY = "lvid_key";
		public static final String AUTHOR_KEY = "author_key";
		public static final String READER_KEY = "reader";
		public static final String CHAPTER_LIST_KEY = "chlist";
		public static final String REVIEW_LIST_KEY = "reviews";
		public static final String GROUP_ID_KEY = "group_id";
		public static final String GROUP_NAME_KEY = "group_name";
		public static final String STARS_KEY = "stars";
		public static final String COVER_KEY = "cover_key";
		public static final String THUMBNAIL_KEY = "thumb";
		public static final String DESCRIPTION_KEY = "desc";
		public static final String RUNNING_TIME_KEY = "run_time";
		public static final String SAMPLE_URL_KEY = "sample_url";
		public static final String DRM_ID_KEY = "drm_id";
		public static final String PRICE_KEY = "price";
		public static final String CURRENCY_KEY = "currency";
		public static final String BUY_URL_KEY = "buy_url";
	}
	
	public interface ChapterRepresentation {
		
		public static final String TITLE_KEY = "title";
		public static final String READER_KEY = "reader";
		public static final String DURATION_KEY = "duration";
		public static final String LINK_KEY = "link";
	}
	
	public interface AuthorRepresentation {
		
		public static final String NAME_KEY = "name";
		public static final String LANGUAGES_KEY = "languages";
	}
	
	public interface GenreRepresentation {

		public static final String SYSTEM_NAME_KEY = "system";
		/**
		 * USER_NAME_KEY has the same value "user" as the top-level USER_TYPE tag, yet changing one
		 * leaves the other untouched.
		 */
		public static final String USER_NAME_KEY = "user";
		
	}

	public interface UserRepresentation {

		public static final String USER_KEY = "user_key";
		public static final String TOKEN_KEY = "token_key";
		
	}

	public interface ReviewRepresentation {

		public static final String REVIEWER_NAME_KEY = "reviewer";
		/**
		 * "lvid" differs from the "lvid_key" of BookRepresentation.LVID_KEY, so the two key names
		 * are not interchangeable.
		 */
		public static final String BOOK_ID_KEY = "lvid";
		public static final String STARS_KEY = "stars";
		public static final String TITLE_KEY = "title";
		public static final String TEXT_KEY = "text";
		public static final String DATE_KEY = "date";
		
	}
	
	/**
	 * The first three constants are named as errors rather than keys, unlike the last three, which
	 * end in _KEY.
	 */
	public interface ErrorRepresentation {

		public static final String USER_ERROR = "user_error";
		public static final String TIME_ERROR = "time_error";
		public static final String OTHER_ERROR = "other_error";
		
		public static final String TIME_KEY = "time_key";
		public static final String ERROR_TYPE_KEY = "error_key";
		public static final String MESSAGE_KEY = "message_key";
		
	}
	
}
