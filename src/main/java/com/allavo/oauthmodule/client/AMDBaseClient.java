package com.allavo.oauthmodule.client;

/**
 *    This class is for internal purpose ONLY. We can manipulate this file when we want access to the low level.
 **/
public class AMDBaseClient extends AMDBaseOKClient {
}
