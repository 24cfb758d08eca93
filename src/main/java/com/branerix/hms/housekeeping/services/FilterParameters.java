/*
 * One filter condition: operator, name and value, plus parenthesis flags, a FilterJoinerType
 * joiner and seqNum.
 */
package com.branerix.hms.housekeeping.services;

public class FilterParameters {

    public QueryParameterOperatorType operatorType;
    public String name;
    public String value;

    public boolean lparen;

    public FilterJoinerType joinerType;

    public int seqNum;

    public boolean rparen;

}
