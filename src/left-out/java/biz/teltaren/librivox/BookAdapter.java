/*
 * Backs a list view of books, loading them in pages of 40 on a background task and binding each to
 * an inflated book row. getCount reports 500 rows until mNoMoreBooks is set, so the list asks for
 * positions beyond what is loaded. getItem answers those with null and starts getBooksAsync, whose
 * FetchTask calls getBooks off the main thread and appends the result to mBookList back on it.
 * getBooks picks a server query or a local database read from the DisplayType, and loadFromCursor
 * does the database reads. mCurrentTask lets only one fetch run at a time, and mOffset advances
 * after each non-empty page.
 */
package biz.teltaren.librivox;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import biz.teltaren.librivox.base.R;

import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.RejectedExecutionException;

class BookAdapter extends BaseAdapter  {
	public static final String MULTIPLE_AUTHORS = "Various";
	public static final String MULTIPLE_NARRATORS = "LibriVox Volunteers";

	/**
	 * Cap on rows read from recent history; the later filter that keeps only started books can
	 * leave fewer.
	 */
	private static final int RECENT_SIZE = 50;
	/**
	 * Pixel size from the double_module dimension, appended to some cover URLs to ask for an image
	 * of that size.
	 */
	private int mIconSize;
	/**
	 * Read once in the constructor, so a settings change only shows in a newly made adapter.
	 */
	private boolean mShowRetail;
	private DisplayType mDisplayType;
	/**
	 * Non-null from onPreExecute until onPostExecute; getBooksAsync checks it so two pages are
	 * never fetched at once.
	 */
	private FetchTask mCurrentTask;
	private Context mContext;
	/**
	 * Searched for the loading indicator and the android.R.id.empty text view when a fetch starts
	 * and ends.
	 */
	private View mParentView;
	/**
	 * Stays null until the first non-empty page arrives, which getItem and onPostExecute use to
	 * tell nothing loaded yet from loaded.
	 */
	private List<Book> mBookList;

	/** If no more books can be retreieved from the server. */
	protected boolean mNoMoreBooks = false;

	/** Position in list. */
	protected int mScrollPosition = -1;

	/** Pixels from top. */
	protected int mFromTop = 0;

	/** The paging offset. */
	private int mOffset = 0;
	/**
	 * Built with the adapter's context; getBooks issues every network query through it.
	 */
	private ServerService mServerService;


	/**
	 * Describes which kind of book list is displayed and produces its title.
	 */
	public static class DisplayType {
		/**
		 * Type codes double as indexes into the view_types string array in toString, and codes
		 * below 4 are always titled from that array.
		 */
		public static final int FAVORITES_TYPE = 0;
		public static final int RECENT_TYPE = 1;
		public static final int TOP_FREE_TYPE = 2;
		public static final int TOP_PAID_TYPE = 3;
		public static final int GENRE_TYPE = 4;
		public static final int AUTHOR_TYPE = 5;
		public static final int NEW_TYPE = 6;
		public static final int PURCHASED_TYPE = 7;
		public static final int SEARCH_TYPE = 8;
		public static final int SIMILAR_TYPE = 9;
		public static final int NARRATOR_TYPE = 10;
		public static final int DOWNLOADED_TYPE = 11;


		/**
		 * Each server query takes one of these two strings, depending on the type: genre and
		 * narrator queries pass the machine name, author and search queries the subtype, and
		 * SIMILAR_TYPE parses the machine name as an lvid.
		 */
		private String mSubType;
		private int mType;
		private String mMachineName;

		public DisplayType(int type) {
			mType = type;
		}

		public void setSubtype(String subtype) {
			mSubType = subtype;
		}

		public int getType() {
			return mType;
		}

		public String getSubType() {
			return mSubType;
		}

		public String getMachineName() {
			return mMachineName;
		}

		public void setMachineName(String machineName) {
			mMachineName = machineName;
		}

		@Override
		public String toString() {
			Context context = LibriVoxApp.getContext();
			String result;
			if (mType < 4 ||  mSubType == null) {
				result = context.getResources()
						.getStringArray(R.array.view_types)[mType];
			} else {
				switch (mType) {
				case NEW_TYPE:
				case PURCHASED_TYPE:
				case DOWNLOADED_TYPE:
					result = context.getResources()
					.getStringArray(R.array.view_types)[mType];
					break;
				case GENRE_TYPE:
				case SEARCH_TYPE:
					result = mSubType; 
					break;
				case AUTHOR_TYPE:
					result =  context.getResources().getString(R.string.by)
					+ " " + mSubType;
					break;
				case NARRATOR_TYPE:
					result = context.getResources().getString(R.string.read_by) 
					+ " " + mSubType; 
					break;
				case SIMILAR_TYPE:
					result = context.getResources().getString(R.string.similar_to) 
					+ " " + mSubType; 
					break;
				default:
					// Only reached for a code above 3 with a non-null subtype that matches no
					// case.
					throw new UnsupportedOperationException("Unknown type: " + mType);
				}
			}
			return result;
		}

		/**
		 * Equality is based on type, subtype and machine name
		 */
		public boolean equals(Object o) {
			// Subtype and machine name go through compare, so a null field matches only another
			// null.
			boolean result = false;
			if (o instanceof DisplayType) {
				DisplayType other = (DisplayType) o;
				if (mType == other.getType() && compare(mSubType, other.getSubType())
						&& compare(mMachineName, other.getMachineName()))
					result = true;
			}
			return result;
		}

		/**
		 * Null-safe string equality: two nulls are equal, a null and a non-null are not.
		 */
		private static boolean compare(String s1, String s2) {
			if (s1 == null)
				return s2 == null;
			else
				return s1.equals(s2);
		}

		/**
		 * Adds the type to the hash of each non-null string; objects that are equal share all
		 * three fields, so they get the same hash.
		 */
		public int hashCode() {
			int result = mType;
			if (mSubType != null)
				result += mSubType.hashCode();
			if (mMachineName != null)
				result += mMachineName.hashCode();
			return result;
		}

	}

	/**
	 * The activity supplies the resources for the icon size and the retail setting; parentView
	 * must hold the loading indicator and empty view used by FetchTask.
	 */
	public BookAdapter(DisplayType displayType, FragmentActivity context, View parentView) {
		mParentView = parentView;
		mContext = context;
		mServerService = new ServerService(mContext);
		Resources res = context.getResources();
		mIconSize = (int) res.getDimension(R.dimen.double_module);
		mDisplayType = displayType;
		mShowRetail = SettingsActivity.showRetail(mContext);
	}
	
	/**
	 * While more books may exist the list is told there are 500 rows, so scrolling reaches
	 * unloaded positions and getItem triggers the next page. Afterwards the real size is reported,
	 * or 0 if nothing was ever loaded.
	 */
	public int getCount() {
		return mNoMoreBooks ?
				(mBookList == null ? 0 : mBookList.size()) : 500;
	}

	/**
	 * Returns null for any position not yet loaded after starting a fetch. getBooksAsync ignores
	 * the call while a fetch runs, so repeated requests during scrolling start only one task.
	 */
	public Object getItem(int position) {
		Object item = null;
		if (mBookList == null) {
			// We don't have anything in the list so start to retreieve from the
			// server
			getBooksAsync();
		} else if (position < mBookList.size()) {
			// We have enough books in the list so retreive.
			item = mBookList.get(position);
		} else {
			// Must be trying to retreive the placeholder for the spinner
			getBooksAsync();
		}
		return item;
	}

	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("NewApi")
	public View getView(int position, View convertView, ViewGroup parent) {
		Book book = (Book) getItem(position);
		View bookView;
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			bookView = inflater.inflate(R.layout.book, parent, false);
		} else {
			bookView = convertView;
		}
		
		if (book != null) {
			final ImageView coverView = (ImageView) bookView
					.findViewById(R.id.cover_image);
			final ImageView backgroundView = (ImageView) bookView
					.findViewById(R.id.background_image);
			final View metadataView = bookView.findViewById(R.id.metadata);
			String cover = book.getImage();
			// URLs on this image host get a size suffix; with mIconSize 96 the URL ends in =s96.
			if (cover.contains(".ggpht.com"))
				// Request bigger version than standard from LV
				cover = cover + "=s" + mIconSize;
			if (coverView != null) {
				// TODO Play with caching options if necessary.
				Picasso.with(mContext)
						.load(cover)
						.error(R.drawable.logo_fiction)
						.into(coverView);

				if (Build.VERSION.SDK_INT >= 11) {
					// A 5 by 5 pixel copy of the same cover fills the background view behind the
					// row.
					Picasso.with(mContext)
							.load(cover)
							.resize(5,5)
							.into(backgroundView);
					// The tag marks a row view that already has the layout listener, so a recycled
					// row gets only one however often it is rebound.
					if (bookView.getTag(R.id.background_image) == null) {
					bookView.setTag(R.id.background_image, Boolean.TRUE);
					bookView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
						@Override
						public void onLayoutChange(View v, int left, int top,
								int right, int bottom, int oldLeft, int oldTop,
								int oldRight, int oldBottom) {

							// Keeps the background as tall as cover plus metadata. Params are set
							// only when the height differs, since setting them requests another
							// layout.
							int newHeight = coverView.getHeight() 
									+ metadataView.getHeight();
							ViewGroup.LayoutParams params = backgroundView.getLayoutParams();
							if (params.height != newHeight) {
								params.height = newHeight;
								backgroundView.setLayoutParams(params);
							}
						}

					});
					}
				}

				
				View metaData = bookView.findViewById(R.id.metadata);
				metaData.setVisibility(View.VISIBLE);
				
				TextView name = (TextView) bookView
						.findViewById(R.id.book_name);
				TextView author = (TextView) bookView.findViewById(R.id.author_name);
				name.setText(book.getTitle());
				author.setText(book.getAuthor());
				
				RatingBar ratings = (RatingBar) bookView
						.findViewById(R.id.ratingbar);

				TextView price = (TextView) bookView.findViewById(R.id.price);
				
				ProgressBar progressBar = (ProgressBar) bookView.findViewById(R.id.progress);
				// Progress replaces rating and price once an opened book has progress.
				// percentComplete is a fraction scaled by 100, so 0.375 shows as 37 after the int
				// cast.
				double percentComplete = 0;
				if (book.opened())
					percentComplete = book.percentComplete() * 100;
				if (percentComplete > 0) {
					price.setVisibility(View.GONE);
					ratings.setVisibility(View.GONE);
					progressBar.setVisibility(View.VISIBLE);
					progressBar.setProgress((int)percentComplete);
				} else {
					progressBar.setVisibility(View.GONE);
					double rating = book.getRating();
					if (rating > 0) {
						ratings.setVisibility(View.VISIBLE);
						ratings.setRating((float) rating);
					} else
						ratings.setVisibility(View.INVISIBLE);

					// A retail book with a nonzero purchaseStatus hides the price; an unbought one
					// shows it, 1234.5 formatting as $1,234.50; any other book shows the free
					// label.
					if (mShowRetail) {
						if (book instanceof RetailBook) {
							if (((RetailBook)book).purchaseStatus()
									!= 0) {
								price.setVisibility(View.GONE);
							} else {
								DecimalFormat df = new DecimalFormat("$###,###.00");	
								price.setText(df.format(((RetailBook)book).getPrice()));
								price.setVisibility(View.VISIBLE);
							}
						} else {
							price.setText(R.string.free_book);
							price.setVisibility(View.VISIBLE);
						}
					} else
						price.setVisibility(View.GONE);
				}
				ImageView downloadIndicator = (ImageView) bookView
						.findViewById(R.id.book_downloaded_icon);
				// A downloadStatus of 1 shows the full icon, 0 hides it, and any other value shows
				// the partial icon.
				int downloaded = book.downloadStatus();
				if (downloaded == 1) {
					downloadIndicator.setImageResource(R.drawable.ic_sd);
					downloadIndicator.setVisibility(View.VISIBLE);

				} else if (downloaded == 0) {
					downloadIndicator.setVisibility(View.INVISIBLE);
				} else {
					downloadIndicator.setImageResource(R.drawable.ic_sd_part);
					downloadIndicator.setVisibility(View.VISIBLE);
				}
				ImageView star = (ImageView) bookView
						.findViewById(R.id.star);
				if (book.starred())
					star.setVisibility(View.VISIBLE);
				else
					star.setVisibility(View.INVISIBLE);
			}
		} else {
			// Placeholder row: views are looked up with null checks and cleared or hidden rather
			// than filled.
			ImageView coverView = (ImageView) bookView.findViewById(R.id.cover_image);
			ImageView backgroundView = (ImageView) bookView.findViewById(R.id.background_image);
			if (coverView != null) {
				Picasso.with(mContext).cancelRequest(coverView);
				coverView.setImageDrawable(null);
			}
			if (backgroundView != null) {
				Picasso.with(mContext).cancelRequest(backgroundView);
				backgroundView.setImageDrawable(null);
			}
			View metaData = bookView.findViewById(R.id.metadata);
			if (metaData != null)
				metaData.setVisibility(View.INVISIBLE);
			View downloadIndicator = bookView.findViewById(R.id.book_downloaded_icon);
			if (downloadIndicator != null)
				downloadIndicator.setVisibility(View.INVISIBLE);
			View star = bookView.findViewById(R.id.star);
			if (star != null)
				star.setVisibility(View.INVISIBLE);
		}
		return bookView;
	}


	/**
	 * Load book information from the database.
	 * 
	 * @param type The search type
	 * @return The list of books
	 */
	List<? extends Book> loadFromCursor(int type) {
		// A new helper is opened on each call and closed with the cursor before returning. Rows
		// with a positive lvid become database books; others are looked up as retail books.
		BooksDbAdapter mDbHelper = new BooksDbAdapter(mContext);
		mDbHelper.open();
		Cursor cursor;
		if (type == DisplayType.FAVORITES_TYPE)
			cursor =  mDbHelper.fetchStarredBooks();
		else if (type == DisplayType.RECENT_TYPE) 
			cursor =  mDbHelper.getRecent(RECENT_SIZE);
		else if (type == DisplayType.PURCHASED_TYPE)
			cursor = mDbHelper.fetchPurchasedBooks();
		else if (type == DisplayType.DOWNLOADED_TYPE)
			cursor = mDbHelper.fetchDownloadedBooks();
		else throw new UnsupportedOperationException("Unknown search type: " 
					+ type);
		// On an empty cursor isAfterLast is already true after moveToFirst, so the loop is skipped
		// and an empty list is returned.
		cursor.moveToFirst();
		List<Book> books = new ArrayList<Book>(cursor.getCount());

		while (!cursor.isAfterLast()) {
			int book_id = cursor.getInt(cursor.getColumnIndexOrThrow("lvid"));
			if (book_id > 0)
				books.add(new DbBook(book_id, mContext));
			else 
				books.add(RetailBook.getByLvid(book_id, mContext));
			cursor.moveToNext();
		}
		cursor.close();
		mDbHelper.close();
		// Recent rows are narrowed to books with progress above zero, so 50 rows can yield fewer
		// books.
		if (type != DisplayType.RECENT_TYPE)
			return books;
		else {
			List<Book> recent =
					new ArrayList<Book>(books.size());
			for (Book book : books) {
				if (book.percentComplete() > 0)
					recent.add(book);
			}
			return recent;
		}
	}

	/**
	 * Get a list of books from the server or database.
	 * 
	 * @param offset The paging offset
	 * @return The boooks for that offset
	 */
	List<? extends Book> getBooks(int offset) {
		SharedPreferences pref = 
				PreferenceManager.getDefaultSharedPreferences(mContext);
		// Single quotes are stripped from the languages preference before it reaches any server
		// query; null passes through unchanged.
		String languages = pref.getString("languages", null);
		if (languages != null)
			languages = languages.replace("'", "");
		int searchType;
		List<? extends Book> books;
		// Top free, top paid and new break out to one getRecommendations call below with codes 0,
		// 3 and 1. The other server types return directly, and the four local types read the
		// database without using the offset.
		switch (mDisplayType.getType()) {
		case DisplayType.TOP_FREE_TYPE:
			searchType = 0;
			break;
		case DisplayType.TOP_PAID_TYPE:
			searchType = 3;
			break;
		case DisplayType.NEW_TYPE:
			searchType = 1;
			break;
		case DisplayType.GENRE_TYPE:
			books = mServerService.getGenre(mDisplayType.getMachineName(), 
					languages, offset, 40);
			return books;
		case DisplayType.AUTHOR_TYPE:
			books =  mServerService.getAuthor(mDisplayType.getSubType(),
					languages);
			return books;
		case DisplayType.SEARCH_TYPE:
			books = mServerService.getRecommendations(offset, languages, 
					2, mDisplayType.getSubType());
			return books;
		case DisplayType.SIMILAR_TYPE:
			Book origin;
			// The machine name is parsed as an lvid; a positive one is a database book, any other
			// a retail book.
			final int lvid = Integer.valueOf(mDisplayType.getMachineName());
			if (lvid > 0)
				origin = new DbBook(lvid, mContext);
			else
				origin = RetailBook.getByLvid(lvid, mContext);
			books = mServerService.getSimilar(origin, offset, 
					40);
			return books;
		case DisplayType.NARRATOR_TYPE:
			books = mServerService.getReader(mDisplayType.getMachineName(), 
					languages);
			return books;
		case DisplayType.FAVORITES_TYPE:
		case DisplayType.RECENT_TYPE:
		case DisplayType.PURCHASED_TYPE:
		case DisplayType.DOWNLOADED_TYPE:
			return loadFromCursor(mDisplayType.getType());
		default:
			throw new UnsupportedOperationException("Bad search type: " 
					+ mDisplayType.getType()); 
		}
		books = mServerService.getRecommendations(offset, languages, 
				SettingsActivity.getUserCountry(mContext), searchType);
		return books;

	}


	/**
	 * Get the next set of books from the server asynchronously.
	 */
	@SuppressLint("NewApi")
	private void getBooksAsync() {
		// Does nothing while a fetch is in flight or after the last page.
		if (mCurrentTask == null && !mNoMoreBooks) {
			// Put this in a runnable so that if the executor rejects the task
			// we retry after a delay.
			Runnable mTaskRunnable = new Runnable() {
				public void run() {
					try {
						if (Build.VERSION.SDK_INT >= 11)
							new FetchTask().executeOnExecutor(
									AsyncTask.THREAD_POOL_EXECUTOR, mOffset);
						else
							new FetchTask().execute(mOffset); 
					} catch (RejectedExecutionException e) {
						// new Handler() binds to the looper of the calling thread, which is the
						// main thread when called from getItem or onPostExecute.
						new Handler().postDelayed(this, 1000);
					}
				}
			}; 
			mTaskRunnable.run();
		}
	}
	
	private class FetchTask extends AsyncTask<Integer, Void, List<? extends Book>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The loading indicator fades in only for the first page. Database, author and
			// narrator lists arrive in one piece, so mNoMoreBooks is set before the fetch and no
			// second page is asked for.
			if (mBookList == null)
				fadeIn();
			if (mDisplayType.getType() ==  DisplayType.FAVORITES_TYPE ||
					mDisplayType.getType() ==  DisplayType.RECENT_TYPE ||
					mDisplayType.getType() ==  DisplayType.PURCHASED_TYPE ||
					mDisplayType.getType() == DisplayType.AUTHOR_TYPE ||
					mDisplayType.getType() == DisplayType.NARRATOR_TYPE ||
					mDisplayType.getType() == DisplayType.DOWNLOADED_TYPE)
				mNoMoreBooks = true;
			// Set on the main thread inside execute, before doInBackground starts, so a
			// getBooksAsync call right after already sees it.
			mCurrentTask = this;
		}

		@Override
		protected List<? extends Book> doInBackground(Integer... params) {
			// Runs on a background thread with the mOffset value captured when the task was
			// started.
			return getBooks(params[0]);
		}

		@Override
		protected void onPostExecute(List<? extends Book> newBooks) {
			// Cleared first so the getBooksAsync call below can start the next page.
			mCurrentTask = null;
			if (!isCancelled()) {
				TextView emptyView = (TextView) mParentView
						.findViewById(android.R.id.empty);
				fadeOut();
				// A null result means the query failed: paging stops, and the no_books message
				// shows only if nothing was loaded before.
				if (newBooks == null) {
					Log.e("LibriVox", "RecommendationFragment unable to retreive "
							+ "books from server.");
					mNoMoreBooks = true;
					if (mBookList == null || mBookList.size() == 0) {
						emptyView.setText(R.string.no_books);
						emptyView.setVisibility(View.VISIBLE);
					}

				} else if (newBooks.size() == 0) {
					if (mBookList == null || mBookList.size() == 0) {
						emptyView.setText(R.string.no_results);
						emptyView.setVisibility(View.VISIBLE);
					}
					mNoMoreBooks = true;
				} else {
					// Offset advances by the page size of 40 however many books the page held.
					mOffset += 40;
					emptyView.setVisibility(View.GONE);
					if (mBookList == null) {
						// Defer making list until now so if
						// we have to bail due to error we don't end up
						// setting has loaded
						mBookList = new ArrayList<Book>();
					}

					mBookList.addAll(newBooks);
					// A saved scroll position keeps pages coming until mOffset passes it. Position
					// 95 needs three pages: after offsets 40 and 80 another fetch starts, and
					// after 120 the position is cleared.
					if (mScrollPosition != -1) {
						if (mScrollPosition < mOffset)
							mScrollPosition = -1;
						else
							getBooksAsync();
					} 
				}
				// Called for every non-cancelled result, including failures, so getCount's switch
				// from 500 to the real size takes effect.
				notifyDataSetChanged();			
			}
		}

		@SuppressLint("NewApi")
		private void fadeIn() {
			final View loadingIndicator = mParentView
					.findViewById(R.id.loading_indicator);
			if (loadingIndicator != null) {
				if (Build.VERSION.SDK_INT >= 11) {
					loadingIndicator.setAlpha(0f);
					loadingIndicator.setVisibility(View.VISIBLE);
					loadingIndicator.animate()
							.alpha(1f)
							.setDuration(250)
							.setListener(null);
				} else {
					loadingIndicator.setVisibility(View.VISIBLE);
				}
			}
		}

		@SuppressLint("NewApi")
		private void fadeOut() {
			final View loadingIndicator = mParentView
					.findViewById(R.id.loading_indicator);
			if (loadingIndicator != null) {
				// Animate the loading view to 0% opacity. After the animation ends,
				// set its visibility to GONE as an optimization step (it won't
				// participate in layout passes, etc.)
				if (Build.VERSION.SDK_INT >= 11) {
					// End and cancel both hide the view, so a fade interrupted by a new animation
					// still leaves it GONE.
					loadingIndicator.animate()
							.alpha(0f)
							.setDuration(250)
							.setListener(new Animator.AnimatorListener() {

								@Override
								public void onAnimationStart(Animator animation) {}

								@Override
								public void onAnimationEnd(Animator animation) {
									loadingIndicator.setVisibility(View.GONE);
								}

								@Override
								public void onAnimationCancel(Animator animation) {
									loadingIndicator.setVisibility(View.GONE);
								}

								@Override
								public void onAnimationRepeat(Animator animation) {}
							});
				} else {
					loadingIndicator.setVisibility(View.GONE);
				}
			}

		}
	}

}
