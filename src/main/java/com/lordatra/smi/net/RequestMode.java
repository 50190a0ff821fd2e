package com.lordatra.smi.net;

/**
 * How a request is made: the headers HttpRequester adds and the address UrlRewriter picks.
 */
public enum RequestMode {
    DEFAULT,
    POST,
    PRIMARY,
    SECONDARY,
    TERTIARY,
    FIRST,
    SECOND,
    THIRD,
    FOURTH
}
