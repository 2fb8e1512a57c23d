/*
 * An empty public class with no fields, methods or behaviour.
 */
package com.evmero.ihp.net.mock;

public class ServerMock {

}
