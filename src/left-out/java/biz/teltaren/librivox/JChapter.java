/*
 * Holds one chapter's title, reader, link and duration, set only in the constructor; JBook.save
 * writes them into the book's contents table, one row per chapter.
 */
package biz.teltaren.librivox;

public class JChapter {

  private String mTitle;
  private String mReader;
  private String mLink;
  private String mDuration;

  public JChapter(String title, String reader, String link, String duration) {
    mTitle = title;
    mReader = reader;
    mLink = link;
    mDuration = duration;
  }

  public String getTitle() {
    return mTitle;
  }

  public String getReader() {
    return mReader;
  }

  public String getLink() {
    return mLink;
  }

  public String getDuration() {
    return mDuration;
  }
}
