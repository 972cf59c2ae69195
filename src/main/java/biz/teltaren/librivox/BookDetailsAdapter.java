/*
 * Supplies the rows of the book-details list: a title row with the cover, a rating row, a
 * description row, a reviews divider, and one row per review. Rows 0 to 3 each have their own view
 * type and every review shares type 4, so getCount, getItemViewType and getView must agree on this
 * layout. Each review row wires its thumbs controls to several listener objects. These share the
 * row's views and one width animator, which collapses the vote buttons back into the single rating
 * button.
 */
package biz.teltaren.librivox;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.Locale;

import biz.teltaren.librivox.book.BookBase;
import biz.teltaren.librivox.book.RetailBook;
import biz.teltaren.librivox.book.Review;
import biz.teltaren.librivox.resources.DrawableIds;
import biz.teltaren.librivox.resources.LayoutIds;
import biz.teltaren.librivox.resources.StringIds;
import biz.teltaren.librivox.resources.ViewIds;

class BookDetailsAdapter extends BaseAdapter {

	/**
	 * Gives access to the host activity and its book.
	 */
	final BookContentsFragment fragment;
	BookDetailsAdapter(BookContentsFragment fragment) {
		super();
		this.fragment = fragment;
	}

	@Override
	public int getCount() {
		// With no reviews only rows 0 to 2 are shown and the divider is left out. Otherwise the
		// divider and the reviews follow, so 5 reviews give 4 + 5 = 9 rows.
		int c = fragment.activity.book.getReviews().size();
		if (c == 0) {
			c = 3;
		} else {
			c += 4;
		}
		return c;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public int getItemViewType(int position) {
		// Positions 0 to 3 each have their own type, and every review row, such as position 7, is
		// type 4. This matches the 5 types reported by getViewTypeCount.
		if (position > 3) {
			return 4;
		} else {
			return position;
		}
	}

	@Override
	public int getViewTypeCount() {
		return 5;
	}

	
	@Override
	@SuppressLint("NewApi")
	public View getView (int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater =
				(LayoutInflater)fragment.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = null;
		BookBase book = fragment.activity.book;
		// A recycled view for a fixed row already shows that row, because each of the first four
		// positions has its own type. It is returned unchanged.
		if (position < 4 && convertView != null) {
			return convertView;
		}
		if (position == 0) {
			int orientation = fragment.getResources().getConfiguration().orientation;
			// Landscape uses a separate variant of the header layout.
			if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
				view = inflater.inflate(LayoutIds.description_title_row_landscape, parent, false);
			} else {
				view = inflater.inflate(LayoutIds.description_title_row, parent, false);
			}
			ImageView cover = (ImageView)view.findViewById(ViewIds.cover_image);
			String imageURL = null;
			// Retail books supply their best cover URL; other books use the plain cover URL.
			if (book instanceof RetailBook) {
				imageURL = ((RetailBook)book).getBestCoverUrl();
			} else {
				imageURL = book.getCoverUrl();
			}
			// Picasso loads the cover into the image view. It shows the default book image while
			// loading and again if loading fails.
			com.squareup.picasso.Picasso.with(fragment.activity).
				load(imageURL).
					placeholder(DrawableIds.default_book_image).
						error(DrawableIds.default_book_image).
							into(cover);
			((TextView) view.findViewById(ViewIds.book_name)).setText
			(
					Html.fromHtml(book.getTitle())
			);
			((TextView) view.findViewById(ViewIds.author_name)).setText
			(
					fragment.getString(StringIds.by, book.getAuthorNames())
			);
			String reader = book.getReader();
			// When the book has no reader, the reader line keeps its text from the layout.
			if (reader != null) {
				String readerText = fragment.getString(StringIds.read_by, reader);
				((TextView) view.findViewById(ViewIds.reader_name)).setText(readerText);
			}
		} else if (position == 1) {
			view = inflater.inflate(LayoutIds.description_rate_row, parent, false);
			((TextView) view.findViewById(ViewIds.rate)).setText(fragment.getString(StringIds.rate).toUpperCase(Locale.getDefault()));
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(fragment.activity);
			
			RatingBar ratingBar = (RatingBar) view.findViewById(ViewIds.ratingbar);
			// The user's own star rating is stored per book in the default preferences, under a
			// key that ends in the book's id. It reads 0 when the book was never rated.
			ratingBar.setRating(prefs.getFloat("biz.teltaren.librivox.reviewstars" + book.getLibrivoxId(), 0.0f));

			// Tapping anywhere on the row opens the review screen.
			view.setOnClickListener(new ReviewClickListener(this));
		} else if (position == 2) {
			view = inflater.inflate(LayoutIds.description_details_row, parent, false);
			TextView textView = (TextView)view.findViewById(ViewIds.description);
			String desc = book.getDescription();
			if (desc != null) {
				textView.setText(Html.fromHtml(desc));
				// LinkMovementMethod makes the links in the HTML description clickable.
				textView.setMovementMethod(LinkMovementMethod.getInstance());
			}
		} else if (position == 3) {
			view = inflater.inflate(LayoutIds.divider, parent, false);
			((TextView)view.findViewById(ViewIds.divider_text)).setText(fragment.getString(StringIds.reviews).toUpperCase(Locale.getDefault()));
		} else if (position > 3) {
			// Review rows are offset by the four fixed rows, so position 4 shows review 0.
			Review rb = (Review)fragment.activity.book.getReviews().get(position - 4);
			// A review row reuses the recycled view when one is given. Every field below is then
			// set again, so nothing from the previous review remains.
			View row = convertView;
			if (row == null) {
				view = inflater.inflate(LayoutIds.description_review_row, parent, false);
			} else {
				view = convertView;
			}
			TextView title = (TextView)view.findViewById(ViewIds.review_title);
			TextView rev = (TextView)view.findViewById(ViewIds.review_body);
			TextView auth = (TextView)view.findViewById(ViewIds.review_author);
			RatingBar stars = (RatingBar)view.findViewById(ViewIds.ratingbar);

			// The text goes through Html.fromHtml twice, so markup that was escaped once is
			// decoded first and then rendered.
			title.setText(Html.fromHtml(Html.fromHtml(rb.getReviewer()).toString()).toString());
			auth.setText(Html.fromHtml(Html.fromHtml(rb.getText()).toString()).toString());
			rev.setText(Html.fromHtml(Html.fromHtml(rb.getAuthor()).toString()));
			stars.setRating(rb.getRating());
			final ImageButton ratingButton = (ImageButton)view.findViewById(ViewIds.ratereview);
			final View thumbContainer = (View)view.findViewById(ViewIds.thumb_container);
			final ToggleButton thumbsUpToggle = (ToggleButton)view.findViewById(ViewIds.thumbs_up);
			final ToggleButton thumbsDownToggle = (ToggleButton)view.findViewById(ViewIds.thumbs_down);
			// Each bind starts collapsed: the vote toggles are hidden and only the rating button
			// is shown.
			thumbsUpToggle.setVisibility(View.GONE);
			thumbsDownToggle.setVisibility(View.GONE);
			ratingButton.setVisibility(View.VISIBLE);
			// The thumbs controls are shown only when the review has a title.
			thumbContainer.setVisibility(rb.getTitle() == null ? View.GONE : View.VISIBLE);
			// The sort order holds the user's vote: -1 is down, 1 is up, and any other value means
			// no vote. It sets the button icon and which toggle is checked.
			switch(rb.getSortOrder()) {
			case -1:
				ratingButton.setImageResource(DrawableIds.thumbs_down);
				thumbsDownToggle.setChecked(true);
				thumbsUpToggle.setChecked(false);
				break;
			case 1:
				ratingButton.setImageResource(DrawableIds.thumbs_up);
				thumbsDownToggle.setChecked(false);
				thumbsUpToggle.setChecked(true);
				break;
			default:
				ratingButton.setImageResource(DrawableIds.thumbs);
				thumbsDownToggle.setChecked(false);
				thumbsUpToggle.setChecked(false);
				break;
			}
			ViewGroup.LayoutParams params = thumbContainer.getLayoutParams();
			// The width is read from the layout params before any animation runs, so the listeners
			// scale from this base width.
			final int width = params.width;

			// Shrinks the container from twice its base width back to the base width over 300 ms.
			// A vote click starts this animator, and its listener hides the toggles when it ends.
			ValueAnimator anim = ValueAnimator.ofFloat(2.0f, 1.0f);
			anim.setDuration(300);
			anim.setInterpolator(new DecelerateInterpolator());
			anim.addUpdateListener(new WidthUpdateListener(this, thumbContainer, width));
			anim.addListener(new ThumbsAnimatorListener(this, thumbsUpToggle,
					thumbsDownToggle, ratingButton));
			// The rating button widens the container and shows the toggles.
			ratingButton.setOnClickListener(new ThumbsButtonClickListener(this, thumbsUpToggle,
					thumbsDownToggle, ratingButton, thumbContainer, width));
			thumbsUpToggle.setOnClickListener(new ThumbVoteClickListener(this, thumbsUpToggle,
					rb, ratingButton, thumbsDownToggle, anim));
			thumbsDownToggle.setOnClickListener(new FeedbackClickListener(this,
					thumbsDownToggle, rb, ratingButton, thumbsUpToggle, anim));
			
		}
		return view;
	}

}
