/*
 * Converts category comment transfer objects into comment entities and back. Incoming comments get
 * the current user, looked up once per list, and a category found by UID. A missing category
 * raises MetaExpiredException, and no list is returned. Outgoing comments reload their category
 * from the database before its id is read.
 */
package com.quabetro.izdorov.model.converters.selfmeasurement;

import com.quabetro.izdorov.app.HPModel;
import com.quabetro.izdorov.exception.MetaExpiredException;
import com.quabetro.izdorov.model.dto.CategoryCommentTO;
import com.quabetro.izdorov.model.entity.other.UserE;
import com.quabetro.izdorov.model.entity.selfmeasurement.SMCategoryE;
import com.quabetro.izdorov.model.entity.selfmeasurement.SMCommentE;
import com.quabetro.izdorov.model.enums.SyncStatus;
import com.quabetro.izdorov.persistence.dao.UserEDao;
import com.quabetro.izdorov.persistence.dao.selfmeasurement.SMCategoryEDao;
import com.quabetro.izdorov.utils.DateUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class SMCommentConverter {
    public static List<SMCommentE> getSMCommentList(List<CategoryCommentTO> fromList) throws SQLException, MetaExpiredException {
        List<SMCommentE> result = new ArrayList<SMCommentE>();
        UserE user = UserEDao.getUserByUserInternalId(HPModel.getInstance().getUserId());
        for(CategoryCommentTO from : fromList){
            SMCommentE item = getSMComment(from,user);
            result.add(item);
        }
        return result;
    }

    /**
     * Both the client and expert comments are copied in, and the entity is marked synced.
     */
    public static SMCommentE getSMComment(CategoryCommentTO from, UserE user) throws SQLException, MetaExpiredException {
        SMCommentE result = new SMCommentE();
        result.setSyncStatus(SyncStatus.SYNC);
        result.setDate(from.getDate());
        result.setClientComment(from.getClientComment());
        result.setExpertComment(from.getExpertComment());
        result.setUser(user);
        // The category is resolved through the DAO, not set from the id directly, so the entity
        // references a stored category row.
        SMCategoryE category = SMCategoryEDao.getCategoryByUID(from.getCategoryId());
        if(category==null){
            throw new MetaExpiredException();
        }else{
            result.setCategory(category);
        }
        return result;
    }

    /**
     * Keeps the input order; an empty list gives an empty list.
     */
    public static List<CategoryCommentTO> getTOList(List<SMCommentE> fromList) throws SQLException {
        List<CategoryCommentTO> result = new ArrayList<CategoryCommentTO>();
        for(SMCommentE from: fromList){
            CategoryCommentTO to = getTO(from);
            if(to!=null) {
                result.add(to);
            }
        }
        return result;
    }

    public static CategoryCommentTO getTO(SMCommentE from) throws SQLException {
        CategoryCommentTO result = new CategoryCommentTO();
        // The category is refreshed before its id is read. Only the category id, client comment
        // and date are sent back, not the expert comment.
        SMCategoryEDao.refresh(from.getCategory());
        result.setCategoryId(from.getCategory().getCategoryId());
        result.setClientComment(from.getClientComment());
        result.setDate(DateUtil.initDateEx(from.getDate()));
        return result;
    }
}
