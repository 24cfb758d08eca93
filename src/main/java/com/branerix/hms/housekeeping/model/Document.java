package com.branerix.hms.housekeeping.model;

/**
 * Document attached to a work order or a lost and found item. filename is the name of the
 * file on the server and in the app cache.
 */
public class Document extends RecordData {

	private static final long serialVersionUID = 1021382690L;

	public String docID;
	public String docDesc;
	public String docType;
	public String filename;
	public String property;

	public String getDocID() {
		return docID;
	}

	public String getDocDesc() {
		return docDesc;
	}

	public String getDocType() {
		return docType;
	}

	public String getFilename() {
		return filename;
	}

	public void setDocID(String docID) {
		this.docID = docID;
	}

	public void setDocDesc(String docDesc) {
		this.docDesc = docDesc;
	}

	public void setDocType(String docType) {
		this.docType = docType;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}
}
