package fr.cynenex.codex;

public class PathInfo {
	private String path;
	public PathInfo(String relPath){
		this.path = relPath;
	}

	/**
	 * For example, "a/b/c.png" gives "c.png".
	 */
	public String getFileName(){
		String[] folders = path.split("/");
		return folders[folders.length - 1];
	}
	
	/**
	 * "a/b/c.png" gives "a/b/". A path without "/" gives "".
	 */
	public String getParentPath(){
		String parentPath = "";
		String[] folders = path.split("/");
		for(int index = 0; index < folders.length - 1; ++index){
			parentPath += folders[index] + "/";
		}
		return parentPath;
	}

	/**
	 * "a/b.html#c" gives "a/b.html".
	 */
	public String getPath(){
		int index = path.indexOf('#');
		return index < 0 ? path : path.substring(0, index);
	}

	/**
	 * "a/b.html#c" gives "c". A path without "#" gives "".
	 */
	public String getAnchor(){
		int index = path.indexOf('#');
		return index < 0 ? "" : path.substring(index + 1);
	}
}
