package me.dortetix.tomvpn;

import json.TypeReference;
import me.dortetix.tomvpn.model.TaobaoTimeJson;

// Captures the generic type TaobaoTimeJson
public final class TaobaoTimeHandler extends TypeReference<TaobaoTimeJson> {
}
