/*
 * Plain holder for version information: a version string, a text, a link and whether the update is
 * mandatory.
 */
package hu.fenravo.velrolin.data.local.entity;

public class Version {
	public boolean mandatory;
	
	public String text;
	public String version;
	public String link;
}
