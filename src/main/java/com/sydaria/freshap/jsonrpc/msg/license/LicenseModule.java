/*
 * Describes one licensed module of an application: its package, class, resource package, version,
 * required flag and expiry date. It converts this to and from a JSON object. LicenseApplication
 * builds one of these for each entry of its modules array and calls fromJSonObject on it, and
 * calls toJSonObject on each module when writing.
 */
package com.sydaria.freshap.jsonrpc.msg.license;

import com.sydaria.freshap.jsonrpc.JSonException;
import com.sydaria.freshap.jsonrpc.JSonObjectWrapper;
import com.sydaria.freshap.jsonrpc.JSonSerializable;
import com.sydaria.freshap.jsonrpc.JsonUtil;

import java.util.Date;

public class LicenseModule extends JSonSerializable {

    private String modulePackage;
    private String moduleClass;
    private String resourcePackage;
    private String version;
    private boolean required;
    private Date validTill;

    public String getModulePackage() {
        return modulePackage;
    }

    public void setModulePackage(String modulePackage) {
        this.modulePackage = modulePackage;
    }

    public String getModuleClass() {
        return moduleClass;
    }

    public void setModuleClass(String moduleClass) {
        this.moduleClass = moduleClass;
    }

    public String getResourcePackage() {
        return resourcePackage;
    }

    public void setResourcePackage(String resourcePackage) {
        this.resourcePackage = resourcePackage;
    }

    public boolean isRequired() {
        return required;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public Date getValidTill() {
        return validTill;
    }

    public void setValidTill(Date validTill) {
        this.validTill = validTill;
    }

    @Override
    public JSonObjectWrapper toJSonObject() throws JSonException {
        JSonObjectWrapper obj = new JSonObjectWrapper();

        obj.put("modulePackage", getModulePackage());
        obj.put("moduleClass", getModuleClass());
        obj.put("resourcePackage", getResourcePackage());
        obj.put("version", getVersion());
        obj.put("required", isRequired());

        // The date is written as a string through JsonUtil.dateToString and read back with
        // JsonUtil.stringToDate, so both ends rely on that pair agreeing on the format.
        obj.put("validTill", JsonUtil.dateToString(getValidTill()));

        return obj;
    }


    /**
     * All six keys are read without has checks, so unlike the optional keys of LicenseApplication,
     * every key here is expected in each module entry.
     */
    @Override
    public void fromJSonObject(JSonObjectWrapper obj) throws JSonException {

        setVersion(obj.getString("version"));
        setModuleClass(obj.getString("moduleClass"));
        setModulePackage(obj.getString("modulePackage"));
        setRequired(obj.getBoolean("required"));
        setResourcePackage(obj.getString("resourcePackage"));
        setValidTill(JsonUtil.stringToDate(obj.getString("validTill")));

    }

}
