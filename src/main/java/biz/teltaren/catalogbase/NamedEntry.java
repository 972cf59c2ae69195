package biz.teltaren.catalogbase;

import java.io.Serializable;

/**
 * A name to show and the name the server knows the same thing by, such as an author.
 * toString returns the shown name, for list widgets.
 */
public class NamedEntry implements Serializable {
    private static final long serialVersionUID = 1L;
    private final String name;
    private final String systemName;

    public NamedEntry(String name, String systemName) {
        this.name = name;
        this.systemName = systemName;
    }

    public String getName() {
        return name;
    }

    public String getSystemName() {
        return systemName;
    }

    @Override
    public String toString() {
        return name;
    }
}
