/*
 * Country mandators, each pairing a short string code with four resource ids: contacts, terms,
 * privacy text and company name. fromCode turns a stored code string back into its constant, and
 * the getters hand the ids to callers, who resolve them into text.
 */
package com.garlerio.analytics.web.model;

import com.garlerio.analytics.R;

public enum Mandator {
    MANDATOR_CANADA ("CANADA", R.string.contacts_canada, R.string.toc_canada, R.string.privacy_canada, R.string.company_name_canada),
    MANDATOR_FRANCE ("FRANCE", R.string.contacts_france, R.string.toc_france, R.string.privacy_france, R.string.company_name_france),
    MANDATOR_GERMANY ("GERMANY", R.string.contacts_germany, R.string.toc_germany, R.string.privacy_germany, R.string.company_name_germany),
    MANDATOR_POLAND ("POLAND", R.string.contacts_poland, R.string.toc_poland, R.string.privacy_poland, R.string.company_name_poland),
    MANDATOR_SPAIN ("SPAIN", R.string.contacts_spain, R.string.toc_spain, R.string.privacy_spain, R.string.company_name_spain),
    MANDATOR_UK ("UK", R.string.contacts_uk, R.string.toc_uk, R.string.privacy_uk, R.string.company_name_uk ),
    MANDATOR_US ("US", R.string.contacts_us, R.string.toc_us, R.string.privacy_us, R.string.company_name_us),
    MANDATOR_ITALY ("ITALY", R.string.contacts_italy, R.string.toc_italy, R.string.privacy_italy, R.string.company_name_italy);

    /**
     * Matched exactly and case-sensitively by fromCode, so "UK" finds MANDATOR_UK but "uk" finds
     * nothing.
     */
    private String code;
    private int contactsResId;
    private int tocResId;
    private int privacyResId;
    private int companyNameResId;

    Mandator(String code, int contactsResId, int tocResId, int privacyResId, int companyNameResId) {
        this.code = code;
        this.contactsResId = contactsResId;
        this.tocResId = tocResId;
        this.privacyResId = privacyResId;
        this.companyNameResId = companyNameResId;
    }

    /**
     * Returns null both for a null code and for any code not among the eight constants; the null
     * check only skips the loop, since String.equals(null) is false anyway.
     */
    public static Mandator fromCode(final String code) {
        if (code != null) {
            for (Mandator mandator : Mandator.values()) {
                if (mandator.code.equals(code)) {
                    return mandator;
                }
            }
        }

        return null;
    }

    public final String getCode() {
        return code;
    }

    /**
     * Each getter returns an R.string resource id, not the text, so the value must be looked up
     * through the app's resources before display.
     */
    public final int getContactsResId() {
        return contactsResId;
    }

    public final int getTocResId() {
        return tocResId;
    }

    public final int getPrivacyResId() {
        return privacyResId;
    }

    public final int getCompanyNameResId() {
        return companyNameResId;
    }

}
