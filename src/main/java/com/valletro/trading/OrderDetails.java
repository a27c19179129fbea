/*
 * Reply type for OrderDetails lines; its fields are read through get.
 */
package com.valletro.trading;

public class OrderDetails extends Response {
}
