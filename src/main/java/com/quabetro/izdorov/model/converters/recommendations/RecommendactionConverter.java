/*
 * Maps recommendation transfer objects to recommendation entities with their analysis list items,
 * and maps stored recommendations back to client transfer objects. Those client objects carry only
 * the id, executed flag and client comment. The list method returns null instead of a partial list
 * if any element is null. Each single conversion marks the entity synced.
 */
package com.quabetro.izdorov.model.converters.recommendations;

import com.quabetro.izdorov.app.HPModel;
import com.quabetro.izdorov.model.dto.recommendation.RecommendationClientTO;
import com.quabetro.izdorov.model.dto.recommendation.RecommendationClientTOList;
import com.quabetro.izdorov.model.dto.recommendation.RecommendationTO;
import com.quabetro.izdorov.model.entity.other.UserE;
import com.quabetro.izdorov.model.entity.recommendations.RecommendationListItemE;
import com.quabetro.izdorov.model.entity.recommendations.RecommendationsE;
import com.quabetro.izdorov.model.enums.SyncStatus;
import com.quabetro.izdorov.persistence.dao.UserEDao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class RecommendactionConverter {

    public static List<RecommendationsE> getRecommendationList(List<RecommendationTO> fromList) throws SQLException {
        List<RecommendationsE> result = new ArrayList<RecommendationsE>();
        for(RecommendationTO from: fromList){
            RecommendationsE item = getRecommendation(from);
            if(item==null){
                result=null;
                break;
            }
            result.add(item);
        }
        return result;
    }

    public static RecommendationsE getRecommendation(RecommendationTO from) throws SQLException {
        RecommendationsE result = new RecommendationsE();
        result.setRecommendationID(from.getId());
        result.setName(from.getRecommendationName());
        result.setClientComment(from.getUserComment());
        result.setText(from.getRecommendationText());
        result.setExecuted(from.getExecuted());
        result.setSyncStatus(SyncStatus.SYNC);
        result.setDate(from.getRecommendationDate());
        result.setDueDate(from.getExecutionDate());

        // The user is looked up inside the single-item method, so a list of n recommendations
        // makes n lookups.
        UserE user = UserEDao.getUserByUserInternalId(HPModel.getInstance().getUserId());
        result.setUser(user);
        // A null analysis list leaves the list items unset, while an empty one sets an empty list.
        // Each string becomes one item that points back at this recommendation.
        if(from.getAnalysis()!=null) {
            List<RecommendationListItemE> items = new ArrayList<RecommendationListItemE>();
            for (String str : from.getAnalysis()) {
                RecommendationListItemE item = new RecommendationListItemE();
                item.setItemText(str);
                item.setRecommenradion(result);
                items.add(item);
            }
            result.setListItems(items);
        }
        return result;
    }

    /**
     * Wraps the converted items, in input order, in a container. An empty input gives a container
     * with an empty list.
     */
    public static RecommendationClientTOList getTOList(List<RecommendationsE> fromList){
        RecommendationClientTOList result = new RecommendationClientTOList();
        List<RecommendationClientTO> list = new ArrayList<RecommendationClientTO>();
        for(RecommendationsE from: fromList){
            list.add(getTO(from));
        }
        result.setRecommendationClientList(list);
        return result;
    }

    /**
     * Name, text, dates and list items are not copied back.
     */
    public static RecommendationClientTO getTO(RecommendationsE from) {
        RecommendationClientTO result = new RecommendationClientTO();
        result.setId(from.getRecommendationID());
        result.setExecuted(from.getExecuted());
        result.setUserComment(from.getClientComment());
        return result;
    }
}
