// Stand-in for the lib3270j library's ConnectionConfig, which no registry serves: only the members
// that the Connect dialog calls, and a getter for each value it sets.
package haus.nightmare.lib3270j;

import haus.nightmare.lib3270j.graphics.GraphicsMode;

/**
 * The settings of one 3270 connection.
 */
public class ConnectionConfig {
    public enum ProxyType { NONE, HTTP, SOCKS4, SOCKS5 }

    private String host;
    private int port;
    private final TerminalModel model;
    private int dynamicRows;
    private int dynamicCols;
    private String luName;
    private GraphicsMode graphicsMode;
    private String codePage;
    private boolean useTls;
    private boolean tlsVerifyCert;
    private boolean tn3270eEnabled;
    private boolean autoSysUnlock;
    private boolean keepAliveEnabled;
    private int keepAliveIntervalSeconds;
    private boolean autoReconnect;
    private int reconnectMaxRetries;
    private ProxyType proxyType = ProxyType.NONE;
    private String proxyHost;
    private int proxyPort;
    private String proxyUsername;
    private String proxyPassword;

    public ConnectionConfig(String host, int port, TerminalModel model) {
        this.host = host;
        this.port = port;
        this.model = model;
    }

    /**
     * Reads whitespace-separated tokens: {@code --proxy=TYPE:HOST[:PORT]} (or {@code -proxy=}),
     * a port of digits alone, and the host as {@code [L:|P:][LU@]HOST[:PORT]}, where L: turns TLS
     * on and P: turns it off. port is the default port.
     */
    public static ConnectionConfig parseHostString(String s, int port, TerminalModel model) {
        String host = null;
        String lu = null;
        Boolean tls = null;
        ProxyType proxyType = ProxyType.NONE;
        String proxyHost = null;
        int proxyPort = 0;
        for (String token : s.trim().split("\\s+")) {
            if (token.startsWith("--proxy=") || token.startsWith("-proxy=")) {
                String[] parts = token.substring(token.indexOf('=') + 1).split(":");
                if (parts.length < 2 || parts[1].isEmpty()) {
                    throw new IllegalArgumentException("Proxy option needs TYPE:HOST[:PORT]: " + token);
                }
                proxyType = ProxyType.valueOf(parts[0].toUpperCase());
                proxyHost = parts[1];
                proxyPort = parts.length > 2 ? Integer.parseInt(parts[2])
                        : proxyType == ProxyType.HTTP ? 8080 : 1080;
            } else if (token.matches("\\d+")) {
                port = Integer.parseInt(token);
            } else if (!token.isEmpty()) {
                if (token.startsWith("L:") || token.startsWith("P:")) {
                    tls = token.startsWith("L:");
                    token = token.substring(2);
                }
                int at = token.indexOf('@');
                if (at >= 0) {
                    lu = token.substring(0, at);
                    token = token.substring(at + 1);
                }
                int colon = token.lastIndexOf(':');
                if (colon >= 0) {
                    port = Integer.parseInt(token.substring(colon + 1));
                    token = token.substring(0, colon);
                }
                host = token;
            }
        }
        if (host == null || host.isEmpty()) {
            throw new IllegalArgumentException("No host in: " + s);
        }
        ConnectionConfig config = new ConnectionConfig(host, port, model);
        if (lu != null && !lu.isEmpty()) config.setLuName(lu);
        if (tls != null) config.setUseTls(tls);
        if (proxyType != ProxyType.NONE) config.setProxy(proxyType, proxyHost, proxyPort, null, null);
        return config;
    }

    public void setDynamicDimensions(int rows, int cols) {
        this.dynamicRows = rows;
        this.dynamicCols = cols;
    }

    public void setLuName(String luName) { this.luName = luName; }
    public void setGraphicsMode(GraphicsMode graphicsMode) { this.graphicsMode = graphicsMode; }
    public void setCodePage(String codePage) { this.codePage = codePage; }
    public void setUseTls(boolean useTls) { this.useTls = useTls; }
    public void setTlsVerifyCert(boolean tlsVerifyCert) { this.tlsVerifyCert = tlsVerifyCert; }
    public void setTn3270eEnabled(boolean tn3270eEnabled) { this.tn3270eEnabled = tn3270eEnabled; }
    public void setAutoSysUnlock(boolean autoSysUnlock) { this.autoSysUnlock = autoSysUnlock; }
    public void setKeepAliveEnabled(boolean keepAliveEnabled) { this.keepAliveEnabled = keepAliveEnabled; }
    public void setKeepAliveIntervalSeconds(int seconds) { this.keepAliveIntervalSeconds = seconds; }
    public void setAutoReconnect(boolean autoReconnect) { this.autoReconnect = autoReconnect; }
    public void setReconnectMaxRetries(int retries) { this.reconnectMaxRetries = retries; }

    public void setProxy(ProxyType type, String host, int port, String username, String password) {
        this.proxyType = type;
        this.proxyHost = host;
        this.proxyPort = port;
        this.proxyUsername = username;
        this.proxyPassword = password;
    }

    public String getHost() { return host; }
    public int getPort() { return port; }
    public TerminalModel getModel() { return model; }
    public int getDynamicRows() { return dynamicRows; }
    public int getDynamicCols() { return dynamicCols; }
    public String getLuName() { return luName; }
    public GraphicsMode getGraphicsMode() { return graphicsMode; }
    public String getCodePage() { return codePage; }
    public boolean isUseTls() { return useTls; }
    public boolean isTlsVerifyCert() { return tlsVerifyCert; }
    public boolean isTn3270eEnabled() { return tn3270eEnabled; }
    public boolean isAutoSysUnlock() { return autoSysUnlock; }
    public boolean isKeepAliveEnabled() { return keepAliveEnabled; }
    public int getKeepAliveIntervalSeconds() { return keepAliveIntervalSeconds; }
    public boolean isAutoReconnect() { return autoReconnect; }
    public int getReconnectMaxRetries() { return reconnectMaxRetries; }
    public ProxyType getProxyType() { return proxyType; }
    public String getProxyHost() { return proxyHost; }
    public int getProxyPort() { return proxyPort; }
    public String getProxyUsername() { return proxyUsername; }
    public String getProxyPassword() { return proxyPassword; }

    /** Every value but the proxy password. */
    @Override
    public String toString() {
        return "ConnectionConfig{host=" + host + ", port=" + port + ", model=" + model
                + ", dynamicRows=" + dynamicRows + ", dynamicCols=" + dynamicCols
                + ", luName=" + luName + ", graphicsMode=" + graphicsMode + ", codePage=" + codePage
                + ", useTls=" + useTls + ", tlsVerifyCert=" + tlsVerifyCert
                + ", tn3270eEnabled=" + tn3270eEnabled + ", autoSysUnlock=" + autoSysUnlock
                + ", keepAliveEnabled=" + keepAliveEnabled
                + ", keepAliveIntervalSeconds=" + keepAliveIntervalSeconds
                + ", autoReconnect=" + autoReconnect + ", reconnectMaxRetries=" + reconnectMaxRetries
                + ", proxyType=" + proxyType + ", proxyHost=" + proxyHost + ", proxyPort=" + proxyPort
                + ", proxyUsername=" + proxyUsername + "}";
    }
}
