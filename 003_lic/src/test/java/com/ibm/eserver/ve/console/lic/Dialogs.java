/*
 * Answers modal Swing dialogs from a background thread as a user would. click searches all windows
 * every 200 ms, and the click is posted to the event thread.
 */
package com.ibm.eserver.ve.console.lic;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.concurrent.CompletableFuture;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

/** Answers the modal dialogs that the library shows, as a user would, from another thread. */
class Dialogs {

    /** Waits (20 s at most) for a showing dialog with the button and the text, returns its text once the button is clicked. */
    static CompletableFuture<String> click(String button, String containing) {
        return CompletableFuture.supplyAsync(() -> {
            long end = System.currentTimeMillis() + 20000;
            while (System.currentTimeMillis() < end) {
                for (Window window : Window.getWindows()) {
                    // The label text is gathered only when the button is present, since a dialog
                    // without it cannot match.
                    AbstractButton b = window instanceof JDialog && window.isShowing() ? find(window, button) : null;
                    StringBuilder text = new StringBuilder();
                    if (b != null) {
                        texts(window, text);
                    }
                    if (b != null && text.indexOf(containing) >= 0) {
                        // doClick runs on the event dispatch thread, and the pause gives it time
                        // before the future completes.
                        SwingUtilities.invokeLater(b::doClick);
                        pause();
                        return text.toString();
                    }
                }
                pause();
            }
            // The future then completes exceptionally, so a test that joins it fails.
            throw new IllegalStateException("no dialog with the button " + button + " and the text " + containing);
        });
    }

    private static void pause() {
        try {
            Thread.sleep(200);
        } catch (InterruptedException e) {
            // An interrupt ends the search as a failure.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Depth-first search in which the first button with exactly this text, case included, wins.
     */
    private static AbstractButton find(Container c, String text) {
        for (Component child : c.getComponents()) {
            if (child instanceof AbstractButton && text.equals(((AbstractButton) child).getText())) {
                return (AbstractButton) child;
            }
            AbstractButton b = child instanceof Container ? find((Container) child, text) : null;
            if (b != null) {
                return b;
            }
        }
        return null;
    }

    /**
     * Appends every non-null label text, one per line, from nested containers too.
     */
    private static void texts(Container c, StringBuilder text) {
        for (Component child : c.getComponents()) {
            if (child instanceof JLabel && ((JLabel) child).getText() != null) {
                text.append(((JLabel) child).getText()).append('\n');
            }
            if (child instanceof Container) {
                texts((Container) child, text);
            }
        }
    }
}
