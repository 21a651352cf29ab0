/*
 * Declares an empty class with no members, so it builds no SQL.
 */
package com.telmedor.ws.provider;

public class DataProvider {
}
