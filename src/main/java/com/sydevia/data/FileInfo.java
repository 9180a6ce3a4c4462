/*
 * Holds one file entry: a name, a path, an integer level and type, and two more name strings,
 * cfileName and pfileName. All of them are public and also have getters and setters, and nothing
 * checks or derives the values.
 */
package com.sydevia.data;

public class FileInfo {
	public String fileName;
	public String cfileName;
	public String pfileName;
	public String path;
	public int level;
	public int type;

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getCfileName() {
		return cfileName;
	}

	public void setCfileName(String cfileName) {
		this.cfileName = cfileName;
	}

	public String getPfileName() {
		return pfileName;
	}

	public void setPfileName(String pfileName) {
		this.pfileName = pfileName;
	}
}
