/*
 * Empty event object whose type alone carries the message.
 */
package ru.prinoto.stickman.features.share.events;

@SuppressWarnings("WeakerAccess")
public class NoChannelEvent {
    public NoChannelEvent() {}
}
