package me.dortetix.tomvpn;

import json.TypeReference;
import me.dortetix.tomvpn.model.AppUpdateJson;

// Captures the generic type AppUpdateJson
public final class AppUpdateHandler extends TypeReference<AppUpdateJson> {
}
