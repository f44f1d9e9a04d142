/*
 * Keeps one shared list of name and driver-class pairs, reached through instance(). reg appends
 * and getItems reads, and both are synchronized on the instance, so a registration and a read from
 * different threads never interleave.
 */
package com.miterel.core;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.miterel.core.db.IDBDataSourceDriver;

import java.util.List;

/**
 * The database drivers offered to the user, by display name, in registration order.
 */
public class DBDriversRegistry {

	private static final DBDriversRegistry INSTANCE = new DBDriversRegistry();

	private final List<Item> items = Lists.newArrayList();

	public static DBDriversRegistry instance() {
		return INSTANCE;
	}

	public synchronized void reg(Item item) {
		items.add(item);
	}

	public synchronized List<Item> getItems() {
		// Returns a copy, so callers can iterate while another thread registers, and later reg
		// calls do not show in it.
		return ImmutableList.copyOf(items);
	}

	public static class Item {
		private final String name;
		private final Class<? extends IDBDataSourceDriver> driverClass;

		public Item(String name, Class<? extends IDBDataSourceDriver> driverClass) {
			this.name = name;
			this.driverClass = driverClass;
		}

		public String getName() {
			return name;
		}

		public Class<? extends IDBDataSourceDriver> getDriverClass() {
			return driverClass;
		}
	}
}
