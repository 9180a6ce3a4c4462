// Stand-in for the device SDK's data class CountryFlagBean (a country entry of the phone login list).
package com.lib.sdk.bean.account;

public class CountryFlagBean {
    private String countryNum;
    private String countryRemark;
    private String phoneNumberRule;
    private boolean defalutCountry;

    public String getCountryNum() {
        return countryNum;
    }

    public void setCountryNum(String countryNum) {
        this.countryNum = countryNum;
    }

    public String getCountryRemark() {
        return countryRemark;
    }

    public void setCountryRemark(String countryRemark) {
        this.countryRemark = countryRemark;
    }

    public String getPhoneNumberRule() {
        return phoneNumberRule;
    }

    public void setPhoneNumberRule(String phoneNumberRule) {
        this.phoneNumberRule = phoneNumberRule;
    }

    public boolean isDefalutCountry() {
        return defalutCountry;
    }

    public void setDefalutCountry(boolean defalutCountry) {
        this.defalutCountry = defalutCountry;
    }
}
