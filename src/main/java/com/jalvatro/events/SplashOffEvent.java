package com.jalvatro.events;

/**
 * This is a event class of Splash Off
 */
public class SplashOffEvent {

    /**
     * Constructor of SplashOffEvent
     */
    public SplashOffEvent() {
    }
}
