/*
 * Fixes TypeReference's type argument to EncryptionJson, so it stays readable at runtime.
 */
package me.dortetix.tomvpn;

import json.TypeReference;
import me.dortetix.tomvpn.model.EncryptionJson;

public final class EncryptionInfoHandler extends TypeReference<EncryptionJson> {
}
