package me.dortetix.tomvpn;

import json.TypeReference;
import me.dortetix.tomvpn.model.EncryptionJson;

// Captures the generic type EncryptionJson
public final class EncryptionResponseHandler extends TypeReference<EncryptionJson> {
}
