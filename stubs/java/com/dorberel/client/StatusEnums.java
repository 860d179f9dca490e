// Stand-in for the outside kit's native model client (com.dorberel.client): the status of a model
// load, download or cache step.
package com.dorberel.client;

public enum StatusEnums {
  SUCCESS,
  FAILEDGENERIC,
  FAILEDDISK,
  FAILEDNETWORK
}
