/*
 * Holds the settings and state of one list-of-values lookup: its name, title, default values, key
 * field, grid type, filters, query parameters, connection mode and an optional local EAMGridData.
 * Most fields are public and set directly; only the search-field list and the selected index go
 * through accessors.
 */
package com.branerix.hms.housekeeping.eam.services;

import com.branerix.hms.housekeeping.services.ConnectionMode;
import com.branerix.hms.housekeeping.services.FilterParameters;
import com.branerix.hms.housekeeping.services.QueryParameters;

import java.util.List;

public class EAMLOVData
{

    public String lovName;

    public String lovTitle;

    public String [] lovDefaultValuesList;

    public String lovUserFunction;

    public String lovDataSpyID;

    public String lovKeyField;

    public String lovGridType;

    public String lovRecRet;

    public String lovRecPos;

    public Boolean lovIsManual = false;

    public FilterParameters[] lovfltrparam;

    public Boolean lovSearchByField = Boolean.FALSE;

    /**
     * Each instance starts with its own QueryParameters object.
     */
    public QueryParameters queryParameters = new QueryParameters();

    public ConnectionMode connectionMode;

    public EAMGridData localLOVData;

    private List<String> lovSearchFields;

    /**
     * Read and written through getSearchFieldIndex and setSearchFieldIndex, and kept apart from
     * the public default index below.
     */
    private Integer lovSelectedSearchFieldIndex;

    public Integer lovDefaultSearchFieldIndex;

    public String lovHeader;

    public String lovFields;

    public String lovFieldsID;

    public String lovFieldsVisible;

    public String lovGridName;

    public String lovNumberFieldName;

    public List<String> getLovSearchFields()
    {
        return lovSearchFields;
    }

    public Integer getSearchFieldIndex()
    {
        return lovSelectedSearchFieldIndex;
    }

    /**
     * Stores the given list reference as passed.
     */
    public void setLovSearchFields(List<String> lovSearchFields)
    {
        this.lovSearchFields = lovSearchFields;
    }

    public void setSearchFieldIndex(Integer lovSelectedSearchFieldIndex)
    {
        this.lovSelectedSearchFieldIndex = lovSelectedSearchFieldIndex;
    }
}
