/*
 * Carries one app update record: version name, code, number, notes, file and project strings, a
 * platform string and an int force_update flag. Values pass through getters and setters unchanged;
 * version_code and version_number are strings, so comparing them as numbers needs parsing by the
 * caller.
 */
package com.privavex.bean;

public class Update {
private String version_name;
private String version_code;
/**
 * An int rather than a boolean, so any value is accepted, and this class never reads it.
 */
private int force_update;
private String version_project;
public String getVersion_name() {
	return version_name;
}
public void setVersion_name(String version_name) {
	this.version_name = version_name;
}
public String getVersion_code() {
	return version_code;
}
public void setVersion_code(String version_code) {
	this.version_code = version_code;
}
public int getForce_update() {
	return force_update;
}
public void setForce_update(int force_update) {
	this.force_update = force_update;
}
public String getVersion_notes() {
	return version_notes;
}
public void setVersion_notes(String version_notes) {
	this.version_notes = version_notes;
}
public String getPlatform() {
	return platform;
}
public void setPlatform(String platform) {
	this.platform = platform;
}
public String getVersion_number() {
	return version_number;
}
public void setVersion_number(String version_number) {
	this.version_number = version_number;
}
public String getVersion_file() {
	return version_file;
}
public void setVersion_file(String version_file) {
	this.version_file = version_file;
}
public String getVersion_project() {
	return version_project;
}
public void setVersion_project(String version_project) {
	this.version_project = version_project;
}
private String version_notes;
private String platform;
private String version_number;
private String version_file;
}
