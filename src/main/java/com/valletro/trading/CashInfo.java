/*
 * Reply type for CashInfo lines; its fields are read through get.
 */
package com.valletro.trading;

public class CashInfo extends Response {
}
