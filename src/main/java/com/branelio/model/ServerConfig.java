/*
 * Holds the download URL that BillingHandler parses from the version-check reply, for
 * InstallClickListener to open.
 */
package com.branelio.model;

public final class ServerConfig {

    public String url;
}
