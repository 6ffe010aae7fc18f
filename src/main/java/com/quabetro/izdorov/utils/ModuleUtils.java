/*
 * Maps module uids to their display strings, icons and default tab order, builds the fragment for
 * a module, and decides which modules appear as tabs. A static initializer fills seven uid-keyed
 * maps once, when the class is first used. It reads the day-view flag and the integer order values
 * from the application's resources, so the application instance must already exist by then. The
 * lookup getters read those maps, and the list helpers search either the runtime model's module
 * list or a list the caller passes. getModuleSetForView combines isVisible, which checks
 * availability through isAvailable, with moduleOrderComparator, which sorts by the default-order
 * map.
 */
package com.quabetro.izdorov.utils;

import android.content.res.Resources;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.app.HPApplication;
import com.quabetro.izdorov.app.HPRuntimeModel;
import com.quabetro.izdorov.constant.Constants;
import com.quabetro.izdorov.fragment.tab.MActionFragment;
import com.quabetro.izdorov.fragment.tab.MAllProgramsFragment;
import com.quabetro.izdorov.fragment.tab.MBaseFragment;
import com.quabetro.izdorov.fragment.tab.MChangesFragment;
import com.quabetro.izdorov.fragment.tab.MCorrelationFragment;
import com.quabetro.izdorov.fragment.tab.MFeedbackFragment;
import com.quabetro.izdorov.fragment.tab.MHealthCardFragment;
import com.quabetro.izdorov.fragment.tab.MLabTestsFragment;
import com.quabetro.izdorov.fragment.tab.MMedicamentCalendarFragment;
import com.quabetro.izdorov.fragment.tab.MMedicationFragment;
import com.quabetro.izdorov.fragment.tab.MMessagesFragment;
import com.quabetro.izdorov.fragment.tab.MMoreFragment;
import com.quabetro.izdorov.fragment.tab.MNutritionFragment;
import com.quabetro.izdorov.fragment.tab.MOtherTestsFragment;
import com.quabetro.izdorov.fragment.tab.MProfileFragment;
import com.quabetro.izdorov.fragment.tab.MRecommendationFragment;
import com.quabetro.izdorov.fragment.tab.MReminderFragment;
import com.quabetro.izdorov.fragment.tab.MSelfMCalendarFragment;
import com.quabetro.izdorov.fragment.tab.MSelfMFragment;
import com.quabetro.izdorov.fragment.tab.MSensorsFragment;
import com.quabetro.izdorov.fragment.tab.MSessionLogFragment;
import com.quabetro.izdorov.fragment.tab.MSettingsFragment;
import com.quabetro.izdorov.fragment.tab.MSyncFragment;
import com.quabetro.izdorov.fragment.tab.MWeatherFragment;
import com.quabetro.izdorov.model.entity.ext.ModuleE;

import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class ModuleUtils {
    /**
     * Kept after the static initializer, which uses it to read the day-view flag and every
     * default-order value.
     */
    private static Resources res;
    /**
     * Read from a boolean resource, it picks the name strings for the medicament calendar and
     * medications modules: module_1 and module_3 when true, module_month and module_day when
     * false.
     */
    private static boolean isDayViewAndCalendarAsOneTab;

    /**
     * Each map is keyed by module uid and holds a resource id; all are filled once in the static
     * block and only read afterwards. The name and default-order maps cover the same uids, the
     * three image maps lack some of them, and the sub-name and sync-image maps hold only a few.
     */
    private static Map<Long, Integer> MODULE_NAME_RESOURCES;
    /**
     * Only the lab tests and other tests uids have a sub-name string.
     */
    private static Map<Long, Integer> MODULE_SUB_NAME_RESOURCES;
    private static Map<Long, Integer> MODULE_NAME_IMAGES;
    private static Map<Long, Integer> MODULE_INACTIVE_NAME_IMAGES;
    private static Map<Long, Integer> MODULE_ACTIVE_NAME_IMAGES;
    /**
     * Values come from integer resources rather than literals, so resource qualifiers can change
     * the tab order; moduleOrderComparator sorts by these.
     */
    private static Map<Long, Integer> MODULE_DEFAULT_ORDER;
    /**
     * Only seven modules have a sync icon; other uids have no entry here.
     */
    private static Map<Long, Integer> MODULE_NAME_SYNC_IMAGES;

    static {
        // Runs at class load, so the first use of any member needs HPApplication.getInstance() to
        // already return the application.
        res = HPApplication.getInstance().getResources();
        isDayViewAndCalendarAsOneTab = res.getBoolean(R.bool.isDayViewAndCalendarAsOneTab);

        MODULE_NAME_RESOURCES = new HashMap<Long, Integer>();
        // The medications entry below follows the same flag, so both names switch together.
        MODULE_NAME_RESOURCES.put(Constants.MODULE_MEDICAMENT_CALENDAR, isDayViewAndCalendarAsOneTab ? R.string.module_1 : R.string.module_month);
        // Shares string module_5 with the self-measurement module.
        MODULE_NAME_RESOURCES.put(Constants.MODULE_SELFM_CALENDAR, R.string.module_5);
        MODULE_NAME_RESOURCES.put(Constants.MODULE_ACTIONS, R.string.module_2);
        MODULE_NAME_RESOURCES.put(Constants.MODULE_MEDICATIONS, isDayViewAndCalendarAsOneTab ? R.string.module_3 : R.string.module_day);
        MODULE_NAME_RESOURCES.put(Constants.MODULE_NUTRITIONS, R.string.module_4);
        MODULE_NAME_RESOURCES.put(Constants.MODULE_SELF_MEASUREMENT, R.string.module_5);
        MODULE_NAME_RESOURCES.put(Constants.MODULE_SENSORS, R.string.module_6);
        MODULE_NAME_RESOURCES.put(Constants.MODULE_WEATHER, R.string.module_7);
        MODULE_NAME_RESOURCES.put(Constants.MODULE_LAB_TESTS, R.string.module_8);
        MODULE_NAME_RESOURCES.put(Constants.MODULE_OTHER_TESTS, R.string.module_9);
        MODULE_NAME_RESOURCES.put(Constants.MODULE_MESSAGES, R.string.module_10);
        MODULE_NAME_RESOURCES.put(Constants.MODULE_INFO, R.string.module_11);
        MODULE_NAME_RESOURCES.put(Constants.MODULE_CORRELATION, R.string.module_12);
        MODULE_NAME_RESOURCES.put(Constants.MODULE_REMINDER, R.string.module_13);
        MODULE_NAME_RESOURCES.put(Constants.MODULE_RECOMMENDATION, R.string.module_14);
        MODULE_NAME_RESOURCES.put(Constants.MODULE_MORE, R.string.module_1001);
        MODULE_NAME_RESOURCES.put(Constants.MODULE_SESSION_LOG, R.string.module_1002);

        MODULE_NAME_RESOURCES.put(Constants.MODULE_ALL_PROGRAM, R.string.module_1003);
        MODULE_NAME_RESOURCES.put(Constants.MODULE_HEALTH_CARD, R.string.module_1004);
        MODULE_NAME_RESOURCES.put(Constants.MODULE_CHANGES, R.string.module_1005);
        MODULE_NAME_RESOURCES.put(Constants.MODULE_PROFILE, R.string.module_1007);
        MODULE_NAME_RESOURCES.put(Constants.MODULE_SYNC, R.string.module_1008);
        MODULE_NAME_RESOURCES.put(Constants.MODULE_FEEDBACK, R.string.module_1009);
        MODULE_NAME_RESOURCES.put(Constants.MODULE_SETTINGS, R.string.module_9000);

        MODULE_SUB_NAME_RESOURCES = new HashMap<Long, Integer>();
        MODULE_SUB_NAME_RESOURCES.put(Constants.MODULE_LAB_TESTS, R.string.module_8_sub);
        MODULE_SUB_NAME_RESOURCES.put(Constants.MODULE_OTHER_TESTS, R.string.module_9_sub);

        // Has no entry for the actions, nutritions or info uids, so getModuleImageID must not be
        // called with them.
        MODULE_NAME_IMAGES = new HashMap<Long, Integer>();
        MODULE_NAME_IMAGES.put(Constants.MODULE_MEDICAMENT_CALENDAR, R.drawable.selector_module_calendar);
        // Uses the same selector as the self-measurement module.
        MODULE_NAME_IMAGES.put(Constants.MODULE_SELFM_CALENDAR, R.drawable.selector_module_self_measurement);
        MODULE_NAME_IMAGES.put(Constants.MODULE_MEDICATIONS, R.drawable.selector_module_medications);
        MODULE_NAME_IMAGES.put(Constants.MODULE_SELF_MEASUREMENT, R.drawable.selector_module_self_measurement);
        MODULE_NAME_IMAGES.put(Constants.MODULE_SENSORS, R.drawable.selector_module_sensors);
        MODULE_NAME_IMAGES.put(Constants.MODULE_WEATHER, R.drawable.ic_launcher);
        MODULE_NAME_IMAGES.put(Constants.MODULE_LAB_TESTS, R.drawable.selector_module_labtest);
        MODULE_NAME_IMAGES.put(Constants.MODULE_OTHER_TESTS, R.drawable.selector_modules_other_test);
        MODULE_NAME_IMAGES.put(Constants.MODULE_MESSAGES, R.drawable.selector_module_messages);
        MODULE_NAME_IMAGES.put(Constants.MODULE_CORRELATION, R.drawable.ic_launcher);
        MODULE_NAME_IMAGES.put(Constants.MODULE_REMINDER, R.drawable.ic_launcher);
        MODULE_NAME_IMAGES.put(Constants.MODULE_RECOMMENDATION, R.drawable.selector_module_recommendations);
        MODULE_NAME_IMAGES.put(Constants.MODULE_MORE, R.drawable.ic_launcher);
        MODULE_NAME_IMAGES.put(Constants.MODULE_SESSION_LOG, R.drawable.ic_launcher);

        MODULE_NAME_IMAGES.put(Constants.MODULE_ALL_PROGRAM, R.drawable.selector_module_program_for_today);
        MODULE_NAME_IMAGES.put(Constants.MODULE_HEALTH_CARD, R.drawable.selector_module_health_card);
        MODULE_NAME_IMAGES.put(Constants.MODULE_CHANGES, R.drawable.selector_module_changes);
        MODULE_NAME_IMAGES.put(Constants.MODULE_PROFILE, R.drawable.selector_module_profile);
        MODULE_NAME_IMAGES.put(Constants.MODULE_SYNC, R.drawable.selector_module_sync);
        MODULE_NAME_IMAGES.put(Constants.MODULE_FEEDBACK, R.drawable.selector_module_feedback);
        MODULE_NAME_IMAGES.put(Constants.MODULE_SETTINGS, R.drawable.ic_launcher);


        // The inactive and active maps list the same uids: every uid in the name map except info.
        MODULE_INACTIVE_NAME_IMAGES = new HashMap<Long, Integer>();
        MODULE_INACTIVE_NAME_IMAGES.put(Constants.MODULE_MEDICAMENT_CALENDAR, R.drawable.ab_ic_diary);
        MODULE_INACTIVE_NAME_IMAGES.put(Constants.MODULE_SELFM_CALENDAR, R.drawable.ab_ic_self_m);
        MODULE_INACTIVE_NAME_IMAGES.put(Constants.MODULE_ACTIONS, R.drawable.ab_ic_actions);
        MODULE_INACTIVE_NAME_IMAGES.put(Constants.MODULE_MEDICATIONS, R.drawable.ab_ic_day);
        MODULE_INACTIVE_NAME_IMAGES.put(Constants.MODULE_NUTRITIONS, R.drawable.ab_ic_nutritions);
        MODULE_INACTIVE_NAME_IMAGES.put(Constants.MODULE_SELF_MEASUREMENT, R.drawable.ab_ic_self_measurements);
        MODULE_INACTIVE_NAME_IMAGES.put(Constants.MODULE_SENSORS, R.drawable.ab_ic_sensor);
        MODULE_INACTIVE_NAME_IMAGES.put(Constants.MODULE_WEATHER, R.drawable.ab_ic_correlation);
        MODULE_INACTIVE_NAME_IMAGES.put(Constants.MODULE_LAB_TESTS, R.drawable.ab_ic_lab_testrs);
        MODULE_INACTIVE_NAME_IMAGES.put(Constants.MODULE_OTHER_TESTS, R.drawable.ab_ic_other_test);
        MODULE_INACTIVE_NAME_IMAGES.put(Constants.MODULE_MESSAGES, R.drawable.ab_ic_mail);
        MODULE_INACTIVE_NAME_IMAGES.put(Constants.MODULE_CORRELATION, R.drawable.ab_ic_correlation);
        MODULE_INACTIVE_NAME_IMAGES.put(Constants.MODULE_REMINDER, R.drawable.ic_launcher);
        MODULE_INACTIVE_NAME_IMAGES.put(Constants.MODULE_RECOMMENDATION, R.drawable.ab_ic_recommendations);
        MODULE_INACTIVE_NAME_IMAGES.put(Constants.MODULE_MORE, R.drawable.ab_ic_more);
        MODULE_INACTIVE_NAME_IMAGES.put(Constants.MODULE_SESSION_LOG, R.drawable.ic_launcher);

        MODULE_INACTIVE_NAME_IMAGES.put(Constants.MODULE_ALL_PROGRAM, R.drawable.ab_ic_today);
        MODULE_INACTIVE_NAME_IMAGES.put(Constants.MODULE_HEALTH_CARD, R.drawable.ab_ic_health_card);
        MODULE_INACTIVE_NAME_IMAGES.put(Constants.MODULE_CHANGES, R.drawable.ab_ic_changes);
        MODULE_INACTIVE_NAME_IMAGES.put(Constants.MODULE_PROFILE, R.drawable.ab_ic_profile);
        MODULE_INACTIVE_NAME_IMAGES.put(Constants.MODULE_SYNC, R.drawable.ab_ic_sync);
        MODULE_INACTIVE_NAME_IMAGES.put(Constants.MODULE_FEEDBACK, R.drawable.ab_ic_feedback);
        MODULE_INACTIVE_NAME_IMAGES.put(Constants.MODULE_SETTINGS, R.drawable.ab_ic_settings);

        MODULE_ACTIVE_NAME_IMAGES = new HashMap<Long, Integer>();
        MODULE_ACTIVE_NAME_IMAGES.put(Constants.MODULE_MEDICAMENT_CALENDAR, R.drawable.ab_ic_diary_active);
        MODULE_ACTIVE_NAME_IMAGES.put(Constants.MODULE_SELFM_CALENDAR, R.drawable.ab_ic_self_m_active);
        MODULE_ACTIVE_NAME_IMAGES.put(Constants.MODULE_ACTIONS, R.drawable.ab_ic_actions_active);
        MODULE_ACTIVE_NAME_IMAGES.put(Constants.MODULE_MEDICATIONS, R.drawable.ab_ic_day_active);
        MODULE_ACTIVE_NAME_IMAGES.put(Constants.MODULE_NUTRITIONS, R.drawable.ab_ic_nutritions_active);
        MODULE_ACTIVE_NAME_IMAGES.put(Constants.MODULE_SELF_MEASUREMENT, R.drawable.ab_ic_self_measurements_active);
        MODULE_ACTIVE_NAME_IMAGES.put(Constants.MODULE_SENSORS, R.drawable.ab_ic_sensor_active);
        MODULE_ACTIVE_NAME_IMAGES.put(Constants.MODULE_WEATHER, R.drawable.ab_ic_correlation_active);
        MODULE_ACTIVE_NAME_IMAGES.put(Constants.MODULE_LAB_TESTS, R.drawable.ab_ic_lab_tests);
        MODULE_ACTIVE_NAME_IMAGES.put(Constants.MODULE_OTHER_TESTS, R.drawable.ab_ic_other_test_active);
        MODULE_ACTIVE_NAME_IMAGES.put(Constants.MODULE_MESSAGES, R.drawable.ab_ic_mail_active);
        MODULE_ACTIVE_NAME_IMAGES.put(Constants.MODULE_CORRELATION, R.drawable.ab_ic_correlation_active);
        MODULE_ACTIVE_NAME_IMAGES.put(Constants.MODULE_REMINDER, R.drawable.ic_launcher);
        MODULE_ACTIVE_NAME_IMAGES.put(Constants.MODULE_RECOMMENDATION, R.drawable.ab_ic_recommendations_active);
        MODULE_ACTIVE_NAME_IMAGES.put(Constants.MODULE_MORE, R.drawable.ab_ic_more_active);
        MODULE_ACTIVE_NAME_IMAGES.put(Constants.MODULE_SESSION_LOG, R.drawable.ic_launcher);

        MODULE_ACTIVE_NAME_IMAGES.put(Constants.MODULE_ALL_PROGRAM, R.drawable.ab_ic_today_active);
        MODULE_ACTIVE_NAME_IMAGES.put(Constants.MODULE_HEALTH_CARD, R.drawable.ab_ic_health_card_active);
        MODULE_ACTIVE_NAME_IMAGES.put(Constants.MODULE_CHANGES, R.drawable.ab_ic_changes_active);
        MODULE_ACTIVE_NAME_IMAGES.put(Constants.MODULE_PROFILE, R.drawable.ab_ic_profile_active);
        MODULE_ACTIVE_NAME_IMAGES.put(Constants.MODULE_SYNC, R.drawable.ab_ic_sync_active);
        MODULE_ACTIVE_NAME_IMAGES.put(Constants.MODULE_FEEDBACK, R.drawable.ab_ic_feedback_active);
        MODULE_ACTIVE_NAME_IMAGES.put(Constants.MODULE_SETTINGS, R.drawable.ab_ic_settings_active);

        // Every uid in the name map gets an order here, including info.
        MODULE_DEFAULT_ORDER = new HashMap<Long, Integer>();
        MODULE_DEFAULT_ORDER.put(Constants.MODULE_FEEDBACK, res.getInteger(R.integer.MODULE_FEEDBACK));
        MODULE_DEFAULT_ORDER.put(Constants.MODULE_MEDICAMENT_CALENDAR, res.getInteger(R.integer.MODULE_MEDICAMENT_CALENDAR));
        MODULE_DEFAULT_ORDER.put(Constants.MODULE_SELFM_CALENDAR, res.getInteger(R.integer.MODULE_SELFM_CALENDAR));
        MODULE_DEFAULT_ORDER.put(Constants.MODULE_ACTIONS, res.getInteger(R.integer.MODULE_ACTIONS));
        MODULE_DEFAULT_ORDER.put(Constants.MODULE_MEDICATIONS, res.getInteger(R.integer.MODULE_MEDICATIONS));
        MODULE_DEFAULT_ORDER.put(Constants.MODULE_NUTRITIONS, res.getInteger(R.integer.MODULE_NUTRITIONS));
        MODULE_DEFAULT_ORDER.put(Constants.MODULE_SELF_MEASUREMENT, res.getInteger(R.integer.MODULE_SELF_MEASUREMENT));
        MODULE_DEFAULT_ORDER.put(Constants.MODULE_SENSORS, res.getInteger(R.integer.MODULE_SENSORS));
        MODULE_DEFAULT_ORDER.put(Constants.MODULE_WEATHER, res.getInteger(R.integer.MODULE_WEATHER));
        MODULE_DEFAULT_ORDER.put(Constants.MODULE_LAB_TESTS, res.getInteger(R.integer.MODULE_LAB_TESTS));
        MODULE_DEFAULT_ORDER.put(Constants.MODULE_OTHER_TESTS, res.getInteger(R.integer.MODULE_OTHER_TESTS));
        MODULE_DEFAULT_ORDER.put(Constants.MODULE_MESSAGES, res.getInteger(R.integer.MODULE_MESSAGES));
        MODULE_DEFAULT_ORDER.put(Constants.MODULE_INFO, res.getInteger(R.integer.MODULE_INFO));
        MODULE_DEFAULT_ORDER.put(Constants.MODULE_CORRELATION, res.getInteger(R.integer.MODULE_CORRELATION));
        MODULE_DEFAULT_ORDER.put(Constants.MODULE_REMINDER, res.getInteger(R.integer.MODULE_REMINDER));
        MODULE_DEFAULT_ORDER.put(Constants.MODULE_RECOMMENDATION, res.getInteger(R.integer.MODULE_RECOMMENDATION));
        MODULE_DEFAULT_ORDER.put(Constants.MODULE_MORE, res.getInteger(R.integer.MODULE_MORE));
        MODULE_DEFAULT_ORDER.put(Constants.MODULE_SESSION_LOG, res.getInteger(R.integer.MODULE_SESSION_LOG));
        MODULE_DEFAULT_ORDER.put(Constants.MODULE_ALL_PROGRAM, res.getInteger(R.integer.MODULE_ALL_PROGRAM));
        MODULE_DEFAULT_ORDER.put(Constants.MODULE_HEALTH_CARD, res.getInteger(R.integer.MODULE_HEALTH_CARD));

        MODULE_DEFAULT_ORDER.put(Constants.MODULE_CHANGES, res.getInteger(R.integer.MODULE_CHANGES));
        MODULE_DEFAULT_ORDER.put(Constants.MODULE_PROFILE, res.getInteger(R.integer.MODULE_PROFILE));
        MODULE_DEFAULT_ORDER.put(Constants.MODULE_SYNC, res.getInteger(R.integer.MODULE_SYNC));
        MODULE_DEFAULT_ORDER.put(Constants.MODULE_SETTINGS, res.getInteger(R.integer.MODULE_SETTINGS));

        MODULE_NAME_SYNC_IMAGES = new HashMap<Long, Integer>();
        MODULE_NAME_SYNC_IMAGES.put(Constants.MODULE_ACTIONS, R.drawable.ic_modules_actions);
        MODULE_NAME_SYNC_IMAGES.put(Constants.MODULE_MEDICATIONS, R.drawable.ic_modules_med);
        MODULE_NAME_SYNC_IMAGES.put(Constants.MODULE_NUTRITIONS, R.drawable.ic_modules_nutr);
        MODULE_NAME_SYNC_IMAGES.put(Constants.MODULE_SELF_MEASUREMENT, R.drawable.ic_modules_measurement);
        MODULE_NAME_SYNC_IMAGES.put(Constants.MODULE_LAB_TESTS, R.drawable.ic_modules_lab_tests);
        MODULE_NAME_SYNC_IMAGES.put(Constants.MODULE_OTHER_TESTS, R.drawable.ic_modules_other_tests);
        MODULE_NAME_SYNC_IMAGES.put(Constants.MODULE_RECOMMENDATION, R.drawable.ic_modules_recommend);
    }

    /**
     * The comparison unboxes the uid, so a null uid throws NullPointerException, and a uid below 1
     * gives -1 without touching the map. For a uid of 1 or more, the Integer from the map is
     * unboxed, so that uid must have an entry or a NullPointerException follows. The six getters
     * below follow the same pattern over their own maps.
     */
    public static int getModuleStringID(Long _moduleUId) {
        return _moduleUId >= 1 ? MODULE_NAME_RESOURCES.get(_moduleUId) : -1;
    }

    public static int getModuleImageID(Long _moduleUId) {
        return _moduleUId >= 1 ? MODULE_NAME_IMAGES.get(_moduleUId) : -1;
    }

    public static int getModuleActiveImageID(Long _moduleUId) {
        return _moduleUId >= 1 ? MODULE_ACTIVE_NAME_IMAGES.get(_moduleUId) : -1;
    }

    public static int getModuleInactiveImageID(Long _moduleUId) {
        return _moduleUId >= 1 ? MODULE_INACTIVE_NAME_IMAGES.get(_moduleUId) : -1;
    }

    public static int getModuleSyncImageID(Long _moduleUId) {
        // Only seven uids have a sync icon, so callers must keep this to those modules.
        return _moduleUId >= 1 ? MODULE_NAME_SYNC_IMAGES.get(_moduleUId) : -1;
    }

    public static int getModuleDefaultOrder(Long _moduleUId) {
        // A uid below 1 yields -1, which moduleOrderComparator then compares like any other order
        // value.
        return _moduleUId >= 1 ? MODULE_DEFAULT_ORDER.get(_moduleUId) : -1;
    }

    public static int getModuleSubName(Long _moduleUId) {
        // Only lab tests and other tests have sub-names; any other uid of 1 or more unboxes a null
        // and throws.
        return _moduleUId >= 1 ? MODULE_SUB_NAME_RESOURCES.get(_moduleUId) : -1;
    }

    /**
     * Searches the module list currently held by HPRuntimeModel; returns null if no entry has the
     * uid.
     */
    public static ModuleE getModuleFromList(long moduleUID) {
        return getModuleFromList(HPRuntimeModel.getInstance().getModules(), moduleUID);
    }

    /**
     * A linear scan that returns the first non-null module whose uid equals moduleUID, or null
     * when none does. Null entries are skipped, but a null list throws. The comparison unboxes
     * getUid(), so a module with a null uid also throws.
     */
    public static ModuleE getModuleFromList(List<ModuleE> modules, long moduleUID) {
        for (int i = 0; i < modules.size(); i++) {
            ModuleE module = modules.get(i);
            if (module != null && module.getUid() == moduleUID) {
                return module;
            }
        }
        return null;
    }

    /**
     * Runs the same search over the runtime model's list, returning the index instead of the
     * module.
     */
    public static int getModulePosFromList(long moduleUID) {
        return getModulePosFromList(HPRuntimeModel.getInstance().getModules(), moduleUID);
    }

    /**
     * Returns the index of the first matching non-null entry, or -1. For a list of null, a module
     * with uid 7 and a module with uid 3, searching for 3 returns 2.
     */
    public static int getModulePosFromList(List<ModuleE> modules, long moduleUID) {
        for (int i = 0; i < modules.size(); i++) {
            ModuleE module = modules.get(i);
            if (module != null && module.getUid() == moduleUID) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Creates a new fragment on each call, chosen by comparing the uid against each module
     * constant in turn with Long.equals. A null uid throws NullPointerException on the first
     * comparison. Uids without a branch, such as the info module, give null, so callers must
     * handle a null fragment.
     */
    public static MBaseFragment getFragmentByModule(Long moduleUid) {

        if (moduleUid.equals(Constants.MODULE_MEDICAMENT_CALENDAR)) {
            return new MMedicamentCalendarFragment();
        } else if (moduleUid.equals(Constants.MODULE_SELFM_CALENDAR)) {
            return new MSelfMCalendarFragment();
        } else if (moduleUid.equals(Constants.MODULE_ACTIONS)) {
            return new MActionFragment();
        } else if (moduleUid.equals(Constants.MODULE_MEDICATIONS)) {
            return new MMedicationFragment();
        } else if (moduleUid.equals(Constants.MODULE_NUTRITIONS)) {
            return new MNutritionFragment();
        } else if (moduleUid.equals(Constants.MODULE_SELF_MEASUREMENT)) {
            return new MSelfMFragment();
        } else if (moduleUid.equals(Constants.MODULE_SENSORS)) {
            return new MSensorsFragment();
        } else if (moduleUid.equals(Constants.MODULE_WEATHER)) {
            return new MWeatherFragment();
        } else if (moduleUid.equals(Constants.MODULE_LAB_TESTS)) {
            return new MLabTestsFragment();
        } else if (moduleUid.equals(Constants.MODULE_OTHER_TESTS)) {
            return new MOtherTestsFragment();
        } else if (moduleUid.equals(Constants.MODULE_MESSAGES)) {
            return new MMessagesFragment();
        } else if (moduleUid.equals(Constants.MODULE_CORRELATION)) {
            return new MCorrelationFragment();
        } else if (moduleUid.equals(Constants.MODULE_REMINDER)) {
            return new MReminderFragment();
        } else if (moduleUid.equals(Constants.MODULE_RECOMMENDATION)) {
            return new MRecommendationFragment();
        } else if (moduleUid.equals(Constants.MODULE_MORE)) {
            return new MMoreFragment();
        } else if (moduleUid.equals(Constants.MODULE_SESSION_LOG)) {
            return new MSessionLogFragment();
        }

        else if (moduleUid.equals(Constants.MODULE_ALL_PROGRAM)) {
            return new MAllProgramsFragment();
        } else if (moduleUid.equals(Constants.MODULE_HEALTH_CARD)) {
            return new MHealthCardFragment();
        } else if (moduleUid.equals(Constants.MODULE_CHANGES)) {
            return new MChangesFragment();
        } else if (moduleUid.equals(Constants.MODULE_PROFILE)) {
            return new MProfileFragment();
        } else if (moduleUid.equals(Constants.MODULE_SYNC)) {
            return new MSyncFragment();
        } else if (moduleUid.equals(Constants.MODULE_FEEDBACK)) {
            return new MFeedbackFragment();
        } else if (moduleUid.equals(Constants.MODULE_SETTINGS)) {
            return new MSettingsFragment();
        }

        return null;
    }

    /**
     * Builds the visible tab set from the runtime model's current module list.
     */
    public static Set<ModuleE> getModuleSetForView() {
        return getModuleSetForView(HPRuntimeModel.getInstance().getModules());
    }

    /**
     * Each list entry passes through isVisible, and the visible ones go into a TreeSet ordered by
     * moduleOrderComparator. Because that comparator never returns 0, no entry is dropped as a
     * duplicate, and an entry whose order equals an existing one is placed ahead of it. A null
     * entry in the list throws from isVisible.
     */
    public static Set<ModuleE> getModuleSetForView(List<ModuleE> modules) {
        Set<ModuleE> result = new TreeSet<ModuleE>(moduleOrderComparator);

        for (int i = 0; i < modules.size(); i++) {
            ModuleE _module = modules.get(i);

            // For each entry, isVisible rescans the list three times through isAvailable. It reads
            // HPRuntimeModel's list even when this overload was given a different list.
            if (isVisible(_module)) {
                result.add(_module);
            }
        }

        return result;
    }

    /**
     * Looks the uid up in the runtime model's list and returns that module's availability flag.
     * Any exception, such as the NullPointerException from a missing uid or a null argument, is
     * swallowed and reported as false, so false means either unavailable or not found.
     */
    public static boolean isAvailable(Long _moduleUId) {
        boolean available = false;
        try {
            available = getModuleFromList(_moduleUId.longValue()).isAvailable();
        } catch (Exception e) {
        }

        return available;
    }

    /**
     * Decides whether a module gets its own tab. The two calendar modules and weather never do,
     * nor do correlation, reminder, more and session log. Lab tests and other tests are visible
     * only while the availability count is at most 1, the health card only when it is above 1, and
     * every other module is visible. The module's own availability is never checked here, only
     * that of uids 5, 8 and 9.
     */
    public static boolean isVisible(ModuleE _module) {
        boolean visible = false;

        // Lab tests and other tests get their own tabs unless more than one of these
        // modules is available, in which case they are grouped under the health card.
        int healthCardValue = 0;

        // These count how many of uids 5, 8 and 9 are available. If both lab tests and other tests
        // are available, the count is 2, so both are hidden and the health card is shown. If only
        // one is available, the count is 1, so that module keeps its own tab and the health card
        // stays hidden. A uid missing from the runtime list counts as not available.
        if (isAvailable(5L)) healthCardValue++;
        if (isAvailable(8L)) healthCardValue++;
        if (isAvailable(9L)) healthCardValue++;

        // A null module or a null uid throws here, since getUid().equals is called directly.
        if (!_module.getUid().equals(Constants.MODULE_MEDICAMENT_CALENDAR) &&
            !_module.getUid().equals(Constants.MODULE_SELFM_CALENDAR) &&
            !_module.getUid().equals(Constants.MODULE_WEATHER)) {

            // With uids 5 and 8 available and 9 not, the count is 2, so both test modules are
            // hidden and the health card is shown. With only 9 available, the count is 1 and the
            // reverse holds.
            if (_module.getUid().equals(Constants.MODULE_LAB_TESTS) ||
                _module.getUid().equals(Constants.MODULE_OTHER_TESTS)) {
                if (healthCardValue <= 1) {
                    visible = true;
                }
            } else if (_module.getUid().equals(Constants.MODULE_CORRELATION) ||
                       _module.getUid().equals(Constants.MODULE_REMINDER) ||
                       _module.getUid().equals(Constants.MODULE_MORE) ||
                       _module.getUid().equals(Constants.MODULE_SESSION_LOG)) {
                ///do nothing
            } else if (_module.getUid().equals(Constants.MODULE_HEALTH_CARD)) {
                if (healthCardValue > 1) {
                    visible = true;
                }
            } else {
                // Any other uid gets a tab, whether or not its module is available.
                visible = true;
            }

        }
        return visible;
    }

    /**
     * Shared instances. isASC is a public mutable field, so changing it on one of these affects
     * every user of that instance.
     */
    public static ModuleComparatorByUID moduleUIDComparator = new ModuleComparatorByUID(true);
    public static ModuleComparatorByOrder moduleOrderComparator = new ModuleComparatorByOrder(true);

    /**
     * Orders modules by getModuleDefaultOrder, ascending when isASC is true.
     */
    public static class ModuleComparatorByOrder implements Comparator<ModuleE> {
        public boolean isASC = true;

        public ModuleComparatorByOrder(boolean isASC) {
            this.isASC = isASC;
        }

        @Override
        public int compare(ModuleE lhs, ModuleE rhs) {
            // Ties return -1 rather than 0, so the comparator never reports two modules as equal.
            // Orders 3 and 5 give -1, 5 and 3 give 1, and 4 and 4 give -1 in both directions. A
            // uid of 1 or more without an entry in the default-order map throws from the lookup.
            int result = ModuleUtils.getModuleDefaultOrder(lhs.getUid()) > ModuleUtils.getModuleDefaultOrder(rhs.getUid()) ? 1 : -1;
            // Negating gives descending order, and ties then return 1 instead.
            if (!isASC) result = result * -1;
            return result;
        }
    }

    /**
     * Orders modules by numeric uid, with the same never-equal tie handling.
     */
    public static class ModuleComparatorByUID implements Comparator<ModuleE> {
        public boolean isASC = true;

        public ModuleComparatorByUID(boolean isASC) {
            this.isASC = isASC;
        }

        @Override
        public int compare(ModuleE lhs, ModuleE rhs) {
            // Both uids are unboxed, so a null uid throws. Equal uids give -1 (7 against 7), while
            // 3 against 9 gives -1 and 9 against 3 gives 1.
            int result = lhs.getUid() < rhs.getUid() ? -1 : 1;
            if (!isASC) result = result * -1;
            return result;
        }
    }
}
