/*
 * Draws a 32 by 32 icon in memory the first time one is asked for and caches it in a static field.
 * Every window passed to applyTo then shares that one image.
 */
package haus.nightmare.j3270.ui;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Window;
import java.awt.image.BufferedImage;

/**
 * The application's window icon: a plain placeholder drawn in code, a terminal screen with a
 * cursor.
 */
public final class AppIcon {
    private static BufferedImage image;

    private AppIcon() {
    }

    public static void applyTo(Window window) {
        window.setIconImage(image());
    }

    /**
     * Synchronized so that concurrent first calls draw only one image. The frame uses
     * ThemeManager.ACCENT, the only theme colour visible outside that class.
     */
    private static synchronized BufferedImage image() {
        if (image == null) {
            image = new BufferedImage(32, 32, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = image.createGraphics();
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g.setColor(ThemeManager.ACCENT);
            g.fillRoundRect(1, 3, 30, 26, 6, 6);
            g.setColor(new Color(0x0B1A10));
            g.fillRect(4, 6, 24, 20);
            g.setColor(new Color(0x3CE06A));
            g.fillRect(7, 20, 8, 3);
            g.dispose();
        }
        return image;
    }
}
