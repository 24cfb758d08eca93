/*
 * Holds one object record as public fields, extending RecordData, and prepares it for upload to a
 * server. The editable fields are the source: parent, position and location, their depend and
 * cost-roll-up flags, and the three VMRS levels. setHierarchyFieldsForServerUpload and
 * setVMRSCodesForServerUpload copy these into groups of derived fields, choosing one group per
 * case and nulling others. cleanUpFields turns store and part code/org pairs that are both blank
 * into empty strings, and the custom-field methods pass OBJ_CUSTOMFIELDS to CustomFields. None of
 * these methods calls another, so the caller decides which ones run before sending.
 */
package com.branerix.hms.housekeeping.eam.model;

import com.branerix.hms.housekeeping.eam.UIcls.CustomFields;
import com.branerix.hms.housekeeping.eam.utils.EAMGenericUtility;
import com.branerix.hms.housekeeping.model.RecordData;

import java.util.ArrayList;
import java.util.Date;

public class R5OBJECTS extends RecordData {
    /**
     * OBJ_CODE, OBJ_ORG and OBJ_OBTYPE are copied into the LocationParentHierarchy fields when a
     * location is set and neither depend flag is true.
     */
    public String OBJ_CODE;
    public String OBJ_ORG;

    /**
     * A non-blank OBJ_LOCATION is what sends the non-dependent case of the hierarchy upload into
     * the LocationDependency group instead of NonDependentParents.
     */
    public String OBJ_LOCATION;
    public String OBJ_LOCATION_ORG;
    public String OBJ_LOCATIONTYPE;
    public String OBJ_LOCATIONRTYPE;

    public String OBJ_OBTYPE;
    public String OBJ_OBRTYPE;

    public String OBJ_CATEGORY;

    //Parent
    public String OBJ_PARENT;
    public String OBJ_PARENT_ORG;
    public String OBJ_PARENTTYPE;
    public String OBJ_PARENTRTYPE;
    /**
     * Depend flags are kept as text and read with Boolean.valueOf, so only "true" in any letter
     * case counts: "TRUE" gives true, while "yes" or null give false. The cost-roll-up text is
     * copied unchanged into the matching COSTROLLUP field.
     */
    public String OBJ_PARENT_DEPEND = "false";
    public String OBJ_PARENT_COST_ROLL_UP = "false";

    //Position
    public String OBJ_POSITION;
    public String OBJ_POSITION_ORG;
    public String OBJ_POSITIONTYPE;
    public String OBJ_POSITIONRTYPE;
    /**
     * Follows the same text-flag rule as OBJ_PARENT_DEPEND. When both depend flags are true, the
     * parent branch is taken and this flag has no effect.
     */
    public String OBJ_POSITION_DEPEND = "false";
    public String OBJ_POSITION_COST_ROLL_UP = "false";

    /**
     * cleanUpFields normalises the store and part code/org pairs, each pair on its own.
     */
    public String OBJ_STORE;
    public String OBJ_STORE_ORG;

    public String OBJ_PART;
    public String OBJ_PART_ORG;

    public String OBJ_FLOW;
    public String OBJ_FLOW_DESC;

    public String OBJ_CLASS;
    public String OBJ_CLASS_ORG;

    public Number OBJ_LENGTH;
    public String OBJ_LENGTHUOM;

    public String OBJ_SERIALNO;
    public String OBJ_COMPLOCATION;
    public String OBJ_GISOBJID;
    public String OBJ_COSTCODE;
    public String OBJ_LOT;
    public String OBJ_DESC;
    public String OBJ_GEOREF;
    public String OBJ_ADDRESS;
    public String OBJ_PRIMARYUOM;
    public String OBJ_MANUFACT;
    public String OBJ_MANUFACTMODEL;
    public String OBJ_MRC;
    public String OBJ_STATUS;

    public String OBJ_SAFETY;
    public String OBJ_BIN;
    public String OBJ_VALUE;
    public Date OBJ_DORMSTART;
    public Date OBJ_DORMEND;
    public Date OBJ_COMMISS;
    public String OBJ_RSTATUS;

    public Number OBJ_XLOCATION;
    public Number OBJ_YLOCATION;

    public Number OBJ_XCOORDINATE;
    public Number OBJ_YCOORDINATE;

    /**
     * For each case it matches, setVMRSCodesForServerUpload fills one of the SYSTEMLEVELID,
     * VMRSASSEMBLYID or VMRSCOMPNENTID groups and nulls the other two.
     */
    public String SYSTEMLEVELID_SYSLEVEL;
    public String VMRSASSEMBLYID_SYSLEVEL;
    public String VMRSASSEMBLYID_ASMLEVEL;

    public String OBJ_GISLAYER;
    public String OBJ_PROFILE;
    public String OBJ_PROFILE_ORG;

    public String OBJ_GISMAP;
    public String OBJ_GISMAP_ORG;

    public String OBJ_LINEARREFUOM;
    public String OBJ_LINEARREFPRECISION;

    public String OBJ_CRITICALITY;
    public String OBJ_CRITICALITY_DESC;

    public String SYSTEMLEVELID_SYSLEVEL_DESC;
    public String VMRSASSEMBLYID_ASMLEVEL_DESC;
    public String OBJ_OBTYPE_DESC;
    public String OBJ_STATUS_DESC;
    public String OBJ_VMRS_DESC;

    /**
     * These are the VMRS levels as edited, and which of them are blank decides the group filled on
     * upload. For example, system and assembly set with component blank gives the assembly group.
     */
    public String OBJ_SYSLEVEL;
    public String OBJ_ASMLEVEL;
    public String OBJ_COMPLEVEL;

    public String xmldata;

    public String OBJ_INSPECTIONDIRECTION;
    public String OBJ_INSPECTIONDIRECTION_DESC;
    public String OBJ_PERSON;

    public String latitude;
    public String longitude;

    public String OBJ_NOTUSED = "false";

    // Dependencies

    public String LocationDependency_NONDEPENDENTPOSITION_CODE;
    public String LocationDependency_NONDEPENDENTPOSITION_ORG;
    public String LocationDependency_NONDEPENDENTPOSITION_COSTROLLUP;

    public String LocationDependency_NONDEPENDENTASSET_CODE;
    public String LocationDependency_NONDEPENDENTASSET_ORG;
    public String LocationDependency_NONDEPENDENTASSET_COSTROLLUP;

    /**
     * Filled only when a location is set and neither depend flag is true. The type slot receives
     * the object's own OBJ_OBTYPE.
     */
    public String LocationDependency_DEPENDENTLOCATION_CODE;
    public String LocationDependency_DEPENDENTLOCATION_ORG;
    public String LocationDependency_DEPENDENTLOCATION_TYPE;

    /**
     * Filled only when no location is set and neither depend flag is true.
     */
    public String NonDependentParents_NONDEPENDENTPOSITION_CODE;
    public String NonDependentParents_NONDEPENDENTPOSITION_ORG;
    public String NonDependentParents_NONDEPENDENTPOSITION_COSTROLLUP;

    public String NonDependentParents_NONDEPENDENTASSET_CODE;
    public String NonDependentParents_NONDEPENDENTASSET_ORG;
    public String NonDependentParents_NONDEPENDENTASSET_COSTROLLUP;

    /**
     * PositionDependency fields are filled only when the position depend flag is true and the
     * parent one is not.
     */
    public String PositionDependency_NONDEPENDENTASSET_CODE;
    public String PositionDependency_NONDEPENDENTASSET_ORG;
    public String PositionDependency_NONDEPENDENTASSET_COSTROLLUP;

    public String PositionDependency_DEPENDENTPOSITION_CODE;
    public String PositionDependency_DEPENDENTPOSITION_ORG;
    public String PositionDependency_DEPENDENTPOSITION_COSTROLLUP;

    /**
     * AssetDependency fields are filled only when the parent depend flag is true, whatever the
     * position flag says.
     */
    public String AssetDependency_NONDEPENDENTPOSITION_CODE;
    public String AssetDependency_NONDEPENDENTPOSITION_ORG;
    public String AssetDependency_NONDEPENDENTPOSITION_COSTROLLUP;

    public String AssetDependency_DEPENDENTASSET_CODE;
    public String AssetDependency_DEPENDENTASSET_ORG;
    public String AssetDependency_DEPENDENTASSET_COSTROLLUP;

    /**
     * Set to the object's own code, org and type when a location is given with no depend flag, and
     * nulled when there is neither. Both depend branches leave these fields untouched.
     */
    public String LocationParentHierarchy_OBJ_CODE;
    public String LocationParentHierarchy_OBJ_ORG;
    public String LocationParentHierarchy_OBJ_OBTYPE;

    //VMRS Codes
    public String VMRSCOMPNENTID_SYSLEVEL;
    public String VMRSCOMPNENTID_ASMLEVEL;
    public String VMRSCOMPNENTID_COMPLEVEL;
    public String VMRSCOMPNENTID_COMPLEVEL_DESC;

    /**
     * Passed as a list to CustomFields for lookup by name and for cleanup.
     */
    public ArrayList<CustomField> OBJ_CUSTOMFIELDS;

    /**
     * Looks the name up in OBJ_CUSTOMFIELDS through CustomFields, so what comes back when nothing
     * matches is decided there.
     */
    public CustomField getCustomField(String fieldName) {
        return CustomFields.getCustomField(OBJ_CUSTOMFIELDS, fieldName);
    }

    /**
     * Hands the same list to CustomFields; the OBJ_CUSTOMFIELDS reference itself is not
     * reassigned.
     */
    public void cleanUpEntityCustomFields() {
        CustomFields.cleanUpEntityCustomFields(OBJ_CUSTOMFIELDS);
    }

    //Blank code/org pairs are normalised to empty strings
    public void cleanUpFields() {
        // A pair is rewritten only when both code and org are blank. For example, OBJ_PART blank
        // with OBJ_PART_ORG "ORG1" is left exactly as it is.
        if (EAMGenericUtility.isStringBlank(this.OBJ_STORE) && EAMGenericUtility.isStringBlank(this.OBJ_STORE_ORG)) {
            this.OBJ_STORE = "";
            this.OBJ_STORE_ORG = "";
        }
        if (EAMGenericUtility.isStringBlank(this.OBJ_PART) && EAMGenericUtility.isStringBlank(this.OBJ_PART_ORG)) {
            this.OBJ_PART = "";
            this.OBJ_PART_ORG = "";
        }
    }

    //Populates Dependencies while Sending To Server
    public void setHierarchyFieldsForServerUpload() {

        // The sources are read into locals first; the branches below write only derived fields, so
        // these values stay fixed for the whole call.
        String parent = this.OBJ_PARENT;
        String parentOrg = this.OBJ_PARENT_ORG;

        String position = this.OBJ_POSITION;
        String positionOrg = this.OBJ_POSITION_ORG;

        String location = this.OBJ_LOCATION;
        String locationOrg = this.OBJ_LOCATION_ORG;

        // Boolean.valueOf(String) never returns null, so the negations below unbox a real value. A
        // null or non-"true" flag reads as false.
        Boolean parentDepend = Boolean.valueOf(this.OBJ_PARENT_DEPEND);
        Boolean positionDepend = Boolean.valueOf(this.OBJ_POSITION_DEPEND);

        String parentCostRollUp = this.OBJ_PARENT_COST_ROLL_UP;
        String positionCostRollUp = this.OBJ_POSITION_COST_ROLL_UP;

        //All are false

        if ( !parentDepend && ! positionDepend) {

            // In the non-dependent case the hierarchy triple is cleared first and refilled only
            // when a location is set, so a missing location leaves it null.
            this.LocationParentHierarchy_OBJ_CODE = null;
            this.LocationParentHierarchy_OBJ_ORG = null;
            this.LocationParentHierarchy_OBJ_OBTYPE = null;

            // The location decides the target group: LocationDependency when it is set,
            // NonDependentParents when it is blank. Parent and position are then copied into that
            // group.
            if ( !EAMGenericUtility.isStringBlank(location) ) {

                //Location Specified

                this.LocationParentHierarchy_OBJ_CODE = this.OBJ_CODE;
                this.LocationParentHierarchy_OBJ_ORG = this.OBJ_ORG;
                this.LocationParentHierarchy_OBJ_OBTYPE = this.OBJ_OBTYPE;

                //Setting Location
                this.LocationDependency_DEPENDENTLOCATION_CODE = location;
                this.LocationDependency_DEPENDENTLOCATION_ORG = locationOrg;
                // The location's type slot receives the object's own OBJ_OBTYPE, taken from the
                // hierarchy field set just above.
                this.LocationDependency_DEPENDENTLOCATION_TYPE = this.LocationParentHierarchy_OBJ_OBTYPE;

                //Setting Parent
                if ( !EAMGenericUtility.isStringBlank(parent) ) {
                    // Parent and position are each copied with their org and cost-roll-up text
                    // when the code is not blank. Otherwise their three slots are nulled, so no
                    // value from an earlier call remains.
                    this.LocationDependency_NONDEPENDENTASSET_CODE = parent;
                    this.LocationDependency_NONDEPENDENTASSET_ORG = parentOrg;
                    this.LocationDependency_NONDEPENDENTASSET_COSTROLLUP = parentCostRollUp;
                } else {
                    this.LocationDependency_NONDEPENDENTASSET_CODE = null;
                    this.LocationDependency_NONDEPENDENTASSET_ORG = null;
                    this.LocationDependency_NONDEPENDENTASSET_COSTROLLUP = null;
                }

                //Setting Position
                if ( !EAMGenericUtility.isStringBlank(position) ) {
                    this.LocationDependency_NONDEPENDENTPOSITION_CODE = position;
                    this.LocationDependency_NONDEPENDENTPOSITION_ORG = positionOrg;
                    this.LocationDependency_NONDEPENDENTPOSITION_COSTROLLUP = positionCostRollUp;
                } else {
                    this.LocationDependency_NONDEPENDENTPOSITION_CODE = null;
                    this.LocationDependency_NONDEPENDENTPOSITION_ORG = null;
                    this.LocationDependency_NONDEPENDENTPOSITION_COSTROLLUP = null;
                }

                //Setting others to null
                this.NonDependentParents_NONDEPENDENTASSET_CODE = null;
                // The four other groups are nulled, so in this case only the LocationDependency
                // and hierarchy fields carry values.
                this.NonDependentParents_NONDEPENDENTASSET_ORG = null;
                this.NonDependentParents_NONDEPENDENTASSET_COSTROLLUP = null;

                this.NonDependentParents_NONDEPENDENTPOSITION_CODE = null;
                this.NonDependentParents_NONDEPENDENTPOSITION_ORG = null;
                this.NonDependentParents_NONDEPENDENTPOSITION_COSTROLLUP = null;

                this.AssetDependency_DEPENDENTASSET_CODE = null;
                this.AssetDependency_DEPENDENTASSET_ORG = null;
                this.AssetDependency_DEPENDENTASSET_COSTROLLUP = null;

                this.AssetDependency_NONDEPENDENTPOSITION_CODE = null;
                this.AssetDependency_NONDEPENDENTPOSITION_ORG = null;
                this.AssetDependency_NONDEPENDENTPOSITION_COSTROLLUP = null;

                this.PositionDependency_DEPENDENTPOSITION_CODE = null;
                this.PositionDependency_DEPENDENTPOSITION_ORG = null;
                this.PositionDependency_DEPENDENTPOSITION_COSTROLLUP = null;

                this.PositionDependency_NONDEPENDENTASSET_CODE = null;
                this.PositionDependency_NONDEPENDENTASSET_ORG = null;
                this.PositionDependency_NONDEPENDENTASSET_COSTROLLUP = null;


            } else {

                //No Location Specified
                //Either Parent or Position is Specified OR none of them is specified.

                //Either or Neither is Specified

                //Setting Parent
                if ( !EAMGenericUtility.isStringBlank(parent) ) {
                    // With no location, parent and position go to NonDependentParents instead. For
                    // example, parent "P1" with a blank position fills the asset slots with "P1",
                    // its org and roll-up, and nulls the position slots.
                    this.NonDependentParents_NONDEPENDENTASSET_CODE = parent;
                    this.NonDependentParents_NONDEPENDENTASSET_ORG = parentOrg;
                    this.NonDependentParents_NONDEPENDENTASSET_COSTROLLUP = parentCostRollUp;
                } else {
                    this.NonDependentParents_NONDEPENDENTASSET_CODE = null;
                    this.NonDependentParents_NONDEPENDENTASSET_ORG = null;
                    this.NonDependentParents_NONDEPENDENTASSET_COSTROLLUP = null;
                }

                //Setting Position

                if ( !EAMGenericUtility.isStringBlank(position) ) {
                    this.NonDependentParents_NONDEPENDENTPOSITION_CODE = position;
                    this.NonDependentParents_NONDEPENDENTPOSITION_ORG = positionOrg;
                    this.NonDependentParents_NONDEPENDENTPOSITION_COSTROLLUP = positionCostRollUp;
                } else {
                    this.NonDependentParents_NONDEPENDENTPOSITION_CODE = null;
                    this.NonDependentParents_NONDEPENDENTPOSITION_ORG = null;
                    this.NonDependentParents_NONDEPENDENTPOSITION_COSTROLLUP = null;
                }

                //Setting others to null
                this.LocationDependency_DEPENDENTLOCATION_CODE = null;
                // Every other dependency group is cleared and the hierarchy triple is still null
                // from above, so NonDependentParents alone carries values.
                this.LocationDependency_DEPENDENTLOCATION_ORG = null;
                this.LocationDependency_DEPENDENTLOCATION_TYPE = null;

                this.LocationDependency_NONDEPENDENTASSET_CODE = null;
                this.LocationDependency_NONDEPENDENTASSET_ORG = null;
                this.LocationDependency_NONDEPENDENTASSET_COSTROLLUP = null;

                this.LocationDependency_NONDEPENDENTPOSITION_CODE = null;
                this.LocationDependency_NONDEPENDENTPOSITION_ORG = null;
                this.LocationDependency_NONDEPENDENTPOSITION_COSTROLLUP = null;

                this.AssetDependency_DEPENDENTASSET_CODE = null;
                this.AssetDependency_DEPENDENTASSET_ORG = null;
                this.AssetDependency_DEPENDENTASSET_COSTROLLUP = null;

                this.AssetDependency_NONDEPENDENTPOSITION_CODE = null;
                this.AssetDependency_NONDEPENDENTPOSITION_ORG = null;
                this.AssetDependency_NONDEPENDENTPOSITION_COSTROLLUP = null;

                this.PositionDependency_DEPENDENTPOSITION_CODE = null;
                this.PositionDependency_DEPENDENTPOSITION_ORG = null;
                this.PositionDependency_DEPENDENTPOSITION_COSTROLLUP = null;

                this.PositionDependency_NONDEPENDENTASSET_CODE = null;
                this.PositionDependency_NONDEPENDENTASSET_ORG = null;
                this.PositionDependency_NONDEPENDENTASSET_COSTROLLUP = null;

            }

        } else if ( parentDepend ) {

            //Asset Dependency is specified

            if ( !EAMGenericUtility.isStringBlank(parent) ) {
                // With the parent depend flag true, the parent fills the dependent-asset slots and
                // a position, if any, fills the non-dependent-position slots. The location is
                // ignored, and this branch also runs when both flags are "true".
                this.AssetDependency_DEPENDENTASSET_CODE = parent;
                this.AssetDependency_DEPENDENTASSET_ORG = parentOrg;
                this.AssetDependency_DEPENDENTASSET_COSTROLLUP = parentCostRollUp;
            } else {
                this.AssetDependency_DEPENDENTASSET_CODE = null;
                this.AssetDependency_DEPENDENTASSET_ORG = null;
                this.AssetDependency_DEPENDENTASSET_COSTROLLUP = null;
            }

            //Setting Position

            if ( !EAMGenericUtility.isStringBlank(position) ) {
                this.AssetDependency_NONDEPENDENTPOSITION_CODE = position;
                this.AssetDependency_NONDEPENDENTPOSITION_ORG = positionOrg;
                this.AssetDependency_NONDEPENDENTPOSITION_COSTROLLUP = positionCostRollUp;
            } else {
                this.AssetDependency_NONDEPENDENTPOSITION_CODE = null;
                this.AssetDependency_NONDEPENDENTPOSITION_ORG = null;
                this.AssetDependency_NONDEPENDENTPOSITION_COSTROLLUP = null;
            }


            //Setting others to null
            this.LocationDependency_DEPENDENTLOCATION_CODE = null;
            // The Location, NonDependentParents and PositionDependency groups are nulled here, but
            // LocationParentHierarchy is not touched and keeps whatever a previous call set.
            this.LocationDependency_DEPENDENTLOCATION_ORG = null;
            this.LocationDependency_DEPENDENTLOCATION_TYPE = null;


            this.LocationDependency_NONDEPENDENTASSET_CODE = null;
            this.LocationDependency_NONDEPENDENTASSET_ORG = null;
            this.LocationDependency_NONDEPENDENTASSET_COSTROLLUP = null;

            this.LocationDependency_NONDEPENDENTPOSITION_CODE = null;
            this.LocationDependency_NONDEPENDENTPOSITION_ORG = null;
            this.LocationDependency_NONDEPENDENTPOSITION_COSTROLLUP = null;

            this.NonDependentParents_NONDEPENDENTASSET_CODE = null;
            this.NonDependentParents_NONDEPENDENTASSET_ORG = null;
            this.NonDependentParents_NONDEPENDENTASSET_COSTROLLUP = null;

            this.NonDependentParents_NONDEPENDENTPOSITION_CODE = null;
            this.NonDependentParents_NONDEPENDENTPOSITION_ORG = null;
            this.NonDependentParents_NONDEPENDENTPOSITION_COSTROLLUP = null;


            this.PositionDependency_DEPENDENTPOSITION_CODE = null;
            this.PositionDependency_DEPENDENTPOSITION_ORG = null;
            this.PositionDependency_DEPENDENTPOSITION_COSTROLLUP = null;

            this.PositionDependency_NONDEPENDENTASSET_CODE = null;
            this.PositionDependency_NONDEPENDENTASSET_ORG = null;
            this.PositionDependency_NONDEPENDENTASSET_COSTROLLUP = null;

        } else if ( positionDepend ) {

            //Position Dependency is specified

            if ( !EAMGenericUtility.isStringBlank(position) ) {
                // Mirrors the parent branch: the position fills the dependent-position slots and
                // the parent fills the non-dependent-asset slots, with the location again ignored.
                this.PositionDependency_DEPENDENTPOSITION_CODE = position;
                this.PositionDependency_DEPENDENTPOSITION_ORG = positionOrg;
                this.PositionDependency_DEPENDENTPOSITION_COSTROLLUP = positionCostRollUp;
            } else {
                this.PositionDependency_DEPENDENTPOSITION_CODE = null;
                this.PositionDependency_DEPENDENTPOSITION_ORG = null;
                this.PositionDependency_DEPENDENTPOSITION_COSTROLLUP = null;
            }

            //Setting Parent

            if ( !EAMGenericUtility.isStringBlank(parent) ) {
                this.PositionDependency_NONDEPENDENTASSET_CODE = parent;
                this.PositionDependency_NONDEPENDENTASSET_ORG = parentOrg;
                this.PositionDependency_NONDEPENDENTASSET_COSTROLLUP = parentCostRollUp;
            } else {
                this.PositionDependency_NONDEPENDENTASSET_CODE = null;
                this.PositionDependency_NONDEPENDENTASSET_ORG = null;
                this.PositionDependency_NONDEPENDENTASSET_COSTROLLUP = null;
            }


            //Setting others to null
            this.LocationDependency_DEPENDENTLOCATION_CODE = null;
            // Clears every group except PositionDependency and again leaves
            // LocationParentHierarchy unchanged.
            this.LocationDependency_DEPENDENTLOCATION_ORG = null;
            this.LocationDependency_DEPENDENTLOCATION_TYPE = null;


            this.LocationDependency_NONDEPENDENTASSET_CODE = null;
            this.LocationDependency_NONDEPENDENTASSET_ORG = null;
            this.LocationDependency_NONDEPENDENTASSET_COSTROLLUP = null;

            this.LocationDependency_NONDEPENDENTPOSITION_CODE = null;
            this.LocationDependency_NONDEPENDENTPOSITION_ORG = null;
            this.LocationDependency_NONDEPENDENTPOSITION_COSTROLLUP = null;

            this.NonDependentParents_NONDEPENDENTASSET_CODE = null;
            this.NonDependentParents_NONDEPENDENTASSET_ORG = null;
            this.NonDependentParents_NONDEPENDENTASSET_COSTROLLUP = null;

            this.NonDependentParents_NONDEPENDENTPOSITION_CODE = null;
            this.NonDependentParents_NONDEPENDENTPOSITION_ORG = null;
            this.NonDependentParents_NONDEPENDENTPOSITION_COSTROLLUP = null;


            this.AssetDependency_DEPENDENTASSET_CODE = null;
            this.AssetDependency_DEPENDENTASSET_ORG = null;
            this.AssetDependency_DEPENDENTASSET_COSTROLLUP = null;


            this.AssetDependency_NONDEPENDENTPOSITION_CODE = null;
            this.AssetDependency_NONDEPENDENTPOSITION_ORG = null;
            this.AssetDependency_NONDEPENDENTPOSITION_COSTROLLUP = null;


        }
    }

    //Populates VMRS Codes while Sending To Server
    public void setVMRSCodesForServerUpload(){


        //assemblyID or assembly - OBJ_SYSLEVEL OBJ_ASMLEVEL
        //Then the COMPNENTID- All fields should be null

        if ( !EAMGenericUtility.isStringBlank(this.OBJ_SYSLEVEL) && !EAMGenericUtility.isStringBlank(this.OBJ_ASMLEVEL) && EAMGenericUtility.isStringBlank(this.OBJ_COMPLEVEL) ) {

            //VmrsAssembly is there

            this.VMRSASSEMBLYID_SYSLEVEL = this.OBJ_SYSLEVEL;
            // System and assembly set with component blank: the pair goes to VMRSASSEMBLYID, and
            // the component and system-level groups are nulled.
            this.VMRSASSEMBLYID_ASMLEVEL = this.OBJ_ASMLEVEL;
            this.VMRSCOMPNENTID_SYSLEVEL = null;
            this.VMRSCOMPNENTID_ASMLEVEL = null;
            this.VMRSCOMPNENTID_COMPLEVEL = null;
            this.SYSTEMLEVELID_SYSLEVEL = null;

        } else if ( !EAMGenericUtility.isStringBlank(this.OBJ_SYSLEVEL) && EAMGenericUtility.isStringBlank(this.OBJ_ASMLEVEL) && EAMGenericUtility.isStringBlank(this.OBJ_COMPLEVEL) ) {

            //VmrsSystem is there

            this.VMRSASSEMBLYID_SYSLEVEL = null;
            // System level only: for example, OBJ_SYSLEVEL "S" with the other two blank gives
            // SYSTEMLEVELID_SYSLEVEL "S" and nulls both other groups.
            this.VMRSASSEMBLYID_ASMLEVEL = null;
            this.VMRSCOMPNENTID_SYSLEVEL = null;
            this.VMRSCOMPNENTID_ASMLEVEL = null;
            this.VMRSCOMPNENTID_COMPLEVEL = null;
            this.SYSTEMLEVELID_SYSLEVEL = this.OBJ_SYSLEVEL;

        } else if ( !EAMGenericUtility.isStringBlank(this.OBJ_SYSLEVEL) && !EAMGenericUtility.isStringBlank(this.OBJ_ASMLEVEL) && !EAMGenericUtility.isStringBlank(this.OBJ_COMPLEVEL) ) {

            //VmrsComponent is there

            this.VMRSASSEMBLYID_SYSLEVEL = null;
            // All three levels set fills the component group. A combination none of the three
            // tests matches, such as a blank system level, leaves all six derived fields
            // unchanged.
            this.VMRSASSEMBLYID_ASMLEVEL = null;
            this.VMRSCOMPNENTID_SYSLEVEL = this.OBJ_SYSLEVEL;
            this.VMRSCOMPNENTID_ASMLEVEL = this.OBJ_ASMLEVEL;
            this.VMRSCOMPNENTID_COMPLEVEL = this.OBJ_COMPLEVEL;
            this.SYSTEMLEVELID_SYSLEVEL = null;

        }

    }

}
