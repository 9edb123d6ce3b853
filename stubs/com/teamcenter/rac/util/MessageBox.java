/* Stand-in for the Teamcenter rich client: only what this plug-in and its client example use. */
package com.teamcenter.rac.util;

/** Prints its title and message on standard output instead of showing a dialog. */
public final class MessageBox {
    private MessageBox() {
    }

    public static void post(String message, String title, int type) {
        System.out.println("[MessageBox] " + title + ": " + message);
    }
}
