/*
 * Stress-tests concurrent updates to a shared two-level hit-count map with the same layout the
 * converters read. main starts 200 threads over a single map, and each thread calls putinHash(1,
 * 1, 100, 1000) 30000 times. When all threads have joined, the counter at block 1, entry 1 should
 * read 6,000,000.
 */
package met;

import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class TestHash extends Thread{
	private ConcurrentHashMap<Long, Map<Long,AtomicLong> > blockHits;
	
	public TestHash (ConcurrentHashMap<Long, Map<Long,AtomicLong> > blockHits)
	{
		this.blockHits = blockHits;
	}
	
	// Increments the hit counter of an entry and records the entry and block counts
	public void putinHash(int rootLevelIndex, int entryIndex, int numEntries, int blockOffsets){
		// putIfAbsent means threads racing to create a block end up sharing one inner map.
		blockHits.putIfAbsent(new Long(rootLevelIndex), new ConcurrentHashMap<Long, AtomicLong>());

		AtomicLong cvalue = blockHits.get(new Long(rootLevelIndex)).get(new Long(entryIndex));

		if(cvalue==null) { 
			cvalue = new AtomicLong(0);
			// If another thread stored a counter first, that counter is used instead, so no
			// increment lands on a discarded AtomicLong.
			AtomicLong oldc = blockHits.get(new Long(rootLevelIndex)).putIfAbsent(new Long(entryIndex), cvalue);
			if(oldc!=null)
				cvalue = oldc;
		}

		cvalue.incrementAndGet();
		
		// Each call overwrites the block's -2 size entry with a new AtomicLong, so the last
		// writer's numEntries is kept.
		blockHits.get(new Long(rootLevelIndex)).put(new Long(-2), new AtomicLong(numEntries));

		
		// Outer -2 is replaced with a new map on every call, holding blockOffsets under inner key
		// -2.
		blockHits.put(new Long(-2), new ConcurrentHashMap<Long, AtomicLong>());
		blockHits.get(new Long(-2)).put(new Long(-2), new AtomicLong(blockOffsets));
	}
	
	public void run(){
		for(int i=0; i<30000; i++){
			Random rand = new Random(); 
			int max = 3;
			int min = 1;

			int randomNum = rand.nextInt((max - min) + 1) + min;

			putinHash(1, 1, 100, 1000);
		}
	}
	
	public static void main(String [] args){
		ConcurrentHashMap<Long, Map<Long,AtomicLong> > blockHits = new ConcurrentHashMap<Long, Map<Long,AtomicLong>>();

		int nThreads = 200;
		Thread t[] = new Thread[nThreads];
		for(int i=0; i<nThreads; i++){
			// Each TestHash is wrapped in a new Thread. Starting that Thread runs TestHash.run.
			t[i] = new Thread(new TestHash(blockHits));
		}
		for(int i=0; i<nThreads; i++){
			try {
				Thread.sleep(1);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			t[i].start();
		}
		
		for(int i=0; i<nThreads; i++){
			try {
				t[i].join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		
		System.out.println("TOTAL INCS: "+blockHits);
	}
}
