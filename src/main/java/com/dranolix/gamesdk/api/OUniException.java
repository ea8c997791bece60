/*
 * A checked exception that a task throws from doInBackground to report failure with a message.
 */
package com.dranolix.gamesdk.api;

/**
 * A task's failure; the message is shown to the caller as it is.
 */
public class OUniException extends Exception {

    public OUniException(String message) {
        super(message);
    }
}
