/*
 * Exercises ConnectDialog end to end. It finds controls in the Swing component tree by their label
 * or button text, clicks them, and checks the resulting ConnectionConfig, the saved profiles and
 * the remembered settings. Each test builds a fresh dialog without showing it. Modal JOptionPanes
 * are answered by a Swing Timer on the event thread. Profiles are wiped before every test but
 * settings.properties is not, so settings written by one test can be read by a later one.
 */
package haus.nightmare.j3270.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import haus.nightmare.j3270.storage.HostStorage;
import haus.nightmare.j3270.storage.SavedHost;
import haus.nightmare.lib3270j.ConnectionConfig;
import haus.nightmare.lib3270j.ConnectionConfig.ProxyType;
import haus.nightmare.lib3270j.TerminalModel;
import haus.nightmare.lib3270j.graphics.GraphicsMode;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.junit.Before;
import org.junit.Test;

/**
 * Drives the real dialog through its controls, with the real Settings and HostStorage kept under
 * the user.home that surefire sets.
 */
public class ConnectDialogTest {

    @Before
    public void clearProfiles() throws Exception {
        // Must resolve user.home the same way HostStorage does; otherwise the deleted file would
        // not be the one the dialog reads.
        Files.deleteIfExists(Paths.get(System.getProperty("user.home"), ".j3270", "hosts.json"));
    }

    @Test
    public void connectReturnsEveryValueOfALoadedProfile() {
        ConnectDialog dialog = new ConnectDialog(null);
        // Model 0 is the dynamic model, so the expected TerminalModel is IBM_DYNAMIC with 30 rows
        // and 132 columns. The strings VECTOR and SOCKS5 map to their enum constants.
        dialog.loadProfile(new SavedHost("id-1", "Prod", "mvs.example", 2023, 0, 30, 132, "LU1", false, "TSO",
                true, false, true, "VECTOR", "1047", "SOCKS5", "gw.example", 1085, "alice", "secret"));
        // doClick runs the action listeners on the calling thread, so the result can be checked
        // straight after without waiting for the event queue.
        button(dialog, "Connect").doClick();

        assertTrue(dialog.isConfirmed());
        ConnectionConfig c = dialog.getConnectionConfig();
        assertEquals("mvs.example", c.getHost());
        assertEquals(2023, c.getPort());
        assertEquals(TerminalModel.IBM_DYNAMIC, c.getModel());
        assertEquals(30, c.getDynamicRows());
        assertEquals(132, c.getDynamicCols());
        assertEquals("LU1", c.getLuName());
        assertTrue(c.isUseTls());
        assertFalse(c.isTlsVerifyCert());
        assertTrue(c.isTn3270eEnabled());
        assertEquals("1047", c.getCodePage());
        assertEquals(GraphicsMode.VECTOR, c.getGraphicsMode());
        assertEquals(ProxyType.SOCKS5, c.getProxyType());
        assertEquals("gw.example", c.getProxyHost());
        assertEquals(1085, c.getProxyPort());
        assertEquals("alice", c.getProxyUsername());
        assertEquals("secret", c.getProxyPassword());
    }

    @Test
    public void connectStaysOpenOnABlankHostOrBadPortAndCancelConfirmsNothing() {
        ConnectDialog dialog = new ConnectDialog(null);
        button(dialog, "Connect").doClick();
        // Still displayable means the Connect with a blank host did not dispose the dialog.
        assertTrue(dialog.isDisplayable());
        text(dialog, "Host:").setText("mvs.example");
        // A non-numeric port is the second rejected case; afterwards getConnectionConfig must
        // still be null.
        text(dialog, "Port:").setText("abc");
        button(dialog, "Connect").doClick();
        assertTrue(dialog.isDisplayable());
        assertFalse(dialog.isConfirmed());
        assertNull(dialog.getConnectionConfig());

        button(dialog, "Cancel").doClick();
        // A dialog is displayable only while its native peer exists, so false here means Cancel
        // disposed it, still without confirming.
        assertFalse(dialog.isDisplayable());
        assertFalse(dialog.isConfirmed());
    }

    @Test
    public void hostStringsAreParsed() {
        // One token carries the LU name before the @ and the port after the last colon.
        ConnectionConfig c = connect("L:LU1@mvs.example:2023");
        assertEquals("mvs.example", c.getHost());
        assertEquals(2023, c.getPort());
        assertEquals("LU1", c.getLuName());

        // A token made only of digits is taken as the port.
        c = connect("mvs.example 2023");
        assertEquals("mvs.example", c.getHost());
        assertEquals(2023, c.getPort());

        // With no port in the host string, the default 23 stays. A socks4 proxy with no port of
        // its own gets 1080.
        c = connect("-proxy=socks4:gw.example mvs.example");
        assertEquals("mvs.example", c.getHost());
        assertEquals(23, c.getPort());
        assertEquals(ProxyType.SOCKS4, c.getProxyType());
        assertEquals("gw.example", c.getProxyHost());
        assertEquals(1080, c.getProxyPort());
    }

    @Test
    public void profilesAreSavedPickedAndDeleted() throws Exception {
        ConnectDialog dialog = new ConnectDialog(null);
        // answer returns whichever JOptionPane opened; with no host it must be a warning, and
        // nothing may be stored.
        JOptionPane warning = answer("Prod", () -> button(dialog, "Save Profile...").doClick());
        assertEquals(JOptionPane.WARNING_MESSAGE, warning.getMessageType());
        assertTrue(HostStorage.getSavedHosts().isEmpty());

        text(dialog, "Host:").setText("mvs.example");
        combo(dialog, TerminalModel.class).setSelectedItem(TerminalModel.IBM_DYNAMIC);
        answer("Prod", () -> button(dialog, "Save Profile...").doClick());
        // Index 0 of the profile list holds an entry that is not a saved profile, so the first
        // saved one sits at index 1.
        assertEquals("Prod", profiles(dialog).getItemAt(1).toString());
        assertEquals("mvs.example", HostStorage.getSavedHosts().get(0).getHost());

        // A second dialog reads the profile back from hosts.json, because HostStorage reads the
        // file on every call.
        ConnectDialog next = new ConnectDialog(null);
        // Delete stays disabled until a saved profile is selected.
        assertFalse(button(next, "Delete").isEnabled());
        profiles(next).setSelectedIndex(1);
        assertEquals("mvs.example", text(next, "Host:").getText());
        assertEquals(TerminalModel.IBM_DYNAMIC, combo(next, TerminalModel.class).getSelectedItem());
        // YES_OPTION answers the delete confirmation; afterwards only the entry at index 0
        // remains.
        answer(JOptionPane.YES_OPTION, () -> button(next, "Delete").doClick());
        assertEquals(1, profiles(next).getItemCount());
        assertTrue(HostStorage.getSavedHosts().isEmpty());
    }

    @Test
    public void formRulesFollowTlsProxyTypeAndModel() {
        ConnectDialog dialog = new ConnectDialog(null);
        JTextField port = text(dialog, "Port:");
        AbstractButton tls = button(dialog, "Use TLS / SSL Encryption");
        AbstractButton verify = button(dialog, "Verify Server Certificate");
        tls.doClick();
        // Turning TLS on swaps the default port 23 for 992, and turning it off swaps it back. A
        // port typed by the user, here 2023, is left alone.
        assertEquals("992", port.getText());
        assertTrue(verify.isEnabled());
        tls.doClick();
        assertEquals("23", port.getText());
        assertFalse(verify.isEnabled());
        port.setText("2023");
        tls.doClick();
        assertEquals("2023", port.getText());

        JComboBox<?> proxyType = combo(dialog, ProxyType.class);
        // The second Port: label belongs to the proxy port, which follows the host port.
        JTextField proxyPort = (JTextField) after(dialog, "Port:", 1);
        assertFalse(text(dialog, "Proxy Host:").isEnabled());
        proxyType.setSelectedItem(ProxyType.HTTP);
        assertTrue(text(dialog, "Proxy Host:").isEnabled());
        // Choosing HTTP enables the proxy fields and fills in 8080 as the proxy port.
        assertEquals("8080", proxyPort.getText());
        proxyType.setSelectedItem(ProxyType.SOCKS4);
        // SOCKS4 keeps Username enabled but disables Password.
        assertFalse(text(dialog, "Password:").isEnabled());
        assertTrue(text(dialog, "Username:").isEnabled());

        // The component after the Screen Size: label is shown only for the dynamic model.
        Component sizePanel = after(dialog, "Screen Size:", 0);
        combo(dialog, TerminalModel.class).setSelectedItem(TerminalModel.IBM_DYNAMIC);
        assertTrue(sizePanel.isVisible());
        combo(dialog, TerminalModel.class).setSelectedItem(TerminalModel.IBM_3278_2);
        assertFalse(sizePanel.isVisible());
    }

    @Test
    public void connectKeepsItsSettingsForTheNextDialogAndCancelDoesNot() {
        ConnectDialog dialog = new ConnectDialog(null);
        text(dialog, "Host:").setText("mvs.example");
        // Connect stores the code page and both checkbox states in settings.properties.
        dialog.setInitialCodePage("285");
        button(dialog, "Enable Keep-Alive Heartbeat (NOP)").setSelected(true);
        button(dialog, "Auto-Reconnect on Disconnect").setSelected(true);
        button(dialog, "Connect").doClick();

        // This dialog sets the opposite values and cancels. The third dialog must still show the
        // values from the connected one, so Cancel writes nothing.
        ConnectDialog cancelled = new ConnectDialog(null);
        cancelled.setInitialCodePage("500");
        button(cancelled, "Enable Keep-Alive Heartbeat (NOP)").setSelected(false);
        button(cancelled, "Auto-Reconnect on Disconnect").setSelected(false);
        button(cancelled, "Cancel").doClick();

        ConnectDialog next = new ConnectDialog(null);
        // Code page items show the code followed by a space and more text, so only the prefix is
        // compared.
        assertTrue(((JComboBox<?>) after(next, "Code Page:", 0)).getSelectedItem().toString().startsWith("285 "));
        assertTrue(button(next, "Enable Keep-Alive Heartbeat (NOP)").isSelected());
        assertTrue(button(next, "Auto-Reconnect on Disconnect").isSelected());
    }

    private static ConnectionConfig connect(String host) {
        ConnectDialog dialog = new ConnectDialog(null);
        text(dialog, "Host:").setText(host);
        button(dialog, "Connect").doClick();
        // Null when the dialog rejected the host string, as the blank-host test shows, so a failed
        // parse surfaces as a NullPointerException in the caller.
        return dialog.getConnectionConfig();
    }

    /** Runs click on the event thread, answers the JOptionPane it opens with value and returns that pane. */
    private static JOptionPane answer(Object value, Runnable click) throws Exception {
        JOptionPane[] seen = new JOptionPane[1];
        // The Timer fires on the event thread, which keeps pumping events while the click blocks
        // inside a modal pane. Every 50 ms it scans the showing windows for a JOptionPane.
        Timer timer = new Timer(50, e -> {
            for (Window w : Window.getWindows()) {
                List<JOptionPane> panes = w.isShowing() ? all(w, JOptionPane.class) : List.of();
                if (!panes.isEmpty()) {
                    seen[0] = panes.get(0);
                    // Setting the input value first lets an input prompt return the text. Setting
                    // the value closes the pane and unblocks the click.
                    seen[0].setInputValue(value);
                    seen[0].setValue(value);
                }
            }
        });
        timer.start();
        // invokeAndWait returns only after the click, and any modal pane it opened, has finished.
        SwingUtilities.invokeAndWait(click);
        timer.stop();
        // Null if no pane appeared; if panes showed more than once, the last one seen is returned.
        return seen[0];
    }

    /**
     * Depth-first search that returns matches in tree order, each parent before its children.
     */
    private static <T> List<T> all(Container root, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Component c : root.getComponents()) {
            if (type.isInstance(c)) found.add(type.cast(c));
            if (c instanceof Container) found.addAll(all((Container) c, type));
        }
        return found;
    }

    /** The control that follows the nth label with this text. */
    private static Component after(Container root, String label, int nth) {
        // skip(nth) picks the nth label with that text in tree order, and get() throws
        // NoSuchElementException when there are fewer. The control is the component right after
        // the label in the same parent, so the form layout must add each label just before its
        // control.
        JLabel l = all(root, JLabel.class).stream().filter(x -> label.equals(x.getText())).skip(nth).findFirst().get();
        Container parent = l.getParent();
        return parent.getComponent(Arrays.asList(parent.getComponents()).indexOf(l) + 1);
    }

    private static JTextField text(Container root, String label) {
        return (JTextField) after(root, label, 0);
    }

    private static AbstractButton button(Container root, String text) {
        // First match by exact text. Checkboxes count too, since they are AbstractButtons.
        return all(root, AbstractButton.class).stream().filter(b -> text.equals(b.getText())).findFirst().get();
    }

    private static JComboBox<?> combo(Container root, Class<?> itemType) {
        // A combo is identified by the type of its first item, so an empty combo is never matched:
        // getItemAt(0) gives null and isInstance(null) is false.
        return all(root, JComboBox.class).stream().filter(c -> itemType.isInstance(c.getItemAt(0))).findFirst().get();
    }

    private static JComboBox<?> profiles(Container root) {
        // The profile combo is the first child of the container that follows the Profile: label.
        return (JComboBox<?>) ((Container) after(root, "Profile:", 0)).getComponent(0);
    }
}
