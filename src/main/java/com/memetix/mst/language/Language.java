package com.memetix.mst.language;

/**
 * The translation languages the app names. toString() is the code the Google translate API v2
 * takes; the plain and *_GOOGLE Chinese constants share the same codes.
 */
public enum Language {
    AFRIKAANS_GOOGLE("af"),
    ALBANIAN_GOOGLE("sq"),
    ARABIC("ar"),
    AZERBAIJANI_GOOGLE("az"),
    BASQUE_GOOGLE("eu"),
    BELARUSIAN_GOOGLE("be"),
    BENGALI_GOOGLE("bn"),
    BULGARIAN("bg"),
    CATALAN("ca"),
    CHINESE_SIMPLIFIED("zh-CN"),
    CHINESE_SIMPLIFIED_GOOGLE("zh-CN"),
    CHINESE_TRADITIONAL("zh-TW"),
    CHINESE_TRADITIONAL_GOOGLE("zh-TW"),
    CROATIAN_GOOGLE("hr"),
    CZECH("cs"),
    DANISH("da"),
    DUTCH("nl"),
    ENGLISH("en"),
    ESPERANTO_GOOGLE("eo"),
    ESTONIAN("et"),
    FILIPINO_GOOGLE("tl"),
    FINNISH("fi"),
    FRENCH("fr"),
    GALICIAN_GOOGLE("gl"),
    GEORGIAN_GOOGLE("ka"),
    GERMAN("de"),
    GREEK("el"),
    GUJARATI_GOOGLE("gu"),
    HAITIAN_CREOLE("ht"),
    HEBREW("iw"),
    HINDI("hi"),
    HMONG_DAW("mww"),
    HUNGARIAN("hu"),
    ICELANDIC_GOOGLE("is"),
    INDONESIAN("id"),
    IRISH_GOOGLE("ga"),
    ITALIAN("it"),
    JAPANESE("ja"),
    KANNADA_GOOGLE("kn"),
    KOREAN("ko"),
    LATIN_GOOGLE("la"),
    LATVIAN("lv"),
    LITHUANIAN("lt"),
    MACEDONIAN_GOOGLE("mk"),
    MALAY_GOOLE("ms"),
    MALTESE_GOOGLE("mt"),
    NORWEGIAN("no"),
    PERSIAN("fa"),
    POLISH("pl"),
    PORTUGUESE("pt"),
    ROMANIAN("ro"),
    RUSSIAN("ru"),
    SERBIAN_GOOGLE("sr"),
    SLOVAK("sk"),
    SLOVENIAN("sl"),
    SPANISH("es"),
    SWAHILI_GOOGLE("sw"),
    SWEDISH("sv"),
    TAMIL_GOOGLE("ta"),
    TELUGU_GOOGLE("te"),
    THAI("th"),
    TURKISH("tr"),
    UKRAINIAN("uk"),
    URDU("ur"),
    VIETNAMESE("vi"),
    WELSH_GOOGLE("cy"),
    YIDDISH_GOOGLE("yi");

    private final String code;

    private Language(String code) {
        this.code = code;
    }

    /** The first language whose code is the given one (case ignored), or null. */
    public static Language fromString(String code) {
        for (Language l : values()) {
            if (l.code.equalsIgnoreCase(code))
                return l;
        }
        return null;
    }

    @Override
    public String toString() {
        return code;
    }
}
