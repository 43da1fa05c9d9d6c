/*
 * Empty class; when SessionRequest holds a non-null instance, Gson serialises it as an empty JSON
 * object.
 */
package com.jalvatro.net.models.realitycheck;

public class RealityCheck {
}
