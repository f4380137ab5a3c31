// Stand-in for the V2Ray engine's server bean (com.v2ray.ang.dto.Server; the engine is not served by any
// registry): the fields and accessors this app uses. It travels in the find-server result broadcast
// (key 82), so it is Serializable.
package com.v2ray.ang.dto;

import java.io.Serializable;

/**
 * A server handed to and back from the find-server service: the app's id and type, its config
 * (ss holds the share link), the measured ping in ms (-1 when unreachable) and its country.
 */
public class Server implements Serializable {

    private static final long serialVersionUID = 1L;

    private int id;
    private int serverType;
    private String file;
    private String ss;
    private long ping;
    private String guid;
    private String username;
    private String password;
    private String countryName;
    private String countryCode;

    public Server() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getServerType() {
        return serverType;
    }

    public void setServerType(int serverType) {
        this.serverType = serverType;
    }

    public String getFile() {
        return file;
    }

    public void setFile(String file) {
        this.file = file;
    }

    public String getSs() {
        return ss;
    }

    public void setSs(String ss) {
        this.ss = ss;
    }

    public long getPing() {
        return ping;
    }

    public void setPing(long ping) {
        this.ping = ping;
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getCountryName() {
        return countryName;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }
}
