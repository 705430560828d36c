/*
 * An empty class; it declares no fields and no methods.
 */
package com.allavo.server.model;

public class AMDBaseEmbeddedRestEntity {

}
