/*
 * Builds other-examination entry entities from server transfer objects, and turns stored entries
 * back into transfer objects. The list method looks up the current user once, through the app
 * model's user id, and passes that user to every entry and its files. Each entry is marked synced
 * and linked to a category found by its type id. A missing category stops the whole conversion
 * with MetaExpiredException. Attached files are handed to the file converter, with the new entry
 * as their parent.
 */
package com.quabetro.izdorov.model.converters.otherexaminations;

import com.quabetro.izdorov.app.HPModel;
import com.quabetro.izdorov.exception.MetaExpiredException;
import com.quabetro.izdorov.model.dto.othertest.OtherTestTO;
import com.quabetro.izdorov.model.entity.other.UserE;
import com.quabetro.izdorov.model.entity.otherexaminations.OtherExaminationCategoryE;
import com.quabetro.izdorov.model.entity.otherexaminations.OtherExaminationEntryE;
import com.quabetro.izdorov.model.enums.SyncStatusEx;
import com.quabetro.izdorov.persistence.dao.UserEDao;
import com.quabetro.izdorov.persistence.dao.otherexaminations.OtherExaminationCategoryEDao;
import com.quabetro.izdorov.utils.DateUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class OtherExaminationEntryConverter {

    public static List<OtherExaminationEntryE> getOEEntryList(List<OtherTestTO> fromList) throws SQLException, MetaExpiredException {
        List<OtherExaminationEntryE> result = new ArrayList<OtherExaminationEntryE>();
        // The user is looked up once before the loop, so every entry in the list gets the same
        // user reference.
        UserE user = UserEDao.getUserByUserInternalId(HPModel.getInstance().getUserId());
        for(OtherTestTO from : fromList){
            OtherExaminationEntryE item = getOEEntry(from,user);
            result.add(item);
        }
        return result;
    }

    public static OtherExaminationEntryE getOEEntry(OtherTestTO from, UserE user) throws SQLException, MetaExpiredException {
        OtherExaminationEntryE result = new OtherExaminationEntryE();
        result.setEntryId(from.getId());
        result.setTitle(from.getTitle());
        result.setComment(from.getDescription());
        result.setDate(from.getDate());
        result.setIsActive(from.getActive());
        result.setSyncStatus(SyncStatusEx.SYNC);
        result.setUser(user);
        // The type id is looked up as a category UID. A null result means no local category exists
        // for it, and the exception ends the list conversion with no list returned.
        OtherExaminationCategoryE category = OtherExaminationCategoryEDao.getOECategoryByUID(from.getTypeId());
        if(category==null){
            throw new MetaExpiredException();
        }else{
            result.setCategory(category);
        }
        // Files stay unset when the attached list is null or empty.
        if(from.getAttachedFiles()!=null && from.getAttachedFiles().size()>0){
            result.setFiles(OtherExaminationFileConverter.getOEFileList(from.getAttachedFiles(),result,user));
        }
        return result;
    }

    /**
     * Only date, description, title and category id are sent back; the entry id and active flag
     * are not set. Each item's category must be non-null.
     */
    public static List<OtherTestTO> getTOList(List<OtherExaminationEntryE> otherExaminationEntryList) {
        List<OtherTestTO> listTO = new ArrayList<OtherTestTO>();
        for(OtherExaminationEntryE item: otherExaminationEntryList){
            OtherTestTO to =new OtherTestTO();
            to.setDate(DateUtil.initDateEx(item.getDate()));
            to.setDescription(item.getComment());
            to.setTitle(item.getTitle());
            to.setTypeId(item.getCategory().getCategoryId());
            listTO.add(to);
        }
        return listTO;
    }
}
