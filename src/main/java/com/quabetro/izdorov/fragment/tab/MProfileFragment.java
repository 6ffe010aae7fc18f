/*
 * Shows the signed-in user's profile as a list of cards. The list holds the user's own client card
 * and, when stored, the card of their expert, who is either a single person or a group. Both cards
 * are read from the user's database record and deserialized. They become UserProfileParams rows in
 * m_users, with a matching list of photos in imageNames, and ProfileAdapter renders both. The
 * adapter calls back through moreAction to switch between the overview and a detail view, and
 * through downloadImage, callAction and sendMessageAction for photos, calls and email. Profile,
 * metadata and photo sync work is queued on SyncManager at low priority.
 */
package com.quabetro.izdorov.fragment.tab;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.app.HPApplication;
import com.quabetro.izdorov.app.HPModel;
import com.quabetro.izdorov.app.HPRuntimeModel;
import com.quabetro.izdorov.component.container.SCallback;
import com.quabetro.izdorov.constant.Constants;
import com.quabetro.izdorov.controller.SyncManager;
import com.quabetro.izdorov.controller.adapter.ProfileAdapter;
import com.quabetro.izdorov.model.dto.businesscard.BusinessCardClientTO;
import com.quabetro.izdorov.model.dto.businesscard.BusinessCardExpertTO;
import com.quabetro.izdorov.model.dto.expert.ExpertGroupMemberTO;
import com.quabetro.izdorov.model.entity.other.UserE;
import com.quabetro.izdorov.model.enums.CallbackEnum;
import com.quabetro.izdorov.model.enums.ExpertType;
import com.quabetro.izdorov.model.enums.ImageStatus;
import com.quabetro.izdorov.model.enums.ImageType;
import com.quabetro.izdorov.model.enums.Priority;
import com.quabetro.izdorov.model.enums.ProfileType;
import com.quabetro.izdorov.model.other.ImageData;
import com.quabetro.izdorov.persistence.dao.UserEDao;
import com.quabetro.izdorov.persistence.dao.selfmeasurement.SMUserParameterEDao;
import com.quabetro.izdorov.sync.job.post.DownloadImageJob;
import com.quabetro.izdorov.sync.job.sync.meta.SyncSelfMeasurementMeatadataJob;
import com.quabetro.izdorov.sync.job.sync.profile.SyncProfileData;
import com.quabetro.izdorov.utils.DialogUtils;
import com.quabetro.izdorov.utils.ModuleUtils;
import com.quabetro.izdorov.utils.UserProfileParams;
import com.quabetro.izdorov.utils.file.ClassUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class MProfileFragment extends MBaseFragment {


    private ListView listView;
    /**
     * Rows the adapter shows. fillList puts the client row first and the expert row second for the
     * overview, and the detail views replace them with a single header row.
     */
    private ArrayList<UserProfileParams> m_users = new ArrayList<UserProfileParams>();
    /**
     * Group member rows. Only fillExpertGroupList fills this list, and it hands the rows to the
     * adapter through setMembers.
     */
    private ArrayList<UserProfileParams> members = new ArrayList<UserProfileParams>();

    private ProfileAdapter profileAdapter;

    /**
     * Cached deserialized cards. fillList overwrites each one only when the user record holds that
     * kind of data, so otherwise the value from an earlier call stays.
     */
    private BusinessCardExpertTO expertCardData;
    private BusinessCardClientTO clientCardData;
    /**
     * Photos by position. downloadImage looks entries up by the index the adapter passes, so each
     * rebuild must add photos in the same order as its rows.
     */
    List<ImageData> imageNames = new ArrayList<ImageData>();


    /**
     * Returns null without inflating when the application reports it has been terminated. In that
     * case no header, adapter or sync job is set up.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View v = null;
        if (HPApplication.getInstance().isHasBeenTerminated()) {
            return v;
        }
        v = inflater.inflate(R.layout.fr_m_profile, container, false);

        initHeader();
        listView = (ListView) v.findViewById(R.id.list);

        // Runs before the adapter is built so the first draw already has the overview rows and
        // their photos.
        fillList();
        profileAdapter = new ProfileAdapter(getActivity(),
                R.layout.section_user_profile,
                m_users,
                moreAction, (ArrayList)imageNames);
        listView.setAdapter(profileAdapter);
        profileAdapter.notifyDataSetChanged();
        // The three callbacks are public fields that are already set by the time this line runs,
        // so the adapter receives live objects.
        profileAdapter.setDownloadImageCallback(downloadImage);
        profileAdapter.setCallAction(callAction);
        profileAdapter.setSendMessageAction(sendMessageAction);

        try {
            // The self-measurement metadata job is queued only when no target parameter is stored
            // yet. A SQLException is printed and the view is still returned.
            if (SMUserParameterEDao.getIsTargetSMUserParameter() == null) {
                SyncManager.getInstance().addJob(new SyncSelfMeasurementMeatadataJob(CallbackEnum.PROFILE), Priority.LOW);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }


        Log.d("onCreate", "size=" + m_users.size());
        return v;
    }

    @Override
    public void initHeader() {
        super.initHeader();
        // The title comes from the module string registered for MODULE_PROFILE.
        getBaseActivity().initTitle(ModuleUtils.getModuleStringID(Constants.MODULE_PROFILE));
    }

    /**
     * Rebuilds the overview: at most one client row and one expert row, each paired with one photo
     * entry. Both lists are cleared first, so repeated calls do not pile up rows.
     */
    private void fillList() {
        Log.d("fillList", "Started");
        HPRuntimeModel.getInstance().setProfileSectionId(2);
        m_users.clear();
        imageNames.clear();

        UserE clientUser = getClientData();
        if (clientUser != null && clientUser.getClientCardData() != null)
            clientCardData = getClientCardData(clientUser);
        if (clientUser != null && clientUser.getExpertCardData() != null)
        expertCardData = getExpertCardData(clientUser);

        if (clientCardData != null) {
            // The three name parts are joined with single spaces, so first "A", father "B" and
            // last "C" give "A B C".
            String name = clientCardData.getFirstName() + " " + clientCardData.getFatherName() + " " + clientCardData.getLastName();
            UserProfileParams clientParams = new UserProfileParams(name);
            // The goal row is added only when the desired change is non-empty, so a client without
            // one shows just the name.
            if (clientCardData.getDesiredChange()!= null && clientCardData.getDesiredChange().length() > 0)       clientParams.addParam(ProfileType.GOAL, clientCardData.getDesiredChange());
            m_users.add(clientParams);
            imageNames.add(new ImageData(clientCardData.getPhotoFile()));
        }

        if (expertCardData != null) {
            String name;
            // The expert type string is compared to SINGLE without regard to case. A single expert
            // is titled by full name and anything else by group name, and both branches add the
            // same card photo.
            if (expertCardData.getExpertType().equalsIgnoreCase(ExpertType.SINGLE.toString()))  {
                name = expertCardData.getFirstName() + " " + expertCardData.getFatherName() + " " + expertCardData.getLastName();
                imageNames.add(new ImageData(expertCardData.getPhotoFile()));
            } else {
                name = expertCardData.getGroupName();
                imageNames.add(new ImageData(expertCardData.getPhotoFile()));
            }
            UserProfileParams ExpertParams = new UserProfileParams(name);

            // The overview shows only Skype, mobile phone and email for the expert, each one only
            // when non-empty. The other fields appear in the detail views.
            if (expertCardData.getSkypeName() != null && expertCardData.getSkypeName().length() > 0) ExpertParams.addParam(ProfileType.SKYPE, expertCardData.getSkypeName());
            if (expertCardData.getMobilePhone() != null && expertCardData.getMobilePhone().length() > 0) ExpertParams.addParam(ProfileType.MOBILE_PHONE, expertCardData.getMobilePhone());
            if (expertCardData.getEmail() != null && expertCardData.getEmail().length() > 0) ExpertParams.addParam(ProfileType.E_MAIL, expertCardData.getEmail());
            m_users.add(ExpertParams);
        }
        Log.d("fillList", "Finished");

    }

    /**
     * Builds the group view. initGroupExpertInfo resets m_users and imageNames to the group header
     * row and the group photo, then each member is appended. A member's photo is added even when
     * the member has no full name and so gets no row, so from index 1 imageNames follows the raw
     * member list, not the members list.
     */
    private void fillExpertGroupList(ArrayList<UserProfileParams> g_users) {
        HPRuntimeModel.getInstance().setProfileSectionId(3);
        members.clear();

        if (expertCardData != null) {
            initGroupExpertInfo(expertCardData);
            List<ExpertGroupMemberTO>  groupMembers = expertCardData.getGroupMemberList();
            if (groupMembers != null) {
                for (ExpertGroupMemberTO item : groupMembers) {
                    imageNames.add(new ImageData(item.getPhotoFile()));
                    if (item.getFullName() != null && item.getFullName().length() > 0) {
                        UserProfileParams expertGroupParams = new UserProfileParams(item.getFullName());
                        if (item.getBriefInfo() != null && item.getBriefInfo().length() > 0)
                            expertGroupParams.addParam(ProfileType.BRIEF_INFO, item.getBriefInfo());
                        members.add(expertGroupParams);
                    }
                }
            }
            // The adapter gets the member rows only when an expert card exists.
            profileAdapter.setMembers(members);
        }
        Log.d("fillList", "Finished");
    }

    /**
     * Detail view for the expert, chosen by any moreAction flag other than -1 or 0. Groups take
     * the member-list path and a single expert takes the one-row path. The adapter is notified
     * only when an expert card is cached.
     */
    private void initExpertInfo() {
        m_users.clear();

        if (expertCardData != null) {
            if (!expertCardData.getExpertType().equalsIgnoreCase(ExpertType.SINGLE.toString())) {
                initGroupExpertInfo(expertCardData);
                fillExpertGroupList(m_users);
            } else {
                initExpertInfo(expertCardData);
            }
            profileAdapter.notifyDataSetChanged();
        }
    }


    /**
     * Looks the user up by the internal id held in HPModel. On a SQLException it prints the trace
     * and returns null, which fillList treats the same as having no user.
     */
    private UserE getClientData() {
        UserE record = null;
        try {
            record = UserEDao.getUserByUserInternalId(HPModel.getInstance().getUserId());
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return record;
    }

    private BusinessCardExpertTO getExpertCardData(UserE clientUser) {
        // Deserializes the stored expert card and casts it. If the stored object is of another
        // type, the cast throws ClassCastException.
        BusinessCardExpertTO record = (BusinessCardExpertTO) ClassUtils.deserialize(clientUser.getExpertCardData());
        return record;
    }

    private BusinessCardClientTO getClientCardData(UserE clientUser) {
        BusinessCardClientTO record = (BusinessCardClientTO) ClassUtils.deserialize(clientUser.getClientCardData());
        return record;
    }


    @Override
    public void refreshData() {
        // Clears the adapter's more flag so it leaves any detail view before the overview is
        // rebuilt and redrawn.
        profileAdapter.setMoreFalg(false);
        fillList();
        profileAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean checkCallback(CallbackEnum ce) {
        // Accepts only PROFILE callbacks, the same value this fragment passes to the metadata and
        // photo jobs it queues.
        return ce == CallbackEnum.PROFILE;
    }

    @Override
    public int getMenuId() {
        return 200;
    }

    private void uploadData(){
        // Queues the profile upload; syncAction calls this after the base class's own sync step.
        SyncManager.getInstance().addJob(new SyncProfileData(), Priority.LOW);
    }


    /**
     * Single-expert detail. It does not clear m_users itself and relies on initExpertInfo() having
     * done so. It does clear imageNames, so index 0 is this expert's photo.
     */
    private void initExpertInfo(BusinessCardExpertTO record) {
        UserProfileParams expertParams = new UserProfileParams("");
        imageNames.clear();
        imageNames.add(new ImageData(record.getPhotoFile()));

        HPRuntimeModel.getInstance().setProfileSectionId(1);
        String name = "";
        // The full name is built only when all three parts are non-empty. Otherwise the NAME row
        // still appears, with an empty value.
        if (record.getFirstName() != null && record.getFirstName().length() > 0 && record.getFatherName() != null && record.getFatherName().length() > 0 && record.getLastName() != null  && record.getLastName().length() > 0) {
            name = record.getFirstName() + " " + record.getFatherName() + " " + record.getLastName();
        }
        expertParams.addParam(ProfileType.NAME, name);
        // The birth date is formatted with the device's long date format for the current
        // activity's locale.
        if (record.getBirthDate() != null)  expertParams.addParam(ProfileType.BIRTH_DATE, DateFormat.getLongDateFormat(getActivity()).format(record.getBirthDate()));
        if (record.getContactPersonName() != null && record.getContactPersonName().length() > 0) expertParams.addParam(ProfileType.CONTACT_NAME, record.getContactPersonName());
        if (record.getOccupation() != null && record.getOccupation().length() > 0) expertParams.addParam(ProfileType.OCCUPATION, record.getOccupation());
        if (record.getEducation() != null && record.getEducation().length() > 0) expertParams.addParam(ProfileType.EDUCATION, record.getEducation());
        if (record.getAboutMyself() != null && record.getAboutMyself().length() > 0) expertParams.addParam(ProfileType.ABOUT_MYSELF, record.getAboutMyself());
        if (record.getSkypeName() != null && record.getSkypeName().length() > 0)  expertParams.addParam(ProfileType.SKYPE, record.getSkypeName());
        if (record.getMobilePhone() != null && record.getMobilePhone().length() > 0)  expertParams.addParam(ProfileType.MOBILE_PHONE, record.getMobilePhone());
        if (record.getHomePhone() != null && record.getHomePhone().length() > 0)  expertParams.addParam(ProfileType.HOME_PHONE, record.getHomePhone());
        if (record.getEmail() != null && record.getEmail().length() > 0)  expertParams.addParam(ProfileType.E_MAIL, record.getEmail());
        if (record.getAddress() != null && record.getAddress().length() > 0)  expertParams.addParam(ProfileType.ADDRESS, record.getAddress());
        if (record.getWebPage() != null && record.getWebPage().length() > 0)  expertParams.addParam(ProfileType.WEB_PAGE, record.getWebPage());

        m_users.add(expertParams);
    }

    /**
     * Group header for the detail view. Both lists are cleared, so after this the group photo is
     * at index 0 and the header row is the only row.
     */
    private void initGroupExpertInfo(BusinessCardExpertTO record) {

        m_users.clear();
        imageNames.clear();
        imageNames.add(new ImageData(record.getPhotoFile()));

        UserProfileParams expertGroupParams;
        // The row title falls back to "" when the group has no name. The NAME row is added only
        // when the name is non-empty.
        if (record.getGroupName()!= null) {
            expertGroupParams = new UserProfileParams(record.getGroupName());
        } else {
            expertGroupParams = new UserProfileParams("");
        }
        if (record.getGroupName() != null && record.getGroupName().length() > 0) expertGroupParams.addParam(ProfileType.NAME, record.getGroupName());
        if (record.getSkypeName() != null && record.getSkypeName().length() > 0)  expertGroupParams.addParam(ProfileType.SKYPE, record.getSkypeName());
        // Group cards reuse the personal fields under group labels: home phone as PHONE, birth
        // date as CREATION_DATE and about-myself as ABOUT_TEAM.
        if (record.getHomePhone() != null && record.getHomePhone().length() > 0)  expertGroupParams.addParam(ProfileType.PHONE, record.getHomePhone());
        if (record.getEmail() != null && record.getEmail().length() > 0)  expertGroupParams.addParam(ProfileType.E_MAIL, record.getEmail());
        if (record.getWebPage() != null && record.getWebPage().length() > 0)  expertGroupParams.addParam(ProfileType.WEB_PAGE, record.getWebPage());
        if (record.getContactPersonName() != null && record.getContactPersonName().length() > 0) expertGroupParams.addParam(ProfileType.CONTACT_NAME, record.getContactPersonName());
        if (record.getBirthDate() != null)  expertGroupParams.addParam(ProfileType.CREATION_DATE, DateFormat.getLongDateFormat(getActivity()).format(record.getBirthDate()));
        if (record.getAboutMyself() != null && record.getAboutMyself().length() > 0) expertGroupParams.addParam(ProfileType.ABOUT_TEAM, record.getAboutMyself());
        // An empty SPACE row always closes the group header row.
        expertGroupParams.addParam(ProfileType.SPACE, "");

        m_users.add(expertGroupParams);
    }


    /**
     * Client detail view. When no client card is cached, both lists stay empty and the adapter is
     * not notified.
     */
    private void initClientInfo() {
        m_users.clear();
        imageNames.clear();

        HPRuntimeModel.getInstance().setProfileSectionId(0);

        if (clientCardData != null) {
            imageNames.add(new ImageData(clientCardData.getPhotoFile()));
            UserProfileParams clientParams = new UserProfileParams("");
            String name = "";
            // As in the expert detail, the name is shown only when first, father and last names
            // are all non-empty.
            if (clientCardData.getFirstName() != null && clientCardData.getFirstName().length() > 0 && clientCardData.getFatherName() != null && clientCardData.getFatherName().length() > 0 && clientCardData.getLastName() != null  && clientCardData.getLastName().length() > 0) {
                name = clientCardData.getFirstName() + " " + clientCardData.getFatherName() + " " + clientCardData.getLastName();
            }
            clientParams.addParam(ProfileType.NAME, name);
            if (clientCardData.getBirthDate() != null)  clientParams.addParam(ProfileType.BIRTH_DATE, DateFormat.getLongDateFormat(getActivity()).format(clientCardData.getBirthDate()));
            if (clientCardData.getOccupation() != null && clientCardData.getOccupation().length() > 0) clientParams.addParam(ProfileType.OCCUPATION, clientCardData.getOccupation());
            if (clientCardData.getSkypeName() != null && clientCardData.getSkypeName().length() > 0)  clientParams.addParam(ProfileType.SKYPE, clientCardData.getSkypeName());
            if (clientCardData.getMobilePhone() != null && clientCardData.getMobilePhone().length() > 0)  clientParams.addParam(ProfileType.MOBILE_PHONE, clientCardData.getMobilePhone());
            if (clientCardData.getHomePhone() != null && clientCardData.getHomePhone().length() > 0)  clientParams.addParam(ProfileType.HOME_PHONE, clientCardData.getHomePhone());
            if (clientCardData.getEmail() != null && clientCardData.getEmail().length() > 0)  clientParams.addParam(ProfileType.E_MAIL, clientCardData.getEmail());
            if (clientCardData.getAddress() != null && clientCardData.getAddress().length() > 0)  clientParams.addParam(ProfileType.ADDRESS, clientCardData.getAddress());
            m_users.add(clientParams);
            // The adapter is given m_users again before notifying, so it renders the single client
            // row.
            profileAdapter.setData(m_users);
            profileAdapter.notifyDataSetChanged();

        }

    }

    @Override
    public void syncAction() {
        super.syncAction();
        uploadData();
    }

    @Override
    public boolean processBack() {
        boolean processed = false;
        if (profileAdapter.getMoreFalg()) {
            profileAdapter.setMoreFalg(false);
            moreAction.run(-1);
            processed = true;
        }
        return processed;
    }

    // -1 restores the overview, 0 shows client details, anything else shows expert details
    public SCallback moreAction = new SCallback() {
        @Override
        public void run(Object moreFlag) {
            // The flag must be an Integer; anything else throws ClassCastException. For -1 the
            // adapter is cleared before fillList refills the lists.
            if (((Integer) moreFlag) == -1) {
                profileAdapter.clear();
                fillList();
            } else if (((Integer) moreFlag) == 0){
                initClientInfo();
            } else {
                initExpertInfo();
            }
        }
    };


    /**
     * The argument is an index into imageNames; null is ignored.
     */
    public SCallback downloadImage = new SCallback() {
        @Override
        public void run(Object imageId) {
            if (imageId == null) return;
            // The entry is marked IN_PROGRESS before the job is queued, so the status changes as
            // soon as the download is requested.
            imageNames.get((Integer)imageId).setImageStatus(ImageStatus.IN_PROGRESS);
            // The URL is the static content base followed by "/photos/" and the stored name, so a
            // name "p1.jpg" gives the base plus "/photos/p1.jpg". The file keeps that same name
            // and is tagged as a profile image with the PROFILE callback.
            SyncManager.getInstance().addJob(new DownloadImageJob(HPModel.getInstance().getStaticContentUrl() + "/photos/" + imageNames.get((Integer)imageId).getName(), imageNames.get((Integer)imageId).getName(), ImageType.IMAGE_PROFILE, CallbackEnum.PROFILE, null), Priority.LOW);
        }
    };

    /**
     * Asks before dialing: a yes/no dialog titled with the call string shows the number. Only
     * "yes" starts ACTION_CALL with a tel: URI built from the argument's toString. "No" has no
     * action.
     */
    public SCallback callAction = new SCallback() {
        @Override
        public void run(Object phoneNumber) {
            // A null number returns before any dialog or URI is built.
            if (phoneNumber == null) return;
            final Uri phoneCall = Uri.parse("tel:" + phoneNumber.toString());
            String title = HPApplication.getInstance().getResources().getString(R.string.call);
            DialogUtils.createYesNoDialog(getBaseActivity(), title, phoneNumber.toString(), new Runnable() {
                @Override
                public void run() {
                    Intent caller = new Intent(Intent.ACTION_CALL, phoneCall);
                    startActivity(caller);
                }
            }, null);
        }
    };


    /**
     * The argument is ignored. An email composer opens, addressed to the email address held in
     * HPRuntimeModel.
     */
    public SCallback sendMessageAction = new SCallback() {
        @Override
        public void run(Object phoneNumber) {

            Intent intent = new Intent(Intent.ACTION_SENDTO); // it's not ACTION_SEND
            intent.setType("text/plain");
            intent.setData(Uri.parse("mailto:" +  HPRuntimeModel.getInstance().getEmailAddress()));
            // FLAG_ACTIVITY_NEW_TASK starts the mail app in its own task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    };




}
