/*
 * The kinds of ad slot; for example, REWARD is sent as 1 and FEED as 4.
 */
package com.veltanex.model;

/**
 * 広告枠の種類です。The ordinal is the wire value of "posid", so the order must not change.
 */
public enum SugarPosId {

    UNDEFINED,

    REWARD,

    INTERSTITIAL,

    BILL_BOARD,

    FEED
}
