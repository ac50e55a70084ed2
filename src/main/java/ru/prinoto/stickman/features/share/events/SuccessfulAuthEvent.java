/*
 * Event object that holds the token string of a successful authentication.
 */
package ru.prinoto.stickman.features.share.events;

public class SuccessfulAuthEvent {
    public String token;

    public SuccessfulAuthEvent(String token) {
        this.token = token;
    }
}
