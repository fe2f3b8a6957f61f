/*
 * Holds default connection settings: http on port 80, connect timeout 3000, socket timeout 20000,
 * no host and empty credentials.
 */
package com.elvitor.MazdaClubForSale.utils;

/**
 * 默认配置
 */
class UserAgentConfig {

    public String scheme = "http";

    public int port = 80;

    public int timeoutConnection = 3000;

    public int timeoutSocket = 20000;

    public String host;

    public String username = "";

    public String password = "";
}
