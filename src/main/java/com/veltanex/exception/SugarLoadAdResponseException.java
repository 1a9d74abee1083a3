/*
 * Unchecked error for one bad ad in a load response; SugarAds catches it and drops only that ad.
 */
package com.veltanex.exception;

/**
 * Thrown when an ad in the ad server's response lacks a required field.
 */
public class SugarLoadAdResponseException extends RuntimeException {

    public SugarLoadAdResponseException() {
        super("invalid ad in the load_ad response");
    }
}
