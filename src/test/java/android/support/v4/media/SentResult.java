package android.support.v4.media;

/**
 * Test helper: a media browser result that keeps what the service sends, as the browser's
 * connection would receive it. It lives in the library's package, which alone can make one.
 */
public class SentResult<T> extends MediaBrowserServiceCompat.Result<T> {
    public T sent;

    public SentResult() {
        super("test");
    }

    @Override
    void onResultSent(T result) {
        sent = result;
    }
}
