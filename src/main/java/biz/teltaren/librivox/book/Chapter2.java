package biz.teltaren.librivox.book;

import java.io.Serializable;

/**
 * One chapter of a book as the server describes it, before it is saved to the chapter table.
 */
public class Chapter2 implements Serializable {
    private static final long serialVersionUID = 1L;
    private final String title;
    private final String author;
    private final String reader;
    private final String url;
    private final String duration;
    private final long start;
    private final Integer volume;
    private final String alt;

    /**
     * @param url      Audio URL.
     * @param duration "h:m:s" or "m:s".
     * @param start    Start offset in the audio, in milliseconds.
     * @param volume   Volume adjustment, or null for none.
     * @param alt      Fallback audio URL, or null.
     */
    public Chapter2(String title, String author, String reader, String url, String duration,
                    long start, Integer volume, String alt) {
        this.title = title;
        this.author = author;
        this.reader = reader;
        this.url = url;
        this.duration = duration;
        this.start = start;
        this.volume = volume;
        this.alt = alt;
    }

    public String getTitle() {
        return title;
    }

    public String getAuthor() {
        return author;
    }

    public String getReader() {
        return reader;
    }

    public String getUrl() {
        return url;
    }

    public String getDuration() {
        return duration;
    }

    public long getStart() {
        return start;
    }

    public Integer getVolume() {
        return volume;
    }

    public String getAlt() {
        return alt;
    }
}
