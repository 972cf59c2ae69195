/*
 * Holds one browsing-history record: the action taken, its sequence number, a title and author,
 * and a timestamp. Every field is set and read through paired accessors with no checks, so any
 * field can stay null or zero.
 */
package biz.teltaren.librivox;

public class BrowseHistoryEntry {
	private BrowseAction action;
	private int sequence;
	private String title;
	private String author;
	private long timestamp;
	
	public BrowseAction getAction() {
		return action;
	}
	public void setAction(BrowseAction action) {
		this.action = action;
	}
	public int getSequence() {
		return sequence;
	}
	public void setSequence(int sequence) {
		this.sequence = sequence;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getAuthor() {
		return author;
	}
	public void setAuthor(String author) {
		this.author = author;
	}
	public long getTimestamp() {
		return timestamp;
	}
	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}
	
}
