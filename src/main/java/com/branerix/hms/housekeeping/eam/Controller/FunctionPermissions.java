package com.branerix.hms.housekeeping.eam.Controller;

/**
 * Custom class for maintaining permissions of a function.
 *
 */
public class FunctionPermissions {

    /**
     * The function code that these operation flags apply to.
     */
    public String function;
    public boolean select;
    public boolean insert;
    public boolean update;
    public boolean delete;

}
