/*
 * Reads and writes user preferences as key/value strings in a properties file under the user's
 * home folder. The file is loaded lazily on the first getter or setter call and then cached in one
 * static Properties object. Each setter updates that cache and rewrites the whole file. The typed
 * getters parse the stored text and use a built-in default when a key is absent. Read and write
 * failures are only printed to standard error, and the program goes on with whatever is in the
 * cache.
 */
package haus.nightmare.j3270.config;

import haus.nightmare.lib3270j.graphics.GraphicsMode;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Properties;

/**
 * User settings, kept in ~/.j3270/settings.properties. The file is read when a setting is first
 * used and written again on each set.
 */
public final class Settings {
    /**
     * Resolved once, when the class loads, from the user.home system property, so changing that
     * property later does not move the file.
     */
    private static final Path FILE = Paths.get(System.getProperty("user.home"), ".j3270", "settings.properties");
    /**
     * Null until props() first runs; after that it is the single cache behind every getter and
     * setter.
     */
    private static Properties props;

    private Settings() {
    }

    public static int getDynamicRows() { return getInt("dynamicRows", 62); }
    public static void setDynamicRows(int rows) { set("dynamicRows", String.valueOf(rows)); }

    public static int getDynamicCols() { return getInt("dynamicCols", 160); }
    public static void setDynamicCols(int cols) { set("dynamicCols", String.valueOf(cols)); }

    public static String getCodePage() { return get("codePage", "037"); }
    public static void setCodePage(String codePage) { set("codePage", codePage); }

    /**
     * A missing key falls back to the text BOTH before GraphicsMode.fromString converts it.
     */
    public static GraphicsMode getGraphicsMode() { return GraphicsMode.fromString(get("graphicsMode", "BOTH")); }

    public static boolean getAutoConnectTn3270e() { return getBoolean("autoConnect.tn3270e", true); }

    public static boolean getAutoConnectKeepAlive() { return getBoolean("autoConnect.keepAlive", false); }
    public static void setAutoConnectKeepAlive(boolean on) { set("autoConnect.keepAlive", String.valueOf(on)); }

    public static boolean getAutoConnectAutoReconnect() { return getBoolean("autoConnect.autoReconnect", false); }
    public static void setAutoConnectAutoReconnect(boolean on) { set("autoConnect.autoReconnect", String.valueOf(on)); }

    public static boolean getAutoSysUnlock() { return getBoolean("autoSysUnlock", false); }

    /** Seconds between keep-alive NOPs. */
    public static int getAutoConnectKeepAliveInterval() { return getInt("autoConnect.keepAliveInterval", 60); }

    public static int getAutoConnectReconnectMaxRetries() { return getInt("autoConnect.reconnectMaxRetries", 5); }

    /**
     * Synchronized so that two threads touching settings for the first time load the file only
     * once. A missing file leaves an empty cache, so every getter returns its default. A read
     * error is reported, and whatever was loaded before the error stays in the cache.
     */
    private static synchronized Properties props() {
        if (props == null) {
            props = new Properties();
            if (Files.exists(FILE)) {
                try (Reader in = Files.newBufferedReader(FILE, StandardCharsets.UTF_8)) {
                    props.load(in);
                } catch (IOException e) {
                    System.err.println("Could not read " + FILE + ": " + e);
                }
            }
        }
        return props;
    }

    private static String get(String key, String def) {
        // Values are trimmed, so a hand-edited entry with trailing spaces, such as "62 ", still
        // parses as 62.
        return props().getProperty(key, def).trim();
    }

    private static int getInt(String key, int def) {
        // Text that is not a whole number throws NumberFormatException to the caller instead of
        // falling back to the default.
        return Integer.parseInt(get(key, String.valueOf(def)));
    }

    private static boolean getBoolean(String key, boolean def) {
        // Any stored text other than true, in any letter case, reads as false and raises no error.
        return Boolean.parseBoolean(get(key, String.valueOf(def)));
    }

    /**
     * The in-memory value changes first, so later getters see it even when writing the file fails.
     * The .j3270 folder is created if needed.
     */
    private static synchronized void set(String key, String value) {
        props().setProperty(key, value);
        try {
            Files.createDirectories(FILE.getParent());
            try (Writer out = Files.newBufferedWriter(FILE, StandardCharsets.UTF_8)) {
                // The field is non-null here because props() above has just loaded it.
                props.store(out, "j3270 settings");
            }
        } catch (IOException e) {
            System.err.println("Could not write " + FILE + ": " + e);
        }
    }
}
