/*
 * Shows a modal form for one host connection and turns it into a ConnectionConfig, while also
 * keeping named SavedHost profiles through HostStorage. The constructor builds every control with
 * defaults drawn from Settings, and wires listeners that show the dynamic-size row, swap the TLS
 * port and enable the proxy fields. Choosing a saved profile copies its values into the form, and
 * Save Profile does the reverse and writes a SavedHost. Connect checks host and port, builds the
 * config, writes several choices back to Settings, then sets confirmed and disposes. Callers read
 * isConfirmed and getConnectionConfig only after the modal dialog returns.
 */
package haus.nightmare.j3270.ui;

import haus.nightmare.j3270.config.Settings;
import haus.nightmare.j3270.storage.HostStorage;
import haus.nightmare.j3270.storage.SavedHost;
import haus.nightmare.lib3270j.ConnectionConfig;
import haus.nightmare.lib3270j.TerminalModel;
import haus.nightmare.lib3270j.graphics.GraphicsMode;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.UUID;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.TitledBorder;

/**
 * Modal dialog for entering host connection details.
 */
public class ConnectDialog extends JDialog {
    /**
     * Always the first combo item after each rebuild. It is a plain String among SavedHost
     * entries, which is why the combo is typed on Object and why the selection handlers test
     * instanceof SavedHost.
     */
    private static final String NEW_PROFILE_LABEL = "<New / Custom Connection>";

    private JComboBox<Object> profileCombo;
    private JButton saveProfileBtn;
    private JButton deleteProfileBtn;
    /**
     * Id of the profile chosen in the combo, or null while the new/custom entry is selected.
     * Saving reuses it as the SavedHost id so the record keeps its identity, and Delete removes
     * the profile with this id.
     */
    private String selectedProfileId = null;

    private JTextField hostField;
    private JTextField portField;
    private JComboBox<TerminalModel> modelCombo;
    private JLabel dynamicDimLabel;
    private JPanel dynamicDimPanel;
    private JSpinner dynamicRowsSpinner;
    private JSpinner dynamicColsSpinner;
    private JComboBox<GraphicsMode> graphicsCombo;
    private JComboBox<String> codePageCombo;
    private JTextField luField;
    private JCheckBox tlsCheckBox;
    private JCheckBox verifyCertCheckBox;
    private JCheckBox tn3270eCheckBox;
    private JCheckBox keepAliveCheckBox;
    private JCheckBox autoReconnectCheckBox;

    private JComboBox<ConnectionConfig.ProxyType> proxyTypeCombo;
    private JTextField proxyHostField;
    private JTextField proxyPortField;
    private JTextField proxyUserField;
    private JPasswordField proxyPassField;

    /**
     * Set true only by an onConnect that passes its checks, and false by Cancel. result is
     * assigned in onConnect alone, so it stays null when the dialog is cancelled or closed from
     * the window frame before any connect.
     */
    private boolean confirmed;
    private ConnectionConfig result;

    /**
     * buildUI creates and wires every control, pack sizes the window to them, and only then is the
     * dialog centred over the parent (on screen when the parent is null).
     */
    public ConnectDialog(Frame parent) {
        super(parent, "Connect to Host", true);
        AppIcon.applyTo(this);
        buildUI();
        pack();
        setLocationRelativeTo(parent);
        setResizable(true);
    }

    private void buildUI() {
        JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(12, 14, 12, 14));
        
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.insets = new Insets(4, 5, 4, 5);
        gbc.fill = GridBagConstraints.HORIZONTAL;
        
        // Grid row shared by all sections. Each section places its controls at this row and then
        // increments it, so sections can be reordered by moving whole blocks.
        int y = 0;
        Font uiFont = ThemeManager.getUiFont();

        // Profile row
        gbc.gridx = 0; gbc.gridy = y; gbc.weightx = 0;
        JLabel profileLabel = new JLabel("Profile:");
        profileLabel.setFont(uiFont);
        panel.add(profileLabel, gbc);
        
        gbc.gridx = 1; gbc.weightx = 1.0;
        JPanel profileRow = new JPanel(new BorderLayout(6, 0));
        profileRow.setOpaque(false);
        profileCombo = new JComboBox<>();
        profileCombo.setFont(ThemeManager.getUiFont());
        ThemeManager.styleComboBox(profileCombo);
        // The combo is filled before its listener is attached. As a result, the initial fill does
        // not run onProfileSelectionChanged while the Delete button and the form fields do not
        // exist yet.
        refreshProfileCombo();
        profileCombo.addActionListener(e -> onProfileSelectionChanged());
        profileRow.add(profileCombo, BorderLayout.CENTER);

        JPanel profileButtons = new JPanel(new FlowLayout(FlowLayout.RIGHT, 4, 0));
        profileButtons.setOpaque(false);
        saveProfileBtn = new JButton("Save Profile...");
        ThemeManager.styleButton(saveProfileBtn, ThemeManager.ButtonVariant.DEFAULT);
        saveProfileBtn.setFont(uiFont);
        saveProfileBtn.addActionListener(e -> onSaveProfile());
        deleteProfileBtn = new JButton("Delete");
        ThemeManager.styleButton(deleteProfileBtn, ThemeManager.ButtonVariant.CANCEL);
        deleteProfileBtn.setFont(uiFont);
        // Starts disabled because the initial selection is the new-profile entry;
        // onProfileSelectionChanged toggles it from then on.
        deleteProfileBtn.setEnabled(false);
        deleteProfileBtn.addActionListener(e -> onDeleteProfile());
        profileButtons.add(saveProfileBtn);
        profileButtons.add(deleteProfileBtn);
        profileRow.add(profileButtons, BorderLayout.EAST);
        panel.add(profileRow, gbc);
        y++;

        // Host
        gbc.gridx = 0; gbc.gridy = y; gbc.weightx = 0;
        JLabel hostLabel = new JLabel("Host:");
        hostLabel.setFont(uiFont);
        panel.add(hostLabel, gbc);
        gbc.gridx = 1; gbc.weightx = 1.0;
        hostField = createField(20);
        panel.add(hostField, gbc);
        y++;
        
        // Port
        gbc.gridx = 0; gbc.gridy = y; gbc.weightx = 0;
        JLabel portLabel = new JLabel("Port:");
        portLabel.setFont(uiFont);
        panel.add(portLabel, gbc);
        gbc.gridx = 1; gbc.weightx = 1.0;
        portField = createField(6);
        // 23 is the plain default, and the TLS checkbox listener relies on exactly this text to
        // swap it for 992.
        portField.setText("23");
        panel.add(portField, gbc);
        y++;
        
        // Model
        gbc.gridx = 0; gbc.gridy = y; gbc.weightx = 0;
        JLabel modelLabel = new JLabel("Model:");
        modelLabel.setFont(uiFont);
        panel.add(modelLabel, gbc);
        gbc.gridx = 1; gbc.weightx = 1.0;
        modelCombo = new JComboBox<>(TerminalModel.values());
        modelCombo.setSelectedItem(TerminalModel.IBM_3279_4); // Default
        modelCombo.setFont(ThemeManager.getMonospacedUiFont());
        ThemeManager.styleComboBox(modelCombo);
        panel.add(modelCombo, gbc);
        y++;
        
        // Dynamic model size controls
        gbc.gridx = 0; gbc.gridy = y; gbc.weightx = 0;
        dynamicDimLabel = new JLabel("Screen Size:");
        dynamicDimLabel.setFont(uiFont);
        panel.add(dynamicDimLabel, gbc);
        gbc.gridx = 1; gbc.weightx = 1.0;
        dynamicDimPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 6, 0));
        dynamicDimPanel.setOpaque(false);
        
        JLabel rowsLbl = new JLabel("Rows:");
        rowsLbl.setFont(uiFont);
        // Both spinners start from the stored dynamic size and are bounded by their models to
        // 24..255 rows and 80..255 columns. onConnect writes the chosen values back to Settings.
        dynamicRowsSpinner = new JSpinner(new SpinnerNumberModel(Settings.getDynamicRows(), 24, 255, 1));
        ThemeManager.styleSpinner(dynamicRowsSpinner);
        
        JLabel colsLbl = new JLabel("Cols:");
        colsLbl.setFont(uiFont);
        dynamicColsSpinner = new JSpinner(new SpinnerNumberModel(Settings.getDynamicCols(), 80, 255, 1));
        ThemeManager.styleSpinner(dynamicColsSpinner);
        
        dynamicDimPanel.add(rowsLbl);
        dynamicDimPanel.add(dynamicRowsSpinner);
        dynamicDimPanel.add(colsLbl);
        dynamicDimPanel.add(dynamicColsSpinner);
        panel.add(dynamicDimPanel, gbc);
        
        // Shows the size row only when the selected model reports isDynamic, and re-packs so the
        // dialog grows or shrinks with it. JComboBox fires an action event on setSelectedItem, so
        // loading a profile also runs this.
        Runnable updateDynamicDimVisibility = () -> {
            TerminalModel sel = (TerminalModel) modelCombo.getSelectedItem();
            boolean isDynamic = (sel != null && sel.isDynamic());
            dynamicDimLabel.setVisible(isDynamic);
            dynamicDimPanel.setVisible(isDynamic);
            pack();
        };
        modelCombo.addActionListener(e -> updateDynamicDimVisibility.run());
        // Run once now so the row's initial visibility matches the default model, because no
        // action event has fired yet.
        updateDynamicDimVisibility.run();
        
        y++;
        
        // LU Name
        gbc.gridx = 0; gbc.gridy = y; gbc.weightx = 0;
        JLabel luLabel = new JLabel("LU Name:");
        luLabel.setFont(uiFont);
        panel.add(luLabel, gbc);
        gbc.gridx = 1; gbc.weightx = 1.0;
        luField = createField(12);
        panel.add(luField, gbc);
        y++;
        
        // Graphics Mode
        gbc.gridx = 0; gbc.gridy = y; gbc.weightx = 0;
        JLabel graphLbl = new JLabel("Graphics:");
        graphLbl.setFont(uiFont);
        panel.add(graphLbl, gbc);
        gbc.gridx = 1; gbc.weightx = 1.0;
        graphicsCombo = new JComboBox<>(GraphicsMode.values());
        graphicsCombo.setSelectedItem(Settings.getGraphicsMode());
        graphicsCombo.setFont(ThemeManager.getUiFont());
        ThemeManager.styleComboBox(graphicsCombo);
        panel.add(graphicsCombo, gbc);
        y++;
        
        // Code Page
        gbc.gridx = 0; gbc.gridy = y; gbc.weightx = 0;
        JLabel codePageLabel = new JLabel("Code Page:");
        codePageLabel.setFont(uiFont);
        panel.add(codePageLabel, gbc);
        gbc.gridx = 1; gbc.weightx = 1.0;
        // Each entry starts with the code page number followed by " - ". setInitialCodePage
        // matches on that prefix, and both buildCurrentSavedHost and onConnect cut the text at "
        // -" to recover the number.
        String[] cps = {
            "037 - US / Canada / Brazil",
            "1047 - IBM Open Systems / z/OS Unix",
            "500 - International Latin-1",
            "273 - Germany / Austria",
            "277 - Denmark / Norway",
            "278 - Sweden / Finland",
            "280 - Italy",
            "284 - Spain / Latin America",
            "285 - United Kingdom",
            "297 - France",
            "870 - Eastern Europe / Latin-2",
            "871 - Iceland",
            "875 - Greece (Greek)",
            "1026 - Turkey (Turkish Latin-5)",
            "1155 - Turkey (Turkish Latin-5 Euro €)",
            "905 - Turkey (Turkish Latin-3)",
            "420 - Arabic Bilingual",
            "424 - Hebrew (with Latin)",
            "803 - Hebrew Character Set",
            "838 - Thai Extended",
            "1160 - Thai Euro €",
            "1025 - Cyrillic Multilingual",
            "1123 - Cyrillic Ukraine",
            "1154 - Cyrillic Euro €",
            "880 - Cyrillic (Russian)",
            "1140 - US / Canada (Euro €)",
            "1141 - Germany / Austria (Euro €)",
            "1142 - Denmark / Norway (Euro €)",
            "1143 - Sweden / Finland (Euro €)",
            "1144 - Italy (Euro €)",
            "1145 - Spain / Latin America (Euro €)",
            "1146 - United Kingdom (Euro €)",
            "1147 - France (Euro €)",
            "1148 - International (Euro €)",
            "1149 - Iceland (Euro €)",
            "930 - Japanese Katakana Mixed DBCS",
            "939 - Japanese Latin Mixed DBCS",
            "935 - Simplified Chinese Mixed DBCS",
            "937 - Traditional Chinese Mixed DBCS",
            "1388 - Simplified Chinese Extended DBCS",
            "1371 - Traditional Chinese Extended DBCS",
            "933 - Korean Mixed DBCS"
        };
        codePageCombo = new JComboBox<>(cps);
        codePageCombo.setFont(ThemeManager.getMonospacedUiFont());
        ThemeManager.styleComboBox(codePageCombo);
        // codePageCombo is assigned just above, so this call passes the null check in
        // setInitialCodePage.
        setInitialCodePage(Settings.getCodePage());
        panel.add(codePageCombo, gbc);
        y++;
        
        // TLS SSL Checkbox
        gbc.gridx = 1; gbc.gridy = y;
        tlsCheckBox = new JCheckBox("Use TLS / SSL Encryption");
        ThemeManager.styleCheckBox(tlsCheckBox);
        tlsCheckBox.setFont(uiFont);
        // Action events come only from user clicks, not from setSelected, so loadProfileFields and
        // setInitialTls set the verify box's enabled state themselves. The port changes only while
        // it still holds the other default: ticking turns 23 into 992 and unticking turns 992 back
        // into 23, while a port such as 2023 is left alone.
        tlsCheckBox.addActionListener(e -> {
            boolean selected = tlsCheckBox.isSelected();
            verifyCertCheckBox.setEnabled(selected);
            // Update port automatically if it was default
            String currentPort = portField.getText().trim();
            if (selected && "23".equals(currentPort)) {
                portField.setText("992");
            } else if (!selected && "992".equals(currentPort)) {
                portField.setText("23");
            }
        });
        panel.add(tlsCheckBox, gbc);
        y++;

        gbc.gridx = 1; gbc.gridy = y;
        verifyCertCheckBox = new JCheckBox("Verify Server Certificate");
        ThemeManager.styleCheckBox(verifyCertCheckBox);
        verifyCertCheckBox.setFont(ThemeManager.getUiFont());
        verifyCertCheckBox.setSelected(true);
        // Selected by default but disabled until TLS is ticked. Its selected state is still read
        // by onConnect and buildCurrentSavedHost while it is disabled.
        verifyCertCheckBox.setEnabled(false);
        panel.add(verifyCertCheckBox, gbc);
        y++;

        gbc.gridx = 1; gbc.gridy = y;
        tn3270eCheckBox = new JCheckBox("Enable TN3270E (Extended 3270)");
        ThemeManager.styleCheckBox(tn3270eCheckBox);
        tn3270eCheckBox.setFont(ThemeManager.getUiFont());
        tn3270eCheckBox.setSelected(Settings.getAutoConnectTn3270e());
        panel.add(tn3270eCheckBox, gbc);
        y++;

        // Keep-Alive NOP Checkbox
        gbc.gridx = 1; gbc.gridy = y;
        keepAliveCheckBox = new JCheckBox("Enable Keep-Alive Heartbeat (NOP)");
        ThemeManager.styleCheckBox(keepAliveCheckBox);
        keepAliveCheckBox.setFont(ThemeManager.getUiFont());
        // Keep-alive and auto-reconnect start from Settings, and onConnect stores the user's
        // choice back there. TN3270E is only read from Settings, never written.
        keepAliveCheckBox.setSelected(Settings.getAutoConnectKeepAlive());
        panel.add(keepAliveCheckBox, gbc);
        y++;

        // Auto-Reconnect on Disconnect Checkbox
        gbc.gridx = 1; gbc.gridy = y;
        autoReconnectCheckBox = new JCheckBox("Auto-Reconnect on Disconnect");
        ThemeManager.styleCheckBox(autoReconnectCheckBox);
        autoReconnectCheckBox.setFont(ThemeManager.getUiFont());
        autoReconnectCheckBox.setSelected(Settings.getAutoConnectAutoReconnect());
        panel.add(autoReconnectCheckBox, gbc);
        y++;

        // Proxy Settings panel
        gbc.gridx = 0; gbc.gridy = y; gbc.gridwidth = 2; gbc.weightx = 1.0;
        JPanel proxyPanel = new JPanel(new GridBagLayout());
        proxyPanel.setBorder(BorderFactory.createTitledBorder(
                BorderFactory.createEtchedBorder(), "Proxy Configuration (This Connection)", 
                TitledBorder.LEFT, TitledBorder.TOP, uiFont));
        
        GridBagConstraints proxyGbc = new GridBagConstraints();
        proxyGbc.insets = new Insets(3, 6, 3, 6);
        proxyGbc.fill = GridBagConstraints.HORIZONTAL;
        
        proxyGbc.gridx = 0; proxyGbc.gridy = 0; proxyGbc.weightx = 0;
        JLabel proxyTypeLbl = new JLabel("Proxy Type:");
        proxyTypeLbl.setFont(uiFont);
        proxyPanel.add(proxyTypeLbl, proxyGbc);
        // gridwidth 3 lets the type combo span the host, port-label and port columns of the rows
        // below; the next row resets it to 1.
        proxyGbc.gridx = 1; proxyGbc.gridwidth = 3; proxyGbc.weightx = 1.0;
        proxyTypeCombo = new JComboBox<>(ConnectionConfig.ProxyType.values());
        proxyTypeCombo.setSelectedItem(ConnectionConfig.ProxyType.NONE);
        proxyTypeCombo.setFont(ThemeManager.getUiFont());
        ThemeManager.styleComboBox(proxyTypeCombo);
        proxyPanel.add(proxyTypeCombo, proxyGbc);
        
        proxyGbc.gridx = 0; proxyGbc.gridy = 1; proxyGbc.gridwidth = 1; proxyGbc.weightx = 0;
        JLabel pHostLbl = new JLabel("Proxy Host:");
        pHostLbl.setFont(uiFont);
        proxyPanel.add(pHostLbl, proxyGbc);
        proxyGbc.gridx = 1; proxyGbc.weightx = 1.0;
        proxyHostField = createField(14);
        proxyPanel.add(proxyHostField, proxyGbc);
        proxyGbc.gridx = 2; proxyGbc.weightx = 0;
        JLabel pPortLbl = new JLabel("Port:");
        pPortLbl.setFont(uiFont);
        proxyPanel.add(pPortLbl, proxyGbc);
        proxyGbc.gridx = 3; proxyGbc.weightx = 0.4;
        proxyPortField = createField(5);
        proxyPanel.add(proxyPortField, proxyGbc);
        
        proxyGbc.gridx = 0; proxyGbc.gridy = 2; proxyGbc.gridwidth = 1; proxyGbc.weightx = 0;
        JLabel pUserLbl = new JLabel("Username:");
        pUserLbl.setFont(uiFont);
        proxyPanel.add(pUserLbl, proxyGbc);
        proxyGbc.gridx = 1; proxyGbc.weightx = 1.0;
        proxyUserField = createField(12);
        proxyPanel.add(proxyUserField, proxyGbc);
        proxyGbc.gridx = 2; proxyGbc.weightx = 0;
        JLabel pPassLbl = new JLabel("Password:");
        pPassLbl.setFont(uiFont);
        proxyPanel.add(pPassLbl, proxyGbc);
        proxyGbc.gridx = 3; proxyGbc.weightx = 0.4;
        proxyPassField = createPasswordField(10);
        proxyPanel.add(proxyPassField, proxyGbc);
        
        // Disables all proxy inputs for NONE or no selection, and also disables only the password
        // for SOCKS4 while the username stays enabled. For any other type, an empty or "0" port is
        // filled with 8080 for HTTP and 1080 otherwise, while a port the user typed is kept.
        Runnable updateProxyFields = () -> {
            ConnectionConfig.ProxyType sel = (ConnectionConfig.ProxyType) proxyTypeCombo.getSelectedItem();
            boolean disabled = (sel == null || sel == ConnectionConfig.ProxyType.NONE);
            proxyHostField.setEnabled(!disabled);
            proxyPortField.setEnabled(!disabled);
            proxyUserField.setEnabled(!disabled);
            proxyPassField.setEnabled(!disabled && sel != ConnectionConfig.ProxyType.SOCKS4);
            
            if (!disabled) {
                String curPort = proxyPortField.getText().trim();
                if (curPort.isEmpty() || "0".equals(curPort)) {
                    if (sel == ConnectionConfig.ProxyType.HTTP) {
                        proxyPortField.setText("8080");
                    } else {
                        proxyPortField.setText("1080");
                    }
                }
            }
        };
        proxyTypeCombo.addActionListener(e -> updateProxyFields.run());
        // The initial type is NONE, so this first run leaves every proxy input disabled and the
        // port blank.
        updateProxyFields.run();

        panel.add(proxyPanel, gbc);
        y++;
        
        // Buttons
        gbc.gridx = 0; gbc.gridy = y; gbc.gridwidth = 2; gbc.weightx = 1.0;
        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 8, 4));
        
        JButton connectBtn = new JButton("Connect");
        ThemeManager.styleButton(connectBtn, ThemeManager.ButtonVariant.PRIMARY);
        connectBtn.setFont(uiFont);
        connectBtn.addActionListener(e -> onConnect());
        
        JButton cancelBtn = new JButton("Cancel");
        ThemeManager.styleButton(cancelBtn, ThemeManager.ButtonVariant.CANCEL);
        cancelBtn.setFont(uiFont);
        // Cancel only clears the flag and closes. No Settings are written and onConnect's checks
        // never run.
        cancelBtn.addActionListener(e -> {
            confirmed = false;
            dispose();
        });
        buttonPanel.add(cancelBtn);
        buttonPanel.add(connectBtn);
        
        panel.add(buttonPanel, gbc);

        // The form sits in a scroll pane that scrolls only vertically, so the width comes from
        // pack and content taller than the window can still be reached.
        JScrollPane scrollPane = new JScrollPane(panel);
        scrollPane.setBorder(BorderFactory.createEmptyBorder());
        scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        scrollPane.getVerticalScrollBar().setUnitIncrement(14);
        setContentPane(scrollPane);

        // Called last in buildUI, after every component has been added to the window.
        ThemeManager.applyThemeToWindow(this);
        
        // Set Enter key to trigger connect
        getRootPane().setDefaultButton(connectBtn);
    }
    
    /**
     * Builds the monospaced, themed text field used for every plain text input. cols only sets the
     * preferred width, not a length limit.
     */
    private JTextField createField(int cols) {
        JTextField tf = new JTextField(cols);
        tf.setFont(ThemeManager.getMonospacedUiFont());
        ThemeManager.styleTextField(tf);
        return tf;
    }

    private JPasswordField createPasswordField(int cols) {
        JPasswordField pf = new JPasswordField(cols);
        pf.setFont(ThemeManager.getMonospacedUiFont());
        ThemeManager.styleTextField(pf);
        return pf;
    }

    /**
     * Rebuilds the list from HostStorage with the new-profile entry first, then reselects the
     * remembered profile by comparing ids. If that id is no longer stored, for example right after
     * a delete, index 0 is selected and the listener leaves selectedProfileId null. Selecting a
     * SavedHost here fires the listener, which reloads the form from it.
     */
    private void refreshProfileCombo() {
        // Rebuilding the items fires selection events that reset selectedProfileId
        String profileIdToSelect = selectedProfileId;
        profileCombo.removeAllItems();
        profileCombo.addItem(NEW_PROFILE_LABEL);
        for (SavedHost host : HostStorage.getSavedHosts()) {
            profileCombo.addItem(host);
        }
        if (profileIdToSelect != null) {
            for (int i = 0; i < profileCombo.getItemCount(); i++) {
                Object item = profileCombo.getItemAt(i);
                if (item instanceof SavedHost && ((SavedHost) item).getId().equals(profileIdToSelect)) {
                    profileCombo.setSelectedIndex(i);
                    return;
                }
            }
        }
        profileCombo.setSelectedIndex(0);
    }

    /**
     * Runs on every combo action event, including those fired while the list is rebuilt. A
     * SavedHost records its id, enables Delete and overwrites the form. The new-profile entry or
     * an empty selection clears the id but leaves the form as it is, so the last values remain as
     * a starting point.
     */
    private void onProfileSelectionChanged() {
        Object selectedItem = profileCombo.getSelectedItem();
        if (selectedItem instanceof SavedHost) {
            SavedHost host = (SavedHost) selectedItem;
            selectedProfileId = host.getId();
            deleteProfileBtn.setEnabled(true);
            loadProfileFields(host);
        } else {
            selectedProfileId = null;
            deleteProfileBtn.setEnabled(false);
        }
    }

    /**
     * Opens the dialog on a stored profile. It records the id first so refreshProfileCombo can
     * reselect it. If that id is not in storage, the combo falls back to the new-profile entry and
     * clears the id, yet the fields are still filled from the given host. A null host does
     * nothing.
     */
    public void loadProfile(SavedHost host) {
        if (host == null) return;
        this.selectedProfileId = host.getId();
        refreshProfileCombo();
        loadProfileFields(host);
    }

    private void loadProfileFields(SavedHost host) {
        if (host == null) return;
        hostField.setText(host.getHost());
        portField.setText(String.valueOf(host.getPort()));
        
        // Model number 0 is read back as the dynamic model. Other numbers go through
        // TerminalModel.forModel, and if that throws, the model already selected stays.
        if (host.getModel() == 0) {
            modelCombo.setSelectedItem(TerminalModel.IBM_DYNAMIC);
        } else {
            try {
                TerminalModel tm = TerminalModel.forModel(host.getModel(), true);
                modelCombo.setSelectedItem(tm);
            } catch (Exception ignored) {
                // Keep current selection
            }
        }
        
        // A stored size of 0 or less means none was saved, so 62 rows by 160 columns are used,
        // both within the spinner bounds.
        dynamicRowsSpinner.setValue(host.getDynamicRows() > 0 ? host.getDynamicRows() : 62);
        dynamicColsSpinner.setValue(host.getDynamicCols() > 0 ? host.getDynamicCols() : 160);
        luField.setText(host.getLuName() != null ? host.getLuName() : "");
        // setSelected fires no action event here, so the stored port is not swapped between 23 and
        // 992; the verify box's enabled state is set to match by hand.
        tlsCheckBox.setSelected(host.isUseTls());
        verifyCertCheckBox.setEnabled(host.isUseTls());
        verifyCertCheckBox.setSelected(host.isTlsVerifyCert());
        tn3270eCheckBox.setSelected(host.isTn3270e());
        setInitialCodePage(host.getCodePage());
        
        // A profile without a stored graphics mode keeps the current selection.
        if (host.getGraphicsMode() != null) {
            graphicsCombo.setSelectedItem(GraphicsMode.fromString(host.getGraphicsMode()));
        }

        // Proxy values
        String pType = host.getProxyType();
        try {
            // The stored text is matched to an enum constant by its upper-cased name, so "http"
            // gives HTTP. Null or blank gives NONE, and an unknown name throws
            // IllegalArgumentException, which is handled below as NONE.
            ConnectionConfig.ProxyType ptEnum = pType != null && !pType.trim().isEmpty() 
                    ? ConnectionConfig.ProxyType.valueOf(pType.toUpperCase()) 
                    : ConnectionConfig.ProxyType.NONE;
            // Selecting the type runs updateProxyFields before the proxy text is written below, so
            // the stored port replaces any default it filled in, and a stored port of 0 or less
            // leaves the field blank.
            proxyTypeCombo.setSelectedItem(ptEnum);
        } catch (IllegalArgumentException e) {
            proxyTypeCombo.setSelectedItem(ConnectionConfig.ProxyType.NONE);
        }
        proxyHostField.setText(host.getProxyHost() != null ? host.getProxyHost() : "");
        proxyPortField.setText(host.getProxyPort() > 0 ? String.valueOf(host.getProxyPort()) : "");
        proxyUserField.setText(host.getProxyUsername() != null ? host.getProxyUsername() : "");
        proxyPassField.setText(host.getProxyPassword() != null ? host.getProxyPassword() : "");
    }

    /**
     * Requires a host, then asks for a name, suggesting the selected profile's name or else the
     * host text. A cancelled prompt returns null and a blank name is ignored, so nothing is
     * written in either case. After a save the id is kept and the combo rebuilt, so the saved
     * profile ends up selected.
     */
    private void onSaveProfile() {
        String host = hostField.getText().trim();
        if (host.isEmpty()) {
            hostField.requestFocus();
            JOptionPane.showMessageDialog(this,
                    "Please specify a host before saving profile.",
                    "Missing Host",
                    JOptionPane.WARNING_MESSAGE);
            return;
        }

        String defaultName = host;
        Object sel = profileCombo.getSelectedItem();
        if (sel instanceof SavedHost) {
            defaultName = ((SavedHost) sel).getName();
        }

        // With no selection values this shows a free-text input, so a non-null result is the typed
        // String.
        String profileName = (String) JOptionPane.showInputDialog(
                this,
                "Enter Host Profile Name:",
                "Save Profile",
                JOptionPane.PLAIN_MESSAGE,
                null,
                null,
                defaultName);

        if (profileName != null && !profileName.trim().isEmpty()) {
            SavedHost savedHost = buildCurrentSavedHost(profileName.trim());
            HostStorage.saveHost(savedHost);
            selectedProfileId = savedHost.getId();
            refreshProfileCombo();
        }
    }

    /**
     * Acts only while a stored profile is selected, asks for confirmation, then deletes by id.
     * Clearing the id before the rebuild makes refreshProfileCombo land on the new-profile entry,
     * while the form keeps the deleted profile's values.
     */
    private void onDeleteProfile() {
        if (selectedProfileId == null) return;

        int result = JOptionPane.showConfirmDialog(
                this,
                "Are you sure you want to delete this host profile?",
                "Delete Profile",
                JOptionPane.YES_NO_OPTION);

        if (result == JOptionPane.YES_OPTION) {
            HostStorage.deleteHost(selectedProfileId);
            selectedProfileId = null;
            refreshProfileCombo();
        }
    }

    /**
     * Snapshots the form into a SavedHost. The selected profile's id is reused, otherwise a random
     * UUID starts a new record. Unlike onConnect it rejects no input: an unparsable port becomes
     * 23, a missing model becomes 4, and an unparsable proxy port becomes 0.
     */
    private SavedHost buildCurrentSavedHost(String name) {
        String id = selectedProfileId != null ? selectedProfileId : UUID.randomUUID().toString();
        String host = hostField.getText().trim();
        int port = 23;
        try { port = Integer.parseInt(portField.getText().trim()); } catch (NumberFormatException ignored) {}

        TerminalModel selModel = (TerminalModel) modelCombo.getSelectedItem();
        int model = selModel != null ? selModel.getModelNumber() : 4;
        
        int dynamicRows = (Integer) dynamicRowsSpinner.getValue();
        int dynamicCols = (Integer) dynamicColsSpinner.getValue();

        String lu = luField.getText().trim();
        boolean useTls = tlsCheckBox.isSelected();
        boolean verifyCert = verifyCertCheckBox.isSelected();
        boolean tn3270e = tn3270eCheckBox.isSelected();

        // The graphics mode is stored as its toString text; loadProfileFields turns it back with
        // GraphicsMode.fromString.
        String graphics = "BOTH";
        if (graphicsCombo.getSelectedItem() != null) {
            graphics = graphicsCombo.getSelectedItem().toString();
        }

        // Keeps only the leading number: "1147 - France (Euro €)" gives idx 4 and "1147". Text
        // with no " -" after its first character is stored whole, and 037 is used only when
        // nothing is selected.
        String codePage = "037";
        Object codePageSel = codePageCombo.getSelectedItem();
        if (codePageSel != null) {
            String codePageStr = codePageSel.toString().trim();
            int idx = codePageStr.indexOf(" -");
            if (idx > 0) {
                codePage = codePageStr.substring(0, idx).trim();
            } else {
                codePage = codePageStr;
            }
        }

        ConnectionConfig.ProxyType pType = (ConnectionConfig.ProxyType) proxyTypeCombo.getSelectedItem();
        // Stored by enum name so loadProfileFields can restore it with valueOf.
        String proxyType = pType != null ? pType.name() : "NONE";
        String proxyHost = proxyHostField.getText().trim();
        int proxyPort = 0;
        try { proxyPort = Integer.parseInt(proxyPortField.getText().trim()); } catch (NumberFormatException ignored) {}
        String proxyUser = proxyUserField.getText().trim();
        // The password characters are copied into a String and kept in the profile as entered,
        // without trimming.
        String proxyPass = new String(proxyPassField.getPassword());

        return new SavedHost(id, name, host, port, model, dynamicRows, dynamicCols, lu, false, "TSO", useTls, verifyCert, tn3270e, graphics, codePage,
                proxyType, proxyHost, proxyPort, proxyUser, proxyPass);
    }
    
    /**
     * An empty host or a non-numeric port moves focus to that field and returns, with the dialog
     * still open and nothing changed. Only after both checks pass are result replaced, Settings
     * updated and the dialog closed with confirmed true.
     */
    private void onConnect() {
        String host = hostField.getText().trim();
        if (host.isEmpty()) {
            hostField.requestFocus();
            return;
        }
        
        int port;
        try {
            port = Integer.parseInt(portField.getText().trim());
        } catch (NumberFormatException e) {
            portField.requestFocus();
            return;
        }
        
        TerminalModel model = (TerminalModel) modelCombo.getSelectedItem();
        if (model == null) {
            // Falls back to the same model that buildUI preselects.
            model = TerminalModel.IBM_3279_4;
        }
        
        // Parse the host string if it contains spaces, L:/P: prefixes or proxy options
        if (host.contains(" ") || host.startsWith("L:") || host.startsWith("P:") || host.startsWith("--proxy=") || host.startsWith("-proxy=")) {
            // Host text with a space or one of those prefixes is handed to
            // ConnectionConfig.parseHostString together with the port and model, while a bare host
            // name takes the direct constructor. The options below are applied on top of whichever
            // config was built.
            result = ConnectionConfig.parseHostString(host, port, model);
        } else {
            result = new ConnectionConfig(host, port, model);
        }
        
        // Apply dynamic settings if applicable
        if (model.isDynamic()) {
            // The spinner values are applied and stored only for a dynamic model. For a fixed
            // model the stored sizes stay as they were.
            int rows = (Integer) dynamicRowsSpinner.getValue();
            int cols = (Integer) dynamicColsSpinner.getValue();
            result.setDynamicDimensions(rows, cols);
            Settings.setDynamicRows(rows);
            Settings.setDynamicCols(cols);
        }
        
        String lu = luField.getText().trim();
        // A blank LU field leaves the config's LU name unset.
        if (!lu.isEmpty()) {
            result.setLuName(lu);
        }
        
        // Add graphics mode
        if (graphicsCombo.getSelectedItem() != null) {
            result.setGraphicsMode((GraphicsMode) graphicsCombo.getSelectedItem());
        }
        
        // Add code page
        Object codePageSel = codePageCombo.getSelectedItem();
        if (codePageSel != null) {
            String codePageStr = codePageSel.toString().trim();
            int idx = codePageStr.indexOf(" -");
            // Same prefix cut as in buildCurrentSavedHost. Storing the result in Settings makes
            // the next dialog preselect this code page through setInitialCodePage.
            if (idx > 0) {
                codePageStr = codePageStr.substring(0, idx).trim();
            }
            result.setCodePage(codePageStr);
            Settings.setCodePage(codePageStr);
        }
        
        result.setUseTls(tlsCheckBox.isSelected());
        // Read even when TLS is off, because a disabled checkbox still reports its selected state.
        result.setTlsVerifyCert(verifyCertCheckBox.isSelected());
        result.setTn3270eEnabled(tn3270eCheckBox.isSelected());
        // Taken straight from Settings, since the form has no control for it.
        result.setAutoSysUnlock(Settings.getAutoSysUnlock());

        // Update and apply Keep-Alive NOP toggle setting
        boolean keepAlive = keepAliveCheckBox.isSelected();
        result.setKeepAliveEnabled(keepAlive);
        // Only the on/off choice comes from the form; the interval comes from Settings and is not
        // changed here.
        result.setKeepAliveIntervalSeconds(Settings.getAutoConnectKeepAliveInterval());
        Settings.setAutoConnectKeepAlive(keepAlive);

        // Update and apply Auto-Reconnect on Disconnect toggle setting
        boolean autoReconnect = autoReconnectCheckBox.isSelected();
        result.setAutoReconnect(autoReconnect);
        // Likewise, only the toggle is taken from the form, and the retry limit comes from
        // Settings.
        result.setReconnectMaxRetries(Settings.getAutoConnectReconnectMaxRetries());
        Settings.setAutoConnectAutoReconnect(autoReconnect);

        // Handle Proxy configuration
        ConnectionConfig.ProxyType sel = (ConnectionConfig.ProxyType) proxyTypeCombo.getSelectedItem();
        String pHost = proxyHostField.getText().trim();
        // setProxy is called only when a type other than NONE is chosen and a proxy host is given.
        // A blank or non-positive port falls back to 8080 for HTTP and 1080 for other types, and
        // an empty username or password is passed as null.
        if (sel != null && sel != ConnectionConfig.ProxyType.NONE && !pHost.isEmpty()) {
            int pPort = 0;
            try { pPort = Integer.parseInt(proxyPortField.getText().trim()); } catch (NumberFormatException ignored) {}
            if (pPort <= 0) {
                pPort = sel == ConnectionConfig.ProxyType.HTTP ? 8080 : 1080;
            }
            String proxyUser = proxyUserField.getText().trim();
            String proxyPass = new String(proxyPassField.getPassword());
            result.setProxy(sel, pHost, pPort, proxyUser.isEmpty() ? null : proxyUser, proxyPass.isEmpty() ? null : proxyPass);
        }

        // confirmed is set only after result is complete, and dispose then ends the modal wait in
        // the caller.
        confirmed = true;
        dispose();
    }
    
    /**
     * A modal dialog's setVisible(true) returns only once it is closed, so callers check this
     * afterwards. True means getConnectionConfig holds the config built by onConnect.
     */
    public boolean isConfirmed() {
        return confirmed;
    }
    
    public ConnectionConfig getConnectionConfig() {
        return result;
    }
    
    /**
     * Sets the raw text only; the text is checked and parsed when Connect is pressed.
     */
    public void setInitialHost(String host) {
        hostField.setText(host);
    }
    
    /**
     * Writing the text fires no TLS listener, so the 23/992 swap does not apply to a port set
     * here.
     */
    public void setInitialPort(int port) {
        portField.setText(String.valueOf(port));
    }

    /**
     * setSelected fires no action event, so the port is not swapped and the verify box's enabled
     * state has to be matched by hand.
     */
    public void setInitialTls(boolean useTls) {
        tlsCheckBox.setSelected(useTls);
        verifyCertCheckBox.setEnabled(useTls);
    }

    /**
     * Takes effect even while TLS is off, because the value is still read on connect.
     */
    public void setInitialVerifyCert(boolean verifyCert) {
        verifyCertCheckBox.setSelected(verifyCert);
    }

    public void setInitialTn3270e(boolean enabled) {
        tn3270eCheckBox.setSelected(enabled);
    }

    /**
     * Selects the entry whose number equals cp, so "285" matches "285 - United Kingdom". The space
     * in the test keeps "114" from matching "1140 - ...". The codePageCombo null check lets
     * buildUI call this, and a null cp does nothing. For an unknown cp, the closing
     * setSelectedItem on this non-editable combo leaves the current selection unchanged.
     */
    public void setInitialCodePage(String cp) {
        if (cp != null && codePageCombo != null) {
            for (int i = 0; i < codePageCombo.getItemCount(); i++) {
                String item = codePageCombo.getItemAt(i);
                if (item.startsWith(cp + " ") || item.equals(cp)) {
                    codePageCombo.setSelectedIndex(i);
                    return;
                }
            }
            codePageCombo.setSelectedItem(cp);
        }
    }

    /**
     * A null type means NONE. Selecting the type runs updateProxyFields before the text is
     * written, so a given port replaces any default it filled in, and a port of 0 or less leaves
     * the field blank.
     */
    public void setInitialProxy(ConnectionConfig.ProxyType type, String host, int port, String user, String pass) {
        if (proxyTypeCombo != null) proxyTypeCombo.setSelectedItem(type != null ? type : ConnectionConfig.ProxyType.NONE);
        if (proxyHostField != null) proxyHostField.setText(host != null ? host : "");
        if (proxyPortField != null) proxyPortField.setText(port > 0 ? String.valueOf(port) : "");
        if (proxyUserField != null) proxyUserField.setText(user != null ? user : "");
        if (proxyPassField != null) proxyPassField.setText(pass != null ? pass : "");
    }
    /**
     * These getters read the live form controls, not the config built by onConnect, so they show
     * whatever the fields hold when called.
     */
    public ConnectionConfig.ProxyType getSelectedProxyType() { return (ConnectionConfig.ProxyType) proxyTypeCombo.getSelectedItem(); }
    public String getProxyHost() { return proxyHostField.getText().trim(); }
    /**
     * Any parse failure, an empty field included, gives 0, the same value buildCurrentSavedHost
     * stores when no port is given.
     */
    public int getProxyPort() {
        try { return Integer.parseInt(proxyPortField.getText().trim()); }
        catch (Exception e) { return 0; }
    }
    public String getProxyUsername() { return proxyUserField.getText().trim(); }
    /**
     * Copies the password characters into a new String without trimming, unlike the other getters.
     */
    public String getProxyPassword() { return new String(proxyPassField.getPassword()); }
}
