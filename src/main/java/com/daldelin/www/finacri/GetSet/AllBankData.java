/*
 * Plain holder for a bank's name, url and id, all as strings. Each field stays null until its
 * setter is called.
 */
package com.daldelin.www.finacri.GetSet;

public class AllBankData {
    private String bankname;
    private String bankurl;
    /**
     * Kept as text, like the other fields, so no number parsing happens here.
     */
    private String id;

    public String getBankname() {
        return bankname;
    }

    public void setBankname(String bankname) {
        this.bankname = bankname;
    }

    public String getBankurl() {
        return bankurl;
    }

    public void setBankurl(String bankurl) {
        this.bankurl = bankurl;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
