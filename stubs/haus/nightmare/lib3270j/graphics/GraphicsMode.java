// Stand-in for the lib3270j library's GraphicsMode, which no registry serves: only the members
// that the Connect dialog calls.
package haus.nightmare.lib3270j.graphics;

/**
 * Which 3270 graphics a session offers the host.
 */
public enum GraphicsMode {
    NONE,
    PROGRAMMED_SYMBOLS,
    VECTOR,
    BOTH;

    /** Matches a name in any case; null or an unknown name gives BOTH. */
    public static GraphicsMode fromString(String s) {
        for (GraphicsMode mode : values()) {
            if (mode.name().equalsIgnoreCase(s)) {
                return mode;
            }
        }
        return BOTH;
    }
}
