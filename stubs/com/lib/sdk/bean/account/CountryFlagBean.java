// Stand-in for the device SDK's data class CountryFlagBean (a country entry of the phone login list).
package com.lib.sdk.bean.account;

import com.alibaba.fastjson.annotation.JSONField;

public class CountryFlagBean {
    // The alternate names are those of the app server's phone list (PhoneLocalResp), which
    // CountryCodeManager parses into this bean too.
    @JSONField(alternateNames = {"head"})
    private String countryNum;
    @JSONField(alternateNames = {"remark"})
    private String countryRemark;
    @JSONField(alternateNames = {"rule"})
    private String phoneNumberRule;
    @JSONField(alternateNames = {"def"})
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
