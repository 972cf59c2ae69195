/*
 * Serializable book base whose subclasses must each define how they save themselves to the book
 * database.
 */
package biz.teltaren.librivox.book;

import java.io.Serializable;

public abstract class AbstractBook extends BookBase implements Serializable {

	private static final long serialVersionUID = 1L;

	@Override
	public abstract void saveToDatabase(BookDatabase db);
}
