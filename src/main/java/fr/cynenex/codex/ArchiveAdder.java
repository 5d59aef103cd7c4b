package fr.cynenex.codex;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.FileHeader;

import android.app.Activity;

import java.io.File;
import java.util.List;

public class ArchiveAdder {


	private Activity activity;

	public ArchiveAdder(Activity activity) {
		this.activity = activity;
	}
	
	/**
	 * When the first path segment of getFileName() on getFileHeaders()'s first element equals filePath's last segment,
	 * returns filePath's parent with a trailing slash. For example, "/data/book/OEBPS" with
	 * "OEBPS/a.html" gives "/data/book/". An empty list returns filePath; other cases return "".
	 */
	private String resolveFolderPath(ZipFile zipFile, String filePath) {
		
		String[] fileParts = filePath.split("/");
		String workingFolderName = fileParts[fileParts.length-1]; 
		String absoluteFolder = "";
		
		try {
			if(zipFile.isValidZipFile()) {
				List<FileHeader> prefetch = zipFile.getFileHeaders(); 
				if(prefetch.size()==0) {
					return filePath;
				}
				String firstEntryPath = (prefetch.get(0)).getFileName(); 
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
		} catch (ZipException e) {
			e.printStackTrace();
		} 
		
		return absoluteFolder; 
	}
	
	/**
	 * Returns true only if zipName exists and extractAll(filePath) completes without throwing.
	 */
	public boolean addToArchive(String zipName, String filePath) {

		try {
			File zipped = new File(zipName);
			if(zipped.exists())
			{
				ZipFile zipFile = new ZipFile(zipName);
				
				String absoluteFolder = resolveFolderPath(zipFile, filePath);
				if(absoluteFolder.compareTo("")!=0) {
					filePath = absoluteFolder;
				}
				
				if(zipFile.isValidZipFile())
				{
					zipFile.extractAll(filePath);
					return true; 
				}
			}
		} catch (ZipException e) {
			e.printStackTrace();
		}
		
		return false; 
		
	}
}
