/*
 * Tally of done and not-done counts for actions, medications and nutrition, plus a done-only count
 * for self measurements. Callers either set values directly or bump them with the inc methods, and
 * clear() zeroes all seven counters so one instance can be reused for the next tally.
 */
package com.quabetro.izdorov.model.other;

public class CalendarUIStruct {
	
	private int doneAction=0;
	private int notDoneAction=0;
	private int doneMedicition=0;
	private int notDoneMedicition=0;
	private int doneNutrition=0;
	private int notDoneNutrition=0;
	/**
	 * Self measurements alone have no not-done counterpart, so there is no matching getter, setter
	 * or increment for a not-done count.
	 */
	private int doneSelfM=0;
	
	public CalendarUIStruct() {
		
	}
	
	/**
	 * Resets all seven counters, including doneSelfM, to the same 0 the field initializers give.
	 */
	public void clear(){
		this.doneAction=0;
		this.notDoneAction=0;
		this.doneMedicition=0;
		this.notDoneMedicition=0;
		this.doneNutrition=0;
		this.notDoneNutrition=0;	
		this.doneSelfM=0;
	}

	public int getDoneAction() {
		return doneAction;
	}

	public int getNotDoneAction() {
		return notDoneAction;
	}

	public int getDoneMedicition() {
		return doneMedicition;
	}

	public int getNotDoneMedicition() {
		return notDoneMedicition;
	}

	public int getDoneNutrition() {
		return doneNutrition;
	}

	public int getNotDoneNutrition() {
		return notDoneNutrition;
	}
	
	public void setDoneAction(int doneAction) {
		this.doneAction = doneAction;
	}

	public void setNotDoneAction(int notDoneAction) {
		this.notDoneAction = notDoneAction;
	}

	public void setDoneMedicition(int doneMedicition) {
		this.doneMedicition = doneMedicition;
	}

	public void setNotDoneMedicition(int notDoneMedicition) {
		this.notDoneMedicition = notDoneMedicition;
	}

	public void setDoneNutrition(int doneNutrition) {
		this.doneNutrition = doneNutrition;
	}

	public void setNotDoneNutrition(int notDoneNutrition) {
		this.notDoneNutrition = notDoneNutrition;
	}

	public int getDoneSelfM() {
		return doneSelfM;
	}

	public void setDoneSelfM(int doneSelfM) {
		this.doneSelfM = doneSelfM;
	}
	
	/**
	 * Increments are unchecked, so a counter already at Integer.MAX_VALUE wraps to a negative
	 * value.
	 */
	public void incDoneAction() {
		this.doneAction++;
	}

	public void incNotDoneAction() {
		this.notDoneAction++;
	}

	public void incDoneMedicition() {
		this.doneMedicition++;
	}

	public void incNotDoneMedicition() {
		this.notDoneMedicition++;
	}

	public void incDoneNutrition() {
		this.doneNutrition++;
	}

	public void incNotDoneNutrition() {
		this.notDoneNutrition++;
	}
	
	public void incDoneSelfM() {
		this.doneSelfM++;
	}
}
