package met;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ProgramsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	// Index 0 has size 3 with hits at entries 0 and 2, outer -1 entry 0 adds to its entry 0,
	// index 1 is absent and index 2 is a one-entry index counted under -1.
	private static final List<String> EXPECTED_CSV = Arrays.asList("7", "0", "1", "0", "4");

	/** Writes one map file, map, in a new folder with freqs/, and returns the folder path. */
	private String writeSampleFolder() throws Exception {
		ConcurrentHashMap<Long, Map<Long, AtomicLong>> hits = new ConcurrentHashMap<Long, Map<Long, AtomicLong>>();
		TestHash hash = new TestHash(hits);
		for (int n = 0; n < 2; n++)
			hash.putinHash(0, 0, 3, 3);
		hash.putinHash(0, 2, 3, 3);
		for (int n = 0; n < 5; n++)
			hash.putinHash(-1, 0, 1, 3);
		for (int n = 0; n < 4; n++)
			hash.putinHash(2, -1, 1, 3);
		File folder = tmp.newFolder("hits");
		new File(folder, "freqs").mkdir();
		ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(folder, "map")));
		out.writeObject(hits);
		out.close();
		return folder.getPath() + File.separator;
	}

	private static List<String> csv(String folder) throws Exception {
		return Files.readAllLines(new File(folder, "freqs/map.csv").toPath());
	}

	/** Runs main with System.out captured and returns what it printed. */
	private static String printed(Runnable main) {
		PrintStream stdout = System.out;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		System.setOut(new PrintStream(bytes, true));
		try {
			main.run();
		} finally {
			System.setOut(stdout);
		}
		return bytes.toString();
	}

	@Test
	public void meT2WritesOneLinePerEntryOfEachWalkedIndex() throws Exception {
		String folder = writeSampleFolder();
		MeT2.main(new String[] { folder });
		assertEquals(EXPECTED_CSV, csv(folder));
	}

	@Test
	public void meT2AsksForTheFolderWhenNoneIsGiven() {
		assertEquals("Please provide the path to the files", printed(() -> MeT2.main(new String[0])).trim());
	}

	@Test
	public void meT2DebugReadsTheGivenFolderAndPrintsItsHitSum() throws Exception {
		String folder = writeSampleFolder();
		String out = printed(() -> MeT2_debug.main(new String[] { folder }));
		assertEquals(EXPECTED_CSV, csv(folder));
		// 2 + 1 hits in index 0 and 4 in index 2; size entries and outer -1 are left out.
		assertTrue(out, out.contains("FILE: mapSUM total: 7\n"));
	}

	@Test
	public void testHashLosesNoIncrementAcross200Threads() {
		String out = printed(() -> TestHash.main(new String[0]));
		assertTrue(out, out.contains("1=6000000"));
	}
}
