package com.jalvatro.net.models.realitycheck;

/**
 * Empty type used as the "tax_event_status" member of SessionRequest.
 */
public class TaxEventStatus {
}
