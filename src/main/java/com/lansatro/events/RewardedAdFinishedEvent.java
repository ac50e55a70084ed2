package com.lansatro.events;

/**
 * Event type with no fields, posted when a rewarded ad has been watched to the end.
 */
public class RewardedAdFinishedEvent {
}
