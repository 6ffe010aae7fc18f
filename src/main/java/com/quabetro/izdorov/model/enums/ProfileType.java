/*
 * Maps each profile field the app knows about to the Android string resource id used as its label,
 * so callers can turn a field into display text by passing getValue() to a resource lookup.
 */
package com.quabetro.izdorov.model.enums;

import com.quabetro.izdorov.R;

public enum  ProfileType {
    FIRST_NAME(R.string.first_name),
    MIDDLE_NAME(R.string.middle_name),
    LAST_NAME(R.string.last_name),
    BIRTH_DATE(R.string.birth_date),
    ABOUT_MYSELF(R.string.about_myself),
    SKYPE(R.string.skype),
    MOBILE_PHONE(R.string.mobile_phone),
    HOME_PHONE(R.string.home_phone),
    E_MAIL(R.string.e_mail),
    WEB_PAGE(R.string.web_page),
    CREATION_DATE(R.string.creation_date),
    NAME(R.string.name),
    GOAL(R.string.goal),
    ADDRESS(R.string.address),
    EDUCATION(R.string.education),
    INFO(R.string.info),
    GENDER(R.string.gender),
    OWN_PROBLEM_CATEGORY(R.string.own_problem_category),
    PREFERRED_LANGUAGES(R.string.preferred_languages),
    PROBLEM_DESCRIPTION(R.string.problem_description),
    BUSINESS_PHONE(R.string.business_phone),
    DESIRED_CHANGE(R.string.desired_change),
    COUNTRY(R.string.country),
    SPECIALITY(R.string.speciality),
    EXPERIENCE(R.string.experience),
    BRIEF_INFO(R.string.brief_info),
    CITY(R.string.city),
    CONTACT_NAME(R.string.contact_name),
    ABOUT_TEAM(R.string.about_team),
    OCCUPATION(R.string.occupation),
    PHONE(R.string.phone),
    MEMBERS(R.string.group_members),
    SPACE(R.string.space);

    /**
     * Resource id from R.string, not the text itself; it is set once in the constructor and has no
     * setter.
     */
    private int value;

    ProfileType(int value) {
        this.value = value;
    }

    /**
     * Returns the raw resource id; unlike the other enums here it does not resolve the string, so
     * the caller needs a Context to get the label.
     */
    public int getValue() {
        return value;
    }
}
