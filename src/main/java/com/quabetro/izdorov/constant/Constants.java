/*
 * Holds the app-wide constant table: intent and preference keys, request, menu and module ids,
 * server status codes, sync intervals, notification ids and chart colours. Literal primitive and
 * String fields are compile-time constants that Java copies into calling classes, so reading them
 * does not initialize the class. Every other field, including the boxed Long and Integer ids, is
 * set in declaration order when the class first initializes. That initialization reads resources
 * through HPApplication and ResourceManager and parses colours, so it relies on HPApplication
 * already supplying a context and resources. Any exception there surfaces as
 * ExceptionInInitializerError and leaves the class unusable for the rest of the process.
 */
package com.quabetro.izdorov.constant;

import android.graphics.Color;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.app.HPApplication;
import com.quabetro.izdorov.controller.ResourceManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

public class Constants {

    /**
     * These String literals are compile-time constants, so callers embed the text itself. Changing
     * one only reaches classes that are recompiled, and two keys with the same text would address
     * the same entry in whatever bundle or map they index.
     */
    public static final String ACTION_ID = "actionId";
    public static final String CATEGORY_ID = "categoryId";
    public static final String SUB_CATEGORY_ID = "subCategoryId";
    public static final String IMAGE_FILE_SIZE = "image_size";
    public static final String IMAGE_PROGRESS = "progress";
    public static final String IMAGE_UPDATE_PROGRESS = "imageUpdateProgress";

    /**
     * Read once from the integer resource, widened to long, then boxed. The field is not final, so
     * any code may reassign it and every reader then sees the new count.
     */
    public static Long MAX_TAB_COUNT = (long)HPApplication.getInstance().getResources().getInteger(R.integer.maxTabCount);
    public static final String NEW_LINE = "\n";
    public static final String ARGS_DELIMITER = ",";
    public static final String MODULE = "module";
    public static final String MODULE_ID = "ModuleId";
    public static final String SUB_CAT =  "subCat";
    public static final String REPEAT_INTERVAL = "repeat";
    public static final String ALL_NUTRITIONS = "allNutritions";
    public static final String ALL_MEDICAMENT = "allMedicament";
    public static final String ALL_ACTIONS = "allActions";

    /**
     * The key text comes from string resources and is looked up once, at class initialization,
     * with the configuration active at that moment. As a static final field the value then stays
     * fixed for the process, even if the configuration later changes.
     */
    public static final String KEY_LOGIN = HPApplication.getContext().getString(R.string.key_login);
    public static final String KEY_PASSWORD = HPApplication.getContext().getString(R.string.key_password);
    public static final String KEY_USER_ID = "userID";
    public static final String KEY_USER_UID = "userUID";

    public static final String KEY_AUTOLOGIN = HPApplication.getContext().getString(R.string.key_autologin);
    public static final String KEY_AUTOLOGIN_DIALOG = HPApplication.getContext().getString(R.string.key_autologin_dialog);
    public static final String KEY_YELLOW_ZONE = HPApplication.getContext().getString(R.string.key_yellow_zone);
    public static final String KEY_CHART_POINTS_ANALISIS = HPApplication.getContext().getString(R.string.key_chart_points_analisis);
    public static final String KEY_CHART_POINTS_OTHER = HPApplication.getContext().getString(R.string.key_chart_points_other);
    public static final String KEY_CHART_POINTS_MAX_DENSITY_DPI = HPApplication.getContext().getString(R.string.key_chart_points_max_density);
    public static final String KEY_CHART_POINTS_SHADOWS = HPApplication.getContext().getString(R.string.key_chart_points_shadows);
    public static final String KEY_RECOMMENDATIONS_SORT_BY = HPApplication.getContext().getString(R.string.key_recommendations_sort_by);
    public static final String KEY_TABLES_SHOW_RANGE = HPApplication.getContext().getString(R.string.key_tables_show_range);
    public static final String KEY_EXTRA_SESSION_LOG = HPApplication.getContext().getString(R.string.key_extra_session_log);
    public static final String KEY_PUSH_NOTIFICATIONS = HPApplication.getContext().getString(R.string.key_push_notifications);
    public static final String KEY_APPLICATION_VERSION = HPApplication.getContext().getString(R.string.key_application_version);
    public static final String KEY_ACRA = HPApplication.getContext().getString(R.string.key_acra);

    /**
     * Day-time keys follow the same pattern, and each getString call runs exactly once, in
     * declaration order, while the class initializes.
     */
    public static final String KEY_DAY_TIME_MORNING = HPApplication.getContext().getString(R.string.key_day_time_morning);
    public static final String KEY_DAY_TIME_AFTERNOON =  HPApplication.getContext().getString(R.string.key_day_time_afternoon);
    public static final String KEY_DAY_TIME_EVENING = HPApplication.getContext().getString(R.string.key_day_time_evening);
    public static final String KEY_DAY_TIME_REMINDER = HPApplication.getContext().getString(R.string.key_day_time_reminder);
    public static final String KEY_DAY_TIME_REMINDER_REPEAT = HPApplication.getContext().getString(R.string.key_day_time_reminder_repeat);
    public static final String KEY_DAY_TIME_REMINDER_COUNT = HPApplication.getContext().getString(R.string.key_day_time_reminder_count);
    public static final String KEY_DAY_TIME_REMINDER_SOUND = HPApplication.getContext().getString(R.string.key_day_time_reminder_sound);
    public static final String KEY_DAY_TIME_NOTIFICATION = HPApplication.getContext().getString(R.string.key_day_time_notification);
    public static final String KEY_DAY_TIME_SETTINGS = HPApplication.getContext().getString(R.string.key_day_time_settings);
    public static final String KEY_SETTINGS_BACKGROUNDS = HPApplication.getContext().getString(R.string.key_day_time_settings);
    public static final String KEY_SETTINGS_LANGUAGE = HPApplication.getContext().getString(R.string.key_language_settings);


    public static final String KEY_TOUR =  HPApplication.getContext().getString(R.string.key_tour);
    public static final String KEY_SYSTEM_CONFIGURATION = HPApplication.getContext().getString(R.string.key_system_configuration);
    public static final String KEY_HELP_HISTORY = HPApplication.getContext().getString(R.string.key_help_history);
    public static final String KEY_HELP_QUESTION = HPApplication.getContext().getString(R.string.key_help_question);
    public static final String KEY_RESTART_MODULES = HPApplication.getContext().getString(R.string.key_restart_modules);

    /**
     * These int codes are only unique within their own group: 1100 is also MENU_LOG and 2000 is
     * also MENU_SELF_DAY_VIEW_TYPE_1. Compare a value only against the group it was taken from.
     */
    public static final int R_CODE = 1100;
    public static final int LOGIN = 2000;
    public static final int PASSWORD = 2001;
    public static final int SERVER = 2002;
    public static final int AUTOLOGIN = 2003;
    public static final int YELLOW_ZONE = 2004;

    /**
     * Callback codes run from 1 to 8 without gaps. They also overlap the section and SECTION_ITEM
     * values below, so they only carry meaning together with the callback that passes them.
     */
    public static final int FRAGMENT_ACTIVITY_CALLBACK_ADD = 1;
    public static final int FRAGMENT_ACTIVITY_CALLBACK_EDIT = 2;
    public static final int FRAGMENT_ACTIVITY_CALLBACK_DELETE = 3;
    public static final int FRAGMENT_ACTIVITY_CALLBACK_SYNC = 4;
    public static final int FRAGMENT_ACTIVITY_CALLBACK_SEND_MSG = 5;
    public static final int FRAGMENT_ACTIVITY_CALLBACK_SEND_MSG_ACTION = 6;
    public static final int FRAGMENT_ACTIVITY_CALLBACK_SAVE = 7;
    public static final int FRAGMENT_ACTIVITY_CALLBACK_SIGN_OUT = 8;

    /**
     * 500, 502 and 401 are standard HTTP statuses. The values from 903 upward lie outside the 100
     * to 599 range of standard HTTP status codes.
     */
    public static final int ERROR_HTTP_CODE_500 = 500;
    public static final int ERROR_HTTP_CODE_502 = 502;
    public static final int ERROR_HTTP_CODE_401 = 401;
    //Specific business value
    public static final int ERROR_HTTP_CODE_409 = 409;
    public static final int ERROR_HTTP_CODE_406 = 406;
    public static final int ERROR_HTTP_CODE_903 = 903;
    public static final int ERROR_HTTP_CODE_921 = 921;
    public static final int ERROR_HTTP_CODE_922 = 922;
    public static final int ERROR_HTTP_CODE_923 = 923;
    public static final int ERROR_HTTP_CODE_924 = 924;
    public static final int ERROR_HTTP_CODE_925 = 925;
    public static final int ERROR_HTTP_CODE_926 = 926;
    public static final int ERROR_HTTP_CODE_927 = 927;

    public static final int ERROR_HTTP_CODE_999 = 999;

    //used for work with measures who doesn't have yellow zone
    //try to set value that lover then minimum
    public static final float YELLOW_ZONE_DEFAULT_VALUE = -2.0f;
    /**
     * -1.0f stays distinct from the -2.0f default, so a comparison can tell the two markers apart.
     * Both are negative.
     */
    public static final float YELLOW_ZONE_EXPERT_VALUE = -1.0f;

    /**
     * Profile sections are 0-based and contiguous, from 0 to 3.
     */
    public static final int PROFILE_SECTION_CLIENT = 0;
    public static final int PROFILE_SECTION_EXPERT = 1;
    public static final int PROFILE_SECTION_CLIENT_PLUS_EXPERT = 2;
    public static final int PROFILE_SECTION_GROUP_EXPERT = 3;


    /**
     * Section ids start at 1, unlike the 0-based profile sections above.
     */
    public static final int MANUFACT_SECTION = 1;
    public static final int UNIT_SECTION = 2;
    public static final int CATEGORY_SECTION = 3;
    public static final int SUBCATEGORY_SECTION = 4;
    public static final int DAY_TIME_SECTION = 5;

    public static final int SECTION_ITEM_ACTIONS = 1;
    public static final int SECTION_ITEM_MEDICATIONS = 2;
    public static final int SECTION_ITEM_NUTRITIONS = 3;
    public static final int SECTION_ITEM_RECOMMENDATIONS = 4;

    /**
     * Standard HTTP 2xx success statuses, kept separate from the error codes above.
     */
    public static final int HTTP_CODE_OK = 200;
    public static final int HTTP_CODE_CREATED = 201;
    public static final int HTTP_CODE_ACCEPTED = 202;

    /**
     * Not final, so any class can reassign this count at run time.
     */
    public static long SYNC_REPEAT_FAILED_JOBS_COUNT = 3; // App sync last failed jobs in start (count)
    public static final int SYNC_MESSAGES_INTERVAL = 60000; // sync messages time interval (60 sec)
    /**
     * 10 * 60 * 1000 is evaluated in int arithmetic as 600000 ms, well within int range.
     */
    public static final int SYNC_WEATHER_CORR_INTERVAL = 10 * 60 * 1000; // sync weather and correlations time interval (10 min)

    /**
     * Counted in days, unlike the millisecond intervals above.
     */
    public static final int WEATHER_CORR_UPDATE_INTERVAL_IN_DAYS = 30;

    public static final int HOUR_FOR_CHECK_PRODUCTS_IN_SHOP = 4; //Hour for start check product information in shop
    public static final int TIMER_STOP = 500;

    public static final int TITLE_BAR_HEIGHT = 100;

    /**
     * Module ids are boxed, non-final Long fields, so any class can reassign them. Values 1 to 25
     * fall inside the Long.valueOf cache of -128 to 127, so == between two boxes happens to hold
     * for them. equals() is still needed for the larger ids below.
     */
    public static Long MODULE_MEDICAMENT_CALENDAR = 1L;
    public static Long MODULE_SELFM_CALENDAR = 2L;
    public static Long MODULE_ACTIONS = 3L;
    public static Long MODULE_MEDICATIONS = 4L;
    public static Long MODULE_NUTRITIONS = 5L;
    public static Long MODULE_SELF_MEASUREMENT = 6L;
    public static Long MODULE_SENSORS = 7L;
    public static Long MODULE_WEATHER = 8L;
    public static Long MODULE_LAB_TESTS = 9L;
    public static Long MODULE_OTHER_TESTS = 10L;
    public static Long MODULE_MESSAGES = 11L;
    public static Long MODULE_INFO = 12L;
    public static Long MODULE_CORRELATION = 13L;
    public static Long MODULE_REMINDER = 14L;
    public static Long MODULE_RECOMMENDATION = 15L;
    public static Long MODULE_MORE = 16L;
    public static Long MODULE_SESSION_LOG = 17L;
    public static Long MODULE_ALL_PROGRAM = 18L;
    public static Long MODULE_HEALTH_CARD = 19L;
    public static Long MODULE_CHANGES = 20L;
    public static Long MODULE_ABOUT = 21L;
    public static Long MODULE_PROFILE = 22L;
    public static Long MODULE_SYNC = 23L;
    public static Long MODULE_FEEDBACK = 24L;
    public static Long MODULE_SETTINGS = 25L;

    /**
     * These ids are above 127 and so outside the Long cache. Two boxes holding 1011 can be
     * separate objects and must be compared with equals().
     */
    public static Long MODULE_LAB_TEST_HISTORY = 1011L; // main screen "Lab test" - left top corner is history button
    public static Long MODULE_LAB_TEST_ADD = 1012L; // main screen "Lab test" - "Add" button
    public static Long MODULE_LAB_TEST_EDIT = 1013L; // main screen "Lab test" - "Edit" button
    public static Long MODULE_OT_ADD = 1014L; // main screen "Other test" - "Add" button
    public static Long MODULE_OT_EDIT = 1015L; // main screen "Other test" - "Edit" button

    /**
     * Final but still boxed and outside the cache range. 1111 and 2222 do not collide with any
     * module id declared in this class.
     */
    public static final Long SYNC_ALL_DATA_ID = 1111L; //dummy module id for auto sync in start
    public static final Long SYNC_ALL_METADATA_ID = 2222L; //dummy module for sync metadata in start

    //dummy id for text onResume logic in clear menu
    public static final int MENU_DEFAULT = 100;
    /**
     * Menu ids use one hundreds block per screen, with the tens digit picking a variant. For
     * example, 410, 420 and 430 are the three medicament menus in the 400 block, and the MENU_ITEM
     * ids below reuse that prefix, as 401 and 402 do.
     */
    public static final int MENU_SYNC = 200;
    public static final int MENU_ACTION_TYPE_1 = 310;
    public static final int MENU_ACTION_TYPE_2 = 320;
    public static final int MENU_MEDICAMENT_TYPE_1 = 410;
    public static final int MENU_MEDICAMENT_TYPE_2 = 420;
    public static final int MENU_MEDICAMENT_TYPE_3 = 430;
    public static final int MENU_NUTRITION_TYPE_1 = 510;
    public static final int MENU_NUTRITION_TYPE_2 = 520;
    public static final int MENU_NUTRITION_TYPE_3 = 530;
    public static final int MENU_MESSAGE = 600;
    public static final int MENU_MESSAGE_SEND = 650;
    public static final int MENU_ABOUT = 700;
    public static final int MENU_CHANGES = 800;
    public static final int MENU_OTHER_TEST_TYPE_1 = 910;
    public static final int MENU_OTHER_TEST_TYPE_2 = 920;
    public static final int MENU_OTHER_TEST_TYPE_3 = 930;
    public static final int MENU_OTHER_TEST_TYPE_4 = 940;
    public static final int MENU_LAB_TEST_TYPE_1 = 1010;
    public static final int MENU_LAB_TEST_TYPE_2 = 1020;
    public static final int MENU_LOG = 1100;
    public static final int MENU_ADD = 1200;
    public static final int MENU_EDIT = 1400;
    public static final int MENU_PROFILE = 1500;
    public static final int MENU_CALENDAR_MEDICAMENT = 1800;
    public static final int MENU_SELF_CALENDAR = 1900;
    public static final int MENU_SELF_DAY_VIEW_TYPE_1 = 2000;
    public static final int MENU_SELF_DAY_VIEW_TYPE_2 = 2100;


    public static final int MENU_SIGN_OUT = 2200;

    /**
     * 20971520 = 20 × 1024 × 1024 bytes. Declared long so it compares with long file lengths
     * without a cast.
     */
    public static final long OTHER_TEST_MAX_FILE_SIZE = 20971520L;//20M

    /**
     * The name and key of a preference file. Unlike the KEY_ fields above, these are literals and
     * do not depend on resources.
     */
    public static final String PREFS_NAME = "settings";
    public static final String PREF_CHANGES_KEY = "changes";
    /**
     * LAB_CODE shares the value 1200 with MENU_ADD, and 1201 to 1204 sit in the same range. They
     * are distinct only within their own group.
     */
    public static final int LAB_CODE = 1200;
    public static final int MED_EDIT_PARAM_CODE = 1201;
    public static final int MED_PARAM_CODE = 1202;
    public static final int ACT_PARAM_CODE = 1203;
    public static final int SELF_PARAM_CODE = 1204;
    public static final int MENU_LAB_TEST_HISTORY = 1300;
    public static final int MENU_GREEN_B_SAVE = 1600;

    public static final int MENU_GREEN_B_ADD = 1700;
    /**
     * Menu-item ids are boxed Long values. From 201 upward every one lies outside the Long cache,
     * so compare them with equals(), not ==.
     */
    public static final Long MENU_ITEM_SYNC = 201L;
    public static final Long MENU_ITEM_ACTION_ADD = 301L;
    public static final Long MENU_ITEM_ACTION_DELETE = 302L;
    public static final Long MENU_ITEM_MEDICAMENT_ADD = 401L;
    public static final Long MENU_ITEM_MEDICAMENT_DELETE = 402L;
    public static final Long MENU_ITEM_NUTRITION_ADD = 501L;
    public static final Long MENU_ITEM_NUTRITION_CALORIES = 502L;
    public static final Long MENU_ITEM_NUTRITION_DELETE = 503L;
    public static final Long MENU_ITEM_NUTRITION_DELETE_MENU = 504L;
    public static final Long MENU_ITEM_MESSAGE_SYNC = 550L;
    public static final Long MENU_ITEM_MESSAGE_DELETE = 601L;
    public static final Long MENU_ITEM_MESSAGE_SEND = 602L;
    public static final Long MENU_ITEM_ABOUT_LOG = 701L;
    public static final Long MENU_ITEM_CHANGES_CLEAR = 801L;
    public static final Long MENU_ITEM_OTHER_TEST_VIEW_MODE = 901L;
    public static final Long MENU_ITEM_OTHER_TEST_PAGING_MODE = 902L;
    public static final Long MENU_ITEM_OTHER_TEST_DATE = 903L;
    public static final Long MENU_ITEM_LAB_TEST_HISTORY = 1001L;
    public static final Long MENU_ITEM_LAB_TEST_HISTOGRAM = 1002L;
    public static final Long MENU_ITEM_LAB_TEST_CHART = 1003L;
    public static final Long MENU_ITEM_LAB_TEST_DATE = 1004L;

    public static final Long MENU_ITEM_LOG_CLEAR = 1101L;

    public static  final Long MENU_ITEM_LAB_TEST_HISTORY_TYPE = 1301L;
    public static  final Long MENU_ITEM_SELF_CHANGE = 2001L;
    public static  final Long MENU_ITEM_DELETE = 2100L;
    /**
     * Background types are multiples of ten, and each slot below is the type plus 1 to 4.
     * Medicament 10 gives 11 to 14 for morning, noon, evening and night; self measurement 20 gives
     * 21 to 24. For example, 23 / 10 * 10 recovers the type 20.
     */
    public static final int BACKGROUNG_MEDICAMENT_TYPE = 10;
    public static final int BACKGROUNG_SELF_MEASUREMENT_TYPE = 20;


    public static final Long BACKGROUNG_MEDICAMENT_MORNING = 11L;
    public static final Long BACKGROUNG_MEDICAMENT_NOON = 12L;
    public static final Long BACKGROUNG_MEDICAMENT_EVENING = 13L;
    public static final Long BACKGROUNG_MEDICAMENT_NIGHT = 14L;

    public static  final Long BACKGROUNG_SELF_MEASUREMENT_MORNING = 21L;
    public static  final Long BACKGROUNG_SELF_MEASUREMENT_NOON = 22L;
    public static  final Long BACKGROUNG_SELF_MEASUREMENT_EVENING = 23L;
    public static  final Long BACKGROUNG_SELF_MEASUREMENT_NIGHT = 24L;


    /**
     * Help button ids start at 1, while the help dot types below start at 0.
     */
    public static final int HELP_BTN_CREATING_PROGRAMS = 1;
    public static final int HELP_BTN_BADGES_IN_MORE = 2;

    public static final int HELP_DOT_TYPE_TOP = 0;
    public static final int HELP_DOT_TYPE_BOTTOM = 1;


    /**
     * Keys are matched as exact strings, hyphens included, so a lookup with loc_key would not find
     * loc-key.
     */
    public static final String  PUSH_NOTIFICATION_USER_ID = "userId";
    public static final String  PUSH_NOTIFICATION_BADGE = "badge";
    public static final String  PUSH_NOTIFICATION_LOC_KEY= "loc-key";
    public static final String  PUSH_NOTIFICATION_LOC_ARGS = "loc-args";
    /**
     * These are boxed Integer values, not compile-time constants, so reading them initializes the
     * class. The two ids differ from each other.
     */
    public static final Integer PUSH_NOTIFICATION_ID = 123321;
    public static final Integer PUSH_NOTIFICATION_REMINDER_ID = 123456;

    /**
     * Seven distinct lowercase letters. As char constants they can serve directly as switch case
     * labels.
     */
    public static final char CHAR_USER            = 'u';
    public static final char CHAR_QUESTIONARIES   = 'q';
    public static final char CHAR_ACTIONS         = 'a';
    public static final char CHAR_MEDICATIONS     = 'm';
    public static final char CHAR_NUTRITIONS      = 'n';
    public static final char CHAR_DATE            = 'd';
    public static final char CHAR_RECOMMENDATIONS = 'r';

    public static final String ALARM_MANAGER_TAG = "ALARM_MANAGER";

    public static final String AUTO_LOGIN_ON_RESTART = "AUTO_LOGIN_ON_RESTART";
    public static final String AUTO_LOGIN_MEDICAMENT_NOTIFICATION = "AUTO_LOGIN_MEDICAMENT_NOTIFICATION";

    /**
     * The defaults ascend from morning to evening: 9, 14, 19.
     */
    public static final int MEDICAMENT_NOTIFICATIONS_MORNING_DEF = 9;
    public static final int MEDICAMENT_NOTIFICATIONS_AFTERNOON_DEF = 14;
    public static final int MEDICAMENT_NOTIFICATIONS_EVERNING_DEF = 19;


    //error logger
    public static final String ACRA_IS_OFLINE_MODE = "IS_OFLINE_MODE";
    public static final String ACRA_BASE_URL = "BASE_URL";
    public static final String ACRA_USER_ID = "USER_ID";

    public static final String KEY_IS_NEED_CHANGES_LOAD = "isChangesLoad";

    //Bar Chart defaults
    public static final int BAR_CHART_DEFAULT_BAR_WIDTH = 50;
    /**
     * Color.parseColor turns a #RRGGBB string into an ARGB int with full alpha. A malformed string
     * would throw IllegalArgumentException during class initialization and make every later access
     * to the class fail.
     */
    public static final int BAR_CHART_UN_EXECUTED_BAR_COLOR = Color.parseColor("#8bc7ff");
    public static final int BAR_CHART_EXECUTED_BAR_COLOR = Color.parseColor("#007bed");
    public static final int BAR_CHART_EXECUTED_BAR_COLOR_SELECT = Color.parseColor("#ffa800");

    public static final int DPI_DEFAULT_VALUE = 10;
    public static final int GRAPH_DELAY = 100;

    /**
     * Takes entries 0 and 1 of the resource array, so the array needs at least two parsable
     * numbers. A missing entry or non-numeric text throws during class initialization. The array
     * lookup also runs twice, once for each field.
     */
    public static final float DEVICES_WEIGHT_TYPE_KG = Float.parseFloat(ResourceManager.getStringArrayValue(R.array.devices_weight_values)[0]);
    public static final float DEVICES_WEIGHT_TYPE_LBS = Float.parseFloat(ResourceManager.getStringArrayValue(R.array.devices_weight_values)[1]);

    /**
     * Device type ids 1 to 5, boxed as Long and inside the cache range.
     */
    public static final Long DEVICE_TYPE_BLOOD_PRESSURE_HR_ID = 1L;
    public static final Long DEVICE_TYPE_WEIGHT_SCALE_ID = 2L;
    public static final Long DEVICE_TYPE_HEARTRATE_ID = 3L;
    public static final Long DEVICE_TYPE_BLOOD_PRESSURE_LP_ID = 4L;
    public static final Long DEVICE_TYPE_BLOOD_PRESSURE_HP_ID = 5L;

    public  static final int SETTINGS_TEXT_TYPE_ABOUT = 1;
    public  static final int SETTINGS_TEXT_TYPE_LEGAL = 2;
    public  static final int SETTINGS_TEXT_TYPE_LAB_TEST = 3;

    /**
     * A boxed Integer, like the push ids, so reading it initializes the class.
     */
    public static final Integer LOGGER_LINES_COUNT = 300;

    /**
     * Both patterns are compiled once from string resources. An invalid expression throws
     * PatternSyntaxException while the class initializes.
     */
    public static final Pattern PATTERN_TYPE_1 = Pattern.compile(HPApplication.getInstance().getResources().getString(R.string.list_pattern_type1));
    public static final Pattern PATTERN_TYPE_2 = Pattern.compile(HPApplication.getInstance().getResources().getString(R.string.list_pattern_type2));

    /**
     * Read from an integer resource, so unlike the TUTORIAL_ITEM pages below, this is not a
     * compile-time constant.
     */
    public static final int TUTORIAL_MAX_PAGES = HPApplication.getInstance().getResources().getInteger(R.integer.maxTutorialPageCount);

    /**
     * Page numbers are 1-based: the first through fifth pages are 1 to 5.
     */
    public static final Integer TUTORIAL_ITEM_FIRST_PAGE = 1;
    public static final Integer TUTORIAL_ITEM_SECOND_PAGE = 2;
    public static final Integer TUTORIAL_ITEM_THIRD_PAGE = 3;
    public static final Integer TUTORIAL_ITEM_FOURTH_PAGE = 4;
    public static final Integer TUTORIAL_ITEM_FIFTH_PAGE = 5;

    /**
     * Colours are parsed the same way as the bar chart colours and boxed as Integer so they can go
     * straight into the list below.
     */
    public static final Integer color1 = Color.parseColor("#787878");
    public static final Integer color2 = Color.parseColor("#4709c5");
    public static final Integer color3 = Color.parseColor("#0bb8a2");
    public static final Integer color4 = Color.parseColor("#5aef3d");
    public static final Integer color5 = Color.parseColor("#edc01f");
    public static final Integer color6 = Color.parseColor("#ea8aba");
    public static final Integer color7 = Color.parseColor("#cddc4a");
    public static final Integer color8 = Color.parseColor("#7b0a32");
    public static final Integer color9 = Color.parseColor("#1914e7");
    public static final Integer color10 = Color.parseColor("#431c04");
    public static final Integer color11 = Color.parseColor("#365d10");
    public static final Integer color12 = Color.parseColor("#1c1c1c");

    /**
     * Copying Arrays.asList into a new ArrayList gives a resizable list of the twelve colours, in
     * order from color1 to color12. The list is a single shared, mutable instance, so any add,
     * remove or set by one caller changes it for all callers.
     */
    public static final List<Integer> graphColors = new ArrayList<Integer>(Arrays.asList(color1, color2,
            color3, color4, color5, color6, color7,
            color8, color9, color10, color11, color12));

}
