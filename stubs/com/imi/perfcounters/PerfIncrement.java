package com.imi.perfcounters;

import java.util.concurrent.atomic.AtomicLong;

/** Stand-in for a performance counter of the framework's counter registry: an in-memory count. */
public class PerfIncrement {
	AtomicLong m_lCount = new AtomicLong();

	public void increment() {
		m_lCount.incrementAndGet();
	}

	public void incrementBy(int nBy) {
		m_lCount.addAndGet(nBy);
	}
}
