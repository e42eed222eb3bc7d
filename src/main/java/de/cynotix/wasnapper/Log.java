package de.cynotix.wasnapper;

/** Logging stub; all messages are discarded. */
public class Log {

    /**
     * Discards an info message.
     *
     * @param tag  The tag.
     * @param msg  The message.
     */
    public static void i (String tag, String msg) {
    }
    
    
    /**
     * Discards an error message.
     *
     * @param tag  The tag.
     * @param msg  The message.
     */
    public static void e (String tag, String msg) {
    }
}
