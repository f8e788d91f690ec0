/*
 * Describes one licensed application: its status, version, variant, expiry date, package and
 * application names and a flag, plus lists of LicenseModule and LicenseService entries. It
 * converts all of this to and from JSON. toJSonObject writes the scalar fields, then hands each
 * list element to that element's own toJSonObject inside a JSON array. fromJSonObject does the
 * reverse, building a new element object for each array entry and filling it through its
 * fromJSonObject. Dates travel as strings through JsonUtil.dateToString and JsonUtil.stringToDate,
 * so both sides rely on that one pair of conversions.
 */
package com.sydaria.freshap.jsonrpc.msg.license;

import com.sydaria.freshap.jsonrpc.JSonArrayWrapper;
import com.sydaria.freshap.jsonrpc.JSonException;
import com.sydaria.freshap.jsonrpc.JSonObjectWrapper;
import com.sydaria.freshap.jsonrpc.JSonSerializable;
import com.sydaria.freshap.jsonrpc.JsonUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class LicenseApplication extends JSonSerializable {

    /**
     * These defaults hold until something is set. Version and Fiskal1CardActive are read only when
     * their keys are present, so parsing a message without them into a new object leaves false and
     * the empty string.
     */
    private boolean fiskal1CardActive = false;
    private String status = "INACTIVE";
    private String version = "";
    private String variant = "UNKNOWN";
    private Date validTill;
    private String packageName;
    private String applicationName;
    private List<LicenseModule> modules = new ArrayList<LicenseModule>();
    private List<LicenseService> services = new ArrayList<LicenseService>();

    public boolean getFiskal1CardActive() {
        return fiskal1CardActive;
    }

    public String getStatus() {
        return status;
    }

    public String getVersion() {
        return version;
    }

    public String getVariant() {
        return variant;
    }

    public Date getValidTill() {
        return validTill;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getApplicationName() {
        return applicationName;
    }

    public List<LicenseModule> getModules() {
        return modules;
    }

    public List<LicenseService> getServices() {
        return services;
    }

    public void setFiskal1CardActive(boolean fiskal1CardActive) {
        this.fiskal1CardActive = fiskal1CardActive;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setVariant(String variant) {
        this.variant = variant;
    }

    public void setValidTill(Date validTill) {
        this.validTill = validTill;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setApplicationName(String applicationName) {
        this.applicationName = applicationName;
    }

    /**
     * Stores the given list itself, not a copy, so later addModule calls also change the caller's
     * list; setServices works the same way.
     */
    public void setModules(List<LicenseModule> modules) {
        this.modules = modules;
    }

    public void setServices(List<LicenseService> services) {
        this.services = services;
    }

    public void addModule(LicenseModule module) {
        modules.add(module);
    }

    public void addService(LicenseService service) {
        services.add(service);
    }


    @Override
    public JSonObjectWrapper toJSonObject() throws JSonException {

        JSonObjectWrapper obj = new JSonObjectWrapper();

        obj.put("status", getStatus());
        obj.put("version", getVersion());
        obj.put("variant", getVariant());
        obj.put("validTill", JsonUtil.dateToString(getValidTill()));
        obj.put("packageName", getPackageName());
        obj.put("applicationName", getApplicationName());
        // This key starts with a capital F, and fromJSonObject looks up the same spelling, so both
        // must change together.
        obj.put("Fiskal1CardActive", getFiskal1CardActive());

        JSonArrayWrapper arr = new JSonArrayWrapper();
        for (LicenseModule module : modules)
            arr.put(module.toJSonObject());

        obj.put("modules", arr);

        arr = new JSonArrayWrapper();
        for (LicenseService service : services)
            arr.put(service.toJSonObject());

        obj.put("services", arr);

        return obj;
    }

    @Override
    public void fromJSonObject(JSonObjectWrapper obj) throws JSonException {

        System.out.println("### LicenseApplication.fromJSonObject");
        System.out.println(obj.toString(2));

        setStatus(obj.getString("status"));
        setVariant(obj.getString("variant"));
        setValidTill(JsonUtil.stringToDate(obj.getString("validTill")));
        setPackageName(obj.getString("packageName"));
        setApplicationName(obj.getString("applicationName"));
        if (obj.has("version"))
            setVersion(obj.getString("version"));
        if (obj.has("Fiskal1CardActive"))
            setFiskal1CardActive(obj.getBoolean("Fiskal1CardActive"));
        // The module list is replaced with a new one before it is filled, so parsing into an
        // object that already has modules leaves only the modules from this message. The modules
        // key is read without a has check.
        modules = new ArrayList<LicenseModule>();
        JSonArrayWrapper arr = obj.getJSONArray("modules");
        for (int i = 0; i < arr.length(); i++) {
            LicenseModule module = new LicenseModule();
            module.fromJSonObject(arr.getJSONObject(i));
            addModule(module);
        }

        // Services are optional. When the key is missing, the services list stays as it was; when
        // it is present, each entry is appended through addService.
        if (obj.has("services")) {

            JSonArrayWrapper arr2 = obj.getJSONArray("services");

            for (int i = 0; i < arr2.length(); i++) {
                LicenseService serviceRec = new LicenseService();
                serviceRec.fromJSonObject(arr2.getJSONObject(i));
                addService(serviceRec);
            }
        }

    }

}
