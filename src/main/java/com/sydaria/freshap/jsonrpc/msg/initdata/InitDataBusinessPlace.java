/*
 * Carries the place data of an init message as five strings (device sign, address, zip, city,
 * house number) and converts it to and from a JSON object through the wrapper types of the jsonrpc
 * package. toJSonObject writes every field under its KEY_ constant, and fromJSonObject reads the
 * same keys back through the setters, so both directions share one set of key names.
 */
package com.sydaria.freshap.jsonrpc.msg.initdata;

import com.sydaria.freshap.jsonrpc.JSonException;
import com.sydaria.freshap.jsonrpc.JSonObjectWrapper;
import com.sydaria.freshap.jsonrpc.JSonSerializable;

public class InitDataBusinessPlace extends JSonSerializable {

    /**
     * Both toJSonObject and fromJSonObject use these public key constants, so renaming one changes
     * the wire format in both directions at once.
     */
    public static final String KEY_DEVICE_SIGN = "device_sign";
    public static final String KEY_ADDRESS = "address";
    public static final String KEY_ZIP = "zip";
    public static final String KEY_CITY = "city";
    public static final String KEY_HOUSE_NR = "house_nr";


    private String deviceSign;
    private String address;
    private String zip;
    private String city;
    private String house_nr;


    public String getDeviceSign() {
        return deviceSign;
    }

    public void setDeviceSign(String deviceSign) {
        this.deviceSign = deviceSign;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getZip() {
        return zip;
    }

    public void setZip(String zip) {
        this.zip = zip;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getHouse_nr() {
        return house_nr;
    }

    public void setHouse_nr(String house_nr) {
        this.house_nr = house_nr;
    }

    @Override
    public JSonObjectWrapper toJSonObject() throws JSonException {

        final JSonObjectWrapper json = new JSonObjectWrapper();

        json.put(KEY_DEVICE_SIGN, getDeviceSign());
        json.put(KEY_ADDRESS, getAddress());
        json.put(KEY_ZIP, getZip());
        json.put(KEY_CITY, getCity());
        json.put(KEY_HOUSE_NR, getHouse_nr());

        return json;

    }

    @Override
    public void fromJSonObject(JSonObjectWrapper obj) throws JSonException {

        setDeviceSign(obj.getString(KEY_DEVICE_SIGN));
        setAddress(obj.getString(KEY_ADDRESS));
        setZip(obj.getString(KEY_ZIP));
        setCity(obj.getString(KEY_CITY));
        setHouse_nr(obj.getString(KEY_HOUSE_NR));

    }

}
