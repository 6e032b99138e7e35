/*
 * Holds one language option: an English name, the name in that language, a language code, a
 * drawable resource id and a selected flag. getAppSupportedLanguages builds the fixed set of
 * options that callers pick from and mark as chosen.
 */
package com.telrorix.apps.digital.gps.speedometer.offline.model;

import com.telrorix.apps.digital.gps.speedometer.odometer.R;

import java.util.ArrayList;

public class AppLanguage {
    String name;
    String code;
    String localLanguageName;
    /**
     * Drawable resource id for the option's icon; it stays 0 when the no-argument constructor is
     * used and the setter is not called.
     */
    int flag = 0;
    boolean isSelected = false;


    public AppLanguage() {
    }

    /**
     * The argument order is name, localLanguageName, code, which differs from the field order, so
     * swapping the two string arguments compiles but stores the wrong values.
     */
    public AppLanguage(String name,String localLanguageName, String code, boolean isSelected, int flag) {
        this.name = name;
        this.code = code;
        this.localLanguageName = localLanguageName;
        this.flag = flag;
        this.isSelected = isSelected;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getLocalLanguageName() {
        return localLanguageName;
    }

    public void setLocalLanguageName(String localLanguageName) {
        this.localLanguageName = localLanguageName;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    /**
     * Builds a new list on each call, so marking an entry selected never changes a later call's
     * result. It returns eight entries, all unselected and all using ic_language. English comes
     * first and has "Default" as its local name instead of its own name.
     */
    public static ArrayList<AppLanguage> getAppSupportedLanguages() {
        ArrayList<AppLanguage> appLanguages = new ArrayList<>();

        appLanguages.add(new AppLanguage("English","Default", "en", false, R.drawable.ic_language));
        appLanguages.add(new AppLanguage("Spanish","Español", "es", false, R.drawable.ic_language));
        appLanguages.add(new AppLanguage("Russian","Русский", "ru", false, R.drawable.ic_language));
        appLanguages.add(new AppLanguage("Bengali","বাংলা", "bn", false, R.drawable.ic_language));
        appLanguages.add(new AppLanguage("French","français", "fr", false, R.drawable.ic_language));
        appLanguages.add(new AppLanguage("Chinese","中文", "zh", false, R.drawable.ic_language));
        appLanguages.add(new AppLanguage("Portuguese","português", "pt", false, R.drawable.ic_language));
        appLanguages.add(new AppLanguage("Hindi","हिन्दी", "hi", false, R.drawable.ic_language));

        return appLanguages;
    }

}
