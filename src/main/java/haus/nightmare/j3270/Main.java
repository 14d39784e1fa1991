package haus.nightmare.j3270;

import haus.nightmare.j3270.ui.ConnectDialog;

import javax.swing.SwingUtilities;

/**
 * Starts the Connect dialog: {@code Main [HOST [PORT]]}. Prints the connection chosen, or that
 * the dialog was cancelled.
 */
public final class Main {
    private Main() {
    }

    public static void main(String[] args) throws Exception {
        // Swing components are built and used only on the event thread. A NumberFormatException
        // from a non-numeric PORT reaches main wrapped in an InvocationTargetException from
        // invokeAndWait.
        SwingUtilities.invokeAndWait(() -> {
            ConnectDialog dialog = new ConnectDialog(null);
            if (args.length > 0) {
                dialog.setInitialHost(args[0]);
            }
            if (args.length > 1) {
                dialog.setInitialPort(Integer.parseInt(args[1]));
            }
            dialog.setVisible(true);
            if (dialog.isConfirmed()) {
                System.out.println(dialog.getConnectionConfig());
            } else {
                System.out.println("Connection cancelled.");
            }
        });
    }
}
