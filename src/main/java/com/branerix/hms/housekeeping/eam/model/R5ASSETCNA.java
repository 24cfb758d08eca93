/*
 * Adds nothing to R5ASSETINVENTORYRESULTS, so it carries exactly those fields under its own type.
 */
package com.branerix.hms.housekeeping.eam.model;

public class R5ASSETCNA extends R5ASSETINVENTORYRESULTS {
}
