/*
 * Operation event holding a text description of a failed operation.
 */
package ru.prinoto.stickman.events;

public class FailedOperationEvent extends OperationEvent {
	
	private String descr;

	public FailedOperationEvent(String d) {
		descr = d;
	}

}
