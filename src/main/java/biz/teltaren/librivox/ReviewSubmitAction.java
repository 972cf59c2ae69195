/*
 * Confirmation callback that submits the review held by the listener's activity once the user
 * agrees.
 */
package biz.teltaren.librivox;

class ReviewSubmitAction implements Runnable {
    final ReviewSubmitListener listener;

    ReviewSubmitAction(ReviewSubmitListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.activity.submitReview();
    }
}
