package biz.teltaren.catalogbase;

/**
 * An author of a book: the name shown and the key the server knows the author by.
 */
public class Author extends NamedEntry {
    private static final long serialVersionUID = 1L;

    public Author(String name, String key) {
        super(name, key);
    }
}
