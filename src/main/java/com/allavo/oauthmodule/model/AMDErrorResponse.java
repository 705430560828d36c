/*
 * Declares an empty class with no fields and no methods.
 */
package com.allavo.oauthmodule.model;

public class AMDErrorResponse {
}
