/*
 * Subclasses R5EVENTS with no members of its own: the same fields and methods, but a distinct type
 * that instanceof can tell apart.
 */
package com.branerix.hms.housekeeping.eam.model;

public class R5EVENTSMEC extends R5EVENTS {
	
}
