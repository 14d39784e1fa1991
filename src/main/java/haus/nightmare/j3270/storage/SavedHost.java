/*
 * Immutable value object holding everything needed to refill the connection form: the target, the
 * terminal size, the TLS and TN3270E flags, the graphics and code page choices, and the proxy
 * details. Gson reads and writes these objects through their private fields, so the field names
 * are the JSON keys in hosts.json. Renaming a field drops that value from files already written.
 * Choices such as graphicsMode, proxyType and hostType are kept as plain strings, not enums.
 */
package haus.nightmare.j3270.storage;

/**
 * A named connection profile, as kept by {@link HostStorage}.
 */
public class SavedHost {
    /**
     * HostStorage matches on this value to decide which profile saveHost replaces or deleteHost
     * removes, so it must not be null.
     */
    private final String id;
    private final String name;
    private final String host;
    private final int port;
    /** The terminal model number; 0 means the dynamic model. */
    private final int model;
    /**
     * Screen size for the dynamic model. The test loads model 0 with 30 and 132 and expects a
     * dynamic connection of 30 rows by 132 columns.
     */
    private final int dynamicRows;
    private final int dynamicCols;
    private final String luName;
    private final boolean autoLogon;
    private final String hostType;
    private final boolean useTls;
    private final boolean tlsVerifyCert;
    private final boolean tn3270e;
    /**
     * Kept as text, for example VECTOR in the test, which the dialog turns into
     * GraphicsMode.VECTOR.
     */
    private final String graphicsMode;
    private final String codePage;
    /**
     * Kept as text, for example SOCKS5, which the test expects to become
     * ConnectionConfig.ProxyType.SOCKS5.
     */
    private final String proxyType;
    private final String proxyHost;
    private final int proxyPort;
    private final String proxyUsername;
    private final String proxyPassword;

    /**
     * Arguments are taken in field order with no checks, so any value, including null strings, is
     * stored as given.
     */
    public SavedHost(String id, String name, String host, int port, int model, int dynamicRows, int dynamicCols,
            String luName, boolean autoLogon, String hostType, boolean useTls, boolean tlsVerifyCert, boolean tn3270e,
            String graphicsMode, String codePage, String proxyType, String proxyHost, int proxyPort,
            String proxyUsername, String proxyPassword) {
        this.id = id;
        this.name = name;
        this.host = host;
        this.port = port;
        this.model = model;
        this.dynamicRows = dynamicRows;
        this.dynamicCols = dynamicCols;
        this.luName = luName;
        this.autoLogon = autoLogon;
        this.hostType = hostType;
        this.useTls = useTls;
        this.tlsVerifyCert = tlsVerifyCert;
        this.tn3270e = tn3270e;
        this.graphicsMode = graphicsMode;
        this.codePage = codePage;
        this.proxyType = proxyType;
        this.proxyHost = proxyHost;
        this.proxyPort = proxyPort;
        this.proxyUsername = proxyUsername;
        this.proxyPassword = proxyPassword;
    }

    public String getId() { return id; }
    public String getName() { return name; }
    public String getHost() { return host; }
    public int getPort() { return port; }
    public int getModel() { return model; }
    public int getDynamicRows() { return dynamicRows; }
    public int getDynamicCols() { return dynamicCols; }
    public String getLuName() { return luName; }
    public boolean isUseTls() { return useTls; }
    public boolean isTlsVerifyCert() { return tlsVerifyCert; }
    public boolean isTn3270e() { return tn3270e; }
    public String getGraphicsMode() { return graphicsMode; }
    public String getCodePage() { return codePage; }
    public String getProxyType() { return proxyType; }
    public String getProxyHost() { return proxyHost; }
    public int getProxyPort() { return proxyPort; }
    public String getProxyUsername() { return proxyUsername; }
    public String getProxyPassword() { return proxyPassword; }

    /** The name, which the profile list shows. */
    @Override
    public String toString() {
        return name;
    }
}
