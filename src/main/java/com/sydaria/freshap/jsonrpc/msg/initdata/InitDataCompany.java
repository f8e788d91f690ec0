/*
 * Holds the company data of an init message as ten strings and maps it to and from a JSON object.
 * toJSonObject puts each getter's value under its KEY_ constant, and fromJSonObject reads the same
 * ten keys back through the setters, so an object written by one and read by the other ends with
 * the same field values. The address, house_nr, city and zip keys are spelled the same way as in
 * InitDataBusinessPlace.
 */
package com.sydaria.freshap.jsonrpc.msg.initdata;

import com.sydaria.freshap.jsonrpc.JSonException;
import com.sydaria.freshap.jsonrpc.JSonObjectWrapper;
import com.sydaria.freshap.jsonrpc.JSonSerializable;

public class InitDataCompany extends JSonSerializable {

    /**
     * Each key constant is the single spelling used for both writing and reading, so a change here
     * moves the field in both directions together.
     */
    public static final String KEY_COMPANY_NAME = "company_name";
    public static final String KEY_DIC = "dic";
    public static final String KEY_OIB = "oib";
    public static final String KEY_ADDRESS = "address";
    public static final String KEY_HOUSE_NR = "house_nr";
    public static final String KEY_CITY = "city";
    public static final String KEY_ZIP = "zip";
    public static final String KEY_COUNTRY = "country";
    public static final String KEY_NAME = "name";
    public static final String KEY_SURNAME = "surname";

    private String companyName;
    private String dic;
    private String oib;
    private String address;
    private String house_nr;
    private String city;
    private String zip;
    private String country;
    private String name;
    private String surname;

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getDic() {
        return dic;
    }

    public void setDic(String dic) {
        this.dic = dic;
    }

    public String getOib() {
        return oib;
    }

    public void setOib(String oib) {
        this.oib = oib;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getHouse_nr() {
        return house_nr;
    }

    public void setHouse_nr(String house_nr) {
        this.house_nr = house_nr;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getZip() {
        return zip;
    }

    public void setZip(String zip) {
        this.zip = zip;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSurname() {
        return surname;
    }

    public void setSurname(String surname) {
        this.surname = surname;
    }

    /**
     * Builds a new wrapper on each call and passes all ten values to put, null ones included; no
     * field is skipped or given a default here.
     */
    @Override
    public JSonObjectWrapper toJSonObject() throws JSonException {
        final JSonObjectWrapper json = new JSonObjectWrapper();

        json.put(KEY_COMPANY_NAME, getCompanyName());
        json.put(KEY_DIC, getDic());
        json.put(KEY_OIB, getOib());
        json.put(KEY_ADDRESS, getAddress());
        json.put(KEY_HOUSE_NR, getHouse_nr());
        json.put(KEY_CITY, getCity());
        json.put(KEY_ZIP, getZip());
        json.put(KEY_COUNTRY, getCountry());
        json.put(KEY_NAME, getName());
        json.put(KEY_SURNAME, getSurname());

        return json;
    }

    /**
     * Reads every key through getString with no has check and overwrites each field. Parsing goes
     * only through the setters, so any logic added to a setter also runs here.
     */
    @Override
    public void fromJSonObject(JSonObjectWrapper obj) throws JSonException {
        setCompanyName(obj.getString(KEY_COMPANY_NAME));
        setDic(obj.getString(KEY_DIC));
        setOib(obj.getString(KEY_OIB));
        setAddress(obj.getString(KEY_ADDRESS));
        setHouse_nr(obj.getString(KEY_HOUSE_NR));
        setCity(obj.getString(KEY_CITY));
        setZip(obj.getString(KEY_ZIP));
        setCountry(obj.getString(KEY_COUNTRY));
        setName(obj.getString(KEY_NAME));
        setSurname(obj.getString(KEY_SURNAME));
    }
}
