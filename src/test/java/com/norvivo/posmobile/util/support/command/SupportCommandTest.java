/*
 * Checks that a new IdentifyCommand has command id 0, and that params copied to another command
 * keep a value starting with 0x as the same text.
 */
package com.norvivo.posmobile.util.support.command;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SupportCommandTest {

	@Test
	public void freshCommandTravelsWithAValueStartingWith0x() {
		IdentifyCommand sent = new IdentifyCommand();
		assertEquals(0, sent.getCommandId());
		sent.params.put("serial", "0x7E3A");

		IdentifyCommand received = new IdentifyCommand();
		received.setParams(sent.getParams());
		assertEquals("0x7E3A", received.params.get("serial"));
	}
}
