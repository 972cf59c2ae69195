package biz.teltaren.catalogbase;

/**
 * A genre: its name in the user's language and the server's name for it.
 */
public class Genre extends NamedEntry {
    private static final long serialVersionUID = 1L;

    public Genre(String name, String systemName) {
        super(name, systemName);
    }
}
