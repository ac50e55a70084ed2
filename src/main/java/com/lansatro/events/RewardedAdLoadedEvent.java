/*
 * Empty class with no fields or methods, so an instance carries no data beyond its type.
 */
package com.lansatro.events;

public class RewardedAdLoadedEvent {
}
