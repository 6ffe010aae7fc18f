package com.quabetro.izdorov.model.enums;

/**
 * The declaration order differs from the ID order, so ordinal() does not equal moduleId.
 */
public enum ModuleEnum {

    MOD_UNKNOWN(0), //неопределенный идентификатор модуля

    MOD_CALENDAR(1), //обобщенный идентификатор календаря
    MOD_CALENDAR_ACT(2), //идентификатор календаря упражнений
    MOD_CALENDAR_MED(3), //идентификатор календаря лекарств
    MOD_CALENDAR_NUT(4), //идентификатор календаря питания

    MOD_SELF_MEAS(5), //идентификатор модуля самоизмерений
    /**
     * The weather module's ID, 12, is set apart from the self-measurement ID, 5.
     */
    MOD_SELF_MEAS_WEATHER(12), //идентификатор модуля моей погоды

    MOD_LAB_TESTS(8), //идентификатор модуля исследований
    MOD_RECOMMEND(14), //идентификатор модуля рекомендаций

    MOD_MESSAGES(10), //идентификатор модуля сообщений
    MOD_SENSORS(6), //идентификатор модуля датчиков

    MOD_REMINDERS(13), //идентификатор модуля напоминаний
    MOD_OTHER_TESTS(9), //идентификатор модуля данных

    /**
     * IDs from 1000 up mark app modules, separate from the low data-module IDs.
     */
    MOD_SESSION_LOG(1000), //идентификатор модуля Лог сессий
    MOD_ALL_PROGRAMS(1001), //идентификатор модуля Все Программы
    MOD_HEALTH_CARD(1002), //идентификатор модуля Медицинская карта
    MOD_CHANGES(1003), //идентификатор модуля Изменения
    MOD_ABOUT(1004), //идентификатор модуля О приложении
    MOD_SYNC(1005), //идентификатор модуля синхронизация
    MOD_PROFILE(1006); //идентификатор модуля Профиль


    /**
     * Package-private with no getter, so only this package can read the ID.
     */
    int moduleId;

    ModuleEnum(int moduleId) {
        this.moduleId = moduleId;
    }
}
