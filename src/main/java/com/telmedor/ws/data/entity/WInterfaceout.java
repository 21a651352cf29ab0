/*
 * Holds ten plain fields with getters and setters: interfaceid and subsystem, the Byte flags
 * active and usesku, version, four sup-suffixed Strings and a password. Setters store values
 * unchecked and getters return them unchanged.
 */
package com.telmedor.ws.data.entity;

public class WInterfaceout {
    private String interfaceid;

    private String subsystem;

    /**
     * Byte rather than boolean, so it can hold null or any value from -128 to 127;
     * WInterfaceoutExample filters on it with andActiveEqualTo.
     */
    private Byte active;

    private Byte usesku;

    private String version;

    private String interfacesup;

    private String urlsup;

    private String keysup;

    private String nicksup;

    private String password;

    public String getInterfaceid() {
        return interfaceid;
    }

    public void setInterfaceid(String interfaceid) {
        this.interfaceid = interfaceid;
    }

    public String getSubsystem() {
        return subsystem;
    }

    public void setSubsystem(String subsystem) {
        this.subsystem = subsystem;
    }

    public Byte getActive() {
        return active;
    }

    public void setActive(Byte active) {
        this.active = active;
    }

    public Byte getUsesku() {
        return usesku;
    }

    public void setUsesku(Byte usesku) {
        this.usesku = usesku;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * interfacesup is also a filter column in WInterfaceoutExample and a field of WInterfacesup.
     */
    public String getInterfacesup() {
        return interfacesup;
    }

    public void setInterfacesup(String interfacesup) {
        this.interfacesup = interfacesup;
    }

    public String getUrlsup() {
        return urlsup;
    }

    public void setUrlsup(String urlsup) {
        this.urlsup = urlsup;
    }

    public String getKeysup() {
        return keysup;
    }

    public void setKeysup(String keysup) {
        this.keysup = keysup;
    }

    public String getNicksup() {
        return nicksup;
    }

    public void setNicksup(String nicksup) {
        this.nicksup = nicksup;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
