// Stand-in for the V2Ray engine's routing rule bean (com.v2ray.ang.dto.Route; the engine is not served
// by any registry): the fields and accessors this app uses. Utils stores these rules.
package com.v2ray.ang.dto;

/**
 * One user routing rule: a domain or IP (route), its display name and whether it is on. The id is
 * given by the app and identifies the rule when it is edited or removed.
 */
public class Route {

    private Integer id;
    private String route;
    private String routeName;
    private boolean active;

    public Route() {
    }

    public Integer getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getRoute() {
        return route;
    }

    public void setRoute(String route) {
        this.route = route;
    }

    public String getRouteName() {
        return routeName;
    }

    public void setRouteName(String routeName) {
        this.routeName = routeName;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }
}
