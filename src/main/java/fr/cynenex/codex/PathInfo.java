/*
 * Splits a slash-separated path. For "a/b/c.txt", the file name is "c.txt" and the parent path is
 * "a/b/", with each earlier segment followed by "/".
 */
package fr.cynenex.codex;

public class PathInfo {
	private String path;
	public PathInfo(String relPath){
		this.path = relPath;
	}

	public String getFileName(){
		String[] folders = path.split("/");
		return folders[folders.length - 1];
	}
	
	public String getParentPath(){
		String parentPath = "";
		String[] folders = path.split("/");
		for(int index = 0; index < folders.length - 1; ++index){
			parentPath += folders[index] + "/";
		}
		return parentPath;
	}
}
