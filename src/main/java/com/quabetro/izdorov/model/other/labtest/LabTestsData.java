/*
 * Mutable holder for one lab test reading: a title, an integer value with its dimension text, and
 * two integer bounds named fRange and lRange. Strings start null and ints start at zero until
 * their setters run.
 */
package com.quabetro.izdorov.model.other.labtest;

public class LabTestsData {
    private String labTitle;
    private int value;
    private String dimension;
    private int fRange;
    private int lRange;
    
    public String getLabTitle() {
    	return labTitle;
    }

	public void setLabTitle(String labTitle) {
	   this.labTitle = labTitle;
	}
	
	public int getValue() {
    	return value;
    }
	
	public void setValue(int value) {
	   this.value = value;
	}
	
	public String getDimension() {
    	return dimension;
    }
	
	public void setDimension(String dimension) {
	   this.dimension = dimension;
	}
	
	public int getfRange() {
		return fRange;
	}
	
	public void setfRange(int fRange) {
		this.fRange = fRange;
	}
	
	public int getlRange() {
		return lRange;
	}
	
	public void setlRange(int lRange) {
		this.lRange = lRange;
	}
}
