/*
 * Builds and drives a data-entry form inside a vertical LinearLayout. renderUI turns each
 * UISection into a header TextView and a column of field rows, choosing an editor control from
 * each field's type string. Every control is found later by string tags built from the field id:
 * the id itself, plus the _label, _req and _cell suffixes. reloadData, updateLayout, showError and
 * the per-field setters all use findViewWithTag rather than stored references. Edits, LOV presses
 * and picker taps become HashMap notifications sent to the public observer. The isRefresh flag
 * stays set while reloadData writes values, so the watchers do not report those writes back as
 * edits.
 */
package com.branerix.hms.housekeeping.eam.custom;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.branerix.hms.housekeeping.R;
import com.branerix.hms.housekeeping.eam.UIcls.CustomFields;
import com.branerix.hms.housekeeping.eam.UIcls.UIParams;
import com.branerix.hms.housekeeping.eam.UIcls.UISection;
import com.branerix.hms.housekeeping.eam.config.Flags;
import com.branerix.hms.housekeeping.eam.config.Variables;
import com.branerix.hms.housekeeping.eam.fragments.EAMBaseFragment;
import com.branerix.hms.housekeeping.eam.model.CustomField;
import com.branerix.hms.housekeeping.eam.model.R5EVENTS;
import com.branerix.hms.housekeeping.eam.model.R5OBJECTS;
import com.branerix.hms.housekeeping.eam.services.EAMGridData;
import com.branerix.hms.housekeeping.eam.services.EAMLOVData;
import com.branerix.hms.housekeeping.eam.services.EAMQueryEventHandler;
import com.branerix.hms.housekeeping.eam.services.EAMQueryResponse;
import com.branerix.hms.housekeeping.eam.utils.EAMGenericUtility;
import com.branerix.hms.housekeeping.eam.utils.EAMUtility;
import com.branerix.hms.housekeeping.model.GridData;
import com.branerix.hms.housekeeping.model.RecordData;
import com.branerix.hms.housekeeping.services.QueryResponseType;
import com.branerix.hms.housekeeping.utils.Logger;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Serves as the form view and as the callback target for LOV query results (QueryOnComplete). It
 * also receives value input from its own controls and scanner input, and sends both into the same
 * value-change notification.
 */
@SuppressWarnings("deprecation")
public class RecordView extends LinearLayout implements EAMQueryEventHandler,
		RecordViewInputHandler, ScannerInputHandler {
	
	/**
	 * Tag given to the header TextView of a custom-field section instead of the usual
	 * name-plus-_secTitle tag, so removeExistingCustomFields can find and drop it.
	 */
	private final String TAG_CUSTOMFIELDS_SECTION = "CUSTOMFIELDS_SECTION";
	/**
	 * Tag of the vertical container that holds the custom-field rows; it is removed together with
	 * the header before new custom fields are rendered.
	 */
	private final String TAG_CUSTOMFIELDS = "CUSTOMFIELDS";
	/**
	 * showLinearSection looks up this tag and the next one. renderUI never assigns them, so the
	 * matching views must already be under this layout.
	 */
	private final String TAG_LINEAR_REFERENCE_SECTION = "LINEAR_REFERENCE_SECTION";
	private final String TAG_LINEAR_REFERENCE_FIELDS = "LINEAR_REFERENCE_FIELDS";
	
	/**
	 * The three constructors only pass through to LinearLayout; mPopup stays null until showLOV
	 * creates a popup.
	 */
	public RecordView(Context context) {
		super(context);
		
		mPopup = null;
	}

	public RecordView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		mPopup = null;
	}

	public RecordView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		mPopup = null;
	}
	/**
	 * Shows or hides the linear reference section and its fields.
	 */
	public void showLinearSection(Boolean isShow) throws Exception{
		// findViewWithTag returns null when no view carries the tag, and the visibility call then
		// throws NullPointerException. GONE also removes the space the views took up.
		View objLinearSection 	= findViewWithTag(TAG_LINEAR_REFERENCE_SECTION);
		View objLinearFields 	= findViewWithTag(TAG_LINEAR_REFERENCE_FIELDS);
		if(isShow){
			objLinearSection.setVisibility(View.VISIBLE);
			objLinearFields.setVisibility(View.VISIBLE);
		}else{
			objLinearSection.setVisibility(View.GONE);
			objLinearFields.setVisibility(View.GONE);
		}
	}
	
	
	/**
	 * Hides only the given header TextView. The section's field container is a separate sibling
	 * and keeps its own visibility.
	 */
	public void setSectionHidden(TextView section, Boolean isHidden) {
		if (isHidden) {
			section.setVisibility(View.GONE);
		} else {
			section.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Replaces any earlier custom-field section. The old header and container are removed by tag,
	 * and the new section is rendered at the end of this layout. The same UISection objects are
	 * added to the fragment's screen config, so later reloadData and updateLayout passes include
	 * them. A null or empty list only removes the old views and leaves the screen config
	 * untouched.
	 */
	public void renderCustomFields(ArrayList<CustomField> customFields)throws Exception{
		
		
		removeExistingCustomFields();
		
		if(customFields!=null && customFields.size()>0)
		{
			List<UISection> uiSections= CustomFields.getCustomFieldSection(customFields);
			renderUI(uiSections);
			addCustomFieldSectionToScreenConfigUISections(uiSections);
		}
		
	}

	/**
	 * Appends views for every section after the existing children and never removes anything.
	 * Calling it twice therefore duplicates fields, and tag lookups then return the first copy
	 * found.
	 */
	public void renderUI(List<UISection> uiSections) {
		
		// Phone builds halve the dip spacing with integer division. For example, the right margin
		// becomes 35/2 = 17 dip instead of 35, and the row inset becomes 40/2 = 20 dip.
		int value=1;
		if(Flags.ISPHONEAPP){
			value=2;
		}
		
		// Each dip value is converted to pixels for the current display density. Values derived
		// from these, such as leftText/2, are therefore already in pixels.
		int left = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40/value, this.getResources().getDisplayMetrics());
		int leftRow = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30/value, this.getResources().getDisplayMetrics());
		int leftText = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20/value, this.getResources().getDisplayMetrics());
		int rightStroke = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 35/value, this.getResources().getDisplayMetrics());
		for (int i = 0; i < uiSections.size(); i++) {
			LinearLayout.LayoutParams sparseSectionParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			// Section headers sit further in than rows: on a tablet the header starts at 40 + 20 =
			// 60 dip, while rows start at 40 dip. The 28 top and 8 bottom margins are raw pixels,
			// not dip.
			int sectionLeft = left + leftText;
			sparseSectionParams.setMargins(sectionLeft, (7 * 4), leftRow, 8);

			String secName = uiSections.get(i).getSecName();
			Boolean isCustomFieldSection = uiSections.get(i).getIsCustomFieldSection();

			TextView sparseSection = new TextView(this.getContext());

			String localizedLabel = getLocalizedLabel(secName);
			sparseSection.setText(localizedLabel);
			// The header tag is the section name plus _secTitle, which setHiddenForSection looks
			// up. A custom-field section header gets TAG_CUSTOMFIELDS_SECTION instead, so hiding
			// by name cannot reach it.
			sparseSection.setTag(uiSections.get(i).getSecName() + tagSection);

			if (isCustomFieldSection ==true) {
				sparseSection.setTag(TAG_CUSTOMFIELDS_SECTION);
			}
			sparseSection.setTextAppearance(getContext(), R.style.RecordViewSectionText);
			sparseSection.setLayoutParams(sparseSectionParams);
			
				// The first ordinary section shows no title: its header becomes a 15-pixel spacer
				// with empty text and no top margin. A custom-field section that comes first keeps
				// its title.
				if (i == 0) {
					if(isCustomFieldSection ==false){
						sparseSectionParams.setMargins(sectionLeft, 0, leftRow, 0);
						sparseSectionParams.height = 15;
						sparseSection.setText("");
					}			
				}
				
			// The header is attached before its field container and before the hidden check at the
			// end of this loop, which depends on finding the header by tag.
			this.addView(sparseSection, this.getChildCount());

			this.setBackgroundColor(Color.WHITE);

			LinearLayout section = new LinearLayout(this.getContext());
			section.setOrientation(LinearLayout.VERTICAL);
			
			if (isCustomFieldSection==true) {
				section.setTag(TAG_CUSTOMFIELDS);
			}

			section.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			List<UIParams> params = uiSections.get(i).getFieldName();
			for (int j = 0; j < params.size(); j++) {
				LinearLayout row = new LinearLayout(this.getContext());

				row.setOrientation(LinearLayout.HORIZONTAL);

				row.setBackgroundColor(Color.WHITE);

				int height = 38;
				// Row minimum height is 50 dip for LOV-2 and LOV-3 rows, which also show a
				// description, 200 dip for MEMO-1, and 38 dip otherwise. The test is a substring
				// match, so any type containing these texts qualifies.
				if (params.get(j).getType().contains("LOV-2")) {
					height = 50;
				} else if (params.get(j).getType().contains("LOV-3")) {
					height = 50;
				} else if (params.get(j).getType().contains("MEMO-1")) {
					height = 200;
				}

				// The height is converted from dip to pixels. For example, 38 dip becomes 76 px at
				// a density of 2.
				int fieldHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, height, this.getResources().getDisplayMetrics());

				LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				if (params.get(j).getType().contains("MEMO-1")) {
					rowParams.setMargins(left, 5, leftRow, 1);
				} else {
					rowParams.setMargins(left, 1, leftRow, 1);
				}
				row.setLayoutParams(rowParams);
				row.setMinimumHeight(fieldHeight);
				
				
				// Left column holding the label and a narrow required-marker TextView. It shares
				// the row with the editor control added further down.
				LinearLayout column1 = new LinearLayout(this.getContext());
				column1.setOrientation(LinearLayout.HORIZONTAL);
				column1.setBackgroundColor(Color.TRANSPARENT);

				LinearLayout.LayoutParams column1Params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 2.0f);
				column1.setLayoutParams(column1Params);
				if (!params.get(j).getType().equals("MEMO-1")) {
					column1Params.gravity = Gravity.CENTER_VERTICAL;
				}

				String localizedLabel1 = getLocalizedLabel(params.get(j).getLbl());
				TextView tv1 = new TextView(this.getContext());
				tv1.setText(localizedLabel1);

				tv1.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1.0f));

				tv1.setTextAppearance(getContext(), R.style.RecordViewFieldText);
				tv1.setBackgroundColor(Color.TRANSPARENT);
				tv1.setGravity(Gravity.LEFT | Gravity.CENTER);
				if (params.get(j).getType().contains("MEMO-1")) {
					tv1.setGravity(Gravity.TOP | Gravity.LEFT);
				} 
				// The id_label tag lets setReadonlyForField recolor this label later.
				tv1.setTag(params.get(j).getId() + tagLabel);

				column1.addView(tv1, row.getChildCount());
				
				// The required marker is half of leftText wide in pixels, with a right margin of
				// the same size.
				LinearLayout.LayoutParams tvReqParams = new LinearLayout.LayoutParams(leftText/2, LayoutParams.MATCH_PARENT);
				tvReqParams.rightMargin = leftText/2;
				
				TextView tvReq = new TextView(this.getContext());
				
				tvReq.setLayoutParams(tvReqParams);
				tvReq.setTextAppearance(getContext(), R.style.TextFieldReq);
				tvReq.setBackgroundColor(Color.TRANSPARENT);

				tvReq.setGravity(Gravity.CENTER);

				tvReq.setTag(params.get(j).getId() + tagRequired);

				// Flags are compared with "YES" exactly, so "yes" or "Y" count as false; the
				// read-only and hidden flags below follow the same rule. setFieldRequired shows
				// "*" or a single space.
				Boolean req = (params.get(j).getRq().equals(yes));
				setFieldRequired(tvReq, req);

				column1.addView(tvReq, row.getChildCount());

				row.addView(column1, row.getChildCount());

				// The editor is chosen by the first match in this chain of substring tests, so the
				// order matters. A type containing both COMBOBOX and PICKER gets a Picker, and
				// types containing LOV-2 or LOV-3 fall into the general LOV branch. A type
				// matching none of the tests gets a label row with no editor.
				if (params.get(j).getType().contains("CHAR")) {
					final textbox frame1 = new textbox(getContext()); 
					// The editable view lives inside the inflated textbox under etTxt. The frame,
					// not the EditText, carries the field id tag, which is why setFieldReadonly,
					// clearTxtFocus and reloadData unwrap it.
					final EditText tv2 = (EditText) frame1.findViewById(R.id.etTxt);
					
					LinearLayout.LayoutParams frame1Params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1.0f);
					frame1Params.setMargins(5, 0, 0, 0);
					frame1Params.gravity = Gravity.CENTER_VERTICAL;
					frame1Params.rightMargin = (rightStroke);
					
					frame1.setTag(params.get(j).getId());
					frame1.setLayoutParams(frame1Params);
					frame1.setBackgroundColor(Color.TRANSPARENT);

					// Length comes from the optional len parameter. "30" gives 30, while a blank
					// or non-numeric value such as "abc" falls back to 80 characters.
					int maxLen=80;
					String len=params.get(j).getLen();
					if(!EAMGenericUtility.isStringBlank(len)){
						try{
							maxLen=Integer.parseInt(len);
						}catch(NumberFormatException ne){
							maxLen=80;
						}
					}				
					
					// The LengthFilter refuses input beyond maxLen characters, pasted text
					// included.
					tv2.setFilters(new InputFilter[] {new InputFilter.LengthFilter(maxLen)}); 
					tv2.setTextAppearance(getContext(),R.style.RecordViewValueText);
					tv2.setBackgroundColor(Color.TRANSPARENT);
					tv2.setImeOptions(EditorInfo.IME_ACTION_DONE);
					tv2.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
					boolean ro = params.get(j).getRo().equals(yes);
					setFieldReadonly(tv1, frame1, ro);

					
					// The field id is captured once, so each watcher reports under the id it was
					// built for.
					final String controlName = (String) frame1.getTag();
					
					tv2.addTextChangedListener(new TextWatcher() {

						@Override
						public void afterTextChanged(Editable arg0) {
							// Skipped during reloadData so programmatic writes are not reported as
							// edits. Every other change sends the whole current text, so an
							// emptied field reports "".
							if (isRefresh) {
								return;
							}

							if (tv2.getText() != null) {
								notifyValueChange(controlName, new String[] { tv2.getText().toString() });
							} else {
								notifyValueChange(controlName, new String[] { "" });
							}
						}

						@Override
						public void beforeTextChanged(CharSequence s, int start, int count, int after) {

						}

						@Override
						public void onTextChanged(CharSequence s, int start, int before, int count) {

						}

					});
					
					// swallow the enter key so the single-line field does not break lines
					tv2.setOnKeyListener(new OnKeyListener() {

						@Override
						public boolean onKey(View view, int keyCode, KeyEvent event) {
							  // Returning true consumes both the down and up events of Enter;
							  // every other key falls through to normal handling.
							  if (keyCode == KeyEvent.KEYCODE_ENTER ) {  
								  return true;
							  }
							return false;
						}

					});
					
					
					row.addView(frame1, row.getChildCount());

				} else if (params.get(j).getType().contains("MEMO-1")) {
					// MEMO-1 uses a plain EditText that carries the field id tag itself, so later
					// lookups treat it as an EditText control. Its height is 200 pixels and input
					// is capped at 4000 characters.
					final EditText tv2 = new EditText(getContext());

					LinearLayout.LayoutParams tv2Params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1.0f);
					tv2Params.setMargins(-8, 0, 0, 0);
					tv2Params.gravity = Gravity.CENTER_VERTICAL;
					tv2Params.rightMargin = rightStroke - 11;

					tv2.setTag(params.get(j).getId());
					tv2.setLayoutParams(tv2Params);
					tv2.setHeight(200);

					tv2.setTextAppearance(getContext(), R.style.RecordViewValueText);

					tv2.setBackgroundColor(Color.TRANSPARENT);

					tv2.setImeOptions(EditorInfo.IME_ACTION_DONE);
					tv2.setGravity(Gravity.TOP | Gravity.LEFT);

					tv2.setFilters(new InputFilter[] {new InputFilter.LengthFilter(4000)});

					boolean ro = params.get(j).getRo().equals(yes);
					setFieldReadonly(tv1, tv2, ro);

					final String controlName = (String) tv2.getTag();

					tv2.addTextChangedListener(new TextWatcher() {

						@Override
						public void afterTextChanged(Editable arg0) {
							// Same refresh guard as the single-line text field; outside a reload
							// the full text is reported.
							if (isRefresh) {
								return;
							}

							if (tv2.getText() != null) {
								notifyValueChange(controlName, new String[] { tv2.getText().toString() });
							} else {
								notifyValueChange(controlName, new String[] { "" });
							}
						}

						@Override
						public void beforeTextChanged(CharSequence s, int start, int count, int after) {

						}

						@Override
						public void onTextChanged(CharSequence s, int start, int before, int count) {

						}

					});
					row.addView(tv2, row.getChildCount());
				} else if (params.get(j).getType().contains("NUM")) {
					// NUM fields accept signed decimals and are right-aligned. DecimalTextWatcher
					// handles validation, length limits and the value notification instead of an
					// inline watcher.
					final EditText tv2 = new EditText(this.getContext());

					LinearLayout.LayoutParams tv2Params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1.0f);
					tv2Params.setMargins(5, 0, 0, 0);
					tv2Params.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
					tv2Params.rightMargin = rightStroke - 11;

					tv2.setTag(params.get(j).getId());
					tv2.setLayoutParams(tv2Params);

					tv2.setTextAppearance(getContext(), R.style.RecordViewValueText);

					tv2.setBackgroundColor(Color.TRANSPARENT);

					tv2.setImeOptions(EditorInfo.IME_ACTION_DONE);
					tv2.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
					tv2.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);

					boolean ro = params.get(j).getRo().equals(yes);
					setFieldReadonly(tv1, tv2, ro);
					
					String controlName = (String) tv2.getTag();
					DecimalTextWatcher textWatcher = new DecimalTextWatcher(tv2,controlName);
					
					tv2.addTextChangedListener(textWatcher);
					
					row.addView(tv2, row.getChildCount());
				} else if (params.get(j).getType().contains("INT")) {
					// INT fields take unsigned digits only, limited to 8 characters, so the
					// largest value that can be typed is 99999999.
					final EditText tv2 = new EditText(this.getContext());
					
					LinearLayout.LayoutParams tv2Params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1.0f);
					tv2Params.setMargins(5, 0, 0, 0);
					tv2Params.gravity = Gravity.CENTER_VERTICAL;
					tv2Params.rightMargin = rightStroke - 11;

					tv2.setTag(params.get(j).getId());
					tv2.setLayoutParams(tv2Params);

					tv2.setTextAppearance(getContext(), R.style.RecordViewValueText);
					tv2.setBackgroundColor(Color.TRANSPARENT);
					tv2.setImeOptions(EditorInfo.IME_ACTION_DONE);
					tv2.setInputType(InputType.TYPE_CLASS_NUMBER);
					tv2.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
					tv2.setFilters(new InputFilter[] {new InputFilter.LengthFilter(8)}); 
					

					boolean ro = params.get(j).getRo().equals(yes);
					setFieldReadonly(tv1, tv2, ro);

					
					final String controlName = (String) tv2.getTag();
					
					tv2.addTextChangedListener(new TextWatcher() {

						@Override
						public void afterTextChanged(Editable arg0) {
							if (isRefresh) {
								return;
							}
							
							// Sends the raw text. The catch only absorbs a NumberFormatException
							// raised further along the notification path.
							try {
								if (tv2.getText() != null) {
									notifyValueChange(controlName, new String[] { tv2.getText().toString() });
								} else {
									notifyValueChange(controlName, new String[] { "" });
								}
							} catch (NumberFormatException ex) {
							}
						}

						@Override
						public void beforeTextChanged(CharSequence s, int start, int count, int after) {
						}

						@Override
						public void onTextChanged(CharSequence s, int start, int before ,int count) {
						}

					});
					

					row.addView(tv2, row.getChildCount());
				} else if (params.get(j).getType().contains("COMBOBOX")) {
					// COMBOBOX fields use a Picker. Tapping its tvPicker text sends the observer
					// the view, the field id and the localized title through notifyPickerClick.
					final Picker frame1 = new Picker(getContext());

					LinearLayout.LayoutParams frame1Params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1.0f);
					frame1Params.setMargins(5, 0, 0, 0);
					frame1Params.gravity = Gravity.CENTER_VERTICAL;
					frame1Params.rightMargin = rightStroke;

					frame1.setTag(params.get(j).getId());
					frame1.setLayoutParams(frame1Params);

					frame1.setBackgroundColor(Color.TRANSPARENT);

					boolean ro = params.get(j).getRo().equals(yes);
					setFieldReadonly(tv1, frame1, ro);

					TextView tv2 = (TextView) frame1.findViewById(R.id.tvPicker);

					final String controlName = (String) frame1.getTag();
					final String controlTitle = getLocalizedLabel(params.get(j).getLbl());

					tv2.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Focus is cleared from the text fields first, so a half-typed value
							// is not left focused behind the picker.
							clearTxtFocus(uiSections);
							notifyPickerClick(v, controlName, controlTitle);
						}
					});
					row.addView(frame1, row.getChildCount());
				} else if (params.get(j).getType().contains("LOV") || params.get(j).getType().contains("PICKER")) {
					// LOV and PICKER fields share the lov layout, which has an EditText under
					// tvLOV, an optional description under tvLOVDesc and a search button. Any of
					// these can trigger the same LovListener.
					final lov fullView = new lov(getContext());
					LinearLayout.LayoutParams fullViewParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1.0f);

					fullViewParams.setMargins(5, 0, 0, 0);

					fullViewParams.gravity = Gravity.CENTER_VERTICAL;

					fullView.setLayoutParams(fullViewParams);

					fullView.setBackgroundColor(Color.TRANSPARENT);

					fullView.setTag(params.get(j).getId());

					final String controlName = (String) fullView.getTag();

					ImageButton btn = (ImageButton) fullView.findViewById(R.id.btnImageButton);

					btn.setOnClickListener(new LovListener(controlName, uiSections));

					EditText tv2 =(EditText) fullView.findViewById(R.id.tvLOV);
					// For LOV-1, PICKER and LOV-2 the value cannot be typed: the text view is made
					// unfocusable and disabled, so a value is chosen through the listener. Other
					// LOV types, such as LOV-3, keep the text editable.
					if (params.get(j).getType().contains("LOV-1") || 
						params.get(j).getType().contains("PICKER")||
						params.get(j).getType().contains("LOV-2")
						)
					{
						tv2.setFocusable(false);
						tv2.setEnabled(false);
						tv2.setClickable(false);
						
						tv2.setOnClickListener(new LovListener(controlName, uiSections));
					}

					if (params.get(j).getType().contains("LOV-2")) {
						TextView lovDesc = (TextView) fullView.findViewById(R.id.tvLOVDesc);
						lovDesc.setVisibility(View.VISIBLE);

						lovDesc.setOnClickListener(new LovListener(controlName, uiSections));
					}

					// LOV-3 accepts typed input. It is free text when the label is exactly
					// "Component Location", and otherwise a signed decimal checked by
					// DecimalTextWatcher. txt1 and tv2 are the same tvLOV view.
					if (params.get(j).getType().contains("LOV-3")) {
						
						if (EAMGenericUtility.isStringEqual(params.get(j).getLbl(), "Component Location")) {
							tv2.setInputType(InputType.TYPE_CLASS_TEXT);
						}
						else {
							tv2.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
						}

						TextView lovDesc = (TextView) fullView.findViewById(R.id.tvLOVDesc);
						lovDesc.setVisibility(View.VISIBLE);

						lovDesc.setOnClickListener(new LovListener(controlName, uiSections));

						EditText txt1 =(EditText) fullView.findViewById(R.id.tvLOV);
						DecimalTextWatcher textWatcher1 = new DecimalTextWatcher(txt1,controlName);
						tv2.addTextChangedListener(textWatcher1);
					}

					// setFieldReadonly runs last and sets the tvLOV enabled state to the opposite
					// of the read-only flag. For an editable field it therefore re-enables the
					// text view disabled above, while focusable and clickable stay off.
					boolean ro = params.get(j).getRo().equals(yes);
					setFieldReadonly(tv1, fullView, ro);

					row.addView(fullView, row.getChildCount());
				} else if (params.get(j).getType().contains("DATI")) {
					// DATI fields show a date-and-time text under tvdtDate. Tapping it opens a
					// dialog built from date_time_picker with Done, Clear and Cancel buttons.
					final Datetime Ctrl = new Datetime(getContext());
					LinearLayout.LayoutParams CtrlParams = new LinearLayout.LayoutParams(
							LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,1.0f);
					CtrlParams.setMargins(5, 0, 0, 0);
					CtrlParams.gravity = Gravity.CENTER_VERTICAL;
					CtrlParams.rightMargin = (rightStroke);
					
					Ctrl.setTag(params.get(j).getId());
					Ctrl.setLayoutParams(CtrlParams);
					Ctrl.setBackgroundColor(Color.TRANSPARENT);

					final TextView mTvDate = (TextView) Ctrl
							.findViewById(R.id.tvdtDate);

					final String controlName = (String) Ctrl.getTag();
					final String controlTitle = getLocalizedLabel(params.get(j).getLbl());

					boolean ro = params.get(j).getRo().equals(yes);
					setFieldReadonly(tv1, Ctrl, ro);

					mTvDate.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							clearTxtFocus(uiSections);
							
							final LinearLayout linearDatePickerDialog = (LinearLayout) inflate(
									getContext(), R.layout.date_time_picker,
									null);

							final Button btnSetDate = (Button) linearDatePickerDialog
									.findViewById(R.id.btnSetDateTime);
							btnSetDate.setText(EAMGenericUtility.getString("Done"));
							final Button btnClearDate = (Button) linearDatePickerDialog
									.findViewById(R.id.btnClearDateTime);
							btnClearDate.setText(EAMGenericUtility.getString("Clear"));
							final Button btnCancelDate = (Button) linearDatePickerDialog
									.findViewById(R.id.btnCancelDateTime);
							btnCancelDate.setText(EAMGenericUtility.getString("Cancel"));

							final DatePicker mDatePicker = (DatePicker) linearDatePickerDialog
									.findViewById(R.id.datePicker);
							// Each touch on the pickers or the dialog body calls the app's
							// touch(). Returning false lets the picker still handle the event
							// normally.
							mDatePicker.setOnTouchListener(new OnTouchListener(){
								@Override
								public boolean onTouch(View v, MotionEvent event) {
									EAMUtility.currentActivity.getApp().touch();
									return false;
								}
							});
							
							final TimePicker mTimePicker = (TimePicker) linearDatePickerDialog
									.findViewById(R.id.timePicker);
							mTimePicker.setOnTouchListener(new OnTouchListener(){
								@Override
								public boolean onTouch(View v, MotionEvent event) {
									EAMUtility.currentActivity.getApp().touch();
									return false;
								}
							});
								
							// A new dialog is created on every tap, with the inflated layout as
							// its content and the field's localized label as its title.
							final AlertDialog mDialog = new AlertDialog.Builder(
									getContext()).create();
							mDialog.setTitle(controlTitle);
							

							linearDatePickerDialog.setOnTouchListener(new OnTouchListener(){
								@Override
								public boolean onTouch(View v, MotionEvent event) {
									EAMUtility.currentActivity.getApp().touch();
									return false;
								}
							});
							mDialog.setView(linearDatePickerDialog);
														
							// The dialog starts at the record's current value from getDate. When
							// the field is empty or cannot be read, it starts at
							// EAMGenericUtility.currentOrgDate().
							Date recordDate=getDate(controlName);
							
							final Calendar c=Calendar.getInstance();
							
							if(recordDate!=null)
								c.setTime(recordDate);
							else 
								if(recordDate==null){
									c.setTime(EAMGenericUtility.currentOrgDate());
								}
							
							int current_year = c.get(Calendar.YEAR);
							int current_month = c.get(Calendar.MONTH);
							int current_date = c.get(Calendar.DATE);
							int current_hour = c.get(Calendar.HOUR_OF_DAY);
							int current_mins = c.get(Calendar.MINUTE);

							// A null listener means nothing runs while the user scrolls; the
							// picker values are read only when Done is pressed.
							mDatePicker.init(current_year, current_month, current_date, null);
							
							mTimePicker.setCurrentHour(current_hour);
							mTimePicker.setCurrentMinute(current_mins);
							
							btnSetDate
									.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											// Done builds the value from both pickers with seconds
											// set to 0, so 5 March at 14:07 becomes 14:07:00.
											// DatePicker months are 0-based like Calendar's, so
											// they pass straight through. The formatted string is
											// shown, any error mark is cleared, and the string is
											// sent as the new value before the dialog closes.
											Calendar c = Calendar.getInstance();
											c.set(mDatePicker.getYear(),
													mDatePicker.getMonth(),
													mDatePicker
															.getDayOfMonth(),
													mTimePicker.getCurrentHour(),
													mTimePicker
															.getCurrentMinute(),
													0);

											String dateString=EAMGenericUtility
													.formateDateTimeMedium(c
															.getTime());
											
											mTvDate.setText(dateString);
											if(!EAMGenericUtility.isStringBlank(dateString)){
												mTvDate.setError(null);
											}
											
											notifyValueChange(controlName, 
													new String[]{dateString});
											
											EAMUtility.currentActivity.getApp().touch();
											mDialog.cancel();
										}

									});

							btnClearDate
									.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											// Clear sends an empty value but does not change the
											// displayed text itself.
											notifyValueChange(controlName, 
													new String[]{""});
											EAMUtility.currentActivity.getApp().touch();
											mDialog.cancel();
										}
									});

							btnCancelDate
									.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											// Cancel closes the dialog without any notification.
											EAMUtility.currentActivity.getApp().touch();
											mDialog.cancel();
										}
									});
							
							
							
							mDialog.show();
						}
					});

					row.addView(Ctrl, row.getChildCount());
				} else if (params.get(j).getType().contains("DATE")) {
					// DATE fields follow the same dialog flow, using the date_picker layout, which
					// has no time picker.
					final date Ctrl = new date(getContext());
					LinearLayout.LayoutParams CtrlParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1.0f);

					CtrlParams.setMargins(5, 0, 0, 0);

					CtrlParams.gravity = Gravity.CENTER_VERTICAL;
					CtrlParams.rightMargin = (rightStroke);

					Ctrl.setTag(params.get(j).getId());
					Ctrl.setLayoutParams(CtrlParams);

					Ctrl.setBackgroundColor(Color.TRANSPARENT);
					
					boolean ro = params.get(j).getRo().equals(yes);
					setFieldReadonly(tv1, Ctrl, ro);
					
					final TextView mTvDate = (TextView) Ctrl.findViewById(R.id.tvdtDate);

					final String controlName = (String) Ctrl.getTag();
					final String controlTitle = getLocalizedLabel(params.get(j).getLbl());

					
					mTvDate.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							clearTxtFocus(uiSections);
							
							final LinearLayout linearDatePickerDialog = (LinearLayout) inflate(
									getContext(), R.layout.date_picker,
									null);

							final Button btnSetDate = (Button) linearDatePickerDialog
									.findViewById(R.id.btnSetDateTime);
							btnSetDate.setText(EAMGenericUtility.getString("Done"));
							final Button btnClearDate = (Button) linearDatePickerDialog
									.findViewById(R.id.btnClearDateTime);
							btnClearDate.setText(EAMGenericUtility.getString("Clear"));
							final Button btnCancelDate = (Button) linearDatePickerDialog
									.findViewById(R.id.btnCancelDateTime);
							btnCancelDate.setText(EAMGenericUtility.getString("Cancel"));

							final DatePicker mDatePicker = (DatePicker) linearDatePickerDialog
									.findViewById(R.id.datePicker);
							mDatePicker.setOnTouchListener(new OnTouchListener(){
								@Override
								public boolean onTouch(View v, MotionEvent event) {
									EAMUtility.currentActivity.getApp().touch();
									return false;
								}
							});

							final AlertDialog mDialog = new AlertDialog.Builder(
									getContext()).create();
							mDialog.setTitle(controlTitle);
							

							linearDatePickerDialog.setOnTouchListener(new OnTouchListener(){
								@Override
								public boolean onTouch(View v, MotionEvent event) {
									EAMUtility.currentActivity.getApp().touch();
									return false;
								}
							});
							mDialog.setView(linearDatePickerDialog);
														
							Date recordDate=getDate(controlName);
							
							final Calendar c=Calendar.getInstance();
							
							if(recordDate!=null)
								c.setTime(recordDate);
							else 
								if(recordDate==null){
									c.setTime(EAMGenericUtility.currentOrgDate());
								}
							
							int current_year = c.get(Calendar.YEAR);
							int current_month = c.get(Calendar.MONTH);
							int current_date = c.get(Calendar.DATE);
							

							mDatePicker.init(current_year, current_month, current_date, null);
							
							btnSetDate
									.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											// Only year, month and day are set here, so the
											// Calendar keeps the current time of day from
											// getInstance().
											Calendar c = Calendar.getInstance();
											c.set(mDatePicker.getYear(),
													mDatePicker.getMonth(),
													mDatePicker.getDayOfMonth());

											String dateString=EAMGenericUtility
													.formateDateMedium(c
															.getTime());

											mTvDate.setText(dateString);
											if(!EAMGenericUtility.isStringBlank(dateString)){
												mTvDate.setError(null);
											}
											
											notifyValueChange(controlName, 
													new String[]{dateString});
											
											EAMUtility.currentActivity.getApp().touch();
											mDialog.cancel();
										}

									});

							btnClearDate
									.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											notifyValueChange(controlName, 
													new String[]{""});
											EAMUtility.currentActivity.getApp().touch();
											mDialog.cancel();
										}
									});

							btnCancelDate
									.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											EAMUtility.currentActivity.getApp().touch();
											mDialog.cancel();
										}
									});
							
							
							
							mDialog.show();
						}
					});
					
					row.addView(Ctrl, row.getChildCount());
				} else if (params.get(j).getType().contains("BOOL")) {
					// BOOL fields wrap a CheckBox with id CheckList, and its state is sent as
					// "true" or "false".
					checkBox Ctrl = new checkBox(getContext());
					LinearLayout.LayoutParams CtrlParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1.0f);

					CtrlParams.setMargins(5, 0, 0, 0);

					CtrlParams.gravity = Gravity.CENTER_VERTICAL;
					CtrlParams.rightMargin = (rightStroke - 11);

					Ctrl.setTag(params.get(j).getId());
					Ctrl.setLayoutParams(CtrlParams);

					Ctrl.setBackgroundColor(Color.TRANSPARENT);

					CheckBox chkList = (CheckBox) Ctrl.findViewById(R.id.CheckList);

					boolean ro = params.get(j).getRo().equals(yes);
					setFieldReadonly(tv1, Ctrl, ro);

					
					final String controlName = (String) Ctrl.getTag();
					
					chkList.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						
						@Override
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
							// Focus is cleared before the refresh check, so even programmatic
							// changes during reloadData take focus off the text fields.
							clearTxtFocus(uiSections);
							
							if (isRefresh) {
								return;
							}
							notifyValueChange(controlName, new String[] { Boolean.toString(isChecked) });	
						}
				});
							

					row.addView(Ctrl, row.getChildCount());
				}

				// Each field row is wrapped in a vertical cell tagged id_cell, together with a
				// 1-pixel half-transparent grey divider. Hiding a field hides this whole cell,
				// divider included.
				LinearLayout rowLayout = new LinearLayout(this.getContext());

				rowLayout.setOrientation(LinearLayout.VERTICAL);
				rowLayout.setBackgroundColor(Color.TRANSPARENT);
				rowLayout.setTag(params.get(j).getId() + tagCell);

				rowLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

				rowLayout.addView(row, rowLayout.getChildCount());

				// Inside this loop j is always below params.size(), so every row gets a divider,
				// including the last one.
				if ((j != params.size())) {
					View stroke = new View(this.getContext());
					stroke.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 1));
					stroke.setBackgroundColor(0x80808080);

					rowLayout.addView(stroke, rowLayout.getChildCount());

				}

				setFieldHidden(rowLayout, params.get(j).getHid().equals(yes));

				section.addView(rowLayout, section.getChildCount());
			}

			// A null flag or "NO" shows the header, "YES" hides it, and any other string leaves it
			// as it is. Only the header TextView is affected; the field container added next stays
			// visible.
			String hidden = uiSections.get(i).getSecHidden();
			if (hidden == null) {
				setHiddenForSection(uiSections.get(i).getSecName(), false);
			}

			if (EAMGenericUtility.isStringEqual(yes, hidden)) {
				setHiddenForSection(uiSections.get(i).getSecName(), true);
			} else if (EAMGenericUtility.isStringEqual(no, hidden)) {
				setHiddenForSection(uiSections.get(i).getSecName(), false);
			}

			this.addView(section, this.getChildCount());
		}

	}

	/**
	 * Click handler for LOV buttons and texts. It carries the field id and the section list so it
	 * can clear focus across the whole form before notifying.
	 */
	private class LovListener implements OnClickListener {
		private String lovName;
		private List<UISection> uiSections;

		public LovListener(String lovName, List<UISection> uiSections) {
			this.lovName = lovName;
			this.uiSections=uiSections;
		}

		@Override
		public void onClick(View v) {
			clearTxtFocus(uiSections);
			notifyLOVClick(lovName);
		}
	}

	/**
	 * Reads a date for the picker dialog from the observer fragment's current record. It first
	 * checks additionalFields when the key is present there, and otherwise reads a public field of
	 * the same name through reflection. A missing field is logged and gives null. A value that is
	 * not a Date makes the cast throw ClassCastException, which is not caught here.
	 */
	private Date getDate(String name) {
		final RecordData data=((EAMBaseFragment)observer).mDataController.getRecordData();
		Object value=null;
		try {
			Date date1;
			
			if (data.additionalFields != null && data.additionalFields.containsKey(name)) {
				value = data.additionalFields.get(name);
				date1 = (Date) value;
				if (value != null) {
					return date1;
				} else {
					return null;
				}
			} else {
				Field field = data.getClass().getField(name);
				value = field.get(data);
				date1 = (Date) value;
				if (value != null) {
					return date1;
				} else {
					return null;
				}
			}
		} catch (IllegalArgumentException e1) {
			Logger.printStackTrace(e1);
		} catch (IllegalAccessException e1) {
			Logger.printStackTrace(e1);
		} catch (NoSuchFieldException e1) {
			Logger.log("No Such Field in Model:", name);
		}
		return null;
	}
	
	/**
	 * Marks the session's record as changed and sends the observer a one-entry map from field id
	 * to value array. Every editor in this view reports through here.
	 */
	@Override
	public void notifyValueChange(String key, String[] values) {
		EAMUtility.getEamSession().setisRecordChanged(true);
	    HashMap<String, Object> userInfo = new HashMap<String,Object>();
	    userInfo.put(key, values);
	    notify(userInfo, RecordViewNotificationType.recordViewFieldValueChange);
	}

	/**
	 * Scanner input is handled exactly like typed input for the given field.
	 */
	@Override
	public void notifyScannerInput(String key, String[] values) {
		notifyValueChange(key, values);
	}
	
	/**
	 * Unlike value changes and picker taps, this does not mark the record as changed; the map
	 * carries the field id under LOVNAME.
	 */
	public void notifyLOVClick(String lovName) {
		HashMap<String, Object> HM = new HashMap<String, Object>();
		HM.put("LOVNAME", lovName);
		notify(HM, RecordViewNotificationType.recordViewLOVClick);
	}
	
	
	/**
	 * Opening a picker already marks the record as changed. The map carries the tapped view under
	 * VIEW, the field id under PICKERNAME and the localized title under PICKERTITLE.
	 */
	public void notifyPickerClick(View v, String pickerName,
			String pickerTitle) {
		
		EAMUtility.getEamSession().setisRecordChanged(true);
		HashMap<String, Object> HM = new HashMap<String, Object>();
		HM.put("VIEW", v);
		HM.put("PICKERNAME", pickerName);
		HM.put("PICKERTITLE", pickerTitle);
		notify(HM, RecordViewNotificationType.recordViewPICKERClick);
	}
	
	/**
	 * Sent with each map as the notification type, telling the observer which map keys to expect.
	 */
	public enum RecordViewNotificationType {
		recordViewFieldValueChange, recordViewLOVClick, recordViewPICKERClick
	}
	
	/**
	 * findViewWithTag compares tags with equals, checking this view first and then its descendants
	 * depth-first, and returns the first match or null.
	 */
	public View GetControl(String name) {
		View control = findViewWithTag(name);
		return control;
	}

	/**
	 * Hides or shows the whole id_cell wrapper; unknown ids are ignored.
	 */
	private void setHiddenForField(String fieldName, Boolean isHidden) {
		
		String controlTag=fieldName + tagCell;
		LinearLayout row = (LinearLayout) GetControl(controlTag);
		if (row == null) {
			return;
		}
		setFieldHidden(row, isHidden);
	}

	
	/**
	 * Does nothing for a custom-field section, because its header carries a different tag.
	 */
	private void setHiddenForSection(String sectionName, Boolean isHidden) {
		
		String controlTag=sectionName + tagSection;
		TextView Ctrl = (TextView) GetControl(controlTag);
		if (Ctrl == null) {
			return;
		}
		setSectionHidden(Ctrl, isHidden);
	}
	
	/**
	 * Only changes the "*" marker; no value is checked here.
	 */
	public void setRequiredForField(String fieldName, Boolean isRequired) {
		
		String controlTag=fieldName + tagRequired;
		
		View tvReq = GetControl(controlTag);
		if (tvReq == null) {
			return;
		}
		setFieldRequired(tvReq, isRequired);
	}
	
	/**
	 * Both the label (id_label) and the control (id) must be found; otherwise nothing changes.
	 */
	public void setReadonlyForField(String fieldName, Boolean isReadOnly) {
		
		String labelTag=fieldName+ tagLabel;
		View tvField = GetControl(labelTag);
		
		View frame = GetControl(fieldName);
		if ((frame == null) | (tvField == null)) {
			return;
		}
		setFieldReadonly(tvField, frame, isReadOnly);
	}
	
	/**
	 * Labels and section names are used as keys for EAMGenericUtility.getString.
	 */
	private String getLocalizedLabel(String key) {
		return EAMGenericUtility.getString(key);
	}

	private void setFieldHidden(LinearLayout Ctrl, Boolean isHidden) {
		if (isHidden) {
			Ctrl.setVisibility(View.GONE);
		} else {
			Ctrl.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The view is cast to TextView, so the marker passed in must be one.
	 */
	private void setFieldRequired(View Ctrl, Boolean isRequired) {
		if (isRequired) {
			((TextView) Ctrl).setText("*");
		} else {
			((TextView) Ctrl).setText(" ");
		}
	}


	/**
	 * Gives the label and the control's inner view the read-only or normal colors, and enables the
	 * inner view only when the field is editable. The control kind is decided by substring tests
	 * on Ctrl.toString(), so the branch order decides which branch handles a control. A control
	 * matching none of them only has its label recolored.
	 */
	private void setFieldReadonly(View lbl, View Ctrl, Boolean isReadOnly) {
		int labelTextColor;
		if (isReadOnly) {
			// GetControl finds the marker only once the row is attached under this layout. During
			// renderUI the marker set just before therefore stays as it is. In reloadData and
			// updateLayout, setRequiredForField runs first, so a read-only field ends with a blank
			// marker.
			View req =GetControl(Ctrl.getTag() + tagRequired);
			if (req != null) {
				((TextView) req).setText(" ");
			}
		}
		// Both colors come from app resources: the read-only variants when the flag is set, and
		// the normal ones otherwise.
		labelTextColor = (isReadOnly) ? EAMUtility.getResources().getColor(
				R.color.recordViewFieldReadonly) : EAMUtility.getResources().getColor(R.color.recordViewField);
		((TextView) lbl).setTextColor(labelTextColor);

		int valueTextColor=(isReadOnly) ? EAMUtility.getResources().getColor(
				R.color.recordViewValueReadonly) : EAMUtility.getResources().getColor(R.color.recordViewValue);
		// For lov controls, the code text, the description and the button are enabled or disabled
		// together.
		if (Ctrl.toString().contains("lov")) {
			
			TextView txt1 = (TextView) Ctrl.findViewById(R.id.tvLOV);
			txt1.setEnabled(!isReadOnly);
			txt1.setTextColor(valueTextColor);
			
			TextView txt2 = (TextView) Ctrl.findViewById(R.id.tvLOVDesc);	
			txt2.setTextColor(valueTextColor);
			txt2.setEnabled(!isReadOnly);
			
			ImageButton btn = (ImageButton) Ctrl.findViewById(R.id.btnImageButton);
			btn.setEnabled(!isReadOnly);
			
		} else if (Ctrl.toString().contains("EditText")) {
			// This branch covers MEMO-1, NUM and INT controls, which carry the tag on the EditText
			// itself.
			TextView txt1 = (TextView) Ctrl;
			txt1.setEnabled(!isReadOnly);
			txt1.setTextColor(valueTextColor);
		} else if (Ctrl.toString().contains("textbox")) {
			EditText txt1 = (EditText) ((textbox) Ctrl).findViewById(R.id.etTxt);
			txt1.setEnabled(!isReadOnly);
			txt1.setTextColor(valueTextColor);
		} else if (Ctrl.toString().contains("date")) {
			TextView txt1 = (TextView) Ctrl.findViewById(R.id.tvdtDate);
			txt1.setEnabled(!isReadOnly);
			txt1.setTextColor(valueTextColor);
		} else if (Ctrl.toString().contains("Picker")) {
			TextView txt1 = (TextView) Ctrl.findViewById(R.id.tvPicker);
			txt1.setEnabled(!isReadOnly);
			txt1.setTextColor(valueTextColor);
		} else if (Ctrl.toString().contains("Datetime")) {
			TextView txt1 = (TextView) Ctrl.findViewById(R.id.tvdtDate);
			txt1.setEnabled(!isReadOnly);
			txt1.setTextColor(valueTextColor);
		} else if (Ctrl.toString().contains("checkBox")) {
			CheckBox txt1 = (CheckBox) Ctrl.findViewById(R.id.CheckList);
			txt1.setEnabled(!isReadOnly);
			txt1.setTextColor(valueTextColor);
		}
	}
	
	/**
	 * Callback for an LOV query result; it assumes showLOV has already created mPopup. The
	 * progress bar is hidden for every response, but the list is shown only on success.
	 */
	@Override
	public void QueryOnComplete(EAMQueryResponse response) {
		mPopup.getProgressBar().setVisibility(View.INVISIBLE);
		if(response.responseType== QueryResponseType.QueryResponseTypeSuccess){
			
			EAMGridData gridData= response.gridData;
			mPopup.ShowLOVList(gridData);
		}
		
	}
	
	/**
	 * Returns the trimmed text when every character is a digit, and "" otherwise. For example, "
	 * 123 " gives "123" and "12a" gives "". Once c becomes "", the loop ends because its length is
	 * 0. Character.isDigit also accepts digits from other scripts.
	 */
	public String isdigit(String c) {
		c = c.toString().trim();
		for (int i = 0; i < c.length(); i++) {
		   char thisChar = c.charAt(i);
		   
		   if(!Character.isDigit(thisChar))
			   c="";
		}
		return c;
	}
	
	/**
	 * Clears focus from every text-entry control of the given sections. Plain EditText controls
	 * are handled directly and textbox frames through their inner etTxt; other control kinds and
	 * ids without a view are skipped.
	 */
	public void clearTxtFocus(List<UISection> uiSection){
		
		for (int i = 0; i < uiSection.size(); i++) {
			List<UIParams> params =uiSection.get(i).getFieldName();
			
			for (int j = 0; j < params.size(); j++) {
				
				View control = GetControl(params.get(j).getId());
				
				if(control==null)continue;
				
				if(control.toString().contains("EditText")){
					TextView txt= (TextView) control;
					if(txt.hasFocus() ){
						txt.clearFocus();
					}
					
				}else if(control.toString().contains("textbox")){
					EditText txt= (EditText) ((textbox)control).findViewById(R.id.etTxt);
					
					if(txt.hasFocus()){
						txt.clearFocus();
					}
				}		
				
			}
			
		}
	}
	
	/**
	 * Writes record values into the rendered controls and reapplies the hidden, required and
	 * read-only flags, without firing change notifications. Each value comes from one source,
	 * tried in this order: additionalFields for a UDF section, the custom-field list for a
	 * custom-field section, arrData when it has the key, and a public record field for ids not
	 * starting with UDF. Any remaining field falls back to additionalFields.
	 */
	public void reloadData(RecordData data, List<UISection> uiSection, HashMap<String,String> arrData) {
		// isRefresh is cleared only by the last statement, so every watcher stays silent for the
		// whole pass.
		isRefresh = true;
		for (int i = 0; i < uiSection.size(); i++) {
			
			String hidden = uiSection.get(i).getSecHidden();
			if (hidden == null) {
				setHiddenForSection(uiSection.get(i).getSecName(), false);
			}

			if (EAMGenericUtility.isStringEqual(yes, hidden)) {
				setHiddenForSection(uiSection.get(i).getSecName(), true);
			} else if (EAMGenericUtility.isStringEqual(no, hidden)) {
				setHiddenForSection(uiSection.get(i).getSecName(), false);
			}
			
			List<UIParams> params =uiSection.get(i).getFieldName();
			
			for (int j = 0; j < params.size(); j++) {
				
				String key = params.get(j).getId();
				// Hidden fields are skipped entirely, so their controls keep whatever value they
				// had.
				Boolean isHidden = params.get(j).getHid().equals(yes);
				setHiddenForField(key, isHidden);
				if (!isHidden) {
					Boolean isRequired = params.get(j).getRq().equals(yes);
					setRequiredForField(key, isRequired);
					Boolean isReadOnly = params.get(j).getRo().equals(yes);
					setReadonlyForField(key, isReadOnly);
					Object value = null,valueDesc=null;
					try {
						
						if(uiSection.get(i).getIsUDFSection()){
							if (data.additionalFields != null&& (data.additionalFields.size()>0)
									&& data.additionalFields.containsKey(key)) {
								value = data.additionalFields.get(key);
								
							}
						}
						else if(uiSection.get(i).getIsCustomFieldSection()){
							
							value = getCustomFieldValue(data, key);
							
						}
						
						else if(arrData!=null && arrData.containsKey(key)){
							value=arrData.get(key);
						}
						
						else if(!key.startsWith("UDF")){
							
							// Reflection finds only public fields named exactly like the id. A
							// missing field throws NoSuchFieldException, which the outer catch
							// logs, leaving value null so the control is cleared below.
							Field field = data.getClass().getField(key);
							value = field.get(data);
							try {
								// description value shown next to LOV fields
								if (params.get(j).getType().contains("LOV-2")) {
									// LOV-2 descriptions come from a public field named id plus
									// _DESC, and LOV-3 descriptions from arrData under that name.
									// Failures here are logged without losing the main value
									// already read.
									Field fieldDesc = data.getClass().getField(key+"_DESC");
									valueDesc = fieldDesc.get(data);
								} else if (params.get(j).getType().contains("LOV-3")) {
									valueDesc=arrData.get(key+"_DESC");
								}
							} catch (IllegalArgumentException ex) {
								Logger.printStackTrace(ex);
							} catch (IllegalAccessException ex) {
								Logger.printStackTrace(ex);
							} catch (NoSuchFieldException ex) {
								Logger.printStackTrace(ex);
							}
						
						}else{
							if (data.additionalFields != null&& (data.additionalFields.size()>0) 
									&& data.additionalFields.containsKey(key)) {
								value = data.additionalFields.get(key);
							
							}
						}
						
					} catch (IllegalArgumentException ex) {
						Logger.printStackTrace(ex);
					} catch (IllegalAccessException ex) {
						Logger.printStackTrace(ex);
					} catch (NoSuchFieldException ex) {
						Logger.printStackTrace(ex);
					}

					
					View frame = GetControl(key);
					
					if(frame==null)continue;
					
					// Controls are told apart by substrings of their toString text, in the same
					// order that showError uses.
					if(frame.toString().contains("lov")){
						TextView tv1 = (TextView) frame.findViewById(R.id.tvLOV);
						if(tv1!=null){
							// Any value is shown through String.valueOf, with null becoming "".
							// The error mark is cleared on every reload, and the text is rewritten
							// only when it differs.
							String str = (value == null) ? "" : String.valueOf(value);
							tv1.setError(null);
							if (!tv1.getText().toString().equals(str) ) {
								tv1.setText(str);
							}
						}
						TextView tv2 = (TextView) frame.findViewById(R.id.tvLOVDesc);
						if(tv2!=null){
							// The description is written only where renderUI made the
							// description view visible, that is for LOV-2 and LOV-3 fields.
							if(tv2.getVisibility()==View.VISIBLE){
								// The description is cast to String, so it must already be one or
								// null.
								valueDesc = (valueDesc == null) ? "" : (String)valueDesc;
								tv2.setText((String)valueDesc);
							}
						}
						
					} else if (frame.toString().contains("EditText")) {
						TextView txtView = (TextView) frame;
						if(txtView!=null){
							
							Boolean isChanged = false;
							// Numbers are formatted and compared by type, so an equal value in a
							// different form, such as 2.50 shown as "2.5", does not rewrite the
							// field.
							String curTxtStr = (value == null) ? "" : String.valueOf(value);
							String displayTxt = curTxtStr;
							if (value == null) {
								isChanged = !txtView.getText().toString().equals(curTxtStr);
							} else if (value.getClass().getName().contains("Double")) {
								// "#.######" keeps up to six decimals and drops trailing zeros, so
								// 12.3456789 shows as "12.345679". A shown value within 1.0e-6 of
								// the new one counts as unchanged, while empty or unparseable text
								// counts as changed.
								DecimalFormat df = new DecimalFormat("#.######");
								Double doubleVal = (Double) value;
								displayTxt = df.format(doubleVal);

								if(txtView.getText() != null && !txtView.getText().toString().equals("")) {
									try {
										Double textVal = Double.parseDouble(txtView.getText().toString());
										isChanged = Math.abs(doubleVal.doubleValue() - textVal.doubleValue()) > 1.0e-6;
									} catch (NumberFormatException ex) {
										isChanged = true;
									}
								} else {
									isChanged = true;
								}
							} else if (value.getClass().getName().contains("BigDecimal")) {
								BigDecimal bdVal = (BigDecimal)value;
								// stripTrailingZeros with toPlainString turns 12.500 into "12.5"
								// and 100 into "100" rather than "1E+2". Comparison is by numeric
								// value, so "12.50" already shown over 12.5 stays as it is.
								displayTxt = bdVal.stripTrailingZeros().toPlainString();

								if(txtView.getText() != null && !txtView.getText().toString().equals("")) {
									BigDecimal textVal = new BigDecimal(txtView.getText().toString());
									isChanged = textVal.compareTo(bdVal) != 0;
								} else {
									isChanged = true;
								}
							} else if (value.getClass().getName().contains("Integer")) {
								Integer intVal = (Integer)value;
								// Integers are compared exactly after parsing the shown text.
								displayTxt = Integer.toString(intVal.intValue());
								
								if(txtView.getText() != null && !txtView.getText().toString().equals("")) {
									Integer textVal = Integer.parseInt(txtView.getText().toString());
									isChanged = !intVal.equals(textVal);
								} else {
									isChanged = true;
								}
							} else if (value.getClass().getName().contains("Float")) {
								DecimalFormat df = new DecimalFormat("#.######");
								Float floatVal = (Float)value;
								displayTxt = df.format(floatVal);

								if(txtView.getText() != null && !txtView.getText().toString().equals("")) {
									Float textVal = Float.parseFloat(txtView.getText().toString());
									// Uses the same six-decimal format and 1.0e-6 tolerance as the
									// Double case, applied in float precision.
									isChanged = Math.abs(floatVal.floatValue() - textVal.floatValue()) > 1.0e-6;
								} else {
									isChanged = true;
								}
							} else {
								// Any other value type is cast to String, so it must already be
								// one.
								displayTxt = (String) value;
								isChanged = !txtView.getText().toString().equals(displayTxt);
							}
							
							if(isChanged) {
								txtView.setText(displayTxt);
							}
							
							txtView.setError(null);
							
						}
						
					} else if (frame.toString().contains("textbox")) {
						// The textbox branch repeats the number handling without a BigDecimal case
						// and writes into the inner etTxt.
						EditText txtView = (EditText) ((textbox) frame).findViewById(R.id.etTxt);
						if(txtView!=null){
							
							Boolean isChanged = false;
							String curTxtStr = (value == null) ? "" : String.valueOf(value);
							String displayTxt = curTxtStr;
							if (value == null) {
								isChanged = !txtView.getText().toString().equals(curTxtStr);
							} else if (value.getClass().getName().contains("Double")) {
								DecimalFormat df = new DecimalFormat("#.######");
								Double doubleVal = (Double) value;
								displayTxt = df.format(doubleVal);

								if(txtView.getText() != null && !txtView.getText().toString().equals("")) {
									Double textVal = Double.parseDouble(txtView.getText().toString());
									isChanged = Math.abs(doubleVal.doubleValue() - textVal.doubleValue()) > 1.0e-6;
								} else {
									isChanged = true;
								}
							} else if (value.getClass().getName().contains("Integer")) {
								Integer intVal = (Integer)value;
								displayTxt = Integer.toString(intVal.intValue());
								
								if(txtView.getText() != null && !txtView.getText().toString().equals("")) {
									Integer textVal = Integer.parseInt(txtView.getText().toString());
									isChanged = !intVal.equals(textVal);
								} else {
									isChanged = true;
								}
							} else if (value.getClass().getName().contains("Float")) {
								DecimalFormat df = new DecimalFormat("#.######");
								Float floatVal = (Float)value;
								displayTxt = df.format(floatVal);

								if(txtView.getText() != null && !txtView.getText().toString().equals("")) {
									Float textVal = Float.parseFloat(txtView.getText().toString());
									isChanged = Math.abs(floatVal.floatValue() - textVal.floatValue()) > 1.0e-6;
								} else {
									isChanged = true;
								}
							} else {
								displayTxt = (String) value;
								isChanged = !txtView.getText().toString().equals(displayTxt);
							}
							
							if(isChanged) {
								txtView.setText(displayTxt);
							}
							
							txtView.setError(null);
						}
					} else if (frame.toString().contains("date")) {
						TextView txt = (TextView) frame.findViewById(R.id.tvdtDate);
						if(txt!=null){
							// Only a value whose class is exactly java.util.Date is formatted with
							// getDt_Str. Null or any other type, including subclasses, clears the
							// text.
							if (value != null && value.getClass().getName().equals("java.util.Date")) {
								String tempDateStr = EAMGenericUtility
										.getDt_Str((Date) value);
								if (!txt.getText().toString()
										.equals(tempDateStr)) {
									txt.setText(tempDateStr);
								}
							} else {
								txt.setText(null);
							}
							txt.setError(null);
						}
						
					} else if (frame.toString().contains("Picker")) {
						TextView txt = (TextView) frame.findViewById(R.id.tvPicker);
						if(txt!=null){
							String tempStr = "";
							if (value != null) {
								// Numbers are shown through their own toString, so a Double 5.0
								// appears as "5.0", unlike in the formatted text fields. Anything
								// else is cast to String.
								if(value.getClass().getName().contains("Double")){
								
									Double val= ((Double) value);
									tempStr = Double.toString(val);
								}else if(value.getClass().getName().contains("Integer")){
									Integer val= ((Integer) value);
									tempStr = Integer.toString(val);
								}else if(value.getClass().getName().contains("Float")){
									Float val= ((Float) value);
									tempStr = Float.toString(val);
								}else
								tempStr = (String) value;
							}
							if (!txt.getText().toString().equals(tempStr)) {
								txt.setText(tempStr);
							}
						}
						txt.setError(null);
					} else if (frame.toString().contains("Datetime")) {
						TextView txt = (TextView) frame.findViewById(R.id.tvdtDate);
						if(txt!=null){
							if (value != null && value.getClass().getName().equals("java.util.Date")) {
								// Same rule as the date branch, but formatted with getDtTime_Str.
								String tempDateStr = EAMGenericUtility
										.getDtTime_Str((Date) value);
								if (!txt.getText().toString()
										.equals(tempDateStr)) {
									txt.setText(tempDateStr);
								}
							} else {
								txt.setText(null);
							}
							txt.setError(null);
						}
							
					} else if (frame.toString().contains("checkBox")) {
						final CheckBox chk = (CheckBox) frame.findViewById(R.id.CheckList);
						if(chk!=null){
						boolean tempValue = false;
							if (value != null) {
								// The stored flag must be a String: "+" or "true" in any case
								// checks the box, and anything else or null leaves it unchecked.
								// setChecked runs only on a difference, and the listener then
								// returns early because isRefresh is set.
								String tempStringValue = (String) value;
								if (tempStringValue.equals("+") || tempStringValue.toLowerCase(Locale.US).equals("true")) {
									tempValue = true;
								}
							}
							if (chk.isChecked() != tempValue) {
								chk.setChecked(tempValue);
							}
						}
					}

				}
			}
		}
		// Watchers report user edits again once every field has been written.
		isRefresh = false;
	}

	/**
	 * Reapplies the hidden, required and read-only flags without reading or writing any values.
	 * Hidden fields keep their previous required and read-only state.
	 */
	public void updateLayout(List<UISection> uiSection) {
		
		for (int i = 0; i < uiSection.size(); i++) {
		
			List<UIParams> params =uiSection.get(i).getFieldName();
			
			for (int j = 0; j < params.size(); j++) {
				String key = params.get(j).getId();
				Boolean isHidden = params.get(j).getHid().equals(yes);
				setHiddenForField(key, isHidden);
				if (!isHidden) {
					Boolean isRequired = params.get(j).getRq().equals(yes);
					setRequiredForField(key, isRequired);
					Boolean isReadOnly = params.get(j).getRo().equals(yes);
					setReadonlyForField(key, isReadOnly);
				}
			}
			
		}
	
	}

	/**
	 * Sets the error message on the field's inner text view and returns the field's frame, or null
	 * when no control has that tag. A BOOL control matches no branch, so it is returned without an
	 * error mark. A null error clears the mark, as TextView.setError does.
	 */
	public View showError(String tagName, String error){
		View frame = GetControl(tagName);
		
		if(frame==null) return null;
		
		if(frame.toString().contains("lov")){
			TextView txt = (TextView) frame.findViewById(R.id.tvLOV);
			txt.setError(error);
		} else if (frame.toString().contains("EditText")) {
			TextView txt = (TextView) frame;	
			txt.setError(error);
		} else if (frame.toString().contains("textbox")) {
			EditText txt = (EditText) ((textbox) frame).findViewById(R.id.etTxt);
			txt.setError(error);
		} else if (frame.toString().contains("date")) {
			TextView txt = (TextView) frame.findViewById(R.id.tvdtDate);
			txt.setError(error);
		} else if (frame.toString().contains("Datetime")) {
			TextView txt = (TextView) frame.findViewById(R.id.tvdtDate);
			txt.setError(error);
		} else if (frame.toString().contains("Picker")) {
			TextView txt = (TextView) frame.findViewById(R.id.tvPicker);
			txt.setError(error);
		} 
		return frame;
	}

	/**
	 * Popup created by showLOV and used by QueryOnComplete; it is null until showLOV runs.
	 */
	private LovPopup mPopup = null;
	/**
	 * Receives every notification. getDate and the custom-field code also cast it to
	 * EAMBaseFragment, so it must be set before the form is used.
	 */
	public Object observer;
	/**
	 * True only while reloadData writes values; the text and checkbox listeners return early while
	 * it is set.
	 */
	private Boolean isRefresh = false;
	
	/**
	 * Suffixes added to a field id to tag the row wrapper, the label and the required marker, and
	 * added to a section name to tag its header.
	 */
	private static final String tagCell = "_cell";
	private static final String tagLabel = "_label";
	private static final String tagRequired = "_req";
	private static final String tagSection = "_secTitle";
	/**
	 * Flag values compared case-sensitively with the strings UIParams and UISection return.
	 */
	private static final String yes="YES";
	private static final String no="NO";

	
	/**
	 * Sets the shared Variables.REC_POS_LOV to 1, then replaces any earlier popup with a new one
	 * tied to this view. QueryOnComplete later fills that popup with the query result.
	 */
	public void showLOV(EAMLOVData lovData) {

		Variables.REC_POS_LOV = 1;
		mPopup = new LovPopup(getContext(), this, lovData.lovName,lovData);
		mPopup.Show(RecordView.this);
	}
	
	/**
	 * Opens a PickerDialog for the given tag and title, passing this view and the current value
	 * array.
	 */
	public void showPicker(GridData gridData, String tag, String tagTitle, 
			View v, String[] value) {
		PickerDialog picker = new PickerDialog(getContext(), this, 
				gridData, tag, tagTitle, value);
		picker.Show(RecordView.this);
	}
	
	
	/**
	 * Every notification goes through EAMUtility.notify together with the observer.
	 */
	protected void notify(HashMap<String, Object> userInfo, Enum notificationType) {
		EAMUtility.notify(observer, userInfo, notificationType);
	}
	
	
	/**
	 * Removes the custom-field header and container found by tag, if they are present.
	 */
	private void removeExistingCustomFields()
	{
		View vw=findViewWithTag(TAG_CUSTOMFIELDS_SECTION);
		removeView(vw);
		vw=findViewWithTag(TAG_CUSTOMFIELDS);
		removeView(vw);
	}

	/**
	 * Swaps the custom-field section in the fragment's screen config: the first existing one is
	 * removed and the new sections are appended to the list the fragment holds.
	 */
	private void addCustomFieldSectionToScreenConfigUISections(List<UISection> uiSections2) {

		final EAMBaseFragment frg=(EAMBaseFragment)observer;
		List<UISection> uiScreenConfig= frg.mDataController.getScreenConfig();
		
		removeCustomFieldSection(uiScreenConfig);
		
		uiScreenConfig.addAll(uiSections2);
	}

	/**
	 * Removes only the first custom-field section. The loop must break right after remove, because
	 * continuing a for-each over a list just changed would throw ConcurrentModificationException
	 * for the fail-fast JDK lists.
	 */
	private void removeCustomFieldSection(List<UISection> uiScreenConfig) {

		int i=0;
		for(UISection s : uiScreenConfig)
		{
			if(s.getIsCustomFieldSection())
			{
				uiScreenConfig.remove(i);
				break;
			}
			i++;
		}
	}

	/**
	 * Custom-field values exist only on R5EVENTS and R5OBJECTS records. Any other record type, a
	 * missing list or an unknown key gives null.
	 */
	private Object getCustomFieldValue(RecordData data, String key) {
	
		Object rtnValue=null;
		ArrayList<CustomField> customFieldList=null;
		
		if(data instanceof R5EVENTS)
		{
			customFieldList=((R5EVENTS)data).EVT_CUSTOMFIELDS;
			
		}else if(data instanceof R5OBJECTS)
		{
			customFieldList=((R5OBJECTS)data).OBJ_CUSTOMFIELDS;
		}
		
		
		if(customFieldList!=null){
			
			CustomField c= CustomFields.getCustomField(customFieldList, key);
			
			if(c!=null){
				rtnValue=c.getCustomFieldValue();
				
			}
			
		}
		
		return rtnValue;
	}

	/**
	 * Keeps a numeric EditText within decimal limits. beforeTextChanged saves the text as it was,
	 * and afterTextChanged checks the new text and restores the saved one when the limits are
	 * broken. It then reports the resulting text. The separator comes from the default locale's
	 * number format.
	 */
	private class DecimalTextWatcher implements TextWatcher {
	    private EditText et;
	    private String tmp = "";
	    private String cntrName = "";
	    /**
	     * Default-locale format with grouping off and at most 18 integer and 6 fraction digits; it
	     * is used here only to test that the text parses.
	     */
	    private NumberFormat nf = NumberFormat.getNumberInstance();
	    private int moveCaretTo;
	    private char decimalSeparator = '.';
	    // 18 integer digits, the separator and 6 fraction digits
	    private final static int MAX_LENGTH = 25;
	    private final static int INTEGER_CONSTRAINT = 18;
	    private final static int FRACTION_CONSTRAINT = 6;

	    public DecimalTextWatcher(EditText editText, String controlName) {
	        et = editText;
	        nf.setMaximumIntegerDigits(INTEGER_CONSTRAINT);
	        nf.setMaximumFractionDigits(FRACTION_CONSTRAINT);
	        nf.setGroupingUsed(false);
	        if (nf instanceof DecimalFormat) {
	            decimalSeparator = ((DecimalFormat) nf).getDecimalFormatSymbols().
	                    getDecimalSeparator();
	        }
	        cntrName = controlName;
	    }

		/**
		get occurrences of a character in the string
		 **/
		public int countOccurrences(final String haystack, final char needle) {
			int count = 0;
			for (int i=0; i < haystack.length(); i++) {
				if (haystack.charAt(i) == needle) {
					count++;
				}
			}
			return count;
		}
	    
	    public void afterTextChanged(Editable s) {
			if (isRefresh) {
				return;
			}

			// The watcher removes itself while it may call setText, so its own writes do not
			// re-enter afterTextChanged; it is added back straight after.
			et.removeTextChangedListener(this);

			String p = s.toString(); //p is the current string in the EditText field

			int charlength = p.length();
			int count = countOccurrences(p, decimalSeparator);

			// At most one separator is allowed. Without one, text of more than 18 characters
			// is rejected, so typing a 19th digit reverts. With one, up to 25
			// characters are allowed, for example 18 digits, the separator and 6 decimals.
			boolean valid = count <= 1 && (count == 0 ? charlength <= INTEGER_CONSTRAINT : charlength < (MAX_LENGTH + 1));
	    
			if (valid) {
				// Text of one character, or text ending in the separator such as "12.", is left
				// untouched so the user can keep typing. Otherwise a parse check runs, and when it
				// succeeds the same string is written back.
				if (charlength > 1 && p.lastIndexOf(decimalSeparator) != charlength - 1) {
					try {
						if (((DecimalFormat) nf).parse(p) != null) {
							et.setText(p);
						}
					} catch (NumberFormatException e) {
					} catch (ParseException e) {
					}
				}
			} else {
				// Restores tmp, the text before this edit. For example, typing a second separator
				// into "1.2" brings back "1.2".
				et.setText(tmp); //revert back the last valid string
			}
			et.addTextChangedListener(this);

			if(et.getText().toString().length() > 0) {
				//make sure that the cursor is not beyond the max digits possible
				if (count == 0 && charlength >= INTEGER_CONSTRAINT && moveCaretTo > INTEGER_CONSTRAINT) {
					moveCaretTo = INTEGER_CONSTRAINT;
				}
				else if (count > 0 && charlength >= MAX_LENGTH && moveCaretTo > MAX_LENGTH) {
					moveCaretTo = MAX_LENGTH;
				}
				//set the position of the text pointer
				try {
					// The cursor is placed at the end of the whole text.
					et.setSelection(et.getText().toString().length());
				}
				catch (Exception ex) {
					//no care required
				}
			}
			// Reports the text after any revert, so a rejected keystroke still sends the restored
			// value to the observer.
			try {
				if (et.getText() != null) {
					notifyValueChange(cntrName, new String[] { et.getText().toString() });
				} else {
					notifyValueChange(cntrName, new String[] { "" });
				}
			} catch (NumberFormatException ex) {
			}
		}
	    
	    
	    /**
	     * Captures the text and cursor before the edit; tmp is the text an invalid edit reverts
	     * to.
	     */
	    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			//get the current cursor position before this change is applied.	    	
			moveCaretTo = et.getSelectionEnd();
			tmp = s.toString();
	    }

	    public void onTextChanged (CharSequence s, int start, int before, int count) {
			//caret position after this change is applied
	    	if(et.getText().toString().length() > 0) {
				// Cursor position after the edit. For example, typing one character at position 3
				// gives 3 + 1 - 0 = 4.
				moveCaretTo = start + count - before;
			}
	    }
	}
}
