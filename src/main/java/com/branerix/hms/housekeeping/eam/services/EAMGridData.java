package com.branerix.hms.housekeeping.eam.services;

import com.branerix.hms.housekeeping.eam.utils.EAMGenericUtility;
import com.branerix.hms.housekeeping.model.GridData;

import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * Grid rows from the EAM server or the local database. Columns are looked up by name without
 * regard to case, and BLOB cells are kept beside the text rows.
 */
public class EAMGridData extends GridData {

	/**
	 * Keyed by upper-case column name and row, e.g. "RBK_DATA^0".
	 */
	private HashMap<String, byte[]> blobValues = new HashMap<String, byte[]>();

	/**
	 * Local queries and server grids spell column names differently (DataSync reads lower-cased
	 * names), so the match ignores case. -1 when there is no such column.
	 */
	@Override
	public int getIndex(String field) {
		if (fieldName != null && field != null) {
			for (int i = 0; i < fieldName.length; i++) {
				if (field.equalsIgnoreCase(fieldName[i]))
					return i;
			}
		}
		return -1;
	}

	/**
	 * Null for a blank or non-numeric cell.
	 */
	public Double getFieldAsNumber(String field, int row) {
		String value = getFieldAsString(field, row);
		if (EAMGenericUtility.isStringBlank(value))
			return null;
		try {
			return Double.valueOf(value.trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/**
	 * The cell in one of the database or server date forms; null when blank or unreadable.
	 */
	public Date getFieldAsDate(String field, int row) {
		return EAMGenericUtility.parseDate(getFieldAsString(field, row));
	}

	public byte[] getFieldAsBlob(String field, int row) {
		return blobValues.get(blobKey(field, row));
	}

	public void setFieldAsBlob(String field, int row, byte[] value) {
		blobValues.put(blobKey(field, row), value);
	}

	private static String blobKey(String field, int row) {
		return field.toUpperCase(Locale.US) + "^" + row;
	}

	public void addRowToGrid(String[] row) {
		fieldValues.add(row);
	}

	public void updateRowInGrid(String[] row, int position) {
		fieldValues.set(position, row);
	}

	/**
	 * A new grid holding only the given columns, in the given order, for every row of this one.
	 */
	public EAMGridData reBuildGridForChildListView(String[] fields) {
		EAMGridData grid = new EAMGridData();
		grid.fieldName = fields;
		for (int row = 0; row < fieldValues.size(); row++) {
			String[] values = new String[fields.length];
			for (int i = 0; i < fields.length; i++)
				values[i] = getFieldAsString(fields[i], row);
			grid.addRowToGrid(values);
		}
		return grid;
	}
}
