package com.branerix.hms.housekeeping.utils;

/**
 * The HMS screens reach the dialog helpers under this name; they are the ones of the EAM module.
 */
public class DialogUtility extends com.branerix.hms.housekeeping.eam.utils.DialogUtility {
}
