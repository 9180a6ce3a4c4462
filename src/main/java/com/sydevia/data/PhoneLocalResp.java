/*
 * Holds one phone region entry: country name, area-code head, a rule and a remark of any type, an
 * id and a default flag.
 */
package com.sydevia.data;

public class PhoneLocalResp {

    public String country;
    public boolean def;
    public Object rule;
    public int id;
    public String head;
    public Object remark;

    public String getCountry() {
        return country;
    }

    public PhoneLocalResp() {
    }

    /**
     * Copies name into country, index into remark, rule into rule and area code into head; id and
     * def keep 0 and false. A null item leaves every field at its default.
     */
    public PhoneLocalResp(CountryItem countryItem) {

        if (countryItem == null){
            return;
        }

        this.country = countryItem.getName();
        this.remark = countryItem.getIndex();
        this.rule = countryItem.getRule();
        this.head = countryItem.getAreaCode();
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public boolean isDef() {
        return def;
    }

    public void setDef(boolean def) {
        this.def = def;
    }

    public Object getRule() {
        return rule;
    }

    public void setRule(Object rule) {
        this.rule = rule;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getHead() {
        return head;
    }

    public void setHead(String head) {
        this.head = head;
    }

    public Object getRemark() {
        return remark;
    }

    public void setRemark(Object remark) {
        this.remark = remark;
    }
}
