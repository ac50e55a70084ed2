/*
 * Operation event holding a text description of a committed operation.
 */
package ru.prinoto.stickman.events;

public class CommittedOperationEvent extends OperationEvent {
	
	private String descr;

	public CommittedOperationEvent(String d) {
		descr = d;
	}
	

}
