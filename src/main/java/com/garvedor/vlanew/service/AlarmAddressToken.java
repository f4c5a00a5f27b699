/*
 * Gson TypeToken subclass whose getType() yields the generic Address type.
 */
package com.garvedor.vlanew.service;

import com.garvedor.vlanew.models.Location.Address;
import com.google.gson.reflect.TypeToken;

class AlarmAddressToken extends TypeToken<Address> {
}
