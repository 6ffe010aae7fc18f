/*
 * Builds the profile rows for a list of UserProfileParams. The runtime profile section id decides
 * each row's placeholder avatar, chart button, contact headers and, for groups, a block of member
 * details. Each getView call inflates a new row and stores its widgets in this adapter's fields
 * through init. The steps after it (default image, listeners, parameter rows) write to those
 * fields, so they must run after init on the same row. An adapter-wide "more" flag switches rows
 * between a compact layout and a detailed table. Avatars load from the profile images folder, with
 * missing ones passed to a download callback.
 */
package com.quabetro.izdorov.controller.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.activity.self.SelfGraphActivity;
import com.quabetro.izdorov.app.HPApplication;
import com.quabetro.izdorov.app.HPController;
import com.quabetro.izdorov.app.HPModel;
import com.quabetro.izdorov.app.HPRuntimeModel;
import com.quabetro.izdorov.component.container.SCallback;
import com.quabetro.izdorov.constant.Constants;
import com.quabetro.izdorov.model.entity.selfmeasurement.SMUserParameterE;
import com.quabetro.izdorov.model.entity.selfmeasurement.selfMeasurementLoc.SMParameterLocE;
import com.quabetro.izdorov.model.enums.GraphModuleType;
import com.quabetro.izdorov.model.enums.GraphPeriod;
import com.quabetro.izdorov.model.enums.ImageStatus;
import com.quabetro.izdorov.model.enums.ImageType;
import com.quabetro.izdorov.model.enums.ProfileType;
import com.quabetro.izdorov.model.other.ImageData;
import com.quabetro.izdorov.persistence.dao.selfmeasurement.SMUserParameterEDao;
import com.quabetro.izdorov.persistence.dao.selfmeasurement.selfMeasurementsLoc.SMParameterLocEDao;
import com.quabetro.izdorov.service.FileManagerService;
import com.quabetro.izdorov.utils.ModuleUtils;
import com.quabetro.izdorov.utils.UserProfileParams;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ProfileAdapter extends ArrayAdapter<UserProfileParams> {

	private Activity				  activity;
	/**
	 * List read by getView and getCount; after setData it can differ from the list passed to
	 * super.
	 */
	private ArrayList<UserProfileParams> items;
	/**
	 * Read only when the profile section id is 3, so setMembers must be called before such a list
	 * is drawn.
	 */
	private ArrayList<UserProfileParams> members;
	/**
	 * This and the other widget fields point at the row most recently built by getView and are
	 * replaced on every call.
	 */
	private LinearLayout				 bottomPanel;
	private LinearLayout				 buttonMore;
	private LinearLayout                 buttonChart;
	private TextView					 titleUserName;
	private TextView					 backMoreButtText;
	/**
	 * Adapter-wide mode flag, not per row: true draws the detailed table, false the compact row
	 * with title, avatar and bottom panel.
	 */
	private boolean					  isMore;
	private LinearLayout				 table;
	private ImageView					leftImage;
	private LinearLayout				 leftImageLayout;
	private ImageView					moreImage;
	/**
	 * Run with the row position when entering more mode and with -1 when leaving it.
	 */
	SCallback							moreAction;
	private SCallback					downloadImage;
	private SCallback					callAction;
	private SCallback					sendMessageAction;
	/**
	 * Indexed by the same position as items; setAvatar also updates each entry's ImageStatus.
	 */
	private List<ImageData>			  imageNames;
	/**
	 * Filled by setDefaultImage only in section 2 when a target parameter exists; read when the
	 * chart button is clicked.
	 */
	private SMUserParameterE smUserParameter = null;

	/**
	 * Reset at the start of each getView so the contact info header is added at most once per row.
	 */
	private boolean					  isContactInfo;

	public ProfileAdapter(Activity context, int textViewResourceId, ArrayList<UserProfileParams> objects,
			SCallback callback, ArrayList<ImageData> imageNames) {
		super(context, textViewResourceId, objects);
		this.activity = context;
		this.items = objects;
		this.isMore = false;
		this.moreAction = callback;
		this.imageNames = imageNames;
	}

	public void setMembers(ArrayList<UserProfileParams> groupMembers) {
		this.members = groupMembers;
	}

	/**
	 * Returning false makes the list treat rows as not selectable; the buttons and text views
	 * inside still handle their own clicks.
	 */
	@Override
	public boolean isEnabled(int position) {
		return false;
	}

	/**
	 * Finds the row's widgets and sets visibility by isMore. In more mode the title, left avatar,
	 * more image and bottom panel are hidden, so the detail table and its own header avatar carry
	 * the row. In compact mode the more button text is reset to the "more" string.
	 */
	private void init(View rowView) {
		buttonChart = (LinearLayout) rowView.findViewById(R.id.chart_button);
		buttonMore = (LinearLayout) rowView.findViewById(R.id.more_button);
		bottomPanel = (LinearLayout) rowView.findViewById(R.id.bottom_panel);
		titleUserName = (TextView) rowView.findViewById(R.id.title_username);
		backMoreButtText = (TextView) rowView.findViewById(R.id.back_more_butt_text);
		table = (LinearLayout) rowView.findViewById(R.id.user_param);
		leftImageLayout = (LinearLayout) rowView.findViewById(R.id.left_image_layout);
		leftImage = (ImageView) rowView.findViewById(R.id.user_param_image);
		moreImage = (ImageView) rowView.findViewById(R.id.more_image);

		if (isMore) {
			titleUserName.setVisibility(View.GONE);
			leftImageLayout.setVisibility(View.GONE);
			moreImage.setVisibility(View.GONE);
			bottomPanel.setVisibility(View.GONE);
		} else {
			titleUserName.setVisibility(View.VISIBLE);
			leftImageLayout.setVisibility(View.VISIBLE);
			backMoreButtText.setText(activity.getResources().getString(R.string.more));
			bottomPanel.setVisibility(View.VISIBLE);
			moreImage.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// convertView is not reused; every call inflates a fresh row, which is why init must look
		// up the widgets again each time.
		View rowView = View.inflate(activity, R.layout.section_user_profile, null);

		this.isContactInfo = false;

		// init main components to work
		init(rowView);
		// set listeners to more and chart buttons
		initListeners(rowView, position);
		// set default avatar, then the loaded one if available
		setDefaultImage(leftImage, position);
		// The placeholder is set first, so it stays when setAvatar finds no decodable file.
		setAvatar(leftImage, position);
		// check visibility panel button
		if (HPRuntimeModel.getInstance().getProfileSectionId() == 3) {
			if (items.size() - 1 == position) {
				buttonMore.setVisibility(View.VISIBLE);
			}
		}

		final UserProfileParams me = items.get(position);

		if (me != null) {
			// Index 0 holds the row title, so every parameter loop below starts at index 1.
			titleUserName.setText((String) me.getValue(0));

			table.removeAllViews();

			// In more mode a header showing the first NAME value and a second avatar goes above
			// the details; with no NAME key the header name stays empty.
			if (isMore) {
				String userName = "";
				for (int j = 1; j < me.size(); j++) {
					ProfileType key = (ProfileType) me.getKey(j);
					if (key == ProfileType.NAME) {
						userName = (String) me.getValue(j);
						break;
					}
				}
				View moreHeader = View.inflate(activity, R.layout.profile_more_header, null);
				try {
					((TextView) moreHeader.findViewById(R.id.name)).setText(userName);
					ImageView image = (ImageView) moreHeader.findViewById(R.id.image);
					setDefaultImage(image, position);
					setAvatar(image, position);

					table.addView(moreHeader);
					if (HPRuntimeModel.getInstance().getProfileSectionId() == 3) {
						((TextView) moreHeader.findViewById(R.id.personal_info)).setText(R.string.group_info);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// addUserParam skips NAME keys, so the name shows only in the title or header.
			for (int j = 1; j < me.size(); j++) {

				addUserParam(table, me, j);
			}
			try {
				// For a group, a members section follows, and each member gets a header (its
				// personal info label hidden) and its own parameter rows. Any exception while
				// building this part is printed, and the row keeps the views added before it.
				if (HPRuntimeModel.getInstance().getProfileSectionId() == 3) {
					View groupMembers = View.inflate(activity, R.layout.profile_group_members, null);
					table.addView(groupMembers);

					for (UserProfileParams groupMember : members) {
						String userName = (String) groupMember.getValue(0);
						View moreHeader = View.inflate(activity, R.layout.profile_more_header, null);
						((TextView) moreHeader.findViewById(R.id.name)).setText(userName);
						((TextView) moreHeader.findViewById(R.id.personal_info)).setVisibility(View.GONE);
						ImageView image = (ImageView) moreHeader.findViewById(R.id.image);
						setDefaultImage(image, position);
						setAvatar(image, position);

						table.addView(moreHeader);

						for (int j = 1; j < groupMember.size(); j++) {
							addUserParam(table, groupMember, j);
						}
					}

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return rowView;
	}

	/**
	 * Besides the placeholder, sets the current row's chart button. It is shown only in section 2
	 * at position 0, when a target self-measurement parameter is found and the self-measurement
	 * module is available; that parameter and its min/max are then stored, the min/max as the
	 * graph red range. Examples: section 1 gives the expert placeholder with the chart hidden;
	 * section 2 at position 3 gives the expert placeholder and leaves the chart visibility
	 * unchanged.
	 */
	private void setDefaultImage(ImageView imageView, int position) {
		switch (HPRuntimeModel.getInstance().getProfileSectionId()) {
		case 0: // client default avatar
			setDefaultClientImage(imageView);
			buttonChart.setVisibility(View.GONE);
			break;
		case 1: // expert default avatar
			setDefaultExpertImage(imageView);
			buttonChart.setVisibility(View.GONE);
			break;
		case 2:
			if (position == 0) {// client default avatar
				setDefaultClientImage(imageView);

				// chart button is shown only for a target self-measurement parameter
				buttonChart.setVisibility(View.VISIBLE);
				SMUserParameterE smLastUserParameter = null;
				try {
					// A query failure is printed and treated as no target parameter, so the chart
					// button is hidden.
					smLastUserParameter = SMUserParameterEDao.getIsTargetSMUserParameter();
				} catch (SQLException e) {
					e.printStackTrace();
				}
				if (smLastUserParameter != null
						&& ModuleUtils.isAvailable(Constants.MODULE_SELF_MEASUREMENT)) {
					this.smUserParameter = smLastUserParameter;
					SMUserParameterE.SMMinMaxValue smMinMaxValue =
					new SMUserParameterE.SMMinMaxValue(smLastUserParameter.getMinValue(), smLastUserParameter.getMaxValue());
					HPRuntimeModel.getInstance().setGraphRedRange(smMinMaxValue);
				} else {
					buttonChart.setVisibility(View.GONE);
				}
			} else { // expert default avatar
				setDefaultExpertImage(imageView);
			}
			break;
		case 3: // group default avatar
			setDefaultExpertImage(imageView);
			buttonChart.setVisibility(View.GONE);
			break;

		// Other section ids keep the layout's image and chart button state.
		default:
			break;
		}
	}

	private void setDefaultExpertImage(ImageView imageView) {
		imageView.setImageResource(R.drawable.no_expert_avatar);
	}

	private void setDefaultClientImage(ImageView imageView) {
		imageView.setImageResource(R.drawable.no_client_avatar);
	}

	/**
	 * Binds click and touch handlers to the current row's more and chart buttons; position is
	 * captured so the more callback reports the row it was built for.
	 */
	private void initListeners(View rowView, final int position) {
		buttonMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Because isMore is shared, this flip changes the mode for every row drawn
				// afterwards.
				if (isMore) {
					isMore = false;
					moreAction.run(-1);
				} else {
					isMore = true;
					moreAction.run(position);
				}
			}
		});

		buttonChart.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HPRuntimeModel modelRuntime = HPRuntimeModel.getInstance();
				// The current date becomes now, and the graph spans one calendar month back from
				// it, with a one-month period set as both current and previous.
				HPModel.getInstance().setCurrentDate(new Date());
				Calendar calendar = Calendar.getInstance();
				calendar.setTime(HPModel.getInstance().getCurrentDate());

				calendar.add(Calendar.MONTH, -1);
				modelRuntime.setGraphStartDate(calendar.getTime());
				modelRuntime.setGraphEndDate(HPModel.getInstance().getCurrentDate());

				modelRuntime.setGraphSMMinMaxValue(smUserParameter.getSmMinMaxValue());
				modelRuntime.setGraphPeriod(GraphPeriod.MONTH1);
				modelRuntime.setGraphPreviousPeriod(GraphPeriod.MONTH1);

				modelRuntime.setGraphModuleType(GraphModuleType.PROFILE);

				List<SMUserParameterE> smParameters = new ArrayList<SMUserParameterE>();
				smParameters.add(smUserParameter);
				// The unit is set only when a localized parameter exists for the current locale;
				// otherwise no unit is written here.
				try {
					SMParameterLocE locParameter =
					SMParameterLocEDao.getParameterByParentAndLocale(smUserParameter.getParameter(), HPModel
							.getInstance().getLocaleType());
					if (locParameter != null) {
						modelRuntime.setGraphUnit(locParameter.getUnit());
					}
				} catch (SQLException e) {
					e.printStackTrace();
				}

				modelRuntime.setGraphSMParameters(smParameters);
				// The same one-element list is stored both as the graph parameters and as the
				// selected self-measurement parameters.
				modelRuntime.setSelectedSelfParams(smParameters);
				// getContext is the Activity given to the constructor, which the cast below relies
				// on.
				Intent intent = new Intent(getContext(), SelfGraphActivity.class);

				((Activity) getContext()).startActivityForResult(intent, 1204);
			}
		});

		// Touches on both buttons go to HPController.onViewClick, and its return value decides
		// whether the touch event is consumed.
		buttonChart.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				return HPController.onViewClick(v, event);
			}
		});

		buttonMore.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				return HPController.onViewClick(v, event);
			}
		});
	}

	/**
	 * Sets the mode directly, without running moreAction.
	 */
	public void setMoreFalg(boolean isMore) {
		this.isMore = isMore;
	}

	public boolean getMoreFalg() {
		return isMore;
	}

	/**
	 * Replaces the list used by getView and getCount; the ArrayAdapter's own list passed to super
	 * is not changed.
	 */
	public void setData(ArrayList<UserProfileParams> data) {
		this.items = data;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	/**
	 * Decodes the file at images folder / IMAGE_PROFILE name / entry name and, on success, shows
	 * it and marks the entry UPLOAD. On failure it requests a download only if the name is
	 * non-empty, the status is NO_UPLOADED and a callback is set. The entry is marked IN_PROGRESS
	 * first, so later redraws do not ask again. An empty imageNames list skips everything and
	 * leaves the placeholder.
	 */
	private boolean setAvatar(ImageView userProfileImage, final int position) {
		boolean isSetImage = false;
		// Only emptiness is checked; a non-empty list must hold an entry for every row position.
		if (imageNames.size() != 0) {
			Bitmap bitmap = BitmapFactory.decodeFile(FileManagerService.getInstance().getAbsolutePathToImages()
					+ "/" + ImageType.IMAGE_PROFILE.getName() + "/" + imageNames.get(position).getName());

			if (bitmap != null) {
				imageNames.get(position).setImageStatus(ImageStatus.UPLOAD);
				userProfileImage.setImageBitmap(bitmap);
				isSetImage = true;
			} else {
				if (imageNames.get(position).getName() != null
						&& imageNames.get(position).getImageStatus() == ImageStatus.NO_UPLOADED
						&& imageNames.get(position).getName().length() > 0) {
					if (downloadImage != null) {
						imageNames.get(position).setImageStatus(ImageStatus.IN_PROGRESS);
						downloadImage.run(position);
					}
				}
				isSetImage = false;
			}
		}
		return isSetImage;
	}

	/**
	 * Here position is the index inside me, not the row. Each non-NAME key becomes one labelled
	 * row: the table layout in more mode, or the compact layout with its extra value_row
	 * otherwise.
	 */
	private void addUserParam(LinearLayout table, final UserProfileParams me, int position) {

		if (me.getKey(position) != ProfileType.NAME) {

			TextView title = null;
			TextView data = null;
			ImageView image = null;
			View curTableRow = null;
			View tableRow = null;
			TextView dataRow = null;

			// contact info header, used only in more mode
			View contactInfo = null;

			if (isMore) {
				tableRow = View.inflate(activity, R.layout.section_profile_item_table, null);
				contactInfo = View.inflate(activity, R.layout.section_profile_item_contact_info, null);
				curTableRow = tableRow;
				title = (TextView) tableRow.findViewById(R.id.title);
				data = (TextView) tableRow.findViewById(R.id.value);
				image = (ImageView) tableRow.findViewById(R.id.image);
			} else {
				tableRow = View.inflate(activity, R.layout.section_profile_item_row, null);
				curTableRow = tableRow;
				title = (TextView) tableRow.findViewById(R.id.title);
				data = (TextView) tableRow.findViewById(R.id.value);
				dataRow = (TextView) tableRow.findViewById(R.id.value_row);
				image = (ImageView) tableRow.findViewById(R.id.image);
			}

			// The key's getValue is a string resource id used as the label.
			title.setText(HPApplication.getInstance().getResources().getString(me.getKey(position).getValue()));
			title.setTextColor(HPApplication.getInstance().getResources().getColor(android.R.color.darker_gray));
			data.setText(me.getValue(position).toString());

			// Phone values are styled as links and pass the number to callAction on click; e-mail
			// values below do the same through sendMessageAction.
			if (me.getKey(position) == ProfileType.PHONE || me.getKey(position) == ProfileType.HOME_PHONE
					|| me.getKey(position) == ProfileType.MOBILE_PHONE) {
				data.setTextColor(HPApplication.getInstance().getResources().getColor(R.color.dark_blue));
				setCallListener(data, me.getValue(position).toString());
				image.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.ic_profile_phone));
			}
			if (me.getKey(position) == ProfileType.E_MAIL) {
				data.setTextColor(HPApplication.getInstance().getResources().getColor(R.color.dark_blue));
				setSendMessageAction(data, me.getValue(position).toString());
				image.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.ic_profile_mail));
			}

			if (me.getKey(position) == ProfileType.ADDRESS) {
				image.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.ic_profile_address));
			}
			if (me.getKey(position) == ProfileType.SKYPE) {
				image.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.ic_profile_skype));
			}
			if (me.getKey(position) == ProfileType.WEB_PAGE) {
				image.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.ic_profile_web));
			}
			if (me.getKey(position) == ProfileType.CONTACT_NAME) {
				image.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.ic_profile_man));
			}
			// GOAL gets a green title. In the compact layout its value moves to value_row beside a
			// padded title, and in both modes the normal value and icon are hidden.
			if (me.getKey(position) == ProfileType.GOAL) {
				title.setTextColor(HPApplication.getInstance().getResources().getColor(R.color.dark_green));
				if (dataRow != null) {
					dataRow.setVisibility(View.VISIBLE);
					dataRow.setText(me.getValue(position).toString());
					title.setPadding((int) HPController.convertDpToPixel(10), 0, 0, 0);
				}
				data.setVisibility(View.GONE);
				image.setVisibility(View.GONE);
			}

			// Example in more mode with keys [title, NAME, PHONE, E_MAIL, SKYPE]: NAME is skipped
			// and PHONE adds its row only, since PHONE is not in the list below. E_MAIL adds the
			// contact header and then its row, and SKYPE adds its row. Groups (section 3) never
			// get the header.
			if (isMore) {
				if (!isContactInfo && HPRuntimeModel.getInstance().getProfileSectionId() != 3) {
					if (me.getKey(position) == ProfileType.SKYPE || me.getKey(position) == ProfileType.MOBILE_PHONE
							|| me.getKey(position) == ProfileType.HOME_PHONE
							|| me.getKey(position) == ProfileType.E_MAIL || me.getKey(position) == ProfileType.ADDRESS) {
						isContactInfo = true;
						table.addView(contactInfo);
					}
				}
				table.addView(curTableRow);
			} else {
				table.addView(curTableRow);
			}
		}
	}

	/**
	 * The address is stored in HPRuntimeModel before the callback runs with null, so the callback
	 * must read it from there.
	 */
	private void setSendMessageAction(TextView data, final String emailAddress) {

		data.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HPRuntimeModel.getInstance().setEmailAddress(emailAddress);
				if (sendMessageAction != null) {
					sendMessageAction.run(null);
				}
			}
		});
	}

	/**
	 * The callback receives the number string exactly as shown in the row.
	 */
	private void setCallListener(TextView data, final String numToCall) {
		data.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (callAction != null) {
					callAction.run(numToCall);
				}
			}
		});
	}

	/**
	 * Receives the row position; with no callback set, missing avatars are never requested.
	 */
	public void setDownloadImageCallback(SCallback callback) {
		downloadImage = callback;
	}

	public void setCallAction(SCallback callAction) {
		this.callAction = callAction;
	}

	public void setSendMessageAction(SCallback sendMessageAction) {
		this.sendMessageAction = sendMessageAction;
	}
}
