/*
 * Serializable holder for the version, description and release URL that checkVersion reads from
 * the server's Data object.
 */
package com.net.request;

import java.io.Serializable;

public class VersionInfo implements Serializable {

    private String version;
    private String description;
    private String releaseUrl;

    public String getDescription() {
        return description;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getReleaseUrl() {
        return releaseUrl;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setReleaseUrl(String releaseUrl) {
        this.releaseUrl = releaseUrl;
    }
}
