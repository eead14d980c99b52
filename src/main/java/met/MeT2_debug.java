/*
 * Writes the same per-block count CSV as the non-debug converter, and also prints each
 * deserialized map in key order. For each block it totals the counts, leaving out the -2 size
 * entry, and adds that total to a per-file sum that is printed after the file. It waits ten
 * seconds before moving to the next file. Two private helpers are defined: one returns a map's
 * entries reordered by count, and one turns a column of integer counts into probabilities.
 */
package met;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class MeT2_debug {

	public static void unmarshall(String pathFolder) {
		try {
			File folder = new File(pathFolder);
			// Read files in folder
			File[] listOfFiles = folder.listFiles();
			List<String> filenames = new ArrayList<String>();
			for (File file : listOfFiles) {                
				if (file.isFile() && !file.isHidden()) {
					filenames.add(file.getName());
				}
			}
			System.out.println("Files: "+filenames);
			Collections.reverse(filenames);
			for (String file : filenames) {
				int sumTotal = 0;        
				FileInputStream fin = new FileInputStream(pathFolder+file);
				ObjectInputStream ois = new ObjectInputStream(fin);
				ConcurrentHashMap<Long, Map<Long, AtomicLong>> hash = 
						(ConcurrentHashMap<Long, Map<Long, AtomicLong>>) ois.readObject();
				System.out.println(hash.keySet());
				// A TreeMap copy prints the outer keys in ascending order, so -2 and -1 come
				// before block 0.
				Map<Long, Map<Long, AtomicLong>> sortedMap2 = new TreeMap(hash);
				System.out.println(sortedMap2);
				ois.close();
				
				int counter = 1;
				PrintWriter writer = new PrintWriter(pathFolder+"freqs/"+file+".csv", "UTF-8");
				
				int firstKeysSize = hash.get(new Long(-2)).get(new Long(-2)).intValue();
				System.out.println("firstKeysSize: "+firstKeysSize);
				for(int i=0; i<firstKeysSize; i++){
					AtomicLong aux = new AtomicLong();
					if(hash.containsKey(new Long(-1)) && i==0){
						aux = hash.get(new Long(-1)).get(new Long(0));
					}
					if(hash.containsKey(new Long(i))){

						ConcurrentHashMap<Long, AtomicLong> hash_aux = (ConcurrentHashMap<Long, AtomicLong>) hash.get(new Long(i));
						int internalSize = hash_aux.get(new Long(-2)).intValue();
						if(internalSize > 1){
							for(int j=0; j<internalSize; j++){
								if(hash_aux.containsKey(new Long(j))){
									if(j==0)
										writer.println((hash_aux.get(new Long(j))).get() + aux.get());
									else
										writer.println(hash_aux.get(new Long(j)));
								}
								else{
									writer.println("0");
								}
								writer.flush();
							} 
						} else if(hash_aux.containsKey(new Long(-1)))
							writer.println(hash_aux.get(new Long(-1)));
					}
					else{                       
						writer.println("0");
						writer.flush();
					}

					// These per-block statistics run for every outer index below firstKeysSize,
					// whether or not that block exists. An absent block adds nothing.
					int sum = 0;
					int maxValue = 0; Long maxKey = 0l; int counter20 = 0; int sum20 = 0; int counter_bloco = 0;
					ConcurrentHashMap<Long, AtomicLong> hash_aux = (ConcurrentHashMap<Long, AtomicLong>) hash.get(new Long(i)); 
					if(hash_aux!=null){
						for(Map.Entry<Long, AtomicLong> kv : hash_aux.entrySet()){
							// Only the -2 key is left out, so sum covers slot counts and any -1
							// entry. For example, {-2:2, 0:5, 1:7} adds 12 to sumTotal.
							if(kv.getKey()!=-2){
								sum+=kv.getValue().get();
								counter_bloco++;
								counter++;
							}
							if(kv.getValue().get() >= maxValue){
								maxValue = (int) kv.getValue().get();
								maxKey = kv.getKey();
							}
							// Entries with a count of 20 or more are tallied in counter20 and
							// sum20.
							if(kv.getValue().get() >= 20){
								counter20++;
								sum20+= kv.getValue().get();
							}
						}

						TreeMap<Long, AtomicLong> sortedMap = new TreeMap(hash_aux);
						int number = 0;

						sumTotal+=sum;
					}
				}       


				writer.flush();
				writer.close();
				System.out.println("FILE: "+file + "SUM total: "+sumTotal);
				try {
					// After each file, the thread pauses for ten seconds so the printed output can
					// be read before the next file starts.
					Thread.sleep(10000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Copies the entries into a list, sorts them by count (ascending when order is true,
	 * descending otherwise), and rebuilds a LinkedHashMap so iteration follows the sorted order.
	 * Counts are compared as int values. Entries with equal counts keep their original relative
	 * order, because Collections.sort is stable.
	 */
	private static Map<Long, AtomicLong> sortByComparator(Map<Long, AtomicLong> unsortMap, final boolean order)
	{

		List<Map.Entry<Long, AtomicLong>> list = new LinkedList<Map.Entry<Long, AtomicLong>>(unsortMap.entrySet());

		// Sorting the list based on values
		Collections.sort(list, new Comparator<Map.Entry<Long, AtomicLong>>()
				{
			public int compare(Map.Entry<Long, AtomicLong> o1,
					Map.Entry<Long, AtomicLong> o2)
			{
				if (order)
				{
					return new Integer(o1.getValue().intValue()).compareTo(new Integer(o2.getValue().intValue()));
				}
				else
				{
					return new Integer(o2.getValue().intValue()).compareTo(new Integer(o1.getValue().intValue()));

				}
			}
				});

		// Maintaining insertion order with the help of LinkedHashMap
		Map<Long, AtomicLong> sortedMap = new LinkedHashMap<Long, AtomicLong>();
		for (Map.Entry<Long, AtomicLong> entry : list)
		{
			sortedMap.put(entry.getKey(), entry.getValue());
		}

		return sortedMap;
	}


	/* PDF */
	private static void freqToPdf(){
		BufferedReader br = null;
		PrintWriter writer = null;
		try {
			int sum = 0;
			String sCurrentLine;
			// The first pass only sums the lines. Each line must parse as an integer, otherwise
			// NumberFormatException is thrown, and that exception is not caught here.
			br = new BufferedReader(new FileReader("/Users/someuser/GSD/MeT2.0/testes/pdfs/hash.csv"));

			while ((sCurrentLine = br.readLine()) != null) {
				sum+=Integer.parseInt(sCurrentLine);
			}

			System.out.println("SUM: "+sum+"\n\n\n\n\n\n\n\n\n\n");


			writer = new PrintWriter("/Users/someuser/GSD/MeT2.0/testes/pdfs/hashPDF-2-25M.csv", "UTF-8");
			br.close();
			// The input is reopened because the first pass read it to the end. The second pass
			// needs the finished sum.
			br = new BufferedReader(new FileReader("/Users/someuser/GSD/MeT2.0/testes/pdfs/hash.csv"));
			while ((sCurrentLine = br.readLine()) != null) {
				float prob = (float) Integer.parseInt(sCurrentLine) / (float) sum;
				writer.println(prob);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (br != null)br.close();
				if (writer != null) writer.close();
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
	}
	
	public static void main(String [] args){
		if(args.length>0){
			String pathFolder = args[0];
			unmarshall(pathFolder);
		} else
			System.out.println("Please provide the path to the files");
	}

}
