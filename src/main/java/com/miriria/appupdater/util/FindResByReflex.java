/*
 * Reads a static int field of a nested R class by reflection; any failure prints and returns 0.
 */
package com.miriria.appupdater.util;

/**
 * 按名字查资源id，使更新模块不依赖宿主应用的R类。
 */
public class FindResByReflex {

	public static int getResourceIdByName(String packageName, String type, String name) {
		try {
			return Class.forName(packageName + ".R$" + type).getField(name).getInt(null);
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
	}
}
