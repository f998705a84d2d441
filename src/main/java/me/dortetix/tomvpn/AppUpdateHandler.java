package me.dortetix.tomvpn;

import me.dortetix.tomvpn.model.AppUpdateJson;

// Captures the generic type AppUpdateJson
public final class AppUpdateHandler extends h.a_2<AppUpdateJson> {
}
