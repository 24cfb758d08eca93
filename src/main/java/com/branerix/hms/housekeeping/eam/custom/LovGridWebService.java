/*
 * Loads rows for a list-of-values popup, either by filtering an in-memory grid or by querying a
 * grid web service one page at a time, and hands the rows to the popup. getLOVGridData shows the
 * progress bar and either filters local rows and shows them at once, or rebuilds filters on the
 * shared QueryParameters, sends the query with this object as delegate and advances the shared
 * record position. QueryOnComplete then hides the progress bar and, on success, copies the
 * response into the configured columns before display. The constructor resets the shared record
 * position, so each new instance starts paging from the first record.
 */
package com.branerix.hms.housekeeping.eam.custom;

import android.widget.ProgressBar;

import com.branerix.hms.housekeeping.eam.config.Variables;
import com.branerix.hms.housekeeping.eam.services.EAMGridData;
import com.branerix.hms.housekeeping.eam.services.EAMLOVData;
import com.branerix.hms.housekeeping.eam.services.EAMQuery;
import com.branerix.hms.housekeeping.eam.services.EAMQueryEventHandler;
import com.branerix.hms.housekeeping.eam.services.EAMQueryResponse;
import com.branerix.hms.housekeeping.eam.utils.EAMGenericUtility;
import com.branerix.hms.housekeeping.services.FilterJoinerType;
import com.branerix.hms.housekeeping.services.FilterParameters;
import com.branerix.hms.housekeeping.services.GridQueryType;
import com.branerix.hms.housekeeping.services.QueryParameterOperatorType;
import com.branerix.hms.housekeeping.services.QueryParameters;
import com.branerix.hms.housekeeping.services.QueryResponseType;

public class LovGridWebService implements EAMQueryEventHandler {

    private LovPopup mlovPopup;
    private EAMLOVData mlovData;

    public LovGridWebService(LovPopup LovPopup, EAMLOVData lovData) {
        mlovData = lovData;
        mlovPopup = LovPopup;
        // REC_POS_LOV is static state in Variables shared by every instance; starting at 1 makes
        // the first web request fetch from the first record.
        Variables.REC_POS_LOV = 1;
    }

    public void getLOVGridData(String searchString){

        mlovPopup.getProgressBar().setVisibility(ProgressBar.VISIBLE);
        mlovPopup.SetLOVTitle(mlovData.lovTitle);

        EAMGridData localLOVData = mlovData.localLOVData;
        if (localLOVData != null){
            //Local LOV
            localLOVData.moreData = false;
            // A blank search shows every local row; a non-blank search with no lovKeyField shows
            // nothing new and only hides the progress bar.
            if (!EAMGenericUtility.isStringBlank(searchString)) {
                if (mlovData.lovKeyField != null) {

                    String[] keyFields = mlovData.lovKeyField.split(";");
                    EAMGridData searchLocalLOVData = new EAMGridData();
                    searchLocalLOVData.fieldName = localLOVData.fieldName;

                    // A row is kept when any key field contains the search text as a
                    // case-sensitive substring, e.g. keys "CODE;DESC" and search "AB" keep a row
                    // whose DESC is "LAB".
                    for (int k=0; k<localLOVData.fieldValues.size(); k++) {
                        Boolean isFound=false;
                        for (int kf=0; kf<keyFields.length; kf++) {
                            if (localLOVData.getFieldAsString(keyFields[kf], k).contains(searchString)) {
                                isFound = true;
                                break;
                            }
                        }
                        if (isFound){
                            searchLocalLOVData.fieldValues.add(localLOVData.fieldValues.get(k));
                        }
                    }

                    mlovPopup.ShowLOVList(searchLocalLOVData);
                }
            } else {
                mlovPopup.ShowLOVList(localLOVData);
            }
            // Local data is shown synchronously, so the progress bar can be hidden right away.
            mlovPopup.getProgressBar().setVisibility(ProgressBar.INVISIBLE);
        } else {
            //Grid web service
            EAMQuery webService = new EAMQuery();

            QueryParameters queryParameters = mlovData.queryParameters;
            if (mlovData != null && mlovData.lovTitle != null && mlovData.lovName != null) {

                // Filters on key fields left by an earlier search are removed from the reused
                // QueryParameters so searches do not pile up; i-- revisits the index after removal
                // shifts the list, e.g. filters [CODE, STATUS, DESC] with keys "CODE;DESC" leave
                // [STATUS].
                if (queryParameters.getFilterParameters().size() > 0 && mlovData.lovKeyField != null) {
                    String[] keyFields = mlovData.lovKeyField.split(";");
                    for (int i=0; i<queryParameters.getFilterParameters().size(); i++) {
                        FilterParameters filter = (FilterParameters) queryParameters.getFilterParameters().get(i);
                        Boolean isFound=false;
                        for(int j=0; j<keyFields.length; j++) {
                            if (filter.name.equals(keyFields[j])){
                                isFound=true;
                                break;
                            }
                        }
                        if (isFound) {
                            queryParameters.getFilterParameters().remove(i);
                            i--;
                        }

                    }
                }

                if (!EAMGenericUtility.isStringBlank(searchString) && mlovData.lovKeyField != null){

                    String[] keyFields = mlovData.lovKeyField.split(";");
                    // In search-by-field mode one contains filter is added on the key at the
                    // search field index, or on the first key when that index is null.
                    if (mlovData.lovSearchByField){
                        Integer searchFieldIndex = mlovData.getSearchFieldIndex();
                        queryParameters.addFilter(searchFieldIndex != null ? keyFields[searchFieldIndex] : keyFields[0], searchString, QueryParameterOperatorType.QueryParameterOperatorContains);
                    } else {
                        // Otherwise each key gets a contains filter joined by OR, with flags
                        // marking the first and last of the group and a 1-based position, e.g. two
                        // keys give (CODE, true, false, 1) and (DESC, false, true, 2).
                        for(int i=0; i<keyFields.length; i++) {
                            queryParameters.addFilter(keyFields[i],
                                    searchString,
                                    QueryParameterOperatorType.QueryParameterOperatorContains,
                                    FilterJoinerType.FilterJoinerOr,
                                    (i==0),
                                    (i==keyFields.length-1),
                                    i+1);
                        }
                    }
                }

                webService.delegate = this;
                if (mlovData.connectionMode != null){
                    webService.connectionMode = mlovData.connectionMode;
                }

                // The query uses the LOV grid type unless lovGridType is exactly "LIST".
                GridQueryType gridQueryType = GridQueryType.GridQueryTypeLov;
                if (mlovData.lovGridType != null && mlovData.lovGridType.equals("LIST")){
                    gridQueryType = GridQueryType.GridQueryTypeList;
                }
                // Asks for 50 rows from the current position and then moves the position on, so
                // successive calls fetch records 1, 51, 101 and so on.
                webService.getGrid(mlovData.lovGridName, mlovData.lovUserFunction, gridQueryType, 50, Variables.REC_POS_LOV, queryParameters, mlovData.lovDataSpyID);
                Variables.REC_POS_LOV += 50;
            } else {
                mlovPopup.getProgressBar().setVisibility(ProgressBar.INVISIBLE);
            }
        }
    }

    @Override
    public void QueryOnComplete(EAMQueryResponse response) {

        // The progress bar is hidden whatever the response type; a failed response leaves the list
        // as it was.
        mlovPopup.getProgressBar().setVisibility(ProgressBar.INVISIBLE);

        if (response.responseType == QueryResponseType.QueryResponseTypeSuccess){
            EAMGridData gridData = response.gridData;
            // The semicolon-separated lovFieldsID sets which columns are copied and in what order.
            String[] fieldsID = mlovData.lovFieldsID.split(";");

            EAMGridData lovData = new EAMGridData();
            lovData.fieldName = new String[fieldsID.length];
            for (int j=0; j<fieldsID.length; j++) {
                lovData.fieldName[j] = fieldsID[j];
            }

            for (int i=0; i<gridData.fieldValues.size(); i++){
                String[] fieldValues = new String[fieldsID.length];
                for (int j=0; j<fieldsID.length; j++) {
                    // The column named by lovNumberFieldName is read as a number and turned into
                    // text through Double.toString, so a value of 5 is shown as "5.0".
                    if(EAMGenericUtility.isStringEqual(lovData.fieldName[j], mlovData.lovNumberFieldName)){
                        Double numberField = gridData.getFieldAsNumber(lovData.fieldName[j], i);
                        fieldValues[j] = numberField.toString();
                    } else {
                        fieldValues[j]=gridData.getFieldAsString(lovData.fieldName[j], i);
                    }
                }
                lovData.fieldValues.add(fieldValues);
            }
            // moreData is passed on from the response so the popup can tell whether another page
            // is available.
            lovData.moreData = gridData.moreData;
            mlovPopup.ShowLOVList(lovData);
        }
    }
}
