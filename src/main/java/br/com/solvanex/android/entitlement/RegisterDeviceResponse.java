/*
 * Plain holder for two public string fields, deviceId and deviceTicket, both null until assigned.
 */
package br.com.solvanex.android.entitlement;

/**
 * @exclude
 */
public class RegisterDeviceResponse {

  public String deviceId = null;
  public String deviceTicket = null;
}
