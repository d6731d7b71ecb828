/*
 * Mutable descriptor of a paged song list: identifier, title, offset, limit and total song count.
 * Each field has a getter and a setter.
 */
package ro.pelletix.music.model;

public class Entry {
	String mIdentifier;
	String mTitle;
	int mOffset;
	int mLimit;
	int mSongsCount;


	/**
	 * The parameters run id, offset, limit, title, total, which is not the field order.
	 */
	public Entry(String id, int offset, int limit, String title, int total) {
		this.mIdentifier = id;
		this.mOffset = offset;
		this.mLimit = limit;
		this.mTitle = title;
		this.mSongsCount = total;
	}

	/**
	 * Identifier and title become empty strings, and the three ints stay 0.
	 */
	public Entry() {
		this.mIdentifier = "";
		this.mTitle = "";
	}

	public String getIdentifier() {
		return mIdentifier;
	}

	public void setIdentifier(String identifier) {
		this.mIdentifier = identifier;
	}

	public int getOffset() {
		return mOffset;
	}

	public void setOffset(int offset) {
		this.mOffset = offset;
	}

	public int getLimit() {
		return mLimit;
	}

	public void setLimit(int limit) {
		this.mLimit = limit;
	}

	public String getTitle() {
		return mTitle;
	}

	public void setTitle(String title) {
		this.mTitle = title;
	}

	public int getSongsCount() {
		return mSongsCount;
	}

	public void setSongsCount(int songCount) {
		this.mSongsCount = songCount;
	}

}
