/*
 * Empty marker class: instances carry no data, so only the type matters.
 */
package com.jalvatro.net.models;

public class LoadMainPage {
}
