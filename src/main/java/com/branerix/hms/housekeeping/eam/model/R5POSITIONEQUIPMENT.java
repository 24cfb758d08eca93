/*
 * Adds no members; it is an R5OBJECTS record under its own type name.
 */
package com.branerix.hms.housekeeping.eam.model;

public class R5POSITIONEQUIPMENT extends R5OBJECTS {
}
