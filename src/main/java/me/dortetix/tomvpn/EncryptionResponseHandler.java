package me.dortetix.tomvpn;

import me.dortetix.tomvpn.model.EncryptionJson;

// Captures the generic type EncryptionJson
public final class EncryptionResponseHandler extends h.a_2<EncryptionJson> {
}
