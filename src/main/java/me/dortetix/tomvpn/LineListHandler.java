package me.dortetix.tomvpn;

import java.util.List;

import json.TypeReference;
import me.dortetix.tomvpn.model.LineEntity;

// Captures the generic type List<LineEntity>
public final class LineListHandler extends TypeReference<List<LineEntity>> {
}
