package ru.prinoto.stickman.events;

/**
 * Base class for operation events
 * 
 *
 */
public class OperationEvent {

}
