package com.belrero.webserverce;

import com.belrero.gst.webservice.WebServiceBase;

/**
 * Base of LocationWS; same as WebServiceBase.
 */
public class BaseWebService extends WebServiceBase {
}
