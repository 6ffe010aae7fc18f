/*
 * Range record for one analysis group, keyed by gender and an age window measured in a PeriodUnit,
 * carrying absolute low and high limits plus two pairs of percent bounds. It only stores values;
 * no method compares them or checks that a low bound lies below its high bound.
 */
package com.quabetro.izdorov.model.dto.labanalysis;

import com.quabetro.izdorov.model.enums.Gender;
import com.quabetro.izdorov.model.enums.PeriodUnit;

public class LabAnalysisGroupTO {
    private Long id;
    private Gender gender;
    /**
     * Age bounds are bare Integers measured in periodUnit; changing one without the other two
     * alters the window they describe.
     */
    private Integer lowAgeLimit;
    private Integer highAgeLimit;
    private PeriodUnit periodUnit;

    /**
     * All limits are Double wrappers, so null (unset) stays distinct from 0.0.
     */
    private Double lowLimit;
    private Double highLimit;
    
    /**
     * The pairs lowPercent/highPercent and expertLowPercent/expertHighPercent are stored
     * independently; setting one pair leaves the other untouched.
     */
    private Double lowPercent;
    private Double highPercent;
    private Double expertLowPercent;
    private Double expertHighPercent;
    
    public Double getLowLimit() {
		return lowLimit;
	}
	public void setLowLimit(Double lowLimit) {
		this.lowLimit = lowLimit;
	}
	public Double getHighLimit() {
		return highLimit;
	}
	public void setHighLimit(Double highLimit) {
		this.highLimit = highLimit;
	}
	public Double getLowPercent() {
		return lowPercent;
	}
	public void setLowPercent(Double lowPercent) {
		this.lowPercent = lowPercent;
	}
	public Double getHighPercent() {
		return highPercent;
	}
	public void setHighPercent(Double highPercent) {
		this.highPercent = highPercent;
	}
    public Long getId() {
		return id;
	}
	public void setId(Long id) {
		this.id = id;
	}
	public Double getExpertLowPercent() {
		return expertLowPercent;
	}
	public void setExpertLowPercent(Double expertLowPercent) {
		this.expertLowPercent = expertLowPercent;
	}
	public Double getExpertHighPercent() {
		return expertHighPercent;
	}
	public void setExpertHighPercent(Double expertHighPercent) {
		this.expertHighPercent = expertHighPercent;
	}
	public Integer getHighAgeLimit() {
		return highAgeLimit;
	}
	public void setHighAgeLimit(Integer highAgeLimit) {
		this.highAgeLimit = highAgeLimit;
	}
	public Integer getLowAgeLimit() {
		return lowAgeLimit;
	}
	public void setLowAgeLimit(Integer lowAgeLimit) {
		this.lowAgeLimit = lowAgeLimit;
	}
	public Gender getGender() {
		return gender;
	}
	public void setGender(Gender gender) {
		this.gender = gender;
	}
	public PeriodUnit getPeriodUnit() {
		return periodUnit;
	}
	public void setPeriodUnit(PeriodUnit periodUnit) {
		this.periodUnit = periodUnit;
	}
}
