/*
 * Holds one bank's rate row for a loan type. BankInterestRatesActivity.show fills every field from
 * the JSON key of the same name.
 */
package com.daldelin.www.finacri.GetSet;

public class BankInterestModel {
    /**
     * All values stay the strings the server sent, so rates, fees and tenure are shown as received
     * and never parsed here.
     */
    private String bank_name;
    private String bank_url;
    private String processing_fee;
    private String bank_mclr;
    private String loan_tenure;
    /**
     * interest_rate_sal and interest_rate_self are two separate rates per bank, each read from its
     * own key.
     */
    private String interest_rate_sal;
    private String interest_rate_self;

    public String getBank_name() {
        return bank_name;
    }

    public void setBank_name(String bank_name) {
        this.bank_name = bank_name;
    }

    public String getBank_url() {
        return bank_url;
    }

    public void setBank_url(String bank_url) {
        this.bank_url = bank_url;
    }

    public String getProcessing_fee() {
        return processing_fee;
    }

    public void setProcessing_fee(String processing_fee) {
        this.processing_fee = processing_fee;
    }

    public String getBank_mclr() {
        return bank_mclr;
    }

    public void setBank_mclr(String bank_mclr) {
        this.bank_mclr = bank_mclr;
    }

    public String getLoan_tenure() {
        return loan_tenure;
    }

    public void setLoan_tenure(String loan_tenure) {
        this.loan_tenure = loan_tenure;
    }

    public String getInterest_rate_sal() {
        return interest_rate_sal;
    }

    public void setInterest_rate_sal(String interest_rate_sal) {
        this.interest_rate_sal = interest_rate_sal;
    }

    public String getInterest_rate_self() {
        return interest_rate_self;
    }

    public void setInterest_rate_self(String interest_rate_self) {
        this.interest_rate_self = interest_rate_self;
    }
}
