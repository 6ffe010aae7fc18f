/*
 * Maps through ORMLite one group row that belongs to a LabAnalysisE. A row holds low and high
 * limits, low and high percentages, expert low and high percentages, an age span, a gender and a
 * period unit. Its labAnalysis column is what fills that analysis's groups collection, and update
 * lets a stored group take over another group's values while keeping its own generated id.
 */
package com.quabetro.izdorov.model.entity.labanalysis;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.quabetro.izdorov.model.enums.Gender;
import com.quabetro.izdorov.model.enums.PeriodUnit;

@DatabaseTable(tableName = LabAnalysisGroupE.TABLE_NAME)
public class LabAnalysisGroupE {
    public static final String FIELD_ID = "id";
    public static final String FIELD_GROUP_ID = "groupId";
    public static final String FIELD_LAB_ANALYSIS = "labAnalysis";
    public static final String FIELD_LOW_LIMIT = "lowLimit";
    public static final String FIELD_HIGH_LIMIT = "highLimit";
    public static final String FIELD_LOW_PERCENT = "lowPercent";
    public static final String FIELD_HIGH_PERCENT = "highPercent";
    public static final String FIELD_EXPERT_LOW_PERCENT = "expertLowPercent";
    public static final String FIELD_EXPERT_HIGH_PERCENT = "expertHighPercent";
    public static final String FIELD_HIGH_AGE_LIMIT = "highAgeLimit";
    public static final String FIELD_LOW_AGE_LIMIT = "lowAgeLimit";
    public static final String FIELD_GENDER = "gender";
    public static final String FIELD_PERIOD_UNIT = "periodUnit";

    public static final String TABLE_NAME = "labAnalysisGroup";

    @DatabaseField(columnName = FIELD_ID, generatedId = true)
    private Long id;

    /**
     * groupId is a number separate from the generated id. update copies it over, while id stays
     * that of the stored row.
     */
    @DatabaseField(columnName = FIELD_GROUP_ID)
    private Long groupId;

    /**
     * The column holds the analysis's generated id, which places this group in
     * LabAnalysisE.groups. foreignAutoRefresh loads that LabAnalysisE whenever the group is read.
     */
    @DatabaseField(columnName = FIELD_LAB_ANALYSIS, foreign = true, foreignAutoRefresh = true)
    private LabAnalysisE labAnalysis;

    /**
     * The limits, percentages and age bounds all use boxed types, so an empty column reads back as
     * null instead of 0. Callers that unbox them must check for null first.
     */
    @DatabaseField(columnName = FIELD_LOW_LIMIT)
    private Double lowLimit;

    @DatabaseField(columnName = FIELD_HIGH_LIMIT)
    private Double highLimit;

    @DatabaseField(columnName = FIELD_LOW_PERCENT)
    private Double lowPercent;

    @DatabaseField(columnName = FIELD_HIGH_PERCENT)
    private Double highPercent;

    @DatabaseField(columnName = FIELD_EXPERT_LOW_PERCENT)
    private Double expertLowPercent;

    @DatabaseField(columnName = FIELD_EXPERT_HIGH_PERCENT)
    private Double expertHighPercent;

    @DatabaseField(columnName = FIELD_HIGH_AGE_LIMIT)
    private Integer highAgeLimit;

    @DatabaseField(columnName = FIELD_LOW_AGE_LIMIT)
    private Integer lowAgeLimit;

    /**
     * Gender and periodUnit have no dataType set, so ORMLite applies its default enum mapping to
     * them. Changing the enum constants therefore changes how stored rows are read.
     */
    @DatabaseField(columnName = FIELD_GENDER)
    private Gender gender;

    @DatabaseField(columnName = FIELD_PERIOD_UNIT)
    private PeriodUnit periodUnit;

    /**
     * Copies every mapped field except id from newGroup, including the labAnalysis link, so this
     * row ends up holding newGroup's values under its own key. Nulls are copied as they are, so a
     * null limit in newGroup clears the limit here.
     */
    public void update (LabAnalysisGroupE newGroup){
        setGroupId(newGroup.getGroupId());
        setHighLimit(newGroup.getHighLimit());
        setHighPercent(newGroup.getHighPercent());
        setLowLimit(newGroup.getLowLimit());
        setLowPercent(newGroup.getLowPercent());
        setLabAnalysis(newGroup.getLabAnalysis());
        setExpertLowPercent(newGroup.getExpertLowPercent());
        setExpertHighPercent(newGroup.getExpertHighPercent());
        setHighAgeLimit(newGroup.getHighAgeLimit());
        setLowAgeLimit(newGroup.getLowAgeLimit());
        setGender(newGroup.getGender());
        setPeriodUnit(newGroup.getPeriodUnit());
        setLabAnalysis(newGroup.getLabAnalysis());
    }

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

    public LabAnalysisE getLabAnalysis() {
        return labAnalysis;
    }

    public void setLabAnalysis(LabAnalysisE labAnalysis) {
        this.labAnalysis = labAnalysis;
    }

    public Long getGroupId() {
        return groupId;
    }

    public void setGroupId(Long groupId) {
        this.groupId = groupId;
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
