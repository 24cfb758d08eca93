/*
 * Extends R5OBJECTS with no members of its own, giving the same fields a distinct type.
 */
package com.branerix.hms.housekeeping.eam.model;

public class R5LOCATION extends R5OBJECTS{

	
}
