/*
 * Mutable holder for one track's title, URL and duration in milliseconds; these start as null,
 * null and 0 until their setters are called, and no value is validated.
 */
package biz.teltaren.librivox;

class TrackInfo {
    private String mTitle;
    private String mUrl;
    private long mDurationMillis;

    String getTitle() {
        return mTitle;
    }

    void setTitle(String mTitle) {
        this.mTitle = mTitle;
    }

    String getUrl() {
        return mUrl;
    }

    void setUrl(String mUrl) {
        this.mUrl = mUrl;
    }

    long getDurationMillis() {
        return mDurationMillis;
    }

    void setDurationMillis(long mDurationMillis) {
        this.mDurationMillis = mDurationMillis;
    }
}
