package fr.cynenex.codex;

import a.a.a.a.a_2;
import a.a.a.g.l;

import android.app.Activity;

import java.io.File;
import java.util.List;

public class ArchiveAdder {


	private Activity activity;

	public ArchiveAdder(Activity activity) {
		this.activity = activity;
	}
	
	/**
	 * When the first path segment of u() on c()'s first element equals filePath's last segment,
	 * returns filePath's parent with a trailing slash. For example, "/data/book/OEBPS" with
	 * "OEBPS/a.html" gives "/data/book/". An empty list returns filePath; other cases return "".
	 */
	private String resolveFolderPath(a_2 zipFile, String filePath) {
		
		String[] fileParts = filePath.split("/");
		String workingFolderName = fileParts[fileParts.length-1]; 
		String absoluteFolder = "";
		
		try {
			if(zipFile.e()) {
				List<l> prefetch = zipFile.c(); 
				if(prefetch.size()==0) {
					return filePath;
				}
				String firstEntryPath = (prefetch.get(0)).u(); 
				String[] firstEntryParts = firstEntryPath.split("/");
				if(firstEntryParts.length==0) {
					return filePath;
				}
				// entries already start with the target folder: use its parent instead
				if(firstEntryParts[0].compareTo(workingFolderName)==0) {
					for(int i=0; i<fileParts.length-1; i++) {
						absoluteFolder += fileParts[i]+"/"; 
					}
				}
				return absoluteFolder;
			}
		} catch (a.a.a.c.a_2 e) {
			e.printStackTrace();
		} 
		
		return absoluteFolder; 
	}
	
	/**
	 * Returns true only if zipName exists and a(filePath) completes without throwing.
	 */
	public boolean addToArchive(String zipName, String filePath) {

		try {
			File zipped = new File(zipName);
			if(zipped.exists())
			{
				a_2 zipFile = new a_2(zipName);
				
				String absoluteFolder = resolveFolderPath(zipFile, filePath);
				if(absoluteFolder.compareTo("")!=0) {
					filePath = absoluteFolder;
				}
				
				if(zipFile.e())
				{
					zipFile.a(filePath);
					return true; 
				}
			}
		} catch (a.a.a.c.a_2 e) {
			e.printStackTrace();
		}
		
		return false; 
		
	}
}
