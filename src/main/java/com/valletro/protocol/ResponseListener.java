package com.valletro.protocol;

/** The trading callback under the protocol's name. */
public abstract class ResponseListener extends com.valletro.trading.ResponseCallback {
}
