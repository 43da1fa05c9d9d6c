package com.jalvatro.net.models.realitycheck;

/**
 * Empty type used as the "ip_status" member of SessionRequest, distinct from the tax package
 * IpStatus.
 */
public class IpStatus {
}
