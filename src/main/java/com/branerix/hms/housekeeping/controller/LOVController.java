/*
 * Loads list-of-values rows page by page for the lookup described by a LOVData and reports them to
 * the observer as a refreshList notification. getLOVGridData adjusts the LOVData's own query
 * parameters, sends a 50-row grid query and advances the static Variables.REC_POS_LOV cursor.
 * QueryOnComplete then keeps only the fields named in lovFieldsID. Only the constructor resets the
 * cursor to 1, so each further call on one instance fetches the next page.
 */
package com.branerix.hms.housekeeping.controller;

import com.branerix.hms.housekeeping.config.Variables;
import com.branerix.hms.housekeeping.model.GridData;
import com.branerix.hms.housekeeping.model.LOVData;
import com.branerix.hms.housekeeping.services.FilterJoinerType;
import com.branerix.hms.housekeeping.services.FilterParameters;
import com.branerix.hms.housekeeping.services.GridQueryType;
import com.branerix.hms.housekeeping.services.Query;
import com.branerix.hms.housekeeping.services.QueryEventHandler;
import com.branerix.hms.housekeeping.services.QueryParameterOperatorType;
import com.branerix.hms.housekeeping.services.QueryParameters;
import com.branerix.hms.housekeeping.services.QueryResponse;
import com.branerix.hms.housekeeping.services.QueryResponseType;
import com.branerix.hms.housekeeping.utils.GenericUtility;

import java.util.HashMap;

/**
 * File : LOVController.java
 * 
 * This class is used to load the LOV (value list)
 * 
 * */

public class LOVController extends HMSBaseController implements QueryEventHandler {

    /**
     * Supplies the grid name, user function, key fields and output fields; its queryParameters
     * object is changed in place by each search.
     */
    private LOVData mlovData;
    
    public enum NotificationType {
        ShowMsg,
        refreshList;
    }

    public LOVController(LOVData lovInfo) {
        super();
        this.mlovData = lovInfo;

        // The cursor is static and shared, so creating a new controller makes the next request
        // start again from the first row.
        Variables.REC_POS_LOV = 1;
    }

    public void getLOVGridData(String filterValue) {
        Query myQuery = new Query();
        QueryParameters qParams = mlovData.queryParameters;
        
        if (mlovData== null || mlovData.lovTitle == null || mlovData.lovName == null)
            return;

        // Removes earlier search filters on the key fields before new ones are added, so repeated
        // searches do not pile up, while other filters stay. Stepping index back after a removal
        // keeps the filter that shifted into this slot from being skipped.
        if (qParams.getFilterParameters().size() > 0 && mlovData.lovKeyField != null) {
            
            String keyFields[] = mlovData.lovKeyField.split(";");
            
            for (int index=0; index<qParams.getFilterParameters().size(); index++) {
                Boolean skipFilter = false;
                FilterParameters fParams = qParams.getFilterParameters().get(index);
                
                for (int cntr=0; cntr<keyFields.length; cntr++) {
                    String key = keyFields[cntr];
                    
                    if (fParams.name.equals(key)) {
                        skipFilter = true;
                        break;
                    }
                }
                
                if (skipFilter) {
                    qParams.getFilterParameters().remove(index);
                    index--;
                }
            }
        }
        
        // Adds one contains filter per key field, joined with OR and numbered 1, 2, ... in order.
        // Example: key fields "code;desc" with filter "ab" give code contains ab OR desc contains
        // ab. A blank filter leaves only the non-key filters.
        if (!GenericUtility.isStringBlank(filterValue) && mlovData.lovKeyField != null) {
            String keyFields[] = mlovData.lovKeyField.split(";");
            int filterJoinSequence = 0;
            
            for (String keyField: keyFields) {
                filterJoinSequence++;
                qParams.addFilter(keyField, filterValue, QueryParameterOperatorType.QueryParameterOperatorContains,
                                                FilterJoinerType.FilterJoinerOr, false, false, filterJoinSequence);
            }
        }
        
        myQuery.delegate = this;
        
        if (mlovData.connectionMode != null)
            myQuery.connectionMode = mlovData.connectionMode;
        
        GridQueryType gridQueryType = GridQueryType.GridQueryTypeLov;
        // Any grid type other than "LIST", including none, uses the LOV query type.
        if (mlovData.lovGridType != null && mlovData.lovGridType.equals("LIST"))
            gridQueryType = GridQueryType.GridQueryTypeList;
            
        myQuery.getGrid(mlovData.lovGridName, mlovData.lovUserFunction, gridQueryType, 
                        50, Variables.REC_POS_LOV, 
                        qParams, mlovData.lovDataSpyID);

        // The first call asks for rows from 1, the next from 51, then 101; the step matches the
        // page size passed above.
        Variables.REC_POS_LOV += 50; 
    }
    
    /**
     * Only a successful response notifies; a failure sends nothing. Output columns follow
     * lovFieldsID order, and column i is formatted as a date when entry i of lovFieldsIDDataType
     * is "date", so that list, when present, needs at least as many entries.
     */
    public void QueryOnComplete(QueryResponse queryresponse) {
        if(queryresponse.responseType == QueryResponseType.QueryResponseTypeSuccess) {
            GridData tgridData = queryresponse.gridData;
            
            String lovFieldsID[] = mlovData.lovFieldsID.split(";");
            String lovFieldsIDDataType[] = null;
            
            if (mlovData.lovFieldsIDDataType != null)
                lovFieldsIDDataType = mlovData.lovFieldsIDDataType.split(";");
            
            GridData myGridData = new GridData();
            myGridData.fieldName = new String[lovFieldsID.length];
            
            int cntr = 0;
            for (String fields: lovFieldsID) {
                myGridData.fieldName[cntr++] = fields;
            }
            
            for (int index=0; index<tgridData.fieldValues.size(); index++) {
                int numberOfFields = lovFieldsID.length;
                String newRow[] = new String[numberOfFields];
                
                for (int index2=0; index2<numberOfFields; index2++) {
                    if (lovFieldsIDDataType != null && "date".equals(lovFieldsIDDataType[index2]))
                        newRow[index2] = tgridData.getFieldAsDateString(myGridData.fieldName[index2], index);
                    else
                        newRow[index2] = tgridData.getFieldAsString(myGridData.fieldName[index2], index);
                }
                
                myGridData.fieldValues.add(newRow);
            }
            
            // Carried over so the observer can tell whether another call would return more rows.
            myGridData.moreData = tgridData.moreData;

            HashMap<String, Object> tDict = new HashMap<String, Object>();
            tDict.put("RESULT_DATA", myGridData);

            notify(tDict, NotificationType.refreshList);
        }
    }
    
}
