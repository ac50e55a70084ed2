/*
 * Event object that pairs a failed authentication's exception with a token string.
 */
package ru.prinoto.stickman.features.share.events;

public class FailedAuthEvent {
    public Exception exception;
    public String token;

    public FailedAuthEvent(Exception e, String token) {
        this.exception = e;
        this.token = token;
    }
}
