/*
 * Stores one text line of a recommendation's list in the recommendationListItem table, linked to
 * its parent RecommendationsE row, and exposes that text to list dialogs through getName.
 */
package com.quabetro.izdorov.model.entity.recommendations;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.quabetro.izdorov.utils.DialogUtils;

@DatabaseTable(tableName = RecommendationListItemE.TABLE_NAME)
public class RecommendationListItemE implements DialogUtils.ListDialogItem{
    public static final String TABLE_NAME = "recommendationListItem";

    public static final String FIELD_ID = "id";
    public static final String FIELD_ITEM_TEXT = "itemText";
    public static final String FIELD_RECOMMENRADION = "recommenradion";

    @DatabaseField(columnName = FIELD_ID, generatedId = true)
    private Long id;

    @DatabaseField(columnName = FIELD_ITEM_TEXT)
    private String itemText;

    /**
     * The column holds the parent's id; this back-link is what RecommendationsE.listItems is built
     * from, and foreignAutoRefresh loads the parent when an item is read.
     */
    @DatabaseField(columnName = FIELD_RECOMMENRADION, foreign = true, foreignAutoRefresh = true)
    private RecommendationsE recommenradion;

    /**
     * ORMLite creates instances from rows through this no-argument constructor.
     */
    public RecommendationListItemE() {}

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getItemText() {
        return itemText;
    }

    public void setItemText(String itemText) {
        this.itemText = itemText;
    }

    public RecommendationsE getRecommenradion() {
        return recommenradion;
    }

    public void setRecommenradion(RecommendationsE recommenradion) {
        this.recommenradion = recommenradion;
    }

    /**
     * The dialog label is the item text itself, so a null itemText gives a null name.
     */
    @Override
    public String getName() {
        return itemText;
    }
}
