/*
 * Reply type for CurrencyCashInfo lines; its fields are read through get.
 */
package com.valletro.trading;

public class CurrencyCashInfo extends Response {
}
