/*
 * Reply type for ClientInfo lines; its fields are read through get.
 */
package com.valletro.trading;

public class ClientInfo extends Response {
}
