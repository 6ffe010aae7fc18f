/*
 * Five supported languages, each pairing a lowercase language code with a number from 1 to 5, with
 * lookups from either one; both lookups fall back to EN.
 */
package com.quabetro.izdorov.model.enums;

public enum LocaleType {

    RU("ru", 1),
    EN("en", 2),
    DE("de", 3),
    FR("fr", 4),
    ES("es", 5);

    private String language;
    private Integer num;

    LocaleType(String language, int num) {
        this.language = language;
        this.num = num;
    }

    public String getLanguage() {
        return language;
    }

    public int getNum() {
        return num;
    }

    /**
     * Case-insensitive, so "DE" returns DE; an unknown code such as "it" returns EN, and a null
     * argument throws NullPointerException.
     */
    public static LocaleType getLocaleType(String language) {
        if (language.equalsIgnoreCase(RU.language)) return RU;
        else if (language.equalsIgnoreCase(EN.language)) return EN;
        else if (language.equalsIgnoreCase(DE.language)) return DE;
        else if (language.equalsIgnoreCase(FR.language)) return FR;
        else if (language.equalsIgnoreCase(ES.language)) return ES;
        else return EN;
    }

    /**
     * Any number outside 1 to 5, such as 0, keeps the EN default.
     */
    public static LocaleType getLocaleType(int num) {

        LocaleType type = EN;

        switch (num) {
            case 1:
                type = RU;
                break;
            case 2:
                type = EN;
                break;
            case 3:
                type = DE;
                break;
            case 4:
                type = FR;
                break;
            case 5:
                type = ES;
                break;
        }
        return type;
    }
}
