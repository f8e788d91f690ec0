/*
 * Checks that a DBLog with no data id survives toString followed by fromString, keeping both the
 * null id and its DELETE mode.
 */
package com.norvivo.posmobile.util.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class DBLogTest {

	@Test
	public void logWithoutDataIdIsRestoredFromItsText() {
		DBLog log = new DBLog();
		log.setMode(DBLog.LogMode.DELETE.mode);

		DBLog restored = DBLog.fromString(log.toString());
		assertNull(restored.getDataId());
		assertEquals(DBLog.LogMode.DELETE.mode, restored.getMode());
	}
}
