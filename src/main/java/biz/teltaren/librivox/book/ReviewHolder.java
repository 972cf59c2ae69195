/*
 * Pairs a review with its display position, which Review.toHolder sets from the review's sort
 * order.
 */
package biz.teltaren.librivox.book;

public class ReviewHolder {
	private Review review;
	private int position;

	public Review getReview() {
		return review;
	}

	public void setReview(Review holder) {
		this.review = holder;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	
}
