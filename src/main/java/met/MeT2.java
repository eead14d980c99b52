/*
 * Turns each serialized two-level hit-count map in a folder into a CSV of counts, one value per
 * line. unmarshall lists the plain, non-hidden files, reverses that list, reads each file as outer
 * index → (inner index → counter), and writes rows to pathFolder + "freqs/" + name + ".csv". Key
 * -2 holds sizes: outer -2 → inner -2 gives the number of outer blocks, and each block's own -2
 * gives its slot count. Paths are built by plain concatenation, so the argument needs a trailing
 * separator and an existing freqs subfolder.
 */
package met;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class MeT2 {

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
			System.out.println( "Files: "+filenames);
			// Files are processed in the reverse of the order listFiles returned them.
			Collections.reverse(filenames);
			for (String file : filenames) {
				int sumTotal = 0;        
				FileInputStream fin = new FileInputStream(pathFolder+file);
				ObjectInputStream ois = new ObjectInputStream(fin);
				ConcurrentHashMap<Long, Map<Long, AtomicLong>> hash = 
						(ConcurrentHashMap<Long, Map<Long, AtomicLong>>) ois.readObject();
				System.out.println(hash.keySet());
				ois.close();

				int counter = 0;
				PrintWriter writer = new PrintWriter(pathFolder+"freqs/"+file+".csv", "UTF-8");

				// Example: with outer -2 = 3, block 0 = {-2:2, 0:5, 1:7}, outer -1 = {0:4}, no
				// block 1 and block 2 = {-2:1, -1:9}, the CSV reads 9, 7, 0, 9, and counter ends
				// at 2.
				int firstKeysSize = hash.get(new Long(-2)).get(new Long(-2)).intValue();
				System.out.println("firstKeysSize: "+firstKeysSize);
				for(int i=0; i<firstKeysSize; i++){
					// aux is zero for every block except block 0. There it takes the count at
					// outer -1, inner 0, which is added to slot 0 only.
					AtomicLong aux = new AtomicLong();
					if(hash.containsKey(new Long(-1)) && i==0){
						aux = hash.get(new Long(-1)).get(new Long(0));
					}
					if(hash.containsKey(new Long(i))){

						ConcurrentHashMap<Long, AtomicLong> hash_aux = (ConcurrentHashMap<Long, AtomicLong>) hash.get(new Long(i));
						int internalSize = hash_aux.get(new Long(-2)).intValue();
						// A block with one slot or fewer writes only its -1 entry, if that entry
						// exists; otherwise it writes no line.
						if(internalSize > 1){
							for(int j=0; j<internalSize; j++){
								if(hash_aux.containsKey(new Long(j))){
									if(j==0)
										writer.println((hash_aux.get(new Long(j))).get() + aux.get());
									else
										writer.println(hash_aux.get(new Long(j)));
								}
								else{
									// Missing slots are written as 0, so each line lines up with
									// its slot index.
									writer.println("0");
								}
								writer.flush();
								counter++;
							} 
						} else if(hash_aux.containsKey(new Long(-1)))
							writer.println(hash_aux.get(new Long(-1)));
					}
					else{                       
						// A block that is absent from the map still takes one line, written as 0.
						writer.println("0");
						writer.flush();
					}
				}                   

				writer.flush();
				writer.close();
				System.out.println("FILE: "+file + "SUM total: "+sumTotal + "; Counter: "+counter);
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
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
