/*
 * Type token for parsing JSON into a list of line entries.
 */
package me.dortetix.tomvpn;

import java.util.List;

import json.TypeReference;
import me.dortetix.tomvpn.model.LineEntity;

final class LineListToken extends TypeReference<List<LineEntity>> {}
