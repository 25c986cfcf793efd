/*
 * Expects counters per name starting at 0, shared across instances (a new one continues "a" at 1);
 * the third "a", formatted %05d, gives 00002.
 */
package cn.com.do1.dqdp.framehelper;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SimpleSequenceTest {
	@Test
	public void namedCountersAdvanceApart() {
		SimpleSequence seq = new SimpleSequence();
		assertEquals(0, seq.getSequence("a"));
		assertEquals(1, new SimpleSequence().getSequence("a"));
		assertEquals(0, seq.getSequence("b"));
		assertEquals("00002", seq.getSequenceStr("a", "%05d"));
	}
}
