/*
 * Holds fixed colours and fonts, and applies them to Swing controls through one styling method per
 * control type. Callers style each control as they build it, then call applyThemeToWindow to paint
 * panel and viewport backgrounds through the window's component tree. Nothing is stored per
 * component, so styling a control again simply overwrites the colours and borders set before.
 */
package haus.nightmare.j3270.ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.Window;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.JViewport;

/**
 * The application's one theme: its colours, fonts and borders.
 */
public final class ThemeManager {
    /**
     * Only PRIMARY changes the look; DEFAULT and CANCEL are styled the same.
     */
    public enum ButtonVariant { DEFAULT, PRIMARY, CANCEL }

    private static final Color BACKGROUND = new Color(0xF4F5F7);
    private static final Color FIELD_BACKGROUND = Color.WHITE;
    private static final Color FOREGROUND = new Color(0x1F2328);
    private static final Color BORDER = new Color(0xB8BEC6);
    /**
     * Package-private so that AppIcon can reuse it for the icon frame.
     */
    static final Color ACCENT = new Color(0x1F6FB2);
    private static final Color BUTTON_BACKGROUND = new Color(0xE3E6EA);

    private static final Font UI_FONT = new Font(Font.SANS_SERIF, Font.PLAIN, 13);
    private static final Font MONOSPACED_UI_FONT = new Font(Font.MONOSPACED, Font.PLAIN, 13);

    private ThemeManager() {
    }

    public static Font getUiFont() {
        return UI_FONT;
    }

    public static Font getMonospacedUiFont() {
        return MONOSPACED_UI_FONT;
    }

    /** PRIMARY is drawn in the accent colour. */
    public static void styleButton(JButton button, ButtonVariant variant) {
        // A PRIMARY button gets the accent fill, white text and a darker accent line. Any other
        // variant, null included, gets the light grey fill and dark text.
        boolean primary = variant == ButtonVariant.PRIMARY;
        button.setBackground(primary ? ACCENT : BUTTON_BACKGROUND);
        button.setForeground(primary ? Color.WHITE : FOREGROUND);
        button.setFocusPainted(false);
        // The empty inner border pads 4 pixels above and below and 12 at the sides, inside the
        // one-pixel line.
        button.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createLineBorder(primary ? ACCENT.darker() : BORDER),
                BorderFactory.createEmptyBorder(4, 12, 4, 12)));
    }

    public static void styleComboBox(JComboBox<?> combo) {
        combo.setBackground(FIELD_BACKGROUND);
        combo.setForeground(FOREGROUND);
    }

    public static void styleSpinner(JSpinner spinner) {
        // Sets only the monospaced font and a one-pixel border; the colours are left as they were.
        spinner.setFont(MONOSPACED_UI_FONT);
        spinner.setBorder(BorderFactory.createLineBorder(BORDER));
    }

    public static void styleCheckBox(JCheckBox checkBox) {
        // Non-opaque, so the panel background painted by applyThemeToWindow shows behind the box.
        checkBox.setOpaque(false);
        checkBox.setForeground(FOREGROUND);
    }

    public static void styleTextField(JTextField field) {
        field.setBackground(FIELD_BACKGROUND);
        field.setForeground(FOREGROUND);
        field.setCaretColor(FOREGROUND);
        field.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createLineBorder(BORDER),
                BorderFactory.createEmptyBorder(2, 4, 2, 4)));
    }

    /** Gives the window's panels the theme's background. */
    public static void applyThemeToWindow(Window window) {
        applyBackground(window);
    }

    /**
     * Walks the whole tree depth first. Only JPanel and JViewport get the background, so labels,
     * buttons and fields keep the colours their style methods gave them. The window itself is not
     * recoloured, and components added after this call are not covered.
     */
    private static void applyBackground(Component c) {
        if (c instanceof JPanel || c instanceof JViewport) {
            c.setBackground(BACKGROUND);
        }
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                applyBackground(child);
            }
        }
    }
}
