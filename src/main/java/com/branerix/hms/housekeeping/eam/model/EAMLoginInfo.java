/*
 * Plain public-field holder for the user credentials, tenant, organization, server and edition
 * used to log in.
 */
package com.branerix.hms.housekeeping.eam.model;

public class EAMLoginInfo {
	public String userName;
	public String password;
	public String externUser;
	public String tenant;
	public String organization;
	public String server;
	public String eamEdition;
}
