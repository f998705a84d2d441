/*
 * Same list type token, used when reading the cached line list.
 */
package me.dortetix.tomvpn;

import java.util.List;

import json.TypeReference;
import me.dortetix.tomvpn.model.LineEntity;

final class LocalLineListToken extends TypeReference<List<LineEntity>> {}
