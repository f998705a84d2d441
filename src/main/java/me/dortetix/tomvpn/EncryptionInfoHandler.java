package me.dortetix.tomvpn;

import me.dortetix.tomvpn.model.EncryptionJson;

/**
 * Captures the generic type EncryptionJson, like EncryptionResponseHandler.
 */
public final class EncryptionInfoHandler extends h.a_2<EncryptionJson> {
}
