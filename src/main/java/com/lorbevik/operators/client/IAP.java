/*
 * Looks up an item by id in a fixed table and returns one column of the matching row. Each lookup
 * is a linear scan with exact string comparison.
 */
package com.lorbevik.operators.client;

/**
 * The items sold: id, price in whole yuan, description. The Xiaomi product code of an item is its
 * id. An id not in the table gives null.
 */
public class IAP {

	/**
	 * Each row is {id, price, description} and is read by index 0, 1 and 2, so rows must keep that
	 * order; prices are strings, e.g. "10" for tomhamster_tap5_hardcore.
	 */
	private static final String[][] ITEMS = {
		{"tomhamster_crystals_pack1_hardcore", "2", "水晶包（小）"},
		{"tomhamster_crystals_pack2_hardcore", "6", "水晶包（中）"},
		{"tomhamster_crystals_pack3_hardcore", "10", "水晶包（大）"},
		{"tomhamster_sale_crystal_pack1_step1", "1", "特惠水晶包"},
		{"tomhamster_energy_hardcore", "2", "能量"},
		{"tomhamster_hint_bonus", "2", "提示道具"},
		{"tomhamster_linear_explosion_bonus", "2", "直线爆破道具"},
		{"tomhamster_time_adder_bonus", "2", "加时道具"},
		{"tomhamster_color_discard_bonus", "2", "消色道具"},
		{"tomhamster_score_multiplier_bonus", "2", "分数加倍道具"},
		{"tomhamster_dynamite_bonus", "2", "炸药道具"},
		{"tomhamster_tap1_hardcore", "1", "点击包1"},
		{"tomhamster_tap2_hardcore", "2", "点击包2"},
		{"tomhamster_tap3_hardcore", "4", "点击包3"},
		{"tomhamster_tap4_hardcore", "6", "点击包4"},
		{"tomhamster_tap5_hardcore", "10", "点击包5"},
		{"tomhamster_sale_tap_pack1_step1", "1", "特惠点击包1"},
		{"tomhamster_sale_tap_pack3_step1", "3", "特惠点击包3"},
		{"tomhamster_sale_energy_slot_step1", "2", "特惠能量槽"},
		{"tomhamster_sale_dynamite_grade2_step1", "2", "特惠炸药升级"},
		{"tomhamster_endless_energy", "10", "无限能量"},
		{"tomhamster_extra_energy", "2", "额外能量"},
		{"tomhamster_resurrection", "2", "复活"},
	};

	/**
	 * Returns the first matching row, so a duplicated id would hide any later row with it; a null
	 * id matches nothing because equals(null) is false.
	 */
	private static String[] find(String id) {
		for (String[] item : ITEMS) {
			if (item[0].equals(id)) {
				return item;
			}
		}
		return null;
	}

	public static String getMoney(String id) {
		String[] item = find(id);
		return item == null ? null : item[1];
	}

	public static String getXiaoMiChargeId(String id) {
		String[] item = find(id);
		// Returns the table's own id string, which equals the argument, so the only effect is to
		// reject unknown ids with null.
		return item == null ? null : item[0];
	}

	public static String getDescription(String id) {
		String[] item = find(id);
		return item == null ? null : item[2];
	}
}
