package me.dortetix.tomvpn;

import me.dortetix.tomvpn.model.TaobaoTimeJson;

// Captures the generic type TaobaoTimeJson
public final class TaobaoTimeHandler extends h.a_2<TaobaoTimeJson> {
}
