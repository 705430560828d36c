/*
 * Holds a single package-private string field with a constant value.
 */
package com.allavo.oauthmodule.model;

public class Stub {
    String dummy = "dummy";
}
