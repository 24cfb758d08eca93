/*
 * Binds each RoomStatus in the list to one housekeeping room-list row, deciding what text, icons
 * and colours the row shows. getView reuses recycled rows through a ViewHolder stored in the view
 * tag, clears their text, and then fills the guest or occupant line, the two time lines, the
 * status line and the flag icons. Several of those choices depend on shared session state from
 * Utility.getSession(): the hotel date, the property parameters and the server build version. The
 * row highlight follows the activity's mRoomSelected field, and the border follows
 * lastSelectedPosition, which setLastSelectedPosition updates before it triggers a rebind.
 */
package com.branerix.hms.housekeeping.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.branerix.hms.housekeeping.R;
import com.branerix.hms.housekeeping.Utility;
import com.branerix.hms.housekeeping.activity.HMSBaseActivity;
import com.branerix.hms.housekeeping.activity.RoomListActivity;
import com.branerix.hms.housekeeping.model.RoomStatus;
import com.branerix.hms.housekeeping.utils.GenericUtility;

import java.util.Arrays;
import java.util.List;

public class RoomListAdapter extends ArrayAdapter<RoomStatus> {

	/**
	 * Used both as the Context for inflation and resources and, in getView, as a RoomListActivity
	 * whose mRoomSelected field picks the highlighted row.
	 */
	private final HMSBaseActivity mActivity;
	/**
	 * Same list given to the superclass; getView and getCount both read it, so the row count and
	 * the row lookups stay in step.
	 */
	private final List<RoomStatus> mList;

	public RoomListAdapter(HMSBaseActivity activity, List<RoomStatus> list) {
		super(activity, R.layout.room_list_row, list);
		mList = list;
		mActivity = activity;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		Log.d("Get View", String.valueOf(position));
		// A null convertView means no recycled row is available: inflate one and cache all its
		// child views in a ViewHolder tag, so later binds skip the findViewById lookups.
		if (convertView == null) {
			LayoutInflater inflator = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflator.inflate(R.layout.room_list_row, null);
			final ViewHolder viewHolder = new ViewHolder();
			viewHolder.tvGuestName = (TextView) view.findViewById(R.id.tvGuestName);

			viewHolder.tvRoom = (TextView) view.findViewById(R.id.tvRoom);
			viewHolder.tvHousekeepingStatus = (TextView) view.findViewById(R.id.tvHousekeepingStatus);
			viewHolder.tvReservationDate = (TextView) view.findViewById(R.id.tvReservationDate);
			viewHolder.tvtime1 = (TextView) view.findViewById(R.id.tvtime1);
			viewHolder.tvtime2 = (TextView) view.findViewById(R.id.tvtime2);

			viewHolder.ivDND = (ImageView) view.findViewById(R.id.ivDND);
			viewHolder.ivPrioityClean = (ImageView) view.findViewById(R.id.ivPrioityClean);
			viewHolder.ivServiceRefused = (ImageView) view.findViewById(R.id.ivServiceRefused);
			viewHolder.ivInterrupted = (ImageView) view.findViewById(R.id.ivInterrupted);
			viewHolder.ivReturnLater = (ImageView) view.findViewById(R.id.ivReturnLater);
			viewHolder.ivVip = (ImageView) view.findViewById(R.id.ivVip);
			viewHolder.ivRewards = (ImageView) view.findViewById(R.id.ivRewards);
			viewHolder.ivShare = (ImageView) view.findViewById(R.id.ivShare);
			viewHolder.ivLoyalty = (ImageView) view.findViewById(R.id.ivLoyalty);
			viewHolder.ivRoomMove = (ImageView) view.findViewById(R.id.ivRoomMove);
			viewHolder.tvNRG = (TextView) view.findViewById(R.id.tvNRG);
			viewHolder.tvAliasName = (TextView) view.findViewById(R.id.tvAliasName);
			viewHolder.ivDirty = (ImageView) view.findViewById(R.id.ivDirty);
			viewHolder.ivPickup = (ImageView) view.findViewById(R.id.ivPickup);
			viewHolder.ivTurndown = (ImageView) view.findViewById(R.id.ivTurndown);
			viewHolder.ivServiceType = (ImageView) view.findViewById(R.id.ivServiceType);
			view.setTag(viewHolder);

		}

		// Recycled rows still carry the previous record's text, so each text field is cleared
		// before the new record is bound.
		ViewHolder holder = (ViewHolder) view.getTag();
		holder.tvGuestName.setText("");
		holder.tvRoom.setText("");
		holder.tvHousekeepingStatus.setText("");
		holder.tvReservationDate.setText("");
		holder.tvtime1.setText("");
		holder.tvtime2.setText("");
		holder.tvAliasName.setText("");

		RoomStatus rs = mList.get(position);
		// Both views are reset to visible because the final branch below hides them for a record
		// with no name, no Mrhdesc and no Workorderdesc, and the row may be reused.
		holder.tvGuestName.setVisibility(View.VISIBLE);
		holder.tvReservationDate.setVisibility(View.VISIBLE);
		// The first non-blank source wins: the guest's last name, then Mrhdesc with its end date,
		// then Workorderdesc with its planned end date; with none of these the name and date views
		// are hidden.
		if (!GenericUtility.isStringBlank(rs.getLastName())) {
			// When the last name is present, a missing first name is shown as empty.
			String guestName = rs.getLastName().trim()
					+ (rs.getSecondLastName() != null && !rs.getSecondLastName().isEmpty()
							? " " + rs.getSecondLastName().trim()
							: "")
					+ ", " + (rs.getFirstName() != null ? rs.getFirstName().trim() : "");

			// Masks run in order and the last one that applies wins: VVIP "+" with authorization
			// "-" gives eight asterisks, and MaskGuestName "+" gives the same. For last name "X",
			// second last name "Y" and a null first name, the unmasked text is "X Y, ".
			guestName = rs.getVvip() != null && rs.getVvip().equals("+") && "-".equals(rs.getVvipAuthorization())
					? "********" : guestName;
			guestName = rs.getMaskGuestName() != null && rs.getMaskGuestName().equals("+") ? "********" : guestName;

			holder.tvGuestName.setText(guestName);

			String reservationDate = GenericUtility.ISODateStringToLocalString(rs.getArrivalDate(), "DATE")
					+ " - " + GenericUtility.ISODateStringToLocalString(rs.getDepartureDate(), "DATE");

			holder.tvReservationDate.setText(reservationDate);

			// Incognito "+" with authorization "-" overrides any earlier text with the two-part
			// mask, after the date line has already been set.
			if (("+".equals(rs.getIncognito())) && ("-".equals(rs.getIncognitoAuthorization()))) {
				holder.tvGuestName.setText("******, ******");
			}

			// The alias line appears only when an alias first name exists, and MaskGuestName "+"
			// hides the alias name behind the mask too.
			if (rs.getAliasFirstName() != null) {
				holder.tvAliasName.setVisibility(View.VISIBLE);
				if (rs.getMaskGuestName() != null && rs.getMaskGuestName().equals("+")) {
					holder.tvAliasName.setText(mActivity.getResources().getString(R.string.str_Alias) + ": ********");
				} else {
					holder.tvAliasName.setText(mActivity.getResources().getString(R.string.str_Alias) + ": "
							+ rs.getAliasLastName() + ", " + rs.getAliasFirstName());
				}
			} else {
				holder.tvAliasName.setText("");
				holder.tvAliasName.setVisibility(View.GONE);
			}

		} else if (!GenericUtility.isStringBlank(rs.getMrhdesc())) {
			holder.tvGuestName.setText(rs.getMrhdesc());
			String validToDate = GenericUtility.ISODateStringToLocalString(rs.getMrhenddate(), "DATE");
			holder.tvReservationDate.setText(validToDate);
		} else if (!GenericUtility.isStringBlank(rs.getWorkorderdesc())) {
			holder.tvGuestName.setText(rs.getWorkorderdesc());
			String validToDate = GenericUtility.ISODateStringToLocalString(rs.getWorkorderplannedenddate(), "DATE");
			holder.tvReservationDate.setText(validToDate);
		} else {
			holder.tvGuestName.setVisibility(View.GONE);
			holder.tvReservationDate.setVisibility(View.GONE);
		}

		// Dates are compared as plain strings: a description field counts as today only when it
		// equals the session hotel date exactly.
		String ii_hotel_date = Utility.getSession().getLoginDetails().getHotelDate();
		if ("VAC".equals(rs.getHouseKeepingStatus())) {
			if (!GenericUtility.isStringBlank(rs.getNextArrivalDateDesc())
					&& rs.getNextArrivalDateDesc().equals(ii_hotel_date)) {
				if (GenericUtility.isStringBlank(rs.getNextArrivalTime())) {
					holder.tvtime1.setVisibility(View.GONE);
				} else {
					holder.tvtime1.setVisibility(View.VISIBLE);
					String nATime = mActivity.getResources().getString(R.string.str_hotelarrival_time) + ": "
							+ rs.getNextArrivalTime();
					holder.tvtime1.setText(nATime);
				}
				if (GenericUtility.isStringBlank(rs.getTurndownTime())) {
					holder.tvtime2.setVisibility(View.GONE);
				} else {
					holder.tvtime2.setVisibility(View.VISIBLE);
					String tDTime = mActivity.getResources().getString(R.string.str_turndown_time) + ": "
							+ rs.getTurndownTime();
					holder.tvtime2.setText(tDTime);
				}
			} else {
				holder.tvtime1.setVisibility(View.GONE);
				holder.tvtime2.setVisibility(View.GONE);
			}
		} else if ("OCCP".equals(rs.getHouseKeepingStatus())) {
			if (!GenericUtility.isStringBlank(rs.getDepartureDateDesc())
					&& rs.getDepartureDateDesc().equals(ii_hotel_date)) {
				if (!GenericUtility.isStringBlank(rs.getNextArrivalDateDesc())
						&& rs.getNextArrivalDateDesc().equals(ii_hotel_date)) {
					if (GenericUtility.isStringBlank(rs.getHotelDepartureTime())) {
						holder.tvtime1.setVisibility(View.GONE);
					} else {
						holder.tvtime1.setVisibility(View.VISIBLE);
						String hDTime = mActivity.getResources().getString(R.string.str_hoteldeparture_time) + ": "
								+ rs.getHotelDepartureTime();
						holder.tvtime1.setText(hDTime);
					}

					if (GenericUtility.isStringBlank(rs.getNextArrivalTime())) {
						holder.tvtime2.setVisibility(View.GONE);
					} else {
						holder.tvtime2.setVisibility(View.VISIBLE);
						String nATime = mActivity.getResources().getString(R.string.str_nexthotelarrival_time) + ": "
								+ rs.getNextArrivalTime();
						holder.tvtime2.setText(nATime);
					}
				} else {
					if (GenericUtility.isStringBlank(rs.getHotelDepartureTime())) {
						holder.tvtime1.setVisibility(View.GONE);
					} else {
						holder.tvtime1.setVisibility(View.VISIBLE);
						String hDTime = mActivity.getResources().getString(R.string.str_hoteldeparture_time) + ": "
								+ rs.getHotelDepartureTime();
						holder.tvtime1.setText(hDTime);
					}
					holder.tvtime2.setVisibility(View.GONE);
				}
			} else {
				if (GenericUtility.isStringBlank(rs.getCleaningTime())) {
					holder.tvtime1.setVisibility(View.GONE);
				} else {
					holder.tvtime1.setVisibility(View.VISIBLE);
					String cTime = mActivity.getResources().getString(R.string.str_cleaning_time) + ": "
							+ rs.getCleaningTime();
					holder.tvtime1.setText(cTime);
				}
				if (GenericUtility.isStringBlank(rs.getTurndownTime())) {
					holder.tvtime2.setVisibility(View.GONE);
				} else {
					holder.tvtime2.setVisibility(View.VISIBLE);
					String tDTime = mActivity.getResources().getString(R.string.str_turndown_time) + ": "
							+ rs.getTurndownTime();
					holder.tvtime2.setText(tDTime);
				}
			}
		}

		// Runs after the status branches, so a shared room not departing today has its cleaning
		// and turndown times replace whatever those branches set. A null departure description
		// counts as not today.
		if (rs.getShare() && (rs.getDepartureDateDesc() == null || !rs.getDepartureDateDesc().equals(ii_hotel_date))) {
			if (GenericUtility.isStringBlank(rs.getCleaningTime())) {
				holder.tvtime1.setVisibility(View.GONE);
			} else {
				holder.tvtime1.setVisibility(View.VISIBLE);
				String cTime = mActivity.getResources().getString(R.string.str_cleaning_time) + ": "
						+ rs.getCleaningTime();
				holder.tvtime1.setText(cTime);
			}
			if (GenericUtility.isStringBlank(rs.getTurndownTime())) {
				holder.tvtime2.setVisibility(View.GONE);
			} else {
				holder.tvtime2.setVisibility(View.VISIBLE);
				String tDTime = mActivity.getResources().getString(R.string.str_turndown_time) + ": "
						+ rs.getTurndownTime();
				holder.tvtime2.setText(tDTime);
			}
		}

		// Padding is reset on every bind so that the offset applied below for masked names does
		// not carry over to a recycled row.
		holder.tvNRG.setPadding(0, 0, 0, 0);
		holder.tvGuestName.setPadding(0, 0, 0, 0);
		// The NRG label needs all three conditions: the record's flag is "+", a guest last name is
		// present, and the property NRGMOBILEDISPLAY equals "yes" in any case. INVISIBLE keeps its
		// space in the layout, where GONE would not.
		if (rs.getNrg() != null && rs.getNrg().equals("+") && (!GenericUtility.isStringBlank(rs.getLastName()))
				&& "yes".equalsIgnoreCase(Utility.getSession().propertyParams.get("NRGMOBILEDISPLAY"))) {
			holder.tvNRG.setVisibility(View.VISIBLE);

			// Only the eight-asterisk mask matches here; the incognito text "******, ******" does
			// not, so incognito names get no extra padding.
			if ("********".equals(holder.tvGuestName.getText())) {
				holder.tvNRG.setPadding(0, 0, 0, 5);
				holder.tvGuestName.setPadding(0, 5, 0, 0);

			}
		} else {
			holder.tvNRG.setVisibility(View.INVISIBLE);
		}

		holder.tvRoom.setText(rs.getCode());

		// HSKPAPPSHOWSERVICETYPE containing SERVICETYPE appends the service type to the status text
		String serviceType = Utility.getSession().propertyParams.get("HSKPAPPSHOWSERVICETYPE");
		// A missing or empty property, or the literal text "null", means the setting is unset.
		// Status text then shows FrontDeskStatus, or FrontDeskStatusDesc/StatusDesc when the
		// description is present.
		if (serviceType != null && !serviceType.isEmpty() && !serviceType.equals("null")) {
			if (GenericUtility.enableFeature(Utility.getSession().getServerBuildVersion(),
					"3.8.5.1")) {
				// When the server build passes enableFeature against the shown threshold and the
				// property lists SERVICETYPE, the service type is appended. Example: front desk
				// description "A", status "B" and service "C" give "A/B/C", or "B/C" when the
				// front desk description is blank.
				if (getServiceTypeConfigurationFor("SERVICETYPE", serviceType)) {
					if (GenericUtility.isStringBlank(rs.getFrontDeskStatusDesc())) {
						holder.tvHousekeepingStatus.setText(rs.getStatusDesc() + "/" + rs.getServiceTypeDesc());
					} else {
						holder.tvHousekeepingStatus.setText(rs.getFrontDeskStatusDesc() + "/" + rs.getStatusDesc() + "/"
								+ rs.getServiceTypeDesc());
					}
				} else {
					if (!GenericUtility.isStringBlank(rs.getFrontDeskStatusDesc())) {
						holder.tvHousekeepingStatus.setText(rs.getFrontDeskStatusDesc() + "/" + rs.getStatusDesc());
					} else {
						holder.tvHousekeepingStatus.setText(rs.getFrontDeskStatus());
					}
				}
			} else {
				if (GenericUtility.isStringBlank(rs.getFrontDeskStatusDesc())) {
					holder.tvHousekeepingStatus.setText(rs.getFrontDeskStatus());
				} else {
					holder.tvHousekeepingStatus.setText(rs.getFrontDeskStatusDesc() + "/" + rs.getStatusDesc());
				}
			}
		} else {
			if (GenericUtility.isStringBlank(rs.getFrontDeskStatusDesc())) {
				holder.tvHousekeepingStatus.setText(rs.getFrontDeskStatus());
			} else {
				holder.tvHousekeepingStatus.setText(rs.getFrontDeskStatusDesc() + "/" + rs.getStatusDesc());
			}
		}

		// These icons are toggled on every bind, so a recycled row never keeps a flag from its
		// previous record.
		holder.ivLoyalty.setVisibility(rs.getLoyalty() ? View.VISIBLE : View.GONE);

		holder.ivRoomMove.setVisibility(rs.isScheduledRoomMove() ? View.VISIBLE : View.GONE);

		holder.ivRewards.setVisibility(rs.getRewards() ? View.VISIBLE : View.GONE);

		holder.ivVip.setVisibility(rs.getVip() ? View.VISIBLE : View.GONE);

		holder.ivShare.setVisibility(rs.getShare() ? View.VISIBLE : View.GONE);
		// Change the colors
		holder.ivVip.setColorFilter(mActivity.getResources().getColor(R.color.black));
		// Tints are applied whether or not the icon is visible, so that a reused view always has
		// the expected colour.
		holder.ivShare.setColorFilter(mActivity.getResources().getColor(R.color.legend_grey2));
		holder.ivLoyalty.setColorFilter(mActivity.getResources().getColor(R.color.red));

		// The cast requires the adapter's activity to be a RoomListActivity. A row is highlighted
		// when its room code equals the selected code, and its text turns to the highlight colour.
		String room = ((RoomListActivity) mActivity).mRoomSelected;
		if (view != null && !GenericUtility.isStringBlank(room) && room.equals(rs.getCode())) {
			view.setSelected(true);
			view.setPressed(true);
			view.setBackgroundColor(mActivity.getResources().getColor(R.color.listViewCellHilightedNew));

			int hilitedTxtColor = mActivity.getResources().getColor(R.color.blackText);
			holder.tvRoom.setTextColor(hilitedTxtColor);
			holder.tvHousekeepingStatus.setTextColor(hilitedTxtColor);
			holder.tvGuestName.setTextColor(hilitedTxtColor);
			holder.tvAliasName.setTextColor(hilitedTxtColor);
			holder.tvReservationDate.setTextColor(hilitedTxtColor);
			holder.tvtime1.setTextColor(hilitedTxtColor);
			holder.tvtime2.setTextColor(hilitedTxtColor);
		} else {
			// Rows that are not selected get the white background and the default text colour,
			// which undoes any highlight left on a recycled row.
			view.setBackgroundColor(mActivity.getResources().getColor(R.color.white));

			int defaultTxtColor = mActivity.getResources().getColor(R.color.listViewText);
			holder.tvRoom.setTextColor(defaultTxtColor);
			holder.tvHousekeepingStatus.setTextColor(defaultTxtColor);
			holder.tvGuestName.setTextColor(defaultTxtColor);
			holder.tvAliasName.setTextColor(defaultTxtColor);
			holder.tvReservationDate.setTextColor(defaultTxtColor);
			holder.tvtime1.setTextColor(defaultTxtColor);
			holder.tvtime2.setTextColor(defaultTxtColor);
		}

		// The room number colour follows a priority chain, and only the first matching flag
		// applies: DND, service refused, interrupted, return later, priority, preregister,
		// prebook, then the dirty, turndown and pickup statuses. With no match it keeps the colour
		// from the highlight step.
		if ("true".equalsIgnoreCase(rs.getDoNotDisturb())) {
			holder.tvRoom.setTextColor(mActivity.getResources().getColor(R.color.inforRed1));
			holder.ivDND.setColorFilter(mActivity.getResources().getColor(R.color.inforRed1));
			holder.ivDND.setVisibility(View.VISIBLE);
		} else if ("+".equalsIgnoreCase(rs.getIsServiceRefused())) {
			holder.tvRoom.setTextColor(mActivity.getResources().getColor(R.color.inforCyan1));
		} else if ("I".equalsIgnoreCase(rs.getAction())) {
			holder.tvRoom.setTextColor(mActivity.getResources().getColor(R.color.inforPink1));
		} else if ("RL".equalsIgnoreCase(rs.getAction())) {
			holder.tvRoom.setTextColor(mActivity.getResources().getColor(R.color.inforYellow1));
		} else if (rs.getSendpriority() != null && !"0".equalsIgnoreCase(rs.getSendpriority())) {
			holder.tvRoom.setTextColor(mActivity.getResources().getColor(R.color.inforAzure8));
		} else if (rs.getPreregister()) {
			holder.tvRoom.setTextColor(mActivity.getResources().getColor(R.color.inforAmber8));
		} else if (rs.getPrebook()) {
			holder.tvRoom.setTextColor(mActivity.getResources().getColor(R.color.inforEmerald8));
		} else if ("DIRTY".equalsIgnoreCase(rs.getStatus())) {
			holder.tvRoom.setTextColor(mActivity.getResources().getColor(R.color.inforBrown1));
		} else if ("TRNDWN".equalsIgnoreCase(rs.getStatus())) {
			holder.tvRoom.setTextColor(mActivity.getResources().getColor(R.color.inforLightGreen1));
		} else if ("PICKUP".equalsIgnoreCase(rs.getStatus())) {
			holder.tvRoom.setTextColor(mActivity.getResources().getColor(R.color.inforPurple1));
		}

		// The DND icon is shown in the first branch above and hidden here for any
		// value other than "true".
		if (!"true".equalsIgnoreCase(rs.getDoNotDisturb())) {
			holder.ivDND.setVisibility(View.GONE);
		}

		// A priority value that is null or "0" counts as no priority. Any other value, such as
		// "2", shows the tinted priority icon.
		if (rs.getSendpriority() != null && !"0".equalsIgnoreCase(rs.getSendpriority())) {
			holder.ivPrioityClean.setColorFilter(mActivity.getResources().getColor(R.color.inforAzure8));
			holder.ivPrioityClean.setVisibility(View.VISIBLE);
		} else {
			holder.ivPrioityClean.setVisibility(View.GONE);
		}

		if ("+".equalsIgnoreCase(rs.getIsServiceRefused())) {
			holder.ivServiceRefused.setColorFilter(mActivity.getResources().getColor(R.color.inforCyan1));
			holder.ivServiceRefused.setVisibility(View.VISIBLE);
		} else {
			holder.ivServiceRefused.setVisibility(View.GONE);
		}

		// Action "I" and action "RL" each drive their own icon. Because the icons are separate, a
		// room can show icons for flags that lost out in the colour chain above.
		if ("I".equalsIgnoreCase(rs.getAction())) {
			holder.ivInterrupted.setColorFilter(mActivity.getResources().getColor(R.color.inforPink1));
			holder.ivInterrupted.setVisibility(View.VISIBLE);
		} else {
			holder.ivInterrupted.setVisibility(View.GONE);
		}

		if ("RL".equalsIgnoreCase(rs.getAction())) {
			holder.ivReturnLater.setColorFilter(mActivity.getResources().getColor(R.color.inforYellow1));
			holder.ivReturnLater.setVisibility(View.VISIBLE);
		} else {
			holder.ivReturnLater.setVisibility(View.GONE);
		}

		if ("DIRTY".equalsIgnoreCase(rs.getStatus())) {
			holder.ivDirty.setColorFilter(mActivity.getResources().getColor(R.color.inforBrown1));
			holder.ivDirty.setVisibility(View.VISIBLE);
		} else {
			holder.ivDirty.setVisibility(View.GONE);
		}

		if ("TRNDWN".equalsIgnoreCase(rs.getStatus())) {
			holder.ivTurndown.setColorFilter(mActivity.getResources().getColor(R.color.inforLightGreen1));
			holder.ivTurndown.setVisibility(View.VISIBLE);
		} else {
			holder.ivTurndown.setVisibility(View.GONE);
		}

		if ("PICKUP".equalsIgnoreCase(rs.getStatus())) {
			holder.ivPickup.setColorFilter(mActivity.getResources().getColor(R.color.inforPurple1));
			holder.ivPickup.setVisibility(View.VISIBLE);
		} else {
			holder.ivPickup.setVisibility(View.GONE);
		}

		// The service type icon is shown only when HSKPAPPSHOWSERVICETYPE contains SERVICETYPEICON

		if (serviceType != null && !serviceType.isEmpty() && !serviceType.equals("null")) {
			if (GenericUtility.enableFeature(Utility.getSession().getServerBuildVersion(),
					"3.8.5.1")) {
				if (getServiceTypeConfigurationFor("SERVICETYPEICON", serviceType)) {

					// Descriptions are matched ignoring case. Any other description still shows
					// the icon, using the none drawable.
					if ("Check-In".equalsIgnoreCase(rs.getServiceTypeDesc())) {
						holder.ivServiceType.clearColorFilter();
						holder.ivServiceType.setImageResource(R.drawable.checkinnew);
					} else if ("Check-Out".equalsIgnoreCase(rs.getServiceTypeDesc())) {
						holder.ivServiceType.clearColorFilter();
						holder.ivServiceType.setImageResource(R.drawable.checkoutnew);
					} else if ("Full".equalsIgnoreCase(rs.getServiceTypeDesc())) {
						// Only the Full, Light and Touch Up icons are tinted. The check-in and
						// check-out drawables have their filter cleared.
						holder.ivServiceType.setColorFilter(mActivity.getResources().getColor(R.color.inforBlue7));
						holder.ivServiceType.setImageResource(R.drawable.full);
					} else if ("Light".equalsIgnoreCase(rs.getServiceTypeDesc())) {
						holder.ivServiceType.setColorFilter(mActivity.getResources().getColor(R.color.inforBlue7));
						holder.ivServiceType.setImageResource(R.drawable.servicelight);
					} else if ("Touch Up".equalsIgnoreCase(rs.getServiceTypeDesc())) {
						holder.ivServiceType.setColorFilter(mActivity.getResources().getColor(R.color.inforBlue7));
						holder.ivServiceType.setImageResource(R.drawable.touchup);
					} else {
						holder.ivServiceType.setImageResource(R.drawable.none);
					}
					holder.ivServiceType.setVisibility(View.VISIBLE);
				} else {
					holder.ivServiceType.setVisibility(View.GONE);
				}
			} else {
				holder.ivServiceType.setVisibility(View.GONE);
			}
		} else {
			holder.ivServiceType.setVisibility(View.GONE);
		}
		// Choose the drawable based on selection state
		if (position == lastSelectedPosition) {
			view.setBackgroundResource(R.drawable.item_border_selected);
		} else {
			view.setBackgroundResource(R.drawable.item_border_default);
		}

		return view;
	}

	/**
	 * Holds the child views found once at inflation. The row view carries it as its tag and
	 * getView reads it back on every bind.
	 */
	protected static class ViewHolder {

		protected TextView tvGuestName;

		protected TextView tvRoom;
		protected TextView tvHousekeepingStatus;
		protected TextView tvReservationDate;
		protected TextView tvtime1;
		protected TextView tvtime2;
		protected ImageView ivDND;
		protected ImageView ivPrioityClean;
		protected ImageView ivServiceRefused;
		protected ImageView ivInterrupted;
		protected ImageView ivReturnLater;
		protected ImageView ivPickup;
		protected ImageView ivVip;
		protected ImageView ivRewards;
		protected ImageView ivShare;
		protected ImageView ivLoyalty;
		protected ImageView ivRoomMove;
		protected TextView tvNRG;
		protected TextView tvAliasName;
		protected ImageView ivDirty;
		protected ImageView ivTurndown;
		protected ImageView ivServiceType;
	}

	/**
	 * -1 matches no position, since positions start at 0, so no row has the selected border until
	 * setLastSelectedPosition is called.
	 */
	private int lastSelectedPosition = -1;

	/**
	 * notifyDataSetChanged makes the list rebind its visible rows, so the old row loses the
	 * selected border and the new one gains it in a single pass.
	 */
	public void setLastSelectedPosition(int position) {
		lastSelectedPosition = position;
		notifyDataSetChanged();

	}

	/**
	 * Checks whether the pipe-separated HSKPAPPSHOWSERVICETYPE value contains the given type.
	 *
	 * @param type        the configuration entry to look for
	 * @param serviceType the HSKPAPPSHOWSERVICETYPE value
	 * @return true if the entry is present
	 */
	public boolean getServiceTypeConfigurationFor(String type, String serviceType) {

		// The value is split on the literal "|" and compared entry by entry, so a match needs an
		// exact whole entry. "SERVICETYPE|SERVICETYPEICON" matches both types, while
		// "SERVICETYPEICON" alone does not match "SERVICETYPE". A null or empty value returns
		// false.
		if (serviceType != null && !serviceType.isEmpty()) {
			String[] configurationType = serviceType.split("\\|");
			if (configurationType != null && configurationType.length > 0) {
				List<String> elements = Arrays.asList(configurationType);
				if (elements.contains(type)) {
					return true;
				}
			} else {
				if (serviceType.equals(type)) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public int getCount() {
		// The count comes from mList, the list getView reads by position, so every position the
		// list view asks for is within bounds.
		return mList.size();
	}
}
