package me.dortetix.tomvpn;

import java.util.List;

import me.dortetix.tomvpn.model.LineEntity;

// Captures the generic type List<LineEntity>
public final class LineListHandler extends h.a_2<List<LineEntity>> {
}
