/*
 * Holds one stock-take line as public fields on RecordData, with transaction, line, part, store,
 * bin and lot identifiers. The counted physical quantity is a BigDecimal, while the expected
 * quantity is kept as text.
 */
package com.branerix.hms.housekeeping.eam.model;

import com.branerix.hms.housekeeping.model.RecordData;

import java.math.BigDecimal;

public class R5STOCKTAKELINES extends RecordData {
    public String STL_TRANS;
    public String STL_TRANS_ORG;
    public String STL_LINE;
    public String STL_PART;
    public String STL_PART_ORG;
    public String STL_STORE;
    public String STL_EXPQTY;
    public BigDecimal STL_PHYQTY;
    public String STL_BIN;
    public String STL_MANUFACTURER;
    public String STL_MANUFACTPART;
    public String STL_LOT;
    public String STL_PART_DESC;
    public String STL_UPDATECOUNT;
    public String ACK_ERRORMESSAGE;
}
