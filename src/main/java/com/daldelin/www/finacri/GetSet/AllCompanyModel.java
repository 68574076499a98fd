/*
 * Plain holder for a company's name, id and category as strings. Fields are null until set.
 */
package com.daldelin.www.finacri.GetSet;

public class AllCompanyModel {
    private String comp_name;
    /**
     * Id and category are stored exactly as given, with no parsing, trimming or checks.
     */
    private String comp_id;
    private String comp_category;

    public String getComp_name() {
        return comp_name;
    }

    public void setComp_name(String comp_name) {
        this.comp_name = comp_name;
    }

    public String getComp_id() {
        return comp_id;
    }

    public void setComp_id(String comp_id) {
        this.comp_id = comp_id;
    }

    public String getComp_category() {
        return comp_category;
    }

    public void setComp_category(String comp_category) {
        this.comp_category = comp_category;
    }
}
