/*
 * Turns a numeric view type id into an ordered list of menu entries, each pairing an icon resource
 * with a title resource. A static table, built once at class load, maps Constants menu item keys
 * to MenuItemData. getMenuData chooses a builder method by id, and each builder makes a new
 * LinkedList and fills it from that table. Because the lists are new on every call, a caller may
 * change one without touching another. The MenuItemData objects inside them, however, are the same
 * shared instances on every call.
 */
package com.quabetro.izdorov.utils;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.model.other.MenuItemData;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import static com.quabetro.izdorov.constant.Constants.*;

public class MenuUtils {

    /**
     * The table is keyed by Long, so the constants are boxed on each put and get. A key with no
     * entry would make get return null and add a null element to a list. Every key the builders
     * read is put in the static block below.
     */
    private static Map<Long, MenuItemData> MENU_RESOURCES = new HashMap<Long, MenuItemData>();
    static {
        // The action entries, add and delete, are read by the 310 and 320 menus.
        MENU_RESOURCES.put(MENU_ITEM_ACTION_ADD, new MenuItemData(R.drawable.ic_add_act, R.string.menu_action_add));
        MENU_RESOURCES.put(MENU_ITEM_ACTION_DELETE, new MenuItemData(R.drawable.ic_delete, R.string.menu_action_delete));

        MENU_RESOURCES.put(MENU_ITEM_MEDICAMENT_ADD, new MenuItemData(R.drawable.ic_add_med, R.string.menu_medicament_add));
        MENU_RESOURCES.put(MENU_ITEM_MEDICAMENT_DELETE, new MenuItemData(R.drawable.ic_delete, R.string.menu_medicament_delete));

        MENU_RESOURCES.put(MENU_ITEM_NUTRITION_ADD, new MenuItemData(R.drawable.ic_add_nutr, R.string.menu_nutrition_add));
        MENU_RESOURCES.put(MENU_ITEM_NUTRITION_CALORIES, new MenuItemData(R.drawable.ic_calories, R.string.menu_nutrition_calories));
        MENU_RESOURCES.put(MENU_ITEM_NUTRITION_DELETE, new MenuItemData(R.drawable.ic_delete, R.string.menu_nutrition_delete));
        MENU_RESOURCES.put(MENU_ITEM_NUTRITION_DELETE_MENU, new MenuItemData(R.drawable.ic_delete_menu, R.string.menu_nutrition_delete_menu));

        MENU_RESOURCES.put(MENU_ITEM_MESSAGE_SEND, new MenuItemData(R.drawable.ic_add_new_msg, R.string.menu_message_send));
        MENU_RESOURCES.put(MENU_ITEM_MESSAGE_SYNC, new MenuItemData(R.drawable.ic_sync_update, R.string.menu_synchronization));
        MENU_RESOURCES.put(MENU_ITEM_MESSAGE_DELETE, new MenuItemData(R.drawable.ic_delete, R.string.menu_message_delete));

        // These two entries pass -1 in place of a drawable resource id; every other entry uses a
        // drawable.
        MENU_RESOURCES.put(MENU_ITEM_ABOUT_LOG, new MenuItemData(-1, R.string.menu_about_log));

        MENU_RESOURCES.put(MENU_ITEM_CHANGES_CLEAR, new MenuItemData(-1, R.string.menu_changes_clear));

        // Several entries share the launcher drawable or the delete icon, and only their title
        // resource tells them apart.
        MENU_RESOURCES.put(MENU_ITEM_OTHER_TEST_VIEW_MODE, new MenuItemData(R.drawable.ic_launcher, R.string.menu_other_test_view_mode));
        MENU_RESOURCES.put(MENU_ITEM_OTHER_TEST_PAGING_MODE, new MenuItemData(R.drawable.ic_launcher, R.string.menu_other_test_paging_mode));
        MENU_RESOURCES.put(MENU_ITEM_LAB_TEST_HISTORY, new MenuItemData(R.drawable.ic_history, R.string.lab_test_history));
        MENU_RESOURCES.put(MENU_ITEM_LAB_TEST_HISTOGRAM, new MenuItemData(R.drawable.ic_launcher, R.string.lab_test_histogram));
        MENU_RESOURCES.put(MENU_ITEM_LAB_TEST_DATE, new MenuItemData(R.drawable.ic_select_date_and_test, R.string.menu_select_date_and_test));
        MENU_RESOURCES.put(MENU_ITEM_LAB_TEST_CHART, new MenuItemData(R.drawable.ic_launcher, R.string.lab_test_chart));

        MENU_RESOURCES.put(MENU_ITEM_LOG_CLEAR, new MenuItemData(R.drawable.ic_launcher, R.string.menu_log_clear));
        MENU_RESOURCES.put(MENU_ITEM_LAB_TEST_HISTORY_TYPE, new MenuItemData(R.drawable.ic_select_lab_test, R.string.menu_select_test_type));
        // MENU_ITEM_OTHER_TEST_DATE and MENU_ITEM_LAB_TEST_DATE are separate keys but carry the
        // same icon and title.
        MENU_RESOURCES.put(MENU_ITEM_OTHER_TEST_DATE, new MenuItemData(R.drawable.ic_select_date_and_test, R.string.menu_select_date_and_test));

        MENU_RESOURCES.put(MENU_ITEM_SELF_CHANGE, new MenuItemData(R.drawable.ic_oreder, R.string.menu_change));
        MENU_RESOURCES.put(MENU_ITEM_DELETE, new MenuItemData(R.drawable.ic_delete, R.string.menu_delete));

        // This shared sync entry is added by nine of the builders below.
        MENU_RESOURCES.put(MENU_ITEM_SYNC, new MenuItemData(R.drawable.ic_sync_update, R.string.menu_sync));
    }

    // Returns the menu items for the given view type id, or null for an unknown id
    public static List<MenuItemData> getMenuData(int fragmentId) {
        List<MenuItemData> menus = null;
        // Each id picks one builder, and ids sharing a leading part pick variants of one menu. For
        // example, 510 gives four nutrition entries while 530 gives only add and calories.
        switch (fragmentId) {
            case 310 :
                menus = getActionMenuType1();
                break;
            case 320 :
                menus = getActionMenuType2();
                break;
            case 410 :
                menus = getMedicamentMenuType1();
                break;

            case 420 :
                menus = getMedicamentMenuType2();
                break;
            case 510 :
                menus = getNutritionMenuType1();
                break;
            case 520:
                menus = getNutritionMenuType2();
                break;
            case 530:
                menus = getNutritionMenuType3();
                break;
            case 600 :
                menus = getMessageMenu();
                break;
            case 700 :
                menus = getAboutMenu();
                break;

            case 800 :
                menus = getChangesMenu();
                break;
            case 910 :
                menus = getOtherTestMenuType1();
                break;
            case 920 :
                menus = getOtherTestMenuType2();
                break;
            case 930:
                menus = getOtherTestMenuType3();
                break;
            case 940:
                menus = getOtherTestMenuType4();
                break;
            case 1010 :
                menus = getLabTestMenuType1();
                break;
            case 1020 :
                menus = getLabTestMenuType2();
                break;

            case 1100 :
                menus = getLogMenu();
                break;

            case 1300:
                menus = getLabTestHistoryMenu();
                break;

            // 1800 reuses the 420 builder, so both ids yield the single sync entry.
            case 1800:
                menus = getMedicamentMenuType2();
                break;

            // Ids 1900, 2100, 420, 1800 and 940 all yield a list holding only the sync entry,
            // through four different builders.
            case 1900:
                menus = getSelMenuCalendar();
                break;

            case 2000:
                menus = getSelfDayViewMenuType1();
                break;

            case 2100:
                menus = getSelfDayViewMenuType2();
                break;
        }
        return menus;
    }

    /**
     * For 1900, the menu is sync only.
     */
    private static List<MenuItemData> getSelMenuCalendar() {
        List<MenuItemData> menus = new LinkedList<MenuItemData>();
        menus.add(MENU_RESOURCES.get(MENU_ITEM_SYNC));
        return menus;
    }
    /**
     * For 2000, list order follows the add calls: sync first, then change and delete.
     */
    private static List<MenuItemData> getSelfDayViewMenuType1() {
        List<MenuItemData> menus = new LinkedList<MenuItemData>();
        menus.add(MENU_RESOURCES.get(MENU_ITEM_SYNC));
        menus.add(MENU_RESOURCES.get(MENU_ITEM_SELF_CHANGE));
        menus.add(MENU_RESOURCES.get(MENU_ITEM_DELETE));
        return menus;
    }

    /**
     * For 2100, the 2000 menu is reduced to sync alone.
     */
    private static List<MenuItemData> getSelfDayViewMenuType2() {
        List<MenuItemData> menus = new LinkedList<MenuItemData>();
        menus.add(MENU_RESOURCES.get(MENU_ITEM_SYNC));
        return menus;
    }
    /**
     * For 310, the menu has add and delete. The 320 builder below keeps only add.
     */
    private static List<MenuItemData> getActionMenuType1() {
        List<MenuItemData> menus = new LinkedList<MenuItemData>();
        menus.add(MENU_RESOURCES.get(MENU_ITEM_ACTION_ADD));
        menus.add(MENU_RESOURCES.get(MENU_ITEM_ACTION_DELETE));
        return menus;
    }

    private static List<MenuItemData> getActionMenuType2() {
        List<MenuItemData> menus = new LinkedList<MenuItemData>();
        menus.add(MENU_RESOURCES.get(MENU_ITEM_ACTION_ADD));
        return menus;
    }

    /**
     * For 410, the medicament delete entry is paired with sync.
     */
    private static List<MenuItemData> getMedicamentMenuType1() {
        List<MenuItemData> menus = new LinkedList<MenuItemData>();
        menus.add(MENU_RESOURCES.get(MENU_ITEM_MEDICAMENT_DELETE));
        menus.add(MENU_RESOURCES.get(MENU_ITEM_SYNC));
        return menus;
    }

    private static List<MenuItemData> getMedicamentMenuType2() {
        List<MenuItemData> menus = new LinkedList<MenuItemData>();
        menus.add(MENU_RESOURCES.get(MENU_ITEM_SYNC));

        return menus;
    }

    /**
     * The fullest nutrition menu, for 510, has four entries: add, calories, delete and delete
     * menu.
     */
    private static List<MenuItemData> getNutritionMenuType1() {
        List<MenuItemData> menus = new LinkedList<MenuItemData>();
        menus.add(MENU_RESOURCES.get(MENU_ITEM_NUTRITION_ADD));
        menus.add(MENU_RESOURCES.get(MENU_ITEM_NUTRITION_CALORIES));
        menus.add(MENU_RESOURCES.get(MENU_ITEM_NUTRITION_DELETE));
        menus.add(MENU_RESOURCES.get(MENU_ITEM_NUTRITION_DELETE_MENU));

        return menus;
    }

    private static List<MenuItemData> getNutritionMenuType2() {
        List<MenuItemData> menus = new LinkedList<MenuItemData>();
        menus.add(MENU_RESOURCES.get(MENU_ITEM_NUTRITION_ADD));
        return menus;
    }

    /**
     * For 530, the menu is the 510 list without its two delete entries.
     */
    private static List<MenuItemData> getNutritionMenuType3() {
        List<MenuItemData> menus = new LinkedList<MenuItemData>();
        menus.add(MENU_RESOURCES.get(MENU_ITEM_NUTRITION_ADD));
        menus.add(MENU_RESOURCES.get(MENU_ITEM_NUTRITION_CALORIES));
        return menus;
    }

    /**
     * For 600, the menu uses the message sync key, which is separate from MENU_ITEM_SYNC although
     * both show the sync_update icon.
     */
    private static List<MenuItemData> getMessageMenu() {
        List<MenuItemData> menus = new LinkedList<MenuItemData>();
        menus.add(MENU_RESOURCES.get(MENU_ITEM_MESSAGE_SYNC));
        menus.add(MENU_RESOURCES.get(MENU_ITEM_MESSAGE_DELETE));

        return menus;
    }

    /**
     * For 700, the single log entry has -1 as its icon.
     */
    private static List<MenuItemData> getAboutMenu() {
        List<MenuItemData> menus = new LinkedList<MenuItemData>();
        menus.add(MENU_RESOURCES.get(MENU_ITEM_ABOUT_LOG));

        return menus;
    }

    /**
     * For 800, the single clear entry also has -1 as its icon.
     */
    private static List<MenuItemData> getChangesMenu() {
        List<MenuItemData> menus = new LinkedList<MenuItemData>();
        menus.add(MENU_RESOURCES.get(MENU_ITEM_CHANGES_CLEAR));

        return menus;
    }

    /**
     * For 910, the menu holds the view mode entry; 920 below holds the paging mode entry.
     */
    private static List<MenuItemData> getOtherTestMenuType1() {
        List<MenuItemData> menus = new LinkedList<MenuItemData>();
        menus.add(MENU_RESOURCES.get(MENU_ITEM_OTHER_TEST_VIEW_MODE));

        return menus;
    }

    private static List<MenuItemData> getOtherTestMenuType2() {
        List<MenuItemData> menus = new LinkedList<MenuItemData>();
        menus.add(MENU_RESOURCES.get(MENU_ITEM_OTHER_TEST_PAGING_MODE));

        return menus;
    }

    /**
     * For 930, the date picker entry comes before sync.
     */
    private static List<MenuItemData> getOtherTestMenuType3() {
        List<MenuItemData> menus = new LinkedList<MenuItemData>();
        menus.add(MENU_RESOURCES.get(MENU_ITEM_OTHER_TEST_DATE));
        menus.add(MENU_RESOURCES.get(MENU_ITEM_SYNC));

        return menus;
    }

    private static List<MenuItemData> getOtherTestMenuType4() {
        List<MenuItemData> menus = new LinkedList<MenuItemData>();
        menus.add(MENU_RESOURCES.get(MENU_ITEM_SYNC));
        return menus;
    }
    /**
     * For 1010, the menu has date, history and then sync.
     */
    private static List<MenuItemData> getLabTestMenuType1() {
        List<MenuItemData> menus = new LinkedList<MenuItemData>();
        menus.add(MENU_RESOURCES.get(MENU_ITEM_LAB_TEST_DATE));
        menus.add(MENU_RESOURCES.get(MENU_ITEM_LAB_TEST_HISTORY));
        menus.add(MENU_RESOURCES.get(MENU_ITEM_SYNC));

        return menus;
    }

    /**
     * For 1020, the menu has histogram and chart, with no sync entry.
     */
    private static List<MenuItemData> getLabTestMenuType2() {
        List<MenuItemData> menus = new LinkedList<MenuItemData>();
        menus.add(MENU_RESOURCES.get(MENU_ITEM_LAB_TEST_HISTOGRAM));
        menus.add(MENU_RESOURCES.get(MENU_ITEM_LAB_TEST_CHART));

        return menus;
    }

    /**
     * For 1100, the menu holds only the clear entry.
     */
    private static List<MenuItemData> getLogMenu() {
        List<MenuItemData> menus = new LinkedList<MenuItemData>();
        menus.add(MENU_RESOURCES.get(MENU_ITEM_LOG_CLEAR));

        return menus;
    }

    /**
     * For 1300, test type selection is followed by sync.
     */
    private static List<MenuItemData> getLabTestHistoryMenu() {
        List<MenuItemData> menus = new LinkedList<MenuItemData>();
        menus.add(MENU_RESOURCES.get(MENU_ITEM_LAB_TEST_HISTORY_TYPE));
        menus.add(MENU_RESOURCES.get(MENU_ITEM_SYNC));

        return menus;
    }
}
