/*
 * Converts attached-file transfer objects into file entities that belong to a given entry and
 * user, each marked synced. The list method maps elements one by one through the single-file
 * method and keeps the input order.
 */
package com.quabetro.izdorov.model.converters.otherexaminations;

import com.quabetro.izdorov.exception.MetaExpiredException;
import com.quabetro.izdorov.model.dto.othertest.OtherTestAttachedFileTO;
import com.quabetro.izdorov.model.entity.other.UserE;
import com.quabetro.izdorov.model.entity.otherexaminations.OtherExaminationEntryE;
import com.quabetro.izdorov.model.entity.otherexaminations.OtherExaminationFileE;
import com.quabetro.izdorov.model.enums.SyncStatus;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class OtherExaminationFileConverter {

    public static List<OtherExaminationFileE> getOEFileList(List<OtherTestAttachedFileTO> fromList, OtherExaminationEntryE parent, UserE user) throws SQLException, MetaExpiredException {
        List<OtherExaminationFileE> result = new ArrayList<OtherExaminationFileE>();
        for(OtherTestAttachedFileTO from : fromList){
            OtherExaminationFileE item = getOEFile(from,parent,user);
            result.add(item);
        }
        return result;
    }

    public static OtherExaminationFileE getOEFile(OtherTestAttachedFileTO from, OtherExaminationEntryE parent, UserE user) {
        OtherExaminationFileE result = new OtherExaminationFileE();
        // Both the file id and the generated id are copied as given.
        result.setFileId(from.getId());
        result.setName(from.getName());
        result.setIsActive(from.getActive());
        result.setGeneratedId(from.getGeneratedId());
        // The parent and user are stored by reference. The entry converter passes an entry that is
        // still being built, before its file list is set.
        result.setEntry(parent);
        result.setUser(user);
        result.setSyncStatus(SyncStatus.SYNC);
        return result;
    }
}
