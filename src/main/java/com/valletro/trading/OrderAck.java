/*
 * Reply type for OrderAck lines; its fields are read through get.
 */
package com.valletro.trading;

public class OrderAck extends Response {
}
