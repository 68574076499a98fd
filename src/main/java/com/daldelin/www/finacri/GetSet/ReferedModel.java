/*
 * Holds one referred advisor as three strings. ReferFriendWithCodeActivity fills it from each
 * referral_list entry and passes the list to ReferedListAdapter.
 */
package com.daldelin.www.finacri.GetSet;

public class ReferedModel {
    private String advisor_name;
    private String advisor_joining_date;
    /**
     * The earning is kept as the server's text and is not parsed as an amount.
     */
    private String earning;

    public String getAdvisor_name() {
        return advisor_name;
    }

    public void setAdvisor_name(String advisor_name) {
        this.advisor_name = advisor_name;
    }

    public String getAdvisor_joining_date() {
        return advisor_joining_date;
    }

    public void setAdvisor_joining_date(String advisor_joining_date) {
        this.advisor_joining_date = advisor_joining_date;
    }

    public String getEarning() {
        return earning;
    }

    public void setEarning(String earning) {
        this.earning = earning;
    }
}
